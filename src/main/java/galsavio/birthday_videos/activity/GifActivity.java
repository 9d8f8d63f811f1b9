/*
 * Builds a square collage from a chosen background and stickers (cropped photos, drawable
 * stickers, text snapshots and multi-frame GIF items) and exports it for sharing. Toolbar taps set
 * currentPage and play one shared button animation, and its end listener runs that page's action,
 * such as opening a picker. onActivityResult then turns the picker's result into a new StickerView
 * through addSticker. The done button passes a storage permission check and then captures
 * midLayout. With no GIF stickers that capture is saved as one PNG; otherwise SlideVideoTask
 * renders frames, loads FFmpeg and builds an MP4, and both routes open MyShareActivity while the
 * work and action fields link the permission callback, tasks and buttons.
 */
package galsavio.birthday_videos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galsavio.birthday_videos.AdapterTypes;
import galsavio.birthday_videos.ImageAssets;
import galsavio.birthday_videos.GifItem;
import galsavio.birthday_videos.R;
import galsavio.birthday_videos.StickerView;
import galsavio.birthday_videos.VideoCommands;
import galsavio.birthday_videos.adapter.ThumbnailAdapter;
import galsavio.birthday_videos.loading.LoadingDialog;
import galsavio.birthday_videos.loading.CircleProgress;
import galsavio.birthday_videos.multi_imagepicker.DeletedImageActivity;
import galsavio.birthday_videos.permissions.StoragePermissions;
import galsavio.birthday_videos.storage.ImageSaver;
import galsavio.birthday_videos.storage.StoragePaths;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class GifActivity extends Activity implements ThumbnailAdapter.BackgroundSelectListener {
    /**
     * Filled from the display metrics in onCreate; the canvas size used for rendering comes from
     * the laid-out parent instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Holds the downsampled picked photo just before CroppingActivity is started for request code
     * 6, so the bitmap itself never travels in the intent.
     */
    public static Bitmap croppedBitmap;
    /**
     * Same handoff as croppedBitmap, but for CropWithShapeActivity started with request code 100.
     */
    public static Bitmap shapeBitmap;
    /**
     * The sticker currently in edit mode; every added sticker becomes current, so after the first
     * add it is not null.
     */
    private StickerView currentEditView;
    private RelativeLayout midLayout, mainLayout;
    private Bitmap tempBitmap;
    private Dialog stickerDialog;
    private RecyclerView bgRecycler;
    private ImageView backgroundView;
    /**
     * Toggled by the background button; onAnimationEnd reads it to decide whether to show or hide
     * the background strip.
     */
    private boolean bgOpen;
    private ImageButton gif;
    private Animation buttonAnim, zoomInAnim, zoomOutAnim;
    /**
     * Both are set to the same value once layout has run, so the rendered frames and the FFmpeg
     * output are square.
     */
    private int canvasWidth, canvasHeight;
    /**
     * Only GIF stickers are added here, so the export branch, renderFrames and onDestroy see only
     * animated stickers.
     */
    private ArrayList<StickerView> stickerViews = new ArrayList<>();
    private enum PageType {IMAGE_PAGE, BG_PAGE, GIF_PAGE, STICKER_PAGE, HOME_PAGE,TEXT_PAGE}
    /**
     * Records the last toolbar button tapped; the shared animation's end listener switches on it.
     */
    private PageType currentPage = PageType.HOME_PAGE;
    private RelativeLayout loadingLayout;
    FFmpeg ffmpeg;
    /**
     * Set by createSlideVideo to a timestamped MP4 path and read when the share screen is opened.
     */
    private String videoPath = null;
    private CircleProgress progressBar;
    private LoadingDialog loadingOverlay;
    /**
     * Remembers which action a permission grant should resume: 1 opens the image picker, 2 runs
     * the export.
     */
    private int action;
    private boolean work;
    /**
     * Passed as save_type to MyShareActivity; shareImage sets it to 1 before the video route and
     * nothing here sets it back.
     */
    private int saveType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_lay);
        // An interstitial is shown when no ad was ready and nothing was clicked yet, or when an ad
        // was ready and at least one click was counted; the ad must also be loaded.
        if ((LauncherActivity.adReady == false && LauncherActivity.clickCount == 0)||(LauncherActivity.adReady == true && LauncherActivity.clickCount > 0)) {
            if (LauncherActivity.interstitialAd != null && LauncherActivity.interstitialAd.isLoaded()) {
                LauncherActivity.interstitialAd.show();
            }
        }

        buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);
        zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_enter);
        zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_exit);
        mainLayout = (RelativeLayout) findViewById(R.id.main_relative);
        midLayout = (RelativeLayout) findViewById(R.id.midRelative);
        backgroundView = (ImageView) findViewById(R.id.imageView);
        progressBar = (CircleProgress) findViewById(R.id.circle_progress);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_lay);
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadingOverlay = new LoadingDialog(this);
        TextView text1 = (TextView) findViewById(R.id.text1);
        TextView text2 = (TextView) findViewById(R.id.text2);
        TextView text3 = (TextView) findViewById(R.id.text3);
        TextView text4 = (TextView) findViewById(R.id.text4);
        TextView text6 = (TextView) findViewById(R.id.text6);
        text1.setShadowLayer(1.5f,3f,3f,Color.RED);
        text2.setShadowLayer(1.5f,3f,3f,Color.RED);
        text3.setShadowLayer(1.5f,3f,3f,Color.RED);
        text4.setShadowLayer(1.5f,3f,3f,Color.RED);
        text6.setShadowLayer(1.5f,3f,3f,Color.RED);
        backgroundView.setImageResource(ImageAssets.backgrounds[0]);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The canvas size depends on measured sizes, which are only known after the first layout
        // pass, so the work is deferred to this listener.
        midLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so resizing midLayout below does not trigger the
                        // listener again.
                        midLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int measuredWidth = mainLayout.getMeasuredWidth();
                        int measuredHeight = mainLayout.getMeasuredHeight();
                        // The smaller side of the parent becomes the square side; for a 1080 by
                        // 1500 parent the canvas is 1080 by 1080, centred.
                        int canvasSize = smallerDimension(measuredWidth, measuredHeight);
                        canvasWidth = canvasSize;
                        canvasHeight = canvasSize;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        midLayout.setLayoutParams(layoutParams);
                    }
                });
        bgRecycler = (RecyclerView) findViewById(R.id.bg_recyler);
        bgRecycler.setLayoutManager(new LinearLayoutManager(GifActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reports taps through onBackgroundSelected, which indexes the same
        // backgrounds array.
        bgRecycler.setAdapter(new ThumbnailAdapter(GifActivity.this, ImageAssets.backgrounds, AdapterTypes.ItemType.BG,null));
        final ImageButton bgButton = (ImageButton) findViewById(R.id.bg);
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the strip state; the actual show or hide happens when buttonAnim
                // ends, in the BG_PAGE case.
                bgOpen = !bgOpen;
                currentPage = PageType.BG_PAGE;
                bgButton.startAnimation(buttonAnim);
            }
        });
        final ImageButton textButton = (ImageButton) findViewById(R.id.text);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other toolbar button first closes an open background strip, so at most one
                // page is active.
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomOutAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.TEXT_PAGE;
                textButton.startAnimation(buttonAnim);

            }
        });
        final ImageButton galleryButton = (ImageButton) findViewById(R.id.add_image);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomOutAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.IMAGE_PAGE;
                galleryButton.startAnimation(buttonAnim);
            }
        });
        gif = (ImageButton) findViewById(R.id.gif);
        gif.setImageResource(R.drawable.gif_icon);
        // The drawable set from gif_icon is cast to AnimationDrawable, so that resource must be a
        // frame animation.
        AnimationDrawable frameAnimation = (AnimationDrawable) gif.getDrawable();
        frameAnimation.start();
        gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomOutAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.GIF_PAGE;
                gif.startAnimation(buttonAnim);
            }
        });
        final ImageButton stickerButton = (ImageButton) findViewById(R.id.stickers);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage == PageType.BG_PAGE) {
                    bgOpen = false;
                    bgRecycler.startAnimation(zoomOutAnim);
                    bgRecycler.setVisibility(View.INVISIBLE);
                }
                currentPage = PageType.STICKER_PAGE;
                stickerButton.startAnimation(buttonAnim);
            }
        });
        final ImageButton done = (ImageButton) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // work blocks repeated taps while an export runs. shareImage sets it, so a
                // denied storage prompt leaves it clear; it is cleared when the PNG save finishes
                // or when the video is done.
                if (!work) {
                    // Stored before the check so onRequestPermissionsResult can resume the export
                    // when the permission dialog is answered.
                    action=2;
                    StoragePermissions.checkStoragePermission(GifActivity.this, new StoragePermissions.ProceedCallback() {
                        @Override
                        public void onProceed() {
                            shareImage();
                        }
                    });

                }
            }
        });
        // One listener serves every toolbar button because they all share buttonAnim; the page set
        // in the click handler decides what happens once the bounce finishes.
        buttonAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (currentPage) {
                    case IMAGE_PAGE:
                    // Marks the picker as the action to resume if the permission has to be
                    // requested first.
                    action=1;
                        StoragePermissions.checkStoragePermission(GifActivity.this, new StoragePermissions.ProceedCallback() {
                            @Override
                            public void onProceed() {
                                openImagePicker();

                            }
                        });

                        break;
                    case BG_PAGE:
                        if (bgOpen) {
                            bgRecycler.startAnimation(zoomInAnim);
                            bgRecycler.setVisibility(View.VISIBLE);
                        } else {
                            bgRecycler.startAnimation(zoomOutAnim);
                            bgRecycler.setVisibility(View.INVISIBLE);
                            // Closing the strip returns to HOME_PAGE so the next back press leaves
                            // the screen instead of closing the strip again.
                            currentPage = PageType.HOME_PAGE;
                        }
                        break;
                    case GIF_PAGE:
                        Intent intent = new Intent(getApplicationContext(), GifGridActivity.class);
                        // Request code 200 is handled in onActivityResult, which reads the chosen
                        // GifItem and adds it as an animated sticker.
                        startActivityForResult(intent, 200);
                        break;
                    case STICKER_PAGE:
                        // stickerDialog is created later in onCreate, but always before any
                        // animation can end.
                        stickerDialog.show();
                        break;
                    case TEXT_PAGE:
                        Intent intent1 = new Intent(getApplicationContext(), TextActivity.class);
                        // Request code 1000 makes onActivityResult add TextActivity's last
                        // screenshot, trimmed of transparent edges, as a sticker.
                        startActivityForResult(intent1,1000);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        stickerDialog = new Dialog(this);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerDialog.setContentView(R.layout.stikcer_layout);
        if (stickerDialog.getWindow() != null) {
            stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            stickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Setting the width on the attributes makes the sticker grid span the full screen
            // width.
            stickerDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        GridView stickerGrid = (GridView) stickerDialog.findViewById(R.id.sticker_grid);
        StickerAdapter bgAdapter = new StickerAdapter(getApplicationContext(), ImageAssets.stickers);
        stickerGrid.setAdapter(bgAdapter);
        // Tapping the empty canvas takes the current sticker out of edit mode.
        midLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearEditFocus();
            }
        });
    }

    /**
     * Runs on the UI thread, because both the permission callback and the grant callback call it
     * there.
     */
    private void shareImage() {
        work = true;
        Bitmap b;
        if (stickerViews.size() > 0) {
            // GIF stickers are hidden during the capture so the bitmap holds only the background
            // and static stickers; renderFrames draws each GIF frame on top later.
            for (StickerView view : stickerViews) {
                view.setVisibility(View.INVISIBLE);
            }
            b = captureView(midLayout);
            for (StickerView view : stickerViews) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // With no GIF stickers the capture already contains every sticker, so nothing needs
            // hiding.
            b = captureView(midLayout);
        }

        if (stickerViews.size() > 0) {
            saveType=1;
            // The 8 becomes max in renderFrames, which writes max * 2 = 16 frames named 0.jpg
            // to 15.jpg. With no GIF stickers the capture is saved as a single PNG instead.
            new SlideVideoTask(8, b).execute(new String[0]);
        } else {
            new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    loadingOverlay.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    // Runs off the UI thread; a null result means the directory or file could not
                    // be written.
                    return saveBitmapToFile(b);
                }

                @Override
                protected void onPostExecute(String path) {
                    onSaved(path);
                }

                protected void onSaved(String path) {
                    loadingOverlay.hide();
                    work = false;
                    // On a failed save the overlay is hidden and work is cleared, but no share
                    // screen opens.
                    if (path != null) {
                        Intent shareIntent = new Intent(getApplicationContext(), MyShareActivity.class);
                        shareIntent.putExtra("share_path", path);
                        shareIntent.putExtra("save_type",saveType);
                        // The PNG route always produces a name ending in png, so isPng is set on
                        // this path.
                        if (path.endsWith("png")) {
                            shareIntent.putExtra("isPng", true);
                        }
                        startActivity(shareIntent);
                    }
                }
            }.execute();
        }
    }

    private void openImagePicker() {
        Intent i = new Intent(getApplicationContext(), DeletedImageActivity.class);
        i.putExtra("cropped_images", true);
        // Request code 5 brings back the chosen image with flags saying how it should be cropped.
        startActivityForResult(i,5);
    }

    /**
     * Lets the FFmpeg steps report success back to the task that started them.
     */
    interface Callback {
        void onDone();
    }

    private int smallerDimension(int measuredWidth, int measuredHeight) {
        return Math.min(measuredWidth, measuredHeight);
    }

    /**
     * Both the onFailure() override and the not-supported exception lead to the dialog, whose OK
     * button finishes the activity.
     */
    private void loadFfmpeg() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedDialog();
                }
            });
        } catch (FFmpegNotSupportedException notSupported) {
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog is not cancelable, so OK is the only way out, and it closes this screen.
     */
    private void showUnsupportedDialog() {
        // loadFfmpeg runs on the export's worker thread, and a dialog needs the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GifActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Device Not Supported")
                        .setMessage("This Device Does'nt Support This Video")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GifActivity.this.finish();
                            }

                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Called from SlideVideoTask's worker thread, so progress updates are posted to the UI thread.
     */
    private void renderFrames(Bitmap backgroundBitmap, int max) {
        int i;
        Bitmap bitmap;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setDither(true);
                paint.setAntiAlias(true);
                // Writes max * 2 frames; each pass advances every visible GIF sticker by one frame
                // through getNext, so stickers animate across the numbered files.
                for (i = 0; i < max * 2; i++) {
                    // A new canvas-sized bitmap for every frame, filled black so areas the
                    // background does not cover come out black in the JPEG.
                    bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.BLACK);
                    if (backgroundBitmap != null) {
                        // The background is drawn unscaled at the origin; it was captured from
                        // midLayout, whose size matches canvasWidth by canvasHeight.
                        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                    }
                    for (StickerView sticker : stickerViews) {
                        if (sticker.getVisibility() == View.VISIBLE) {
                            Bitmap stickerBitmap = sticker.getNext();
                            if (stickerBitmap != null) {
                                // The sticker's image matrix places the frame at the same
                                // position, scale and rotation shown on screen.
                                canvas.drawBitmap(stickerBitmap, sticker.getImageMatrix(), paint);
                            }
                        }

                    }
                    // Files are named by their index only, which matches the %d.jpg input pattern
                    // built in createSlideVideo.
                    String imageFileName = ImageSaver.saveBitmap(StoragePaths.getImageInputDir() + "/" + i + ".jpg", bitmap);
                    scanMediaFile(imageFileName);

                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Maps frame index to percent for 16 frames: index 15 gives 15 * 6.7 =
                            // 100.5, which truncates to 100, the bar's max.
                            int progress = (int) (index * 6.7);
                            progressBar.setProgress(progress);
                        }
                    });
                }
    }

    /**
     * Registers the file with the media store; no completion callback is used.
     */
    public void scanMediaFile(String photoPath) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{photoPath}, null,
                null);

    }

    private void createSlideVideo(final Callback callback) {
        // The frame count is the number of files in the input directory, which is 16 when
        // renderFrames has just filled it.
        int max = new File(StoragePaths.getImageInputDir()).listFiles().length;
        String inputVid = StoragePaths.getImageInputDir() + "/%d.jpg";
        // A millisecond timestamp in the name keeps each export from overwriting an earlier video.
        videoPath = StoragePaths.getAppDir() + "/slide_video_" + System.currentTimeMillis() + ".mp4";
        String[] command = VideoCommands.slideshowCommand(max, inputVid, videoPath, canvasWidth, canvasHeight);
        // Id 200 is the only id runFfmpeg acts on, so failure closes the screen and success calls
        // back.
        runFfmpeg(command, 200, new Callback() {
            @Override
            public void onDone() {
                callback.onDone();
            }
        });
    }

    /**
     * Only id 200 is acted on. The onFailure(String) override reports failure with a toast and
     * closes the screen, and onSuccess(String) forwards success. If starting the command throws,
     * the exception is only logged and neither override runs.
     */
    private void runFfmpeg(String[] command, final int id, final Callback callback) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    if (id == 200) {
                        Toast.makeText(GifActivity.this, "Create slide video failure", Toast.LENGTH_SHORT).show();
                        GifActivity.this.onBackPressed();
                        GifActivity.this.finish();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    if (id == 200) {
                        callback.onDone();
                    }
                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the absolute path of a timestamped PNG in CreateBirthdayVideos on external storage,
     * or null if any step throws.
     */
    protected String saveBitmapToFile(Bitmap bitmap) {
        String resPath = null;
        try {
            File myDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/CreateBirthdayVideos");
            // The result of mkdirs is ignored; if the folder cannot be made, opening the stream
            // throws and null is returned.
            myDirectory.mkdirs();
            long time = System.currentTimeMillis();
            String strName = time + "image.png";
            File file = new File(myDirectory, strName);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                resPath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resPath;
    }

    /**
     * Draws the view as it looks now into a bitmap of the view's own size, or returns null when it
     * cannot.
     */
    public Bitmap captureView(View viewToSave) {
        Bitmap fullBitmap = null;
        // Taking the current sticker out of edit mode first means it is drawn as it looks when not
        // being edited.
        clearEditFocus();
        if (viewToSave != null) {
            try {
                // A view not yet laid out has zero size, and createBitmap then throws; that is
                // caught and logged, and null is returned.
                fullBitmap = Bitmap.createBitmap(
                        viewToSave.getWidth(), viewToSave.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(fullBitmap);
                viewToSave.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                        + e.getMessage());
            }
        }
        System.gc();
        return fullBitmap;
    }

    /**
     * Raw AsyncTask. It is started with an empty String[], so the cast in doInBackground holds. max
     * is the frame-count seed for renderFrames.
     */
    private class SlideVideoTask extends AsyncTask {

        /**
         * Passed unchanged to renderFrames, which renders twice this many frames.
         */
        final int max;
        private final Bitmap b;

        SlideVideoTask(int max, Bitmap b) {
            this.max = max;
            this.b = b;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildVideo((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread; the post only defers the progress reset
            // by one message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
            });


            super.onPreExecute();
        }

        /**
         * Steps must run in order: frames are written before FFmpeg is loaded and the command
         * reads them; the share screen opens from the callback, not from this return value.
         */
        protected String buildVideo(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            });
            renderFrames(b, max);
            loadFfmpeg();
            createSlideVideo(new Callback() {
                @Override
                public void onDone() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing work here re-enables the done button only after the video
                            // succeeds; on FFmpeg failure the screen closes instead.
                            work = false;
                            loadingLayout.setVisibility(View.INVISIBLE);
                            Intent i = new Intent(getApplicationContext(), MyShareActivity.class);
                            i.putExtra("share_path", videoPath);
                            i.putExtra("save_type",saveType);
                            i.putExtra("isFrom", false);
                            // videoPath always ends in mp4 on this route, so isPng is not added
                            // here.
                            if (videoPath.endsWith("png")) {
                                i.putExtra("isPng", true);
                            }
                            startActivity(i);
                        }
                    });
                }
            });
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gif.setImageResource(R.drawable.gif_icon);
        AnimationDrawable frameAnimation = (AnimationDrawable) gif.getDrawable();
        frameAnimation.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so no sticker is added and the page stays as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                currentPage = PageType.HOME_PAGE;
            } else if (requestCode == 5) {
                // The three flags are checked one after another, not as alternatives, so each flag
                // that is set starts its own branch.
                boolean manualCrop = data.getBooleanExtra("manual_crop", false);
                boolean shapeCrop = data.getBooleanExtra("shape_crop", false);
                boolean normalCrop = data.getBooleanExtra("normal_crop", false);

                if (manualCrop) {
                    String image = data.getStringExtra("path");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(image, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    int scale = 1;
                    options.inJustDecodeBounds = false;
                    // Downsamples images above 1000 px on the longer side. For 2500 px, scale = 2
                    // gives 1250, still over 1000, so it becomes 3; for 1500 px it goes from 1 to
                    // 2.
                    if (Math.max(imageHeight, imageWidth) > 1000) {
                        scale = Math.max(imageHeight, imageWidth) / 1000;
                        int scaledSize = Math.max(imageHeight, imageWidth) / scale;
                        if (scaledSize > 1000) {
                            ++scale;
                        }
                        // The decoder rounds inSampleSize down to a power of two, so a scale of 3
                        // decodes at half size.
                        options.inSampleSize = scale;
                    } else {
                        options.inSampleSize = 1;
                    }
                    try {
                        tempBitmap = BitmapFactory.decodeFile(image, options);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    croppedBitmap = tempBitmap;
                    Intent i = new Intent(getApplicationContext(), CroppingActivity.class);
                    startActivityForResult(i, 6);
                }
                if (shapeCrop) {
                    String image = data.getStringExtra("path");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(image, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    int scale = 1;
                    options.inJustDecodeBounds = false;
                    if (Math.max(imageHeight, imageWidth) > 1000) {
                        scale = Math.max(imageHeight, imageWidth) / 1000;
                        int scaledSize = Math.max(imageHeight, imageWidth) / scale;
                        if (scaledSize > 1000) {
                            ++scale;
                        }
                        options.inSampleSize = scale;
                    } else {
                        options.inSampleSize = 1;
                    }
                    try {
                        tempBitmap = BitmapFactory.decodeFile(image, options);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                    shapeBitmap = tempBitmap;
                    Intent i = new Intent(getApplicationContext(), CropWithShapeActivity.class);
                    startActivityForResult(i, 100);
                }
                if (normalCrop) {
                    String image = data.getStringExtra("path");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This route decodes at full size with no downsampling.
                    options.inSampleSize = 1;
                    Bitmap bitmap = BitmapFactory.decodeFile(image, options);
                    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                            bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(output);
                    final int color = 0xff424242;
                    final Paint paint = new Paint();
                    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    final RectF rectF = new RectF(rect);
                    final float roundPx = 22f;
                    paint.setAntiAlias(true);
                    // Starts from a fully transparent canvas so the corners outside the rounded
                    // rect stay clear.
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(color);
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                    // SRC_IN keeps the photo only where the rounded rect was drawn, cutting its
                    // corners with a 22 px radius.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, 0, 0, paint);

                    // The rounded copy is added as a static bitmap sticker; a sticker id of 0
                    // selects the bitmap path in addSticker.
                    addSticker(null, output, 0);
                }
            } else {
                if (requestCode == 6) {
                    addSticker(null, CroppingActivity.croppedBitmap, 0);
                } else if (requestCode == 100) {
                    // Shape crops come back on a larger transparent area, so they are trimmed to
                    // their visible bounds before use.
                    addSticker(null, cropTransparent(CropWithShapeActivity.croppedBitmap), 0);
                } else if (requestCode == 200) {
                    // The chosen GIF comes back as a serialized GifItem under gif_obj; a null item
                    // adds nothing.
                    GifItem gif = (GifItem) data.getExtras().getSerializable("gif_obj");
                    if (gif != null) {
                        addSticker(gif, null, 0);
                    }
                }else if(requestCode == 1000){
                    addSticker(null, cropTransparent(TextActivity.lastScreenshot), 0);
                }
            }

        }
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel with non-zero alpha, or null when every
     * pixel is transparent.
     */
    Bitmap cropTransparent(Bitmap source) {
        int firstX, firstY, lastX, lastY;

        int height = source.getHeight(),
                width = source.getWidth();

        // The bounds start inverted (first at the size, last at -1) so the first visible pixel
        // sets all four.
        firstX = source.getWidth();
        firstY = source.getHeight();
        lastX = -1;
        lastY = -1;

        int x = 0;
        int y = 0;
        int pixel = 0;

        for(y=0;y<height;y++) {
            for(x=0; x<width; x++) {
                pixel = source.getPixel(x, y);
                // Shifting the ARGB int right by 24 and masking leaves the alpha byte, 0 to 255.
                int opacity=(pixel>>24) & 0xFF;
                if (opacity>0) {
                    if (x < firstX) {
                        firstX = x;
                    }
                    if (x > lastX) {
                        lastX = x;
                    }
                    if (y < firstY) {
                        firstY = y;
                    }
                    if (y > lastY) {
                        lastY = y;
                    }
                }
            }
        }

        // Still inverted means no visible pixel. For a 100 by 100 image visible only at x 10 to 19
        // and y 30 to 39, the result is 10 by 10 from (10, 30).
        if(lastX<firstX || lastY<firstY ) {
            source = null;
        } else {
            source = Bitmap.createBitmap(source, firstX, firstY, (lastX - firstX + 1), (lastY - firstY + 1));
        }


        return source;
    }

    public void clearEditFocus() {
        if (currentEditView != null) {
            currentEditView.setInEdit(false);
        }
    }

    /**
     * Exactly one source is used: a GIF item if given, else a drawable id if non-zero, else the
     * bitmap.
     */
    public void addSticker(GifItem gif, Bitmap shape, int sticker) {
        final StickerView mCurrentView = new StickerView(GifActivity.this);
        if (gif != null) {
            // Only animated stickers go in stickerViews, which the export and onDestroy rely on.
            stickerViews.add(mCurrentView);
            mCurrentView.staticImage = false;
            mCurrentView.setFrameIds(gif.getFrameIds());
        } else {
            if (sticker != 0) {
                mCurrentView.setImageResource(sticker);
            } else {
                mCurrentView.setBitmap(shape);
            }
        }

        mCurrentView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDeleteClick() {
                midLayout.removeView(mCurrentView);
                stickerViews.remove(currentEditView);
                // Clearing the handler stops pending frame callbacks for the removed sticker.
                currentEditView.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onEdit(StickerView view) {
                // Switches edit mode from the old current sticker to the tapped one, so only one
                // sticker is in edit mode at a time.
                currentEditView.setInEdit(false);
                currentEditView = view;
                currentEditView.setInEdit(true);
            }
        });
        // Each sticker fills the whole canvas, and the sticker's own matrix sets where its image
        // appears.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        midLayout.addView(mCurrentView, layoutParams);
        midLayout.invalidate();
        mCurrentView.invalidate();
        // A new sticker becomes the one being edited right away.
        selectSticker(mCurrentView);
    }

    private void selectSticker(StickerView currentSticker) {
        if (currentEditView != null) {
            currentEditView.setInEdit(false);
        }
        currentEditView = currentSticker;
        currentEditView.setInEdit(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes the background strip first; only a second press leaves the screen.
        if (currentPage == PageType.BG_PAGE) {
            bgOpen = false;
            bgRecycler.startAnimation(zoomOutAnim);
            bgRecycler.setVisibility(View.INVISIBLE);
            currentPage = PageType.HOME_PAGE;
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    public void onBackgroundSelected(int position, ImageView imageView) {
        // position indexes the same backgrounds array the strip's adapter was built from.
        backgroundView.setImageResource(ImageAssets.backgrounds[position]);
    }

    /**
     * Fills the sticker dialog's grid; a tap adds that drawable as a static sticker and closes the
     * dialog.
     */
    public class StickerAdapter extends BaseAdapter {

        Context context;
        int[] stickerIds;
        LayoutInflater inflater;

        StickerAdapter(Context context, int[] stickerIds) {
            this.context = context;
            this.stickerIds = stickerIds;

        }

        @Override
        public int getCount() {
            return stickerIds.length;
        }

        @Override
        public Object getItem(int i) {
            // Items are addressed by position only, so no item object or stable id is given.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new cell and does not reuse the recycled view passed in.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            gridView = inflater.inflate(R.layout.sticker, viewGroup, false);
            final ImageView newtag = (ImageView) gridView.findViewById(R.id.newtag);
            // Glide loads the drawable id center-cropped, with a tenth-size thumbnail shown first.
            Glide.with(getApplicationContext()).load(Integer.valueOf(stickerIds[i])).centerCrop().thumbnail(0.1f).into(newtag);
            gridView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(null,null, ImageAssets.stickers[i]);
                    stickerDialog.dismiss();
                }
            });
            return gridView;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every animated sticker's handler is cleared so no queued frame callback runs after the
        // screen is gone.
        if(stickerViews.size()>0){
            for(int i=0;i<stickerViews.size();i++){
                stickerViews.get(i).handler.removeCallbacksAndMessages(null);
            }
        }


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant resumes whichever action set action just before the check; a denial does
        // nothing.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                new StoragePermissions.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if(action == 1) {
                            openImagePicker();
                        } else if(action == 2){
                            shareImage();
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                });
    }
}
