/*
 * Tests of the launcher's buttons and of its storage-permission handling. answer rebuilds the
 * system's delivery of a permission result through dispatchActivityResult with the
 * "@android:requestPermissions:" key, so the activity's own callback path runs. A fresh launch
 * without permissions prompts with code 34, and the creations button prompts with 33. The cases
 * are a grant opening the gallery, a denial with a rationale dialog, a denial leading to the
 * settings dialog, and an empty, interrupted result.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import galsavio.birthday_videos.activity.CreationDisplay;
import galsavio.birthday_videos.activity.GifActivity;
import galsavio.birthday_videos.activity.LauncherActivity;
import galsavio.birthday_videos.exitpage.ExitActivity;
import galsavio.birthday_videos.exitpage.ExitPageHelper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private LauncherActivity launcher;

    /**
     * Idles a second before reading the started activity, since each button acts only when its
     * shake ends.
     */
    private Intent tap(int button) {
        launcher.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The user's answer to the last system prompt, dispatched as the system does. */
    private void answer(int code, int result) {
        // Asserts that the last prompt used the expected request code, then answers every
        // permission in it with the same result.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // These are the platform's extras for permission names and results, which the activity
        // unpacks as it would from the real prompt.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(launcher).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, data);
    }

    /** A launch whose first prompt (34) the user denies. */
    private void launchDenyingFirstPrompt() {
        // No permission is granted here, so the launch prompts at once with code 34.
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        answer(34, PackageManager.PERMISSION_DENIED);
    }

    @Test
    public void startRateUsAndMoreAppsActWhenTheirShakeEnds() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(GifActivity.class.getName(), tap(R.id.start).getComponent().getClassName());
        Intent rate = tap(R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=galsavio.birthday_videos", rate.getDataString());
        assertEquals("market://search?q=pub:galsavio", tap(R.id.more_apps).getDataString());
    }

    @Test
    public void creationsWithStorageHeldOpensTheGallery() {
        // Port 1 refuses connections, so the caching started by the launch fails at once.
        ExitActivity.adsUrl = "http://localhost:1/"; // no promo server: the launch's caching fails at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(CreationDisplay.class.getName(), tap(R.id.creations).getComponent().getClassName());
    }

    @Test
    public void creationsAsksForStorageAndAGrantOpensTheGalleryAndCachesThePromos() throws Exception {
        // The cache path and flag are static, so they are reset and adsUrl is pointed at a live
        // server before launching.
        ExitPageHelper.cacheFilePath = Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos/.exit_page/ads.json";
        ExitPageHelper.isCachingComplete = false;
        PromoServer promos = new PromoServer(new File("stubs/promo"));
        ExitActivity.adsUrl = promos.url("promoads.json");
        launchDenyingFirstPrompt();
        tap(R.id.creations);
        // Grants in the shadow before answering, so permission checks after the grant agree with
        // the result.
        shadowOf(launcher.getApplication()).grantPermissions(READ, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(33, PackageManager.PERMISSION_GRANTED);
        assertEquals(CreationDisplay.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // Waits up to 10 s: the grant also starts the promo caching, and the cache file must then
        // exist.
        for (int i = 0; i < 100 && !ExitPageHelper.isCachingComplete; i++) {
            Thread.sleep(100);
        }
        promos.stop();
        assertTrue(new File(ExitPageHelper.cacheFilePath).isFile());
    }

    @Test
    public void denialWithRationaleGoesThroughItsDialogAndShowsTheToast() {
        launchDenyingFirstPrompt();
        // With a rationale due, the creations tap shows a dialog before asking again.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        tap(R.id.creations);
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Walks the dialog's own layout: the first child's second child holds the buttons, "Not
        // Now" first and the button that re-asks second.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals("Not Now", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(1).performClick();
        // Idles 200 ms so the re-ask posted by that button has been made before it is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        answer(33, PackageManager.PERMISSION_DENIED);
        assertEquals("Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void denialWithoutRationaleShowsTheSettingsDialogWhoseOkOpensThisAppsSettings() {
        launchDenyingFirstPrompt();
        tap(R.id.creations);
        answer(33, PackageManager.PERMISSION_DENIED);
        // With no rationale due, a denial shows an AlertDialog whose positive button opens this
        // app's details in Settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:galsavio.birthday_videos", settings.getDataString());
    }

    @Test
    public void anInterruptedStoragePromptOpensNothing() {
        launchDenyingFirstPrompt();
        tap(R.id.creations);
        // Clears the prompts started so far, so only a start caused by the empty result would show
        // up.
        shadowOf(launcher).clearNextStartedActivities(); // the system prompts
        // Empty arrays, as delivered when the prompt is interrupted; no activity may start.
        launcher.onRequestPermissionsResult(33, new String[0], new int[0]);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
