/*
 * Robolectric tests of the GifActivity editor. Each test builds the editor, idles, and keeps its
 * canvas ViewGroup, where stickers are added as StickerView children after the child already
 * there. Helpers tap buttons, send raw MotionEvents straight to the canvas, and compute a
 * sticker's on-screen box by mapping its current bitmap through its image matrix. The tests cover
 * the background strip, the sticker dialog, the GIF picker round trip through GifGridActivity,
 * StickerView frame cycling, and touch-driven select, move and delete.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import galsavio.birthday_videos.activity.GifActivity;
import galsavio.birthday_videos.activity.GifGridActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Rebuilt for every test by openEditor, so no sticker or strip state carries over.
     */
    private GifActivity editor;
    /**
     * The editor's canvas container; touches are dispatched to it and stickers are read from its
     * children.
     */
    private ViewGroup canvas;

    @Before
    public void openEditor() {
        editor = Robolectric.buildActivity(GifActivity.class).setup().get();
        idle();
        canvas = (ViewGroup) editor.findViewById(R.id.midRelative);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Idles a second after the click so that work the button posts has run before the test looks.
     */
    private void tap(int buttonId) {
        editor.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Relies on child order: the newest sticker is the last child of the canvas.
     */
    private StickerView lastSticker() {
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /**
     * Down time and event time are both "now", with no meta state. Coordinates are relative to the
     * canvas because the event goes to it directly.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point, then an idle, so a tap handler that posts its work has
     * run.
     */
    private void click(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Maps the bitmap's full rectangle through the image matrix. For example, a 96x96 bitmap
     * translated by (30, 20) gives (30, 20, 126, 116). getNext is what supplies the bitmap, and
     * for animated stickers it steps the frame too.
     */
    private static RectF bounds(StickerView sticker) {
        Bitmap bitmap = sticker.getNext();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        sticker.getImageMatrix().mapRect(bounds);
        return bounds;
    }

    @Test
    public void backgroundStripTogglesAndSetsTheCanvasBackground() {
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.bg_recyler);
        // The first tap on the bg button shows the strip; the strip has one item per entry in
        // ImageAssets.backgrounds.
        tap(R.id.bg);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(ImageAssets.backgrounds.length, strip.getAdapter().getItemCount());

        // Clicks the third strip item; the canvas background must be the drawable made from
        // backgrounds[2].
        strip.getChildAt(2).performClick();
        ImageView background = (ImageView) editor.findViewById(R.id.imageView);
        assertEquals(ImageAssets.backgrounds[2], shadowOf(background.getDrawable()).getCreatedFromResId());

        // A second tap hides the strip, and a third shows it again so that back can be tested on
        // an open strip.
        tap(R.id.bg);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        tap(R.id.bg);
        editor.onBackPressed();
        assertEquals("back closes the open strip", View.INVISIBLE, strip.getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void stickerDialogAddsTheTappedSticker() {
        tap(R.id.stickers);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.sticker_grid);
        assertEquals(ImageAssets.stickers.length, grid.getAdapter().getCount());

        // getView builds a fresh cell for position 3, and performClick exercises that cell's own
        // listener, not the grid's item click.
        grid.getAdapter().getView(3, null, grid).performClick();
        assertFalse(dialog.isShowing());
        // Two children: the one already on the canvas plus the new sticker, and the dialog has
        // closed.
        assertEquals(2, canvas.getChildCount());
        assertEquals(96, lastSticker().getNext().getWidth());
    }

    @Test
    public void gifGridReturnsAnAnimatedSticker() {
        tap(R.id.gif);
        // The picker is started as a normal activity, yet its result is still fed back with
        // receiveResult.
        Intent request = shadowOf(editor).getNextStartedActivity();
        assertEquals(GifGridActivity.class.getName(), request.getComponent().getClassName());

        GifGridActivity grid = Robolectric.buildActivity(GifGridActivity.class, request).setup().get();
        GridView icons = (GridView) grid.findViewById(R.id.grid_anim);
        assertEquals(30, icons.getAdapter().getCount());
        // Clicks the image inside cell 1, which must set RESULT_OK on the picker.
        icons.getAdapter().getView(1, null, icons).findViewById(R.id.gif_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        StickerView sticker = lastSticker();
        // Keeps the bitmap shown now; after a one-second idle a different Bitmap object must be
        // shown, so the sticker animates.
        Bitmap shown = sticker.getNext();
        idle();
        assertNotSame(shown, sticker.getNext());
    }

    @Test
    public void eachGifCellCarriesTheFramesOfTheGifItShows() {
        tap(R.id.gif);
        GifGridActivity grid = Robolectric.buildActivity(GifGridActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView icons = (GridView) grid.findViewById(R.id.grid_anim);
        for (int i = 0; i < icons.getAdapter().getCount(); i++) {
            // Checks that each cell's icon and frames share a number. For example, icon entry
            // "gif_icon8" becomes "gif8" plus "_1", which must equal the first frame's entry
            // "gif8_1".
            GifItem gif = (GifItem) icons.getAdapter().getItem(i);
            String icon = grid.getResources().getResourceEntryName(gif.getIconId());
            String frame = grid.getResources().getResourceEntryName(gif.getFrameIds()[0]);
            assertEquals("cell " + i, icon.replace("gif_icon", "gif") + "_1", frame);
        }
    }

    @Test
    public void getNextGivesTheFramesInTurn() {
        StickerView sticker = new StickerView(editor);
        // staticImage is cleared before setFrameIds, so the sticker treats the ids as animation
        // frames.
        sticker.staticImage = false;
        sticker.setFrameIds(new int[]{R.drawable.gif8_1, R.drawable.gif8_2});
        // Drops pending callbacks so that only the explicit getNext calls below advance the frame.
        sticker.handler.removeCallbacksAndMessages(null);
        // With two frames the sequence repeats every two calls. Calls 3 and 4 must return the very
        // objects of calls 1 and 2, so frames are kept, not decoded per call.
        Bitmap second = sticker.getNext();
        Bitmap first = sticker.getNext();
        assertNotSame(first, second);
        assertSame(second, sticker.getNext());
        assertSame(first, sticker.getNext());
    }

    @Test
    public void stickersAreSelectedMovedDeletedAndDeselected() {
        // Adds a static sticker directly, skipping the dialog.
        editor.addSticker(null, null, ImageAssets.stickers[0]);
        idle();
        StickerView first = lastSticker();
        RectF start = bounds(first);

        // A drag from the sticker's centre by (30, 20) must shift its box by exactly that, within
        // 0.01 px.
        touch(MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(MotionEvent.ACTION_MOVE, start.centerX() + 30, start.centerY() + 20);
        touch(MotionEvent.ACTION_UP, start.centerX() + 30, start.centerY() + 20);
        RectF moved = bounds(first);
        assertEquals(start.left + 30, moved.left, 0.01);
        assertEquals(start.top + 20, moved.top, 0.01);

        // A tap at (5, 5), away from the moved sticker, is expected to clear its selection.
        click(5, 5);
        // The same corner is tapped twice: the first tap only selects the sticker, the second
        // deletes it, leaving one child.
        click(moved.left + 1, moved.top + 1);
        assertEquals("a tap on the unselected sticker's corner selects it", 2, canvas.getChildCount());
        click(moved.left + 1, moved.top + 1);
        assertEquals("the selected sticker's delete corner removes it", 1, canvas.getChildCount());
    }
}
