/*
 * Shows a dialog where the user picks a color by dragging on a hue strip, a saturation/value
 * square and, when alpha is enabled, an alpha strip. The color is kept as an HSV array plus a
 * separate alpha int. Each touch handler updates that state, moves its own cursor and repaints the
 * new-color swatch. OK hands getColor() to the listener and dismisses, and Cancel only dismisses.
 * Cursors are placed again after the first layout pass by a one-shot layout listener, and the
 * caller must call show() after construction.
 */
package galsavio.birthday_videos.colorpicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galsavio.birthday_videos.R;
import galsavio.birthday_videos.activity.TextActivity;

public class ColorPickerDialog {

	/**
	 * Receives the chosen ARGB color once, when OK is pressed.
	 */
	public interface OnColorChangedListener {
		void onColorSelected(ColorPickerDialog dialog, int color);
	}

	final OnColorChangedListener listener;
	final View viewHue;
	final AmbilWarnaSquare viewSatBri;
	final ImageView viewCursor;
	final View viewOldColor;
	final View viewNewColor;
	final ImageView viewTarget;
	final ViewGroup viewContainer;
	final Dialog dialog;

	
	final View viewOverlay;
	final ImageView viewAlphaCursor;
	final ImageView viewAlphaOverlay;
	private View dialogView;
	private final boolean alphaSupported;
	/**
	 * Hue in degrees from 0 up to but not including 360, then saturation and value from 0 to 1.
	 */
	final float[] currentColorHsv = new float[3];
	/**
	 * Alpha byte from 0 to 255, kept apart from the HSV array and merged back in getColor().
	 */
	int alpha;
	private Button okButton;
	private Button cancelButton;

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public ColorPickerDialog(TextActivity activity, Context context, int color,
			boolean alphaSupported, OnColorChangedListener listener) {
		this.alphaSupported = alphaSupported;
		this.listener = listener;
		
		
		// Without alpha support the alpha byte is forced to 0xff, so 0x00336699 becomes 0xff336699
		// and the picker starts from an opaque color.
		if(!alphaSupported)
			color|=0xff000000;

		Color.colorToHSV(color, currentColorHsv);
		alpha = Color.alpha(color);

		dialog = new Dialog(activity, R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		dialogView = inflater.inflate(R.layout.ambilwarna_dialog, null);
		dialog.setContentView(dialogView);

		 
	
		viewHue = dialogView.findViewById(R.id.ambilwarna_viewHue);
		viewSatBri = (AmbilWarnaSquare) dialogView.findViewById(R.id.ambilwarna_viewSatBri);
		viewCursor = (ImageView) dialogView.findViewById(R.id.ambilwarna_cursor);
		viewOldColor = dialogView.findViewById(R.id.ambilwarna_oldColor);
		viewNewColor = dialogView.findViewById(R.id.ambilwarna_newColor);
		viewTarget = (ImageView) dialogView.findViewById(R.id.ambilwarna_target);
		viewContainer = (ViewGroup) dialogView.findViewById(R.id.ambilwarna_viewContainer);
		viewOverlay = dialogView.findViewById(R.id.ambilwarna_overlay);
		viewAlphaCursor = (ImageView) dialogView.findViewById(R.id.ambilwarna_alphaCursor);
		viewAlphaOverlay = (ImageView) dialogView.findViewById(R.id.ambilwarna_alphaCheckered);
		
		 okButton = (Button)dialogView.findViewById(R.id.button1);
		 cancelButton = (Button)dialogView.findViewById(R.id.button2);

		// The alpha strip, its cursor and its gradient overlay exist in the layout either way and
		// are hidden here when alpha is off.
		viewOverlay.setVisibility(alphaSupported ? View.VISIBLE : View.GONE);
		viewAlphaCursor.setVisibility(alphaSupported ? View.VISIBLE : View.GONE);
		viewAlphaOverlay.setVisibility(alphaSupported ? View.VISIBLE : View.GONE);

		viewSatBri.setHue(getHue());
		// Old and new swatches start equal, and only the new one changes while dragging.
		viewOldColor.setBackgroundColor(color);
		viewNewColor.setBackgroundColor(color);
		
		
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onColorSelected(ColorPickerDialog.this, getColor());
				
				dialog.dismiss();
				
			}
		});
		
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				
			}
		});
		
		viewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on DOWN keeps MOVE and UP events coming to this listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {

					float y = event.getY();
					if (y < 0.f) {
						y = 0.f;
					}
					if (y > viewHue.getMeasuredHeight()) {
						// The bottom edge is clamped just short of the height so hue ends a hair
						// above 0 instead of exactly 0.
						y = viewHue.getMeasuredHeight() - 0.001f; 
						// to avoid looping from end to start.
					}
					// Top maps to 360 and bottom to 0; with a height of 300, y = 150 gives 360 -
					// 1.2 * 150 = 180.
					float hue = 360.f - 360.f / viewHue.getMeasuredHeight() * y;
					// 360 and 0 are the same hue, and the stored range stays below 360.
					if (hue == 360.f)
						hue = 0.f;
					setHue(hue);
					
					// update view
					
					viewSatBri.setHue(getHue());
					updateHueCursor();
					viewNewColor.setBackgroundColor(getColor());
					updateOverlayGradient();
					
					return true;
				}
				return false;
			}
		});
		
		
		if(alphaSupported) {
			viewAlphaOverlay.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_UP) {
	
						float y = event.getY();
						if (y < 0.f) y = 0.f;
						if (y > viewAlphaOverlay.getMeasuredHeight()) {
							y = viewAlphaOverlay.getMeasuredHeight() - 0.001f;
							// to avoid looping from end to start.
						}
						// Top is opaque and bottom transparent; with a height of 200, y = 100
						// gives 255 - 1.275 * 100 = 127.5, which rounds to 128.
						int a = Math.round(255.f - ((255.f / viewAlphaOverlay.getMeasuredHeight()) * y));
						setAlpha(a);
	
						updateAlphaCursor();
						
						// Puts the new alpha byte over the RGB bits of the current color, so only
						// the swatch's transparency changes.
						int argb = a << 24 | getColor() & 0x00ffffff;
	
						viewNewColor.setBackgroundColor(argb);
						return true;
					}
					return false;
				}
			});
		}

		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {

					float x = event.getX();
					float y = event.getY();

					if (x < 0.f) {
						x = 0.f;
					}
					if (x > viewSatBri.getMeasuredWidth()) {
						x = viewSatBri.getMeasuredWidth();
					}
					if (y < 0.f) {
						y = 0.f;
					}
					if (y > viewSatBri.getMeasuredHeight()) {
						y = viewSatBri.getMeasuredHeight();
					}

					// Saturation grows left to right and value falls top to bottom; with a width
					// of 200, x = 50 gives saturation 0.25.
					setSaturation(1.f / viewSatBri.getMeasuredWidth() * x);
					setValue(1.f - (1.f / viewSatBri.getMeasuredHeight() * y));

					// update view
					updateSatValCursor();
					viewNewColor.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		
		// Sizes may still be zero here, so the layout listener below runs this again once views
		// are measured.
		updateHueCursor();

		
		dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				
				updateHueCursor();
				if(alphaSupported)
					updateAlphaCursor();
				updateSatValCursor();
				if(alphaSupported)
					updateOverlayGradient();

				// Removing itself makes the listener run only once, so later layouts don't move
				// the cursors back over user edits.
				dialogView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	protected void updateHueCursor() {
		// Inverse of the hue touch mapping: hue 0 gives y = height, which is moved to 0 so the
		// cursor sits at the top.
		float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);
		if (y == viewHue.getMeasuredHeight())
			y = 0.f;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
		// Margins are relative to the container's padding, and half the cursor size is subtracted
		// so the cursor centers on the point.
		layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (viewHue.getTop() + y - Math.floor(viewCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		viewCursor.setLayoutParams(layoutParams);
	}

	protected void updateSatValCursor() {
		// Full saturation sits at the right edge, and value 1 at the top edge.
		float x = getSaturation() * viewSatBri.getMeasuredWidth();
		float y = (1.f - getValue()) * viewSatBri.getMeasuredHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
		layoutParams.leftMargin = (int) (viewSatBri.getLeft() + x - Math.floor(viewTarget.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (viewSatBri.getTop() + y - Math.floor(viewTarget.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		viewTarget.setLayoutParams(layoutParams);
	}

	protected void updateAlphaCursor() {
		final int mAlpha = viewAlphaOverlay.getMeasuredHeight();
		// Alpha 255 puts the cursor at the top; with a height of 200, alpha 128 gives y = 200 -
		// 100.4 = 99.6.
		final float y = mAlpha - (getAlpha() * mAlpha / 255.f);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewAlphaCursor.getLayoutParams();
		layoutParams.leftMargin = (int) (viewAlphaOverlay.getLeft() - Math.floor(viewAlphaCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
		layoutParams.topMargin = (int) (viewAlphaOverlay.getTop() + y - Math.floor(viewAlphaCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
		viewAlphaCursor.setLayoutParams(layoutParams);
	}

	int getColor() {
		// HSVToColor always returns an opaque color, so its alpha byte is masked off and the
		// stored alpha is put in its place; alpha 128 gives 0x80rrggbb.
		final int argb = Color.HSVToColor(currentColorHsv);
		return argb & 0x00ffffff | (alpha << 24);
	}

	private float getHue() {
		return currentColorHsv[0];
	}
	
	private float getAlpha() {
		return alpha;
	}

	private float getSaturation() {
		return currentColorHsv[1];
	}

	private float getValue() {
		return currentColorHsv[2];
	}

	private void setHue(float hue) {
		currentColorHsv[0] = hue;
	}

	private void setSaturation(float saturation) {
		currentColorHsv[1] = saturation;
	}
	
	private void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	private void setValue(float value) {
		currentColorHsv[2] = value;
	}

	public void show() {
		dialog.show();
	}

	private void updateOverlayGradient() {
		// Fades from the current opaque color at the top to fully transparent at the bottom, drawn
		// behind the alpha strip.
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
			Color.HSVToColor(currentColorHsv), 0 });
		viewOverlay.setBackgroundDrawable(gradient);
	}
}
