package galsavio.birthday_videos;

public class VideoCommands {

    /**
     * ffmpeg arguments that join the max numbered frames matching inputPattern (0.jpg, 1.jpg, ...)
     * into an MPEG-4 MP4 of width x height at outPath, four frames a second (MPEG-4 Part 2, as
     * H.264 in 4:2:0 cannot hold an odd width or height).
     */
    public static String[] slideshowCommand(int max, String inputPattern, String outPath, int width, int height) {
        return new String[]{"-y", "-framerate", "4", "-start_number", "0", "-i", inputPattern,
                "-frames:v", String.valueOf(max), "-vf", "scale=" + width + ":" + height,
                "-c:v", "mpeg4", "-pix_fmt", "yuv420p", outPath};
    }
}
