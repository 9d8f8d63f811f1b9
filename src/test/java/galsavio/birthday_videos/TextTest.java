/*
 * Tests the text page that turns typed words into a sticker. It follows the editor's text button
 * through a chosen font and colour to the bitmap the editor adds, checks the toast on an empty OK,
 * checks how the colour-picker dialog maps touch positions to hue, saturation and value, and
 * checks the highlight of a font cell that had to be scrolled into view. touch() sends a down and
 * an up at one point, in the view's own coordinates.
 */
package galsavio.birthday_videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import galsavio.birthday_videos.activity.GifActivity;
import galsavio.birthday_videos.activity.TextActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static TextActivity openTextPage() {
        return Robolectric.buildActivity(TextActivity.class).setup().get();
    }

    private static Dialog openColourPicker(TextActivity page) {
        page.findViewById(R.id.colorPickerForText).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedTextInAFontAndColourBecomesASticker() {
        GifActivity editor = Robolectric.buildActivity(GifActivity.class).setup().get();
        idle();
        editor.findViewById(R.id.text).performClick();
        idle();
        // This intent builds the text page and later identifies the result that is handed back.
        Intent request = shadowOf(editor).getNextStartedActivity();
        TextActivity page = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        idle();

        ((EditText) page.findViewById(R.id.text_enter)).setText("Hi");
        GridView fonts = (GridView) page.findViewById(R.id.gridView);
        // The grid offers 20 fonts, and the click picks the one at position 6.
        assertEquals(20, fonts.getAdapter().getCount());
        fonts.performItemClick(fonts.getChildAt(6), 6, 6);
        Dialog picker = openColourPicker(page);
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // The top-right corner of the saturation-value square means full saturation and full
        // value; with the hue still at its start this gives the pure red the assertion expects.
        touch(square, square.getWidth(), 0);
        // button1 applies the picked colour and button2 cancels it.
        picker.findViewById(R.id.button1).performClick();
        TextView preview = (TextView) page.findViewById(R.id.preview);
        assertEquals("Hi", preview.getText().toString());
        assertEquals(Color.RED, preview.getCurrentTextColor());

        page.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.midRelative);
        Bitmap sticker = ((StickerView) canvas.getChildAt(1)).getNext();
        boolean red = false;
        for (int x = 0; x < sticker.getWidth(); x++) {
            for (int y = 0; y < sticker.getHeight(); y++) {
                // A single pixel that is exactly red is enough.
                red |= sticker.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue("the sticker holds the text in its colour", red);
    }

    @Test
    public void okWithNoTextAsksForText() {
        TextActivity page = openTextPage();
        page.findViewById(R.id.ok).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // The page stays open when OK is pressed with no text.
        assertFalse(page.isFinishing());
    }

    @Test
    public void colourPickerTurnsTouchesIntoHueSaturationAndValue() {
        TextActivity page = openTextPage();
        TextView preview = (TextView) page.findViewById(R.id.preview);
        Dialog picker = openColourPicker(page);
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // A quarter of the way down the hue bar gives 270 degrees, so the bar runs from 360 at the
        // top to 0 at the bottom.
        touch(hue, 0, hue.getMeasuredHeight() / 4f);
        // In the square, x / width gives saturation 0.5 and 1 - y / height gives value 0.75.
        touch(square, square.getMeasuredWidth() / 2f, square.getMeasuredHeight() / 4f);
        picker.findViewById(R.id.button2).performClick();
        assertEquals("Cancel keeps the colour", Color.WHITE, preview.getCurrentTextColor());

        // Reopening builds a new dialog, so its views are looked up again.
        picker = openColourPicker(page);
        hue = picker.findViewById(R.id.ambilwarna_viewHue);
        square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        touch(hue, 0, hue.getMeasuredHeight() / 4f);
        touch(square, square.getMeasuredWidth() / 2f, square.getMeasuredHeight() / 4f);
        picker.findViewById(R.id.button1).performClick();
        assertEquals(Color.HSVToColor(new float[]{270f, 0.5f, 0.75f}), preview.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "h280dp")
    public void aFontCellScrolledIntoViewTakesTheSelection() {
        TextActivity page = openTextPage();
        GridView fonts = (GridView) page.findViewById(R.id.gridView);
        fonts.setSelection(19);
        idle();
        int last = fonts.getLastVisiblePosition();
        assertTrue(fonts.getFirstVisiblePosition() > 0);
        // GridView holds only the visible cells as children, so the child index is the position
        // minus the first visible position.
        View cell = fonts.getChildAt(last - fonts.getFirstVisiblePosition());
        fonts.performItemClick(cell, last, last);
        assertEquals(page.getResources().getColor(R.color.DeepSkyBlue), ((ColorDrawable) cell.getBackground()).getColor());
    }
}
