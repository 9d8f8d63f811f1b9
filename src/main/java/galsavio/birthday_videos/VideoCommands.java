package galsavio.birthday_videos;

public class VideoCommands {

    /**
     * ffmpeg arguments that join the max numbered frames matching inputPattern (0.jpg, 1.jpg, ...)
     * into an H.264 MP4 of width x height at outPath, four frames a second.
     */
    public static String[] slideshowCommand(int max, String inputPattern, String outPath, int width, int height) {
        return new String[]{"-y", "-framerate", "4", "-start_number", "0", "-i", inputPattern,
                "-frames:v", String.valueOf(max), "-vf", "scale=" + width + ":" + height,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", outPath};
    }
}
