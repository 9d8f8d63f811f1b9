/*
 * Serves the files of stubs/promo over local HTTP and puts that address in the static
 * ExitActivity.adsUrl before the launcher is built. It then answers the launcher's permission
 * prompt as a user who allows everything, and waits on ExitPageHelper's static flag for the
 * exit-page cache to fill. Finally it draws the window into a bitmap. It prints its progress
 * instead of asserting, so it passes even when caching never completes.
 */
package galsavio.birthday_videos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import galsavio.birthday_videos.activity.LauncherActivity;
import galsavio.birthday_videos.exitpage.ExitActivity;
import galsavio.birthday_videos.exitpage.ExitPageHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import promo.PromoServer;

/**
 * The app's start in its host here (README): the promo stand-in serves the exit page's list, the
 * launcher opens as on a first launch, the user allows the permission prompt, and the launcher
 * screen is saved as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PromoServer promos = new PromoServer(new File("stubs/promo"));
        ExitActivity.adsUrl = promos.url("promoads.json");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        System.out.println("Permission prompt " + request.requestCode + ": " + String.join(", ", request.requestedPermissions));
        shadowOf(launcher.getApplication()).grantPermissions(request.requestedPermissions);
        // Write storage is granted too, although it is not among the requested permissions.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Reports every requested permission as granted, in the same order as they were asked for.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Polls with real sleeps for up to 100 x 100 ms = 10 s; on timeout it carries on and
        // prints false.
        for (int i = 0; i < 100 && !ExitPageHelper.isCachingComplete; i++) {
            Thread.sleep(100);
        }
        System.out.println("Exit page promos cached: " + ExitPageHelper.isCachingComplete + " at " + ExitPageHelper.cacheFilePath);
        promos.stop();

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View screen = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must already exist, relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen saved as target/launcher.png");
    }
}
