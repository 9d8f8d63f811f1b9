/*
 * Opens the share screen on a small PNG saved in external storage and checks its row of five share
 * targets. Target 1 sends the file to an installed WhatsApp as a content URI, target 4 wraps the
 * same send in a chooser, and target 0, with Facebook absent, shows a toast and rebuilds the row.
 * It also checks the media-scanner broadcast sent on opening, and that a MediaFragment shows the
 * file it was created for.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;

import galsavio.birthday_videos.activity.MyShareActivity;
import galsavio.birthday_videos.gallery.MediaFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MyShareActivity screen;
    private LinearLayout row;
    private File png;

    @Before
    public void openShareScreenOnPng() throws Exception {
        // FileProvider keeps an earlier test's storage root in a static cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The file is saved in CreateBirthdayVideos, which the provider maps to the creations path
        // seen in the expected URI.
        png = new File(Environment.getExternalStorageDirectory(), "CreateBirthdayVideos/1image.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent open = new Intent().putExtra("share_path", png.getPath()).putExtra("save_type", 0);
        screen = Robolectric.buildActivity(MyShareActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        row = screen.findViewById(R.id.left_drawer);
        // Every test relies on all five targets being built once setup and the idle have run.
        assertEquals(5, row.getChildCount());
    }

    private Intent tap(int target) {
        row.getChildAt(target).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns null when the tap started nothing, as happens when the app is missing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void installedAppGetsSendWithContentUriAndMoreOpensChooser() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registers WhatsApp as installed so that target 1 sends the file instead of showing the
        // not-installed toast.
        shadowOf(screen.getPackageManager()).installPackage(whatsApp);

        Intent send = tap(1);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // FileProvider turns the file path into a content URI under the app's provider authority.
        assertEquals("content://galsavio.birthday_videos.provider/creations/1image.png", uri.toString());

        Intent chooser = tap(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send inside the chooser carries the very same URI.
        assertEquals(uri, more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingAppSaysNotInstalledAndRebuildsRow() {
        View facebook = row.getChildAt(0);
        assertNull(tap(0));
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        assertEquals(5, row.getChildCount());
        // The row still has five targets but a new view at position 0, so it was rebuilt.
        assertNotSame(facebook, row.getChildAt(0));
    }

    @Test
    public void openingAsksTheMediaScannerToIndexTheFile() {
        // The scan request is the first broadcast the app sent, made while the screen opened in
        // setUp.
        Intent scan = shadowOf(screen.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(png), scan.getData());
    }

    @Test
    public void eachMediaPageShowsTheFileItWasMadeFor() {
        MediaFragment page = MediaFragment.newInstance(png.getPath());
        // A second page is built for a video and never shown, and the first page must still show
        // the PNG rather than the last path given.
        MediaFragment.newInstance(new File(png.getParentFile(), "slide_video_1.mp4").getPath());
        // commitNow runs the transaction at once, so the page's view exists for the check below.
        screen.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, page).commitNow();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.image_content).getVisibility());
    }
}
