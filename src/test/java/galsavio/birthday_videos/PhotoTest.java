/*
 * Drives the editor's add-image path under Robolectric with native graphics. It covers the storage
 * prompt, the picker that answers with a photo path and a crop flag, and the three ways the editor
 * turns that answer into a sticker: a manual rectangle, a shape, or the whole photo. setUp saves a
 * photo whose colours encode coordinates, so a sticker's size and pixels show which part of the
 * photo arrived. pick() plays the picker's side of the exchange, and addedSticker() reads the
 * bitmap of the sticker placed on the editor's canvas.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import galsavio.birthday_videos.activity.CropWithShapeActivity;
import galsavio.birthday_videos.activity.CroppingActivity;
import galsavio.birthday_videos.activity.GifActivity;
import galsavio.birthday_videos.activity.LauncherActivity;
import galsavio.birthday_videos.exitpage.ExitActivity;
import galsavio.birthday_videos.multi_imagepicker.DeletedImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private File photo;
    private GifActivity editor;

    @Before
    public void setUp() throws Exception {
        photo = savePhoto("DCIM/photo.png");
        // Saved in a dot-named folder so the picker test can check that hidden folders are left
        // out of the grid.
        savePhoto(".hidden/secret.png");
        editor = Robolectric.buildActivity(GifActivity.class).setup().get();
        idle();
    }

    /** A 200 x 100 photo whose red and green tell each pixel's place. */
    private static File savePhoto(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Red is the x coordinate (0 to 199) and green is the y coordinate (0 to 99), so a
                // sticker pixel of rgb(50, 25, 128) came from photo point (50, 25).
                bitmap.setPixel(x, y, Color.rgb(x, y, 128));
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the coded colours survive exactly; the quality value is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every task that falls due
        // in that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Bitmap addedSticker() {
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.midRelative);
        // One child sits on the canvas before any sticker, so exactly one added sticker makes two,
        // and that sticker is at index 1.
        assertEquals(2, canvas.getChildCount());
        return ((StickerView) canvas.getChildAt(1)).getNext();
    }

    /** Opens the picker from the editor, hands it the picker's answer and returns what it starts. */
    private Intent pick(String cropFlag) {
        // Granting storage first makes the add-image click open the picker directly instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        editor.findViewById(R.id.add_image).performClick();
        idle();
        Intent result = new Intent().putExtra("path", photo.getPath()).putExtra(cropFlag, true);
        // Answers the picker's start intent with RESULT_OK, a path and the chosen crop flag, as
        // the picker itself would.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, result);
        return shadowOf(editor).getNextStartedActivity();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pickerOpensAfterTheStorageGrantAndReturnsThePhotoWithItsCropMode() {
        ExitActivity.adsUrl = "http://localhost:1/"; // no promo server: the grant's caching fails at once
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // With storage denied, the click must ask for it, and 33 is the request code the editor
        // uses.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        editor.findViewById(R.id.add_image).performClick();
        idle();
        assertEquals(33, shadowOf(editor).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Delivers the grant as the system would once the user allows, and the editor then starts
        // the picker.
        editor.onRequestPermissionsResult(33, new String[]{STORAGE[0]}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertTrue(request.getBooleanExtra("cropped_images", false));

        DeletedImageActivity picker = Robolectric.buildActivity(DeletedImageActivity.class, request).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // Only DCIM/photo.png counts, because the copy under .hidden is skipped.
        assertEquals("hidden folders are skipped", 1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the mode dialog is shape crop, as the result's shape_crop flag shows.
        shadowOf(modes).clickOnItem(1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), result.getStringExtra("path"));
        assertTrue(result.getBooleanExtra("shape_crop", false));
    }

    @Test
    public void manualCropAddsTheSizedRectangle() {
        Intent request = pick("manual_crop");
        CroppingActivity cropping = Robolectric.buildActivity(CroppingActivity.class, request).setup().get();
        idle();
        View cropView = content(cropping).getChildAt(0);
        // Assumes the crop view fits the 200-pixel photo to its width and centres it vertically.
        // For example, a 400 x 600 view gives scale 2 and top (600 - 200) / 2 = 200.
        float scale = cropView.getWidth() / 200f;
        float top = (cropView.getHeight() - 100 * scale) / 2;
        long now = SystemClock.uptimeMillis();
        // The expected sticker fits a starting rectangle from photo point (50, 25) to (150, 75).
        // The touch grabs its lower-right corner and drags it by (20, 10) to (170, 85), which
        // leaves 120 x 60 starting at (50, 25).
        float x = 150 * scale, y = top + 75 * scale;
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20 * scale, y + 10 * scale, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20 * scale, y + 10 * scale, 0));
        // The second child of the crop layout is the button that confirms the crop.
        content(cropping).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropping).getResultCode());

        // Hands the OK back to the editor under the same request; the data is null, so only the
        // result code is delivered.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        Bitmap sticker = addedSticker();
        assertEquals(120, sticker.getWidth());
        assertEquals(60, sticker.getHeight());
        assertEquals(Color.rgb(50, 25, 128), sticker.getPixel(0, 0));
    }

    @Test
    public void shapeCropAddsThePhotoTrimmedToTheShape() {
        Intent request = pick("shape_crop");
        CropWithShapeActivity shapes = Robolectric.buildActivity(CropWithShapeActivity.class, request).setup().get();
        ViewGroup buttons = (ViewGroup) content(shapes).getChildAt(1);
        // Child 2 picks the shape and the last child confirms it; the assertions below show that
        // the shape is a star.
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shapes).getResultCode());

        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        Bitmap sticker = addedSticker();
        // The tolerances of 1 and 2 pixels absorb rounding at the shape's edge.
        assertEquals("trimmed to the star in the photo's middle", 91, sticker.getHeight(), 1);
        assertEquals(95, sticker.getWidth(), 2);
        // The bottom-left corner lies outside the star and is transparent, while the middle lies
        // inside and is opaque.
        assertEquals(0, Color.alpha(sticker.getPixel(0, sticker.getHeight() - 1)));
        assertEquals(255, Color.alpha(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
    }

    @Test
    public void noCropAddsTheWholePhotoWithRoundedCorners() {
        pick("normal_crop");
        Bitmap sticker = addedSticker();
        assertEquals(200, sticker.getWidth());
        assertEquals(100, sticker.getHeight());
        // The rounding clears the corner pixel, while the centre keeps rgb(100, 50, 128), so the
        // photo was neither scaled nor shifted.
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)));
        assertEquals(Color.rgb(100, 50, 128), sticker.getPixel(100, 50));
    }
}
