package galsavio.birthday_videos.exitpage;

import android.app.Activity;
import android.os.Environment;

import galsavio.birthday_videos.InternetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Caches the exit page's promo list on external storage, so ExitActivity can show it offline.
 */
public class ExitPageHelper {

    /**
     * The cached list (and the icons beside it) sit in a hidden folder of the app's folder on
     * external storage, so the creations gallery and the image picker skip them.
     */
    public static String cacheFilePath = Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos/.exit_page/ads.json";

    /**
     * Set by ExitActivity.saveAds once the cache is written.
     */
    public static boolean isCachingComplete = false;

    /**
     * On a background thread: fetches the promo list at ExitActivity.adsUrl, saves each icon as a
     * local file beside the cache and hands the list to ExitActivity.saveAds.
     */
    public static void launchExitPage(Activity activity) {
        ExitActivity.isOnline = InternetUtil.isOnline(activity);
        if (!ExitActivity.isOnline) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONObject(new String(fetch(ExitActivity.adsUrl), "UTF-8")).getJSONArray("data");
                    File folder = new File(cacheFilePath).getParentFile();
                    folder.mkdirs();
                    ArrayList<AdItem> items = new ArrayList<AdItem>();
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.getJSONObject(i);
                        AdItem ad = new AdItem();
                        ad.appName = object.getString("app_name");
                        ad.appLink = object.getString("app_link");
                        ad.iconUrl = object.getString("app_icon");
                        ad.version = object.optInt("version");
                        File icon = new File(folder, "icon" + i + ".png");
                        try (OutputStream out = new FileOutputStream(icon)) {
                            out.write(fetch(ad.iconUrl));
                            ad.localUrl = icon.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        items.add(ad);
                    }
                    ExitActivity.saveAds(items);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
