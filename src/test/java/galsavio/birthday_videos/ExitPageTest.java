/*
 * Robolectric tests of the exit-page flow. On launch, LauncherActivity downloads a promo list from
 * ExitActivity.adsUrl and caches it as JSON, with local icon files, at
 * ExitPageHelper.cacheFilePath, then sets ExitPageHelper.isCachingComplete. Back on the launcher
 * starts ExitActivity for a result, and its finishing with RESULT_OK must finish the launcher.
 * launch polls the flag with real sleeps while the caching completes.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import galsavio.birthday_videos.activity.LauncherActivity;
import galsavio.birthday_videos.exitpage.ExitActivity;
import galsavio.birthday_videos.exitpage.ExitPageHelper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {

    /**
     * Holds a hand-built promo folder for the short-list test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LauncherActivity launcher;

    @Before
    public void storageGranted() {
        // These fields are static and outlive a test, so each test points the cache path at its
        // own external storage and clears the flag.
        ExitPageHelper.cacheFilePath = Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos/.exit_page/ads.json";
        ExitPageHelper.isCachingComplete = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches with the promo stand-in serving promos (or stopped), and waits for the caching. */
    private void launch(File promos, boolean running) throws Exception {
        // The server serves the given folder; adsUrl is pointed at its promoads.json before the
        // launcher is built.
        PromoServer server = new PromoServer(promos);
        ExitActivity.adsUrl = server.url("promoads.json");
        // Stopping the server before the launch makes the download fail, so nothing gets cached.
        if (!running) {
            server.stop();
        }
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Polls for up to 100 x 100 ms = 10 s, and not at all when the server is stopped.
        for (int i = 0; i < 100 && running && !ExitPageHelper.isCachingComplete; i++) {
            Thread.sleep(100);
        }
        server.stop();
        // The flag must equal running: caching completes exactly when the server was up.
        assertEquals(running, ExitPageHelper.isCachingComplete);
    }

    /** Back on the launcher, and the exit page it opens. */
    private ExitActivity back() {
        launcher.onBackPressed();
        // Back must start ExitActivity for a result; the exit page is built from that very Intent.
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    private void closeExitPage(ExitActivity exit) {
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // Feeds the exit page's result to the launcher with the exit page's Intent as the request;
        // the launcher must then finish.
        shadowOf(launcher).receiveResult(exit.getIntent(), shadowOf(exit).getResultCode(), null);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchCachesThePromoListWithLocalIcons() throws Exception {
        launch(new File("stubs/promo"), true);
        // The cache is a JSON object whose "data" array keeps the order and names of the served
        // list.
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(new File(ExitPageHelper.cacheFilePath).toPath()))).getJSONArray("data");
        assertEquals(4, ads.length());
        assertEquals("Party Cards", ads.getJSONObject(0).getString("app_name"));
        for (int i = 0; i < 4; i++) {
            // Each entry's local_url must point to a non-empty file, so the icons were downloaded
            // as well.
            assertTrue(new File(ads.getJSONObject(i).getString("local_url")).length() > 0);
        }
    }

    /**
     * Native graphics mode gives real pixels, so a shown icon can be compared with its file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backShowsThePromosWhoseIconsOpenTheMarketAndExitClosesTheLauncher() throws Exception {
        launch(new File("stubs/promo"), true);
        ExitActivity exit = back();
        String[] names = {"Party Cards", "Cake Camera", "Balloon Pop", "Gift List"};
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};
        int[] icons = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) exit.findViewById(titles[i])).getText().toString());
            // Compares pixel (48, 48) of each icon file with the bitmap shown in slot i, which
            // checks both the download and the slot order.
            assertEquals(BitmapFactory.decodeFile("stubs/promo/icon" + (i + 1) + ".png").getPixel(48, 48),
                    ((BitmapDrawable) ((ImageView) exit.findViewById(icons[i])).getDrawable()).getBitmap().getPixel(48, 48));
        }
        exit.findViewById(R.id.app_image_1).performClick();
        // The first icon opens the first entry's market link.
        assertEquals("market://details?id=example.party_cards", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.exit).performClick();
        closeExitPage(exit);
    }

    @Test
    public void withNoCacheTheExitPageAndTheLauncherCloseAtOnce() throws Exception {
        // With the server down there is no cache, and back must close the exit page and the
        // launcher at once.
        launch(new File("stubs/promo"), false);
        closeExitPage(back());
    }

    @Test
    public void aListOfFewerThanFourPromosClosesTheExitPage() throws Exception {
        // The folder gets one icon and a list of three entries that all use it; three is fewer
        // than four, so the exit page closes at once.
        File promos = folder.getRoot();
        Files.copy(new File("stubs/promo/icon1.png").toPath(), new File(promos, "icon1.png").toPath());
        JSONArray list = new JSONArray();
        for (int i = 0; i < 3; i++) {
            list.put(new JSONObject().put("app_name", "App " + i).put("app_link", "market://details?id=app" + i)
                    .put("app_icon", "{base}/icon1.png").put("version", 1));
        }
        Files.write(new File(promos, "promoads.json").toPath(), new JSONObject().put("data", list).toString().getBytes());
        launch(promos, true);
        closeExitPage(back());
    }
}
