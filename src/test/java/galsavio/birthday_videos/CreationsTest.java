/*
 * Robolectric tests of the saved-creations gallery. Each test writes small files into the app's
 * storage folder, builds CreationDisplay, and runs the main looper so the grid fills. It then taps
 * cells and checks the Intent sent to MyShareActivity. The delete test builds MyShareActivity from
 * that same Intent, confirms through its dialog, and hands the screen's result back to the gallery
 * to see the grid shrink.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;

import galsavio.birthday_videos.activity.CreationDisplay;
import galsavio.birthday_videos.activity.MyShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * The app's folder under the current test's external storage; setUp creates it before save
     * writes into it.
     */
    private File folder;

    @Before
    public void setUp() {
        // Both storage permissions are granted before any activity is built, so the gallery's
        // folder access is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "CreateBirthdayVideos");
        // The return value is ignored because the folder may already exist; save needs it present
        // either way.
        folder.mkdirs();
        // FileProvider keeps its roots from the first test's storage folder; each test has its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Writes a real, decodable 8x8 PNG under the given name. The tests rely on the name alone
     * placing it in the image or video grid: "slide_video_1.mp4" holds PNG bytes but is expected
     * among the videos.
     */
    private File save(String name) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Advances the main looper's clock by one second, running posted work and any delayed tasks
     * due in that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Idles first so the grid's adapter has picked up the folder's files before it is read.
     */
    private static GridView grid(Activity activity) {
        idle();
        return (GridView) activity.findViewById(R.id.gridview);
    }

    @Test
    public void tappingAnImageOpensItsShareScreenWithDelete() throws Exception {
        // Matches the digits-plus-"image.png" naming that an export produces.
        File image = save("1image.png");
        CreationDisplay creations = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        GridView images = grid(creations);
        assertEquals(1, images.getAdapter().getCount());

        // performItemClick goes through the GridView's item-click listener for position 0. The
        // next started activity is the one that click launched.
        images.performItemClick(images.getChildAt(0), 0, 0);
        Intent share = shadowOf(creations).getNextStartedActivity();
        assertEquals(image.getPath(), share.getStringExtra("share_path"));
        // An image carries save_type 0 and isPng true; the video cell in the next test sends
        // save_type 1.
        assertEquals(0, share.getIntExtra("save_type", -1));
        assertTrue(share.getBooleanExtra("isPng", false));
        // Building the share screen from the gallery's own Intent checks that these extras are
        // enough for it. Opened from the gallery, delete is visible; after a fresh export it is
        // invisible.
        MyShareActivity screen = Robolectric.buildActivity(MyShareActivity.class, share).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void deletingAVideoRemovesTheFileAndItsGridItem() throws Exception {
        // Two videos, so that deleting one leaves the count at 1 rather than taking the
        // empty-folder path.
        save("slide_video_1.mp4");
        save("slide_video_2.mp4");
        CreationDisplay creations = Robolectric.buildActivity(CreationDisplay.class).setup().get();
        // Switches the gallery to its videos tab before the grid is read.
        creations.findViewById(R.id.show_videos).performClick();
        GridView videos = grid(creations);
        assertEquals(2, videos.getAdapter().getCount());

        // Unlike the image test, the click goes to the cell view itself, so the video cell is
        // expected to carry its own click listener.
        videos.getChildAt(0).performClick();
        Intent share = shadowOf(creations).getNextStartedActivity();
        assertEquals(1, share.getIntExtra("save_type", -1));
        // Which of the two files sits first is not asserted; the path is taken from the Intent.
        File video = new File(share.getStringExtra("share_path"));
        MyShareActivity screen = Robolectric.buildActivity(MyShareActivity.class, share).setup().get();
        screen.findViewById(R.id.delete).performClick();
        // confirm is kept, and after the second delete tap its yes button is pressed without
        // fetching the latest dialog again.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // "No" must leave the file on disk.
        confirm.findViewById(R.id.no).performClick();
        assertTrue(video.exists());
        screen.findViewById(R.id.delete).performClick();
        confirm.findViewById(R.id.yes).performClick();
        assertFalse(video.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen finishes with RESULT_OK and names the removed file in deleted_path, which the
        // gallery uses to drop the cell.
        assertEquals(video.getPath(), shadowOf(screen).getResultIntent().getStringExtra("deleted_path"));

        // Feeds that result to the gallery as if the share screen returned, using the Intent that
        // started it; the grid goes from 2 items to 1.
        shadowOf(creations).receiveResult(share, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(1, videos.getAdapter().getCount());
    }

    @Test
    public void anEmptyFolderSaysSo() {
        Robolectric.buildActivity(CreationDisplay.class).setup();
        assertEquals("You have not saved any Images to show", ShadowToast.getTextOfLatestToast());
    }
}
