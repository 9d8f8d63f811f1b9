/*
 * End-to-end Robolectric tests of the editor's done button. openEditor goes from the launcher
 * through start to GifActivity, with permissions granted first. Without an animated sticker, done
 * saves the canvas as a PNG. With one, its frames are rendered as numbered JPEGs under
 * .image_input and joined by ffmpeg into an MP4 using the arguments VideoCommands.slideshowCommand
 * builds. Either way the file opens in MyShareActivity. waitForStart alternates looper idling with
 * real sleeps until a start or a finish appears. Native graphics mode gives real pixels for
 * comparisons, and the MP4 test runs ffprobe from the PATH.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import galsavio.birthday_videos.activity.GifActivity;
import galsavio.birthday_videos.activity.GifGridActivity;
import galsavio.birthday_videos.activity.LauncherActivity;
import galsavio.birthday_videos.activity.MyShareActivity;
import galsavio.birthday_videos.exitpage.ExitActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * The app's output folder in the current test's external storage.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), "CreateBirthdayVideos");

    /** FileProvider keeps the first test's storage root in a static cache: each test has its own. */
    @Before
    public void forgetEarlierStorageRoot() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Start -> editor, as the user goes, with camera and storage allowed before. */
    private GifActivity openEditor() {
        // Port 1 refuses connections, so the launch's caching ends without waiting on a network.
        ExitActivity.adsUrl = "http://localhost:1/"; // no promo server: the launch's caching fails at once
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.start).performClick();
        // Idles a second so the start button's action has run before its started Intent is read.
        idle(1000);
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        GifActivity activity = Robolectric.buildActivity(GifActivity.class, editor).setup().get();
        idle(0);
        return activity;
    }

    /** gif -> GifGridActivity -> the first icon -> its result back in the editor. */
    private void addGifSticker(GifActivity editor) {
        editor.findViewById(R.id.gif).performClick();
        idle(1000);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        GifGridActivity grid = Robolectric.buildActivity(GifGridActivity.class, pick).setup().get();
        GridView cells = grid.findViewById(R.id.grid_anim);
        // getChildAt(0) is the first laid-out cell, which exists only because the grid activity
        // was fully set up.
        cells.getChildAt(0).findViewById(R.id.gif_img).performClick();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 300 rounds of an idle plus a 100 ms sleep, about 30 s. Returns the started Intent, or
     * null when the activity finishes without starting one or time runs out.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || activity.isFinishing()) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void doneWithoutGifSavesCanvasAsPngAndOpensShareScreen() throws Exception {
        GifActivity editor = openEditor();
        View canvas = editor.findViewById(R.id.midRelative);
        editor.findViewById(R.id.done).performClick();
        // A progress dialog shows while the export runs, and it must be dismissed by the time the
        // share screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent share = waitForStart(editor);
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra("share_path"));
        assertEquals(appDir, png.getParentFile());
        // Names are digits followed by "image.png", in the app folder, marked save_type 0 and
        // isPng.
        assertTrue(png.getName().matches("\\d+image\\.png"));
        assertEquals(0, share.getIntExtra("save_type", -1));
        assertTrue(share.getBooleanExtra("isPng", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Draws the live canvas into a bitmap of its size; sameAs requires the saved PNG to match
        // pixel for pixel.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(png.getPath())));

        MyShareActivity screen = Robolectric.buildActivity(MyShareActivity.class, share).setup().get();
        ImageView image = screen.findViewById(R.id.image_content);
        assertTrue(shown.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // A fresh export hides delete, while opening from the gallery shows it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void doneWithGifRendersFramesAndMakesMp4OfCanvasSize() throws Exception {
        GifActivity editor = openEditor();
        addGifSticker(editor);
        View canvas = editor.findViewById(R.id.midRelative);
        editor.findViewById(R.id.done).performClick();

        Intent share = waitForStart(editor);
        // 16 frame files numbered from 0, so the last is 15.jpg, and each is as wide as the
        // canvas.
        assertEquals(16, new File(appDir, ".image_input").list().length);
        assertEquals(canvas.getWidth(), BitmapFactory.decodeFile(appDir + "/.image_input/15.jpg").getWidth());
        // Reads the progress view's private field: it must reach 100, and the loading layout must
        // be hidden again.
        assertEquals(100, (int) ReflectionHelpers.getField(editor.findViewById(R.id.circle_progress), "progress"));
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.loading_lay).getVisibility());
        File mp4 = new File(share.getStringExtra("share_path"));
        assertEquals(appDir, mp4.getParentFile());
        assertTrue(mp4.getName().matches("slide_video_\\d+\\.mp4"));
        assertEquals(1, share.getIntExtra("save_type", -1));

        // -count_frames makes ffprobe decode every frame, and csv=p=0 prints the fields bare, e.g.
        // "video,320,320,16" for a 320x320 canvas.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v",
                "-show_entries", "stream=codec_type,width,height,nb_read_frames", "-of", "csv=p=0", mp4.getPath())
                .redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes()).trim();
        // The canvas here is 287 px, an odd size.
        assertEquals("video," + canvas.getWidth() + "," + canvas.getHeight() + ",16", info);

        MyShareActivity screen = Robolectric.buildActivity(MyShareActivity.class, share).setup().get();
        // By the time the share screen is up, the frame folder has been emptied.
        assertEquals(0, new File(appDir, ".image_input").list().length);
        VideoView video = screen.findViewById(R.id.vedioplay);
        assertEquals(mp4.getPath(), shadowOf(video).getVideoPath());
        // The share screen plays the exported path and its video view is in the started state.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void doneStillExportsAfterTheStoragePromptWasDenied() throws Exception {
        GifActivity editor = openEditor();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Permissions are revoked after the editor is open, so done has to prompt.
        shadowOf(editor.getApplication()).denyPermissions(storage);
        editor.findViewById(R.id.done).performClick();
        // Discards the started system prompt; its answer is delivered by hand below.
        shadowOf(editor).getNextStartedActivity(); // the system prompt
        // Delivers a denial for request code 33. After the grant, a second done must still reach
        // the share screen, so an earlier denial does not block export.
        editor.onRequestPermissionsResult(33, new String[]{storage[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(editor.getApplication()).grantPermissions(storage);
        editor.findViewById(R.id.done).performClick();
        assertEquals(MyShareActivity.class.getName(), waitForStart(editor).getComponent().getClassName());
    }

    @Test
    public void failingFfmpegShowsToastAndClosesEditor() throws Exception {
        GifActivity editor = openEditor();
        addGifSticker(editor);
        // Frame 0 cannot be written, so ffmpeg finds no first frame.
        assertTrue(new File(appDir, ".image_input/0.jpg").mkdirs());
        editor.findViewById(R.id.done).performClick();

        // null here means the editor finished without starting the share screen.
        assertNull(waitForStart(editor));
        assertEquals("Create slide video failure", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void slideshowCommandJoinsNumberedFramesAtCanvasSize() {
        // Sixteen frames at 4 fps make a 4 s clip. scale forces the canvas size, and yuv420p sets
        // the pixel format of the mpeg4 output.
        assertArrayEquals(new String[]{"-y", "-framerate", "4", "-start_number", "0", "-i", "in/%d.jpg",
                "-frames:v", "16", "-vf", "scale=320:320", "-c:v", "mpeg4", "-pix_fmt", "yuv420p", "out.mp4"},
                VideoCommands.slideshowCommand(16, "in/%d.jpg", "out.mp4", 320, 320));
    }
}
