/*
 * Wraps a full-screen dialog showing the metaball layout that the user can't cancel. show() opens
 * it only when it is not already open and returns the wrapper for chaining, and hide() dismisses
 * it only if it is showing.
 */
package galsavio.birthday_videos.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import galsavio.birthday_videos.R;

public class LoadingDialog {
	
	private Dialog dialog;

	public LoadingDialog(Context context) {
		dialog = new Dialog(context,R.style.NewDialog);
		// The full-screen flag hides the status bar behind the overlay.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.metaball);
		// Back presses and outside touches can't close it, so the caller must call hide().
		dialog.setCancelable(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		// Existing attributes are copied first so that only the size and gravity change.
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}
	
	public LoadingDialog show() {
		if(!isShowing()) {
			dialog.show();
		}
		return this;
	}
	
	public boolean isShowing() {
		return (null != dialog && dialog.isShowing());
	}
	
	public void hide() {
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
