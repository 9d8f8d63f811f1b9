/*
 * Runs the app's fullscreen home screen: an animated candle, shadowed title text and four buttons
 * that each play a shared shake animation. Each tap records a Page value, and the animation's end
 * listener switches on it to open the sticker screen, the saved creations behind a
 * storage-permission check, or an external link. The screen also loads a static interstitial ad
 * and keeps static state marking when an ad may be shown again. Back opens an exit screen, and
 * this activity finishes when that screen returns.
 */
package galsavio.birthday_videos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import galsavio.birthday_videos.InternetUtil;
import galsavio.birthday_videos.R;
import galsavio.birthday_videos.exitpage.ExitActivity;
import galsavio.birthday_videos.permissions.StoragePermissions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LauncherActivity extends Activity {

    /**
     * The target set by the last button tapped. HOME_PAGE, the starting value, makes the end
     * listener do nothing.
     */
    private enum Page {
        START_PAGE,
        CREATION_PAGE,
        RATE_PAGE,
        MORE_PAGE,
        HOME_PAGE
    }

    /**
     * onDestroy clears interstitialAd and adReady; clickCount keeps its value across instances.
     */
    public static InterstitialAd interstitialAd;
    public static CountDownTimer countDownTimer;
    public static int clickCount = 0;

    /**
     * Only the timer's onFinish sets this true.
     */
    public static boolean adReady = false;
    AdRequest adRequest;
    private Page currentPage = Page.HOME_PAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        StoragePermissions.initPermissions(this, getString(R.string.app_name));

        setContentView(R.layout.launcher_layout);

        // A 60-second window that holds adReady false: each 50 ms tick sets it false and onFinish
        // sets it true. The timer is started only from onAdClosed, so adReady becomes true 60
        // seconds after an ad is closed.
        countDownTimer = new CountDownTimer(60000, 50) { // adjust the milli seconds here
            @Override
            public void onTick(long millisUntilFinished) {
                adReady = false;
            }
            @Override
            public void onFinish() {
                adReady = true;
            }
        };

        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.wall_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only while online, a closed ad bumps clickCount, restarts the 60-second window
                // and loads the next ad with a fresh request.
                if(InternetUtil.isOnline(LauncherActivity.this)){
                    clickCount++;
                    countDownTimer.start();
                    adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
                    interstitialAd.loadAd(adRequest);
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is retried at once while online; offline, no new load starts here.
                if(InternetUtil.isOnline(LauncherActivity.this)){

                    adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device)).build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        });

        // One Animation instance and one listener serve all four buttons, so the branch taken
        // depends on currentPage when the animation ends, not on which view played it.
        final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        final TextView name = (TextView) findViewById(R.id.text1);
        final TextView party = (TextView) findViewById(R.id.text2);
        TextView br = (TextView) findViewById(R.id.text3);
        final TextView day = (TextView) findViewById(R.id.text4);
        name.setShadowLayer(1.5f, 3f, 3f, Color.RED);
        party.setShadowLayer(1.5f, 3f, 3f, Color.RED);
        br.setShadowLayer(1.5f, 3f, 3f, Color.RED);
        day.setShadowLayer(1.5f, 3f, 3f, Color.RED);

        ImageView candle = (ImageView) findViewById(R.id.candle);
        candle.setBackgroundResource(R.drawable.launcher_animation);
        // The cast requires launcher_animation to be an animation-list drawable.
        AnimationDrawable frameAnimation = (AnimationDrawable) candle.getBackground();
        frameAnimation.start();


        final ImageButton start = (ImageButton) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = Page.START_PAGE;
                start.startAnimation(myAnim);
            }
        });


        final ImageButton creations = (ImageButton) findViewById(R.id.creations);
        creations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = Page.CREATION_PAGE;
                creations.startAnimation(myAnim);
            }
        });


        final ImageButton rate_us = (ImageButton) findViewById(R.id.rate_us);
        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = Page.RATE_PAGE;
                rate_us.startAnimation(myAnim);
            }
        });

        final ImageButton moreApps = (ImageButton) findViewById(R.id.more_apps);
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = Page.MORE_PAGE;
                moreApps.startAnimation(myAnim);
            }
        });

        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (currentPage) {
                    case START_PAGE:
                        Intent intent = new Intent(getApplicationContext(), GifActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    case CREATION_PAGE:

                        // The callback runs when the helper lets the action proceed. The answer to
                        // a permission request arrives in onRequestPermissionsResult, which also
                        // opens creations on a grant.
                        StoragePermissions.checkStoragePermission(LauncherActivity.this, new StoragePermissions.ProceedCallback() {
                            @Override
                            public void onProceed() {
                                openCreations();
                            }
                        });
                        break;
                    case RATE_PAGE:
                        // Both link pages open a URI from string resources with ACTION_VIEW and
                        // leave the choice of app to the system.
                        Uri uri = Uri.parse(getString(R.string.app_url));
                        Intent rateApp = new Intent(Intent.ACTION_VIEW);
                        rateApp.setData(uri);
                        startActivity(rateApp);
                        break;
                    case MORE_PAGE:
                        Uri uri1 = Uri.parse(getString(R.string.more_apps));
                        Intent moreApps = new Intent(Intent.ACTION_VIEW);
                        moreApps.setData(uri1);
                        startActivity(moreApps);
                        break;
                    default:
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void openCreations(){
        Intent intent = new Intent(getApplicationContext(), CreationDisplay.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // A denial does nothing, leaving the user on this screen.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new StoragePermissions.PermissionCallback() {
            @Override
            public void onGranted() {
                openCreations();
            }

            @Override
            public void onDenied() {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen directly. It opens ExitActivity with request code 40,
        // and onActivityResult finishes this activity when that screen returns.
        startActivityForResult(new Intent(this, ExitActivity.class), 40);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops a pending onFinish from setting adReady afterwards. The static ad was
        // created with this activity as its context, and nulling it drops that reference.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        interstitialAd = null;
        adReady = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 40 finishes the activity, whatever resultCode is, RESULT_CANCELED
        // included.
        if(requestCode == 40){
            finish();
        }

    }
}
