/*
 * Shows an exit screen of four promoted apps read from a JSON cache file, and writes that cache on
 * a background thread. onCreate reads the file with readCachedAds, fills adItems through parseAds,
 * then binds one icon and title per slot with bindAd. The activity is finished with RESULT_OK when
 * the cache is empty, holds fewer than four entries or none of the entries' local files exist.
 * saveAds writes the "data" array layout that parseAds reads, and marks ExitPageHelper caching as
 * complete once the file is written.
 */
package galsavio.birthday_videos.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galsavio.birthday_videos.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {

	class AdViewHolder {
		ImageView icon;
		TextView  title;
	}

	/**
	 * Holds at most four entries, since parseAds keeps only array indexes 0 to 3.
	 */
	ArrayList<AdItem> adItems = new ArrayList<AdItem>();

	public static String adsUrl = "http://www.appvendor.example/onlineadds/promoads/promoads.json";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_exit_net);

		progressLayout = (RelativeLayout) findViewById(R.id.mainadprogress);

		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
		
		// Overrides the duration from the animation resource, so every icon fades over 1.7
		// seconds.
		fadeAnimation.setDuration(1700);

		// An empty string means the cache file is missing, empty or failed to read.
		String adsJSON = readCachedAds();

		if (adsJSON.length() > 0) {
			parseAds(adsJSON);
		} else {
			setResult(RESULT_OK);
			finish();
		}

		// Four ads are needed because the slot arrays below hold four view ids and the loop reads
		// indexes 0 to 3.
		if (adItems.size() < 4) {
			setResult(RESULT_OK);
			finish();
		}

		else {
			Button rateUs = (Button) findViewById(R.id.rateus);
			Button exit = (Button) findViewById(R.id.exit);
			// The rate-us button finishes without setting a result, so the caller receives
			// RESULT_CANCELED, while the exit button below returns RESULT_OK.
			OnClickListener ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
			rateUs.setOnClickListener(ocl);
			ocl = new OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			};
			exit.setOnClickListener(ocl);
			final int ids[] = { R.id.app_image_1, R.id.app_image_2,
					R.id.app_image_3, R.id.app_image_4, };
			final int textIds[] = { R.id.app_title_1, R.id.app_title_2,
					R.id.app_title_3, R.id.app_title_4, };
			showProgress();

			// The screen is kept if at least one ad's local file exists; slots whose file is
			// missing stay unbound.
			boolean fileExists = false;
			for (AdItem ad : adItems) {
				File file = new File(ad.localUrl);
				if (file.exists()) {
					fileExists = true;
				}

			}
			if (!fileExists) {
				setResult(RESULT_OK);
				finish();
			}

			for (int i = 0; i < 4; ++i) {
				AdViewHolder holder = new AdViewHolder();
				holder.icon = (ImageView) findViewById(ids[i]);
				holder.title = (TextView) findViewById(textIds[i]);

				AdItem item = adItems.get(i);

				File file = new File(item.localUrl);
				if (file.exists()) {
					bindAd(holder, item);
				}
			}
			hideProgress();
		}
	}

	private RelativeLayout progressLayout;

	private void hideProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	private void showProgress() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a loading drawable first, then picks the image source: a local path is loaded with
	 * setImageURI, while a path containing "http" with isOnline set only gets a progress drawable
	 * and is not fetched here.
	 */
	private void bindAd(AdViewHolder holder, final AdItem item) {
		holder.title.setText(item.appName);
		holder.icon.setImageDrawable(ContextCompat.getDrawable(
				this, R.drawable.exit_loading));
		String path = item.localUrl;
		if (path == null || path.length() == 0) {
			path = item.iconUrl; // no local copy, fall back to the icon url
		}

		if (path.contains("http") && isOnline) {
			holder.icon.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.exit_progress));

		} else {
			Uri uri = Uri.parse(path);
			holder.icon.setImageURI(uri);
		}

		holder.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only Play Store details links open; a null or other appLink makes the tap do
				// nothing.
				if (item.appLink != null
						&& item.appLink.startsWith("market://details?id=")) {
					Uri uri = Uri.parse(item.appLink);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
			}
		});

		holder.icon.startAnimation(fadeAnimation);
	}

	private Animation fadeAnimation;

	/**
	 * Read by bindAd to decide whether a remote path shows the progress drawable.
	 */
	public static boolean isOnline = false;

	/**
	 * A missing key or a non-integer version throws JSONException, which is logged and stops
	 * parsing while keeping the ads already added.
	 */
	private void parseAds(String jsonString) {

		try {

			JSONObject json = new JSONObject(jsonString);

			if (json == JSONObject.NULL) {
				return;
			}

			JSONArray array = json.getJSONArray("data");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject object = array.getJSONObject(i);
					if (object == JSONObject.NULL) {
						continue;
					}
					// Null entries are skipped but still use up an index, so an array whose first
					// entry is null yields at most three ads.
					if (i < 4) {
						AdItem ad = new AdItem();
						ad.appLink = object.getString("app_link");
						ad.appName = object.getString("app_name");
						ad.localUrl = object.getString("local_url");
						ad.iconUrl = object.getString("app_icon");
						ad.packageName = ad.appLink.substring("market://details?id="
								.length());
						ad.version = object.getInt("version");
						adItems.add(ad);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the file's lines with no separator, which does not change JSON content; returns an
	 * empty string when the file is absent or a read fails partway.
	 */
	public static String readCachedAds() {
		StringBuilder buffer = new StringBuilder();
		File file = new File(ExitPageHelper.cacheFilePath);

		if (file.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Drops partial content so a half-read file is never handed to the JSON parser.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Serializes and writes on a new thread so the caller is not blocked by file I/O; items is
	 * read from that thread after this method returns.
	 */
	public static void saveAds(final ArrayList<AdItem> items) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();

				String str;
				try {
					for (int i = 0; i < items.size(); ++i) {
						AdItem item = items.get(i);
						JSONObject object = new JSONObject();
						object.put("app_name", item.appName);
						// A null local path is stored as an empty string so the key stays present,
						// which parseAds' getString requires.
						object.put("local_url", item.localUrl == null ? ""
								: item.localUrl);
						object.put("app_link", item.appLink);
						object.put("app_icon", item.iconUrl);
						object.put("version", item.version);
						array.put(i, object);
					}
					json.put("data", array);
					str = json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					str = null;
				}

				if (str != null) {
					FileOutputStream fos = null;
					try {

						File file = new File(ExitPageHelper.cacheFilePath);
						file.getParentFile().mkdirs();
						if (file.exists()) {
							file.delete();
						}
						file.createNewFile();
						fos = new FileOutputStream(file);
						fos.write(str.getBytes());
						// Set only after the write returns, so a failed JSON build or write leaves
						// caching marked incomplete.
						ExitPageHelper.isCachingComplete = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}
}
