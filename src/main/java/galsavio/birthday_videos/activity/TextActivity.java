/*
 * Lets the user type a short text, style it with one of twenty bundled fonts picked from a grid
 * and a colour picked from a dialog, and hands back the styled preview as a bitmap. Each edit in
 * the input field is copied into the preview TextView, which then gets the font named by fontcode
 * and the colour in textColor again. A grid click sets fontcode and applies the matching font at
 * once, and the colour dialog writes textColor; both are read again on every later edit. Grid
 * position p always maps to fontcode p+1 and asset font(p+1), the same mapping the adapter uses to
 * draw each cell in its own font. On OK the preview is drawn into the static lastScreenshot before
 * RESULT_OK is set and the activity finishes, so a caller reads lastScreenshot only after
 * receiving that result.
 */
package galsavio.birthday_videos.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import galsavio.birthday_videos.R;
import galsavio.birthday_videos.colorpicker.ColorPickerDialog;

public class TextActivity extends AppCompatActivity {

    /**
     * Static so the captured preview outlives this activity after finish(). It is set only by the
     * OK handler, and it is null when captureView could not build a bitmap.
     */
    public static Bitmap lastScreenshot;
    /**
     * One label per grid cell: the adapter shows as many cells as this array has entries, here 20.
     * That matches the twenty font branches in the watcher, the click handler and the adapter.
     */
    private String[] sampleTexts;
    /**
     * One-based font number, always grid position plus one, so 1 means fonts/font1.ttf. The text
     * watcher reads it to reapply the chosen font after each edit.
     */
    private int fontcode = 1;
    /**
     * Lets the global layout listener highlight the first cell once. The listener stays registered
     * and runs on every layout pass, but does nothing once this is false.
     */
    private boolean firstTimeLayout = true;
    /**
     * Grid position of the highlighted cell, kept so the next click can give that cell back its
     * unselected colour.
     */
    private int lastSelected = 0;
    /**
     * Preview view. It mirrors the typed text, carries the chosen font and colour, and is the view
     * captured on OK.
     */
    private TextView editableText;
    /**
     * Shared by the colour dialog, which writes it, and by the watcher and grid click handler,
     * which reapply it to the preview. It also seeds the dialog. Defaults to white.
     */
    private int textColor = Color.WHITE;
    /**
     * Holds whichever Typeface was loaded last by the watcher, the click handler or the adapter.
     * Each path sets the font on its view right after loading, so this field need not match the
     * preview's font.
     */
    private Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_dialog);

        // Twenty identical labels, so each grid cell shows the same sample drawn in its own font.
        sampleTexts = new String[]{"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
        firstTimeLayout = true;
        fontcode = 1;

        final EditText textToEnter = (EditText) findViewById(R.id.text_enter);
        editableText = (TextView) findViewById(R.id.preview);

        // Starts the preview in font1, the font of cell 0, which the layout listener below
        // highlights as selected.
        if(fontcode==1) {
            typeFace=Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
            editableText.setTypeface(typeFace);
        }

        // Only onTextChanged acts. The other two callbacks are required by the interface and left
        // empty.
        textToEnter.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview is cleared and then set to the whole current field text, not to the
                // changed range. Typing "Hi" sets "H" and then "Hi".
                editableText.setText("");
                editableText.setText(textToEnter.getText().toString());
                // Maps fontcode 1..20 to fonts/font1..font20 and reloads that asset on every
                // keystroke. The path for 7 is spelled font7.TTF here, in the click handler and in
                // the adapter alike. An edit with fontcode outside 1..20 would keep the preview's
                // current font.
                if( fontcode==1) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==2) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==3) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==4) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==5) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==6) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==7) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    editableText.setTypeface(typeFace);
                }

                else if( fontcode==8) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font8.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==9) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==10) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                    editableText.setTypeface(typeFace);
                }

                else if( fontcode==11) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    editableText.setTypeface(typeFace);
                }

                else if( fontcode==12) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==13) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==14) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==15) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==16) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==17) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==18) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==19) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    editableText.setTypeface(typeFace);
                }
                else if( fontcode==20) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                    editableText.setTypeface(typeFace);
                }


                // Colour is reapplied after each edit, so a colour picked in the dialog stays on
                // the preview.
                editableText.setTextColor(textColor);

            }
        });

        final ImageButton colorPicker = (ImageButton) findViewById(R.id.colorPickerForText);
        // Each click builds a new dialog, handing it the current textColor.
        colorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(TextActivity.this, getApplicationContext(), textColor, false, new ColorPickerDialog.OnColorChangedListener() {

                    @Override
                    public void onColorSelected(ColorPickerDialog dialog, int color) {
                        // Storing the colour in the field as well as on the view is what lets
                        // later edits and font clicks keep it.
                        textColor = color;
                        editableText.setTextColor(textColor);
                    }
                });
                colorPickerDialog.show();
            }
        });

        final GridView gridView = (GridView) findViewById(R.id.gridView);
        // Every cell uses the custom_spinner layout, but the adapter inflates that layout itself
        // in createCustomView.
        gridView.setAdapter(new FontPickerAdapter(this, R.layout.custom_spinner, sampleTexts));
        gridView.setSelected(true);
        // Grid children exist only after layout, so marking the first cell has to wait for this
        // callback. On the first pass getChildAt(0) is position 0, which matches lastSelected 0
        // and the font1 preview set above.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstTimeLayout) {
                    lastSelected = 0;
                    View itemselected = gridView.getChildAt(0);
                    itemselected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DeepSkyBlue));
                    firstTimeLayout = false;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // The old cell returns to DodgerBlue, the unselected colour, before lastSelected
                // moves. The clicked cell then gets DeepSkyBlue, the selected colour.
                // getChildAt counts visible cells only; a cell scrolled out of view has none.
                View itemselected = gridView.getChildAt(lastSelected - gridView.getFirstVisiblePosition());
                // Null when the old cell is scrolled out of view. It is then left unchanged and
                // only the clicked cell is recoloured.
                if (itemselected != null) {
                    itemselected.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DodgerBlue));
                }
                // Updated only after the old cell's colour is restored, since the lookup above
                // needs the previous position.
                lastSelected = position;
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DeepSkyBlue));
                // Position p loads fonts/font(p+1) and sets fontcode to p+1. Clicking the third
                // cell, position 2, loads font3.ttf and sets fontcode 3, so later typing keeps
                // font3.
                if (position == 0) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=1;

                } else if (position == 1) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=2;

                } else if (position == 2) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=3;

                } else if (position == 3) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=4;

                } else if (position == 4) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=5;

                } else if (position == 5) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=6;

                } else if (position == 6) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    editableText.setTypeface(typeFace);
                    fontcode=7;

                }
                else if (position == 7) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font8.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=8;

                }
                else if (position == 8) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=9;

                }
                else if (position == 9) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=10;

                }
                else if (position == 10) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=11;

                }
                else if (position == 11) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=12;

                }
                else if (position == 12) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=13;

                }
                else if (position == 13) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=14;

                }
                else if (position == 14) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=15;

                }
                else if (position == 15) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=16;

                }
                else if (position == 16) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=17;

                }
                else if (position == 17) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=18;

                }
                else if (position == 18) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=19;

                }
                else if (position == 19) {
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                    editableText.setTypeface(typeFace);
                    fontcode=20;

                }

                // A font change does not touch the colour, but it is set again so the preview
                // shows the current textColor. The invalidate call asks the view to redraw.
                editableText.setTextColor(textColor);
                editableText.invalidate();
            }
        });

        // Finishing the activity hands the caller RESULT_OK with the bitmap in lastScreenshot.
        final ImageButton ok = (ImageButton) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the preview's CharSequence with the empty string. On a match a toast
                // asks for text and the activity stays open.
                if (editableText.getText().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                } else {
                    // Captured before finish() while the preview still has its laid-out size.
                    // Setting the result before finishing makes RESULT_OK the code delivered to
                    // the caller.
                    lastScreenshot = captureView(editableText);
                    setResult(RESULT_OK);
                    finish();
                }
            }

        });

    }

    /**
     * Draws the view onto a Canvas backed by a new ARGB_8888 bitmap of the view's current size. A
     * 300x80 preview gives a 300x80 bitmap taking 96,000 bytes at 4 bytes per pixel. A null view
     * yields null. If bitmap creation or drawing throws, the error is logged and the value reached
     * before the throw is returned: null if creation failed.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                view.draw(c);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return bitmap;
    }

    /**
     * Fills the font grid: getView and getDropDownView both delegate to createCustomView, so each
     * cell shows the sample label drawn in the font for its position.
     */
    public class FontPickerAdapter extends ArrayAdapter<String> {

        FontPickerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return createCustomView(position, convertView, parent);

        }

        /**
         * Inflates a fresh custom_spinner view on every call rather than reusing convertView, so
         * no cell carries over another position's font. The label size is set to 14, in scaled
         * pixels, the unit setTextSize(float) uses. The font switch also overwrites the activity's
         * shared typeFace field.
         */
        View createCustomView(int position, View convertView, ViewGroup parent) {

            View v = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
            TextView item = (TextView) v.findViewById(R.id.gridbutton);
            item.setText(sampleTexts[position]);
            item.setTextSize(14);
            // Same mapping as the click handler: position 0..19 draws with fonts/font1..font20. A
            // position outside that range keeps the layout's default typeface.
            switch (position) {
                case 0:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 1:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font2.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 2:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 3:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    item.setTypeface(typeFace);
                    break;

                case 4:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 5:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font6.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 6:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font7.TTF");
                    item.setTypeface(typeFace);
                    break;
                case 7:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font8.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 8:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font9.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 9:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 10:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 11:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font12.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 12:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 13:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 14:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 15:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 16:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font17.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 17:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 18:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    item.setTypeface(typeFace);
                    break;
                case 19:
                    typeFace=Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                    item.setTypeface(typeFace);
                    break;
            }

            return v;
        }
    }
}
