/*
 * Shows a saved image or video in a media fragment, with a row of share targets and an optional
 * delete action. onCreate reads the path, save type and isFrom flag from the launching intent's
 * extras. It builds a ShareAdapter over a fixed list of five targets and wires a confirmation
 * dialog that deletes the file and returns its path as the result. The adapter calls back through
 * ShareListener: onItemSelected stores the chosen target, shareToSelectedTarget sends an
 * ACTION_SEND intent for it, and addViewToContainer lays each target view into the drawer.
 * Whenever the drawer must be rebuilt (after a short delay in onCreate, when an app is missing, or
 * on resume after a pause), its views are cleared and adapter.refresh() is called.
 */
package galsavio.birthday_videos.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import galsavio.birthday_videos.R;
import galsavio.birthday_videos.gallery.MediaFragment;
import galsavio.birthday_videos.storage.StoragePaths;
import share.menu.widget.item.ShareSelection;
import share.menu.widget.item.ShareViewHolder;
import share.menu.widget.model.ShareTarget;
import share.menu.widget.adapter.ShareAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyShareActivity extends AppCompatActivity
        implements ShareAdapter.ShareListener {

    /**
     * Absolute path of the file being shown and shared, read once from the "share_path" extra and
     * used by the delete dialog, the media scan and getShareUri.
     */
    private String sharePath;
    private ShareAdapter adapter;
    /**
     * Set only by onItemSelected, and shareToSelectedTarget switches on its name, so the adapter
     * must report a selection before asking to share.
     */
    private ShareSelection selectedTarget;
    /**
     * The names here must match the string cases in shareToSelectedTarget exactly, or a target
     * falls through to the default case and does nothing.
     */
    private List<ShareTarget> shareTargets = new ArrayList<>();
    private LinearLayout drawerLayout;
    /**
     * Static so it outlives this activity: reset to false in each onCreate and set to true only
     * after a confirmed delete.
     */
    public static boolean deleted;
    /**
     * Stays null when save_type is neither 0 nor 1, and every share intent then carries that null
     * type.
     */
    private String mimeType;
    /**
     * True from onCreate until the first onPause, so onResume rebuilds the drawer only when
     * returning from a pause, not on the first showing.
     */
    private boolean active = false;
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share);
        deleted = false;
        // The launching intent must carry extras; share_path and save_type are read without
        // defaults.
        sharePath = getIntent().getExtras().getString("share_path");
        int saveType = getIntent().getExtras().getInt("save_type");
        // Defaults to false when absent, which hides the delete button below.
        boolean isFrom = getIntent().getExtras().getBoolean("isFrom", false);

        MediaFragment mFragment = MediaFragment.newInstance(sharePath);

        // Begin a fragment transaction.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mFragment).commit();

        drawerLayout = (LinearLayout) findViewById(R.id.left_drawer);

        addShareTargets();

        // The weight sum equals the target count, five here, matching the weight of 1 that
        // addViewToContainer gives each child.
        drawerLayout.setWeightSum(shareTargets.size());

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        // This activity is passed both as the context and as the ShareListener that receives the
        // adapter's callbacks.
        adapter = new ShareAdapter<>(this, shareTargets, mFragment, this,
                animation);

        // save_type 0 means a PNG image and 1 an MP4 video; mimeType becomes the type of every
        // share intent.
        if (saveType == 0) {

            mimeType = "image/png";
        } else if (saveType == 1) {
            mimeType = "video/mp4"; //Video mime format is specified
        }

        deleteDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater dialogInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = dialogInflater.inflate(R.layout.alert_dialog, null);
        deleteDialog.setContentView(dialogLayout);
        deleteDialog.setCancelable(true);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
        }

        Button btnNo = (Button) dialogLayout.findViewById(R.id.no);
        Button btnYes = (Button) dialogLayout.findViewById(R.id.yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.cancel();
            }
        });

        // Nothing happens, and the dialog stays open, if the file no longer exists. Otherwise the
        // launching intent, with its original extras plus "deleted_path", is returned as the
        // RESULT_OK result.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File f = new File(sharePath);
                if (f.exists()) {
                    deleteSharedFile(sharePath);

                    Intent intent = getIntent();
                    intent.putExtra("deleted_path", sharePath);
                    setResult(Activity.RESULT_OK, intent);
                    deleted = true;
                    finish();
                    deleteDialog.cancel();
                }
            }
        });

        ImageButton delete = (ImageButton) findViewById(R.id.delete);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout so the toolbar does not
        // shift.
        if (isFrom) {
            delete.setVisibility(View.VISIBLE);
        } else {

            delete.setVisibility(View.INVISIBLE);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.show();
            }
        });

        // Each time the screen is created, every direct entry of the image input directory is
        // deleted; File.delete removes a subdirectory only if it is empty.
        File dir = new File(StoragePaths.getImageInputDir());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }

        // Ask the media scanner to index the shared file
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        // The scan request covers only sharePath, and the scanner takes only file URIs.
        intent.setData(Uri.fromFile(new File(sharePath)));
        // Only sharePath is scanned, so the new file shows up in other media apps.
        sendBroadcast(intent);

        // After 500 ms the drawer is cleared and the adapter refreshed, rebuilding the target row
        // once the layout is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.removeAllViews();
                adapter.refresh();
            }
        }, 500);
    }

    /**
     * Each target gets a display name, an icon and an index from 0 to 4, in the order the drawer
     * shows them.
     */
    private void addShareTargets() {
        ShareTarget facebook = new ShareTarget("Facebook",
                R.mipmap.facebook_sh, 0);
        shareTargets.add(facebook);

        ShareTarget whatsApp = new ShareTarget("WhatsApp",
                R.mipmap.whatsup_sh, 1);
        shareTargets.add(whatsApp);

        ShareTarget twitter = new ShareTarget("Twitter",
                R.mipmap.twitter_sh, 2);
        shareTargets.add(twitter);

        ShareTarget instagram = new ShareTarget("Instagram",
                R.mipmap.instagram_sh, 3);
        shareTargets.add(instagram);

        ShareTarget more = new ShareTarget("More",
                R.mipmap.moreapps_sh, 4);
        shareTargets.add(more);
    }

    /**
     * File.delete reports failure through its boolean result, which is not checked here, so a file
     * that cannot be removed is passed over quietly.
     */
    private void deleteSharedFile(String deletePath) {
        File f = new File(deletePath);
        if (f.exists()) {
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(ShareSelection target,
                               ShareViewHolder holder, int position) {
        selectedTarget = target;
    }

    @Override
    public void onTargetsLoaded() {

    }

    @Override
    public void onTargetsCleared() {

    }

    /**
     * Each of the first four targets is sent only to its own package through setPackage. If that
     * package is missing, a toast is shown and the drawer is rebuilt instead.
     */
    @Override
    public void shareToSelectedTarget() {
        Uri screenshotUri = null;
        switch (selectedTarget.getName()) {
            case "Facebook":
                if (isPackageInstalled("com.facebook.katana")) {
                    try {

                        Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // getShareUri returns null if the file has been removed since the screen
                        // opened, in which case the stream extra is null.
                        facebookIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                        facebookIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Birthday Videos");
                        facebookIntent.setType(mimeType);
                        facebookIntent.setPackage("com.facebook.katana");
                        startActivity(facebookIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();

                    drawerLayout.removeAllViews();
                    adapter.refresh();
                }
                break;

            case "WhatsApp":
                if (isPackageInstalled("com.whatsapp")) {
                    try {

                        screenshotUri = getShareUri();
                        Intent watsapp = new Intent();
                        watsapp.setAction(Intent.ACTION_SEND);
                        watsapp.setPackage("com.whatsapp");
                        watsapp.putExtra(Intent.EXTRA_TEXT, "Birthday Videos");
                        watsapp.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                        watsapp.setType(mimeType);
                        // Grants the receiving app temporary read access to the content URI that
                        // getShareUri produces on newer Android versions.
                        watsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(watsapp);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();

                    drawerLayout.removeAllViews();
                    adapter.refresh();
                }
                break;

            case "Twitter":
                if (isPackageInstalled("com.twitter.android")) {

                    Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
                    twitterIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                    twitterIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Birthday Videos");
                    twitterIntent.setType(mimeType);
                    twitterIntent.setPackage("com.twitter.android");
                    startActivity(twitterIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();

                    drawerLayout.removeAllViews();
                    adapter.refresh();
                }
                break;

            case "Instagram":
                if (isPackageInstalled("com.instagram.android")) {
                    try {


                        screenshotUri = getShareUri();
                        Intent instagram = new Intent();
                        instagram.setAction(Intent.ACTION_SEND);
                        instagram.putExtra(Intent.EXTRA_TEXT, "Birthday Videos");
                        instagram.setPackage("com.instagram.android");
                        instagram.putExtra(Intent.EXTRA_STREAM, screenshotUri);


                        instagram.setType(mimeType);
                        instagram.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(instagram);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();

                    drawerLayout.removeAllViews();
                    adapter.refresh();
                }
                break;

            // No install check is needed here. The system chooser lists every app that accepts
            // mimeType, and the text extra is the app name rather than a fixed caption.
            case "More":
                screenshotUri = getShareUri();
                Intent more = new Intent();
                more.setAction(Intent.ACTION_SEND);
                more.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
                more.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                more.setType(mimeType);
                more.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(more, getString(R.string.app_name)));
                break;

            default:
                break;
        }
    }

    @Override
    public void addViewToContainer(View v) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        v.setLayoutParams(params);
        drawerLayout.addView(v);
    }

    private Uri getShareUri() {
        File shareFile = new File(sharePath);
        Uri fileUri = null;
        if (shareFile.exists()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                fileUri = FileProvider.getUriForFile(this, getString(R.string.provider), shareFile);
            } else {
                fileUri = Uri.fromFile(shareFile);
            }
        }

        return fileUri;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; any call that returns
     * normally counts as installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    @Override
    protected void onResume() {
        // active is never set back to true after onCreate, so every resume after the first pause,
        // such as returning from a share app, clears and refreshes the drawer.
        if (!active) {
            drawerLayout.removeAllViews();
            adapter.refresh();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }
}
