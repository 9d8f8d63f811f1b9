/*
 * Requests Android runtime permissions for storage and camera and shows the related explanations,
 * denial toasts and settings prompts, through static methods and shared static state.
 * initPermissions runs first: it sets the app name used in messages, records whether runtime
 * permissions apply (API 23 and up), queues missing permissions in pendingPermissions, requests
 * them together with request code 34, and starts the exit page cache through ExitPageHelper once
 * storage access is granted. checkStoragePermission later asks for storage alone with request code
 * 33, recording the kind of request in requestType. The activity must pass its permission results
 * to onRequestPermissionsResult, which reads pendingPermissions or requestType, by code, to choose
 * toasts, dialogs, callbacks and caching.
 */
package galsavio.birthday_videos.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import galsavio.birthday_videos.exitpage.ExitPageHelper;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class StoragePermissions
{
	/**
	 * Default name until initPermissions replaces it; the two messages below are built from it
	 * when the class loads.
	 */
	private static String appName = "Funny Photo Editor";
	private static String storageMessage = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
	private static String cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
	
	/**
	 * Rebuilds both messages after appName changes, because the static initializers already
	 * captured the default name.
	 */
	private static void updateMessages()
	{
		storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
		cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
	}
	
	/**
	 * Stays false until initPermissions runs, so calling checkStoragePermission earlier skips
	 * every check and proceeds at once.
	 */
	private static boolean needsRuntimePermissions = false;
	
	/**
	 * Its order matches the permission array built by requestPermissions, which lets
	 * onRequestPermissionsResult map each result index back to a type; it is null until
	 * initPermissions runs.
	 */
	private static ArrayList<PermissionType> pendingPermissions;
	
	private enum PermissionType {
		READ, WRITE, CAMERA
	}
	
	public interface PermissionCallback {
		void onGranted();
		void onDenied();
	}

	/**
	 * Call this at launch. Requests the camera and storage permissions that are still missing, and
	 * starts the exit page caching right away when storage access is already granted.
	 * 
	 * @param activity
	 *            the activity from where the method is called, usually the first activity launched
	 * @param appName
	 *            the name shown in the permission messages
	 */
	public static void initPermissions(Activity activity, String appName)
	{
		StoragePermissions.appName = appName;
		updateMessages();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// "first_time" defaults to true and is written false at the end of the runtime-permission
		// branch, so later launches only re-ask when the system says a rationale is due.
		boolean firstTime = prefs.getBoolean("first_time", true);
		// get status from previous call to see if this is the first app launch
		needsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		pendingPermissions = new ArrayList<PermissionType>();
		// Before API 23 permissions are granted at install, so caching starts straight away.
		if (!needsRuntimePermissions)
		{
			ExitPageHelper.launchExitPage(activity);
		} else
		{
			boolean requestForCamera = false;
			// first check for camera permission if you want to use the app as camera  
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				// Example: on a later launch after the user denied the camera once, firstTime is
				// false but shouldShowRequestPermissionRationale returns true, so CAMERA is queued
				// again; after "don't ask again" it returns false and nothing is queued.
				requestForCamera = firstTime; // don't request again if it was previously rejected
				if (!requestForCamera)
					requestForCamera = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA); // check if we should show a rationale
				if (requestForCamera)
				{
					pendingPermissions.add(PermissionType.CAMERA);
				}
			}
			boolean requestForRead = false;
			// Caching starts now only when both read and write are granted; otherwise only READ is
			// queued, so this batch asks for read storage alone.
			if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					&& (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
				ExitPageHelper.launchExitPage(activity); // if you have both read and
															// write access, launch
															// now itself
			else
			{
				requestForRead = firstTime; // always request on the first launch
				if (!requestForRead)
					requestForRead = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE); // check again for read
				if (!requestForRead)
					requestForRead = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE); // check again for write
				if (requestForRead)
				{
					pendingPermissions.add(PermissionType.READ);
				}
			}
			// Example: a first launch with nothing granted queues CAMERA then READ, giving one
			// request for CAMERA and READ_EXTERNAL_STORAGE with code 34.
			if (pendingPermissions.size() > 0) // now request the pending permissions together
			{
				requestPermissions(activity, pendingPermissions);
			}
			if (firstTime) // save status for next check
				prefs.edit().putBoolean("first_time", false).apply();
		}
	}
	
	public interface ProceedCallback 
	{
		public void onProceed();
	}
	
	/**
	 * Set before showPermissionDialog so the code-33 result handler picks matching messages; only
	 * checkStoragePermission sets it here, always to 1.
	 */
	private static int requestType;

	/**
	 * Calls callback.onProceed immediately when no request is needed; otherwise it starts the
	 * storage request flow and returns without calling it, and the outcome arrives later through
	 * onRequestPermissionsResult and its PermissionCallback.
	 */
	public static void checkStoragePermission(Activity activity, ProceedCallback callback) 
	{
		if (needsRuntimePermissions)
		{
			if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					|| (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
			{
				requestType = 1;
				showPermissionDialog(activity, 1, storageMessage);
				return;
			}
		}
		// all permissions granted
		callback.onProceed();
	}

	/**
	 * Maps each queued type to its manifest permission at the same index; an empty list requests
	 * nothing.
	 */
	private static void requestPermissions(Activity activity, ArrayList<PermissionType> pending)
	{
		if (pending.size() > 0)
		{
			String[] permissions = new String[pending.size()];
			for (int i = 0; i < permissions.length; ++i)
			{
				PermissionType p = pending.get(i);
				if (p == PermissionType.READ)
					permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
				else if (p == PermissionType.WRITE)
					permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				else if (p == PermissionType.CAMERA)
					permissions[i] = Manifest.permission.CAMERA;
			}
			ActivityCompat.requestPermissions(activity, permissions, 34); // this will trigger the onRequestPermissionsResult callback
		}
	}
	
	/**
	 * type picks the permission and the toast shown on "Not Now": 0 write, 1 read, 2 camera; any
	 * other value keeps read with an empty toast. When a rationale is due, a white dialog built in
	 * code explains the request first; otherwise the system prompt is shown directly, both with
	 * request code 33.
	 */
	private static void showPermissionDialog(final Context context, int type, String message)
	{
		final Activity activity = (Activity) context;
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		String message1 = "";
		
		if(type == 1)
		{
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			message1 = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
		}
		else if(type == 0)
		{
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			message1 = "Sorry.. images can not be stored, please allow storage permission in app settings";
		}
		else if(type == 2)
		{
			permission = Manifest.permission.CAMERA;
			message1 = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
		}
		final String permissionToRequest = permission;
		final String deniedMessage = message1;
		
		// This is false both before the first request and after "don't ask again", so in those
		// cases the system prompt is requested without the dialog.
		boolean requestForPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission); // explain first if the user denied before
		if(requestForPermission)
		{
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			LinearLayout   ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(Color.WHITE);
			LinearLayout main = new LinearLayout(activity);
			main.setOrientation(LinearLayout.VERTICAL);
			main.setBackgroundColor(Color.WHITE);
			main.setPadding(20, 20, 20, 20);
			LinearLayout.LayoutParams mll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mll.setMargins(0, 20, 0, 10);
			final TextView txt = new TextView(activity);
			txt.setLayoutParams(mll);
			txt.setTextColor(Color.BLACK);
			txt.setGravity(Gravity.CENTER);
			main.addView(txt);
			LinearLayout btns = new LinearLayout(activity);
			btns.setOrientation(LinearLayout.HORIZONTAL);
			btns.setBackgroundColor(Color.WHITE);
			btns.setWeightSum(2);
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll1.setMargins(0, 30, 0, 30);
			btns.setLayoutParams(ll1);
			TextView btn = new TextView(activity);
			btn.setText("Not Now");
			btn.setTextSize(20);
			// Width 0 with weight 1 out of the row's weight sum of 2 gives each button half the
			// row.
			btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			btn.setTextColor(Color.parseColor("#009688"));
			btn.setGravity(Gravity.CENTER);
			btn.setTypeface(Typeface.DEFAULT_BOLD);
			btns.addView(btn);
			TextView btn1 = new TextView(activity);
			btn1.setText("Continue");
			btn1.setTextSize(20);
			btn1.setTypeface(Typeface.DEFAULT_BOLD);
			btn1.setGravity(Gravity.CENTER);
			btn1.setTextColor(Color.parseColor("#009688"));
			btn1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			btns.addView(btn1);
			main.addView(btns);
			dialog.setContentView(main);
			txt.setText(message);
			
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Toast.makeText(activity, deniedMessage, Toast.LENGTH_SHORT).show();
				}
			});
			
			btn1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The request is posted 100 ms after dismissal and sits in finally, so it is
					// still sent if dismiss throws.
					try {
						dialog.dismiss();
					} finally {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								ActivityCompat.requestPermissions(activity, new String[] { permissionToRequest }, 33);
							}
						}, 100);
					}
				}
			});
			dialog.show();
		}
		else
			ActivityCompat.requestPermissions(activity, new String[] { permission }, 33);
	}


	/**
	 * Returns true for the codes 34 and 33 issued by this class and false for any other, so the
	 * caller can handle its own request codes.
	 */
	public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback)
	{
		if (requestCode == 34) // we requested for multiple permissions
		{   
			for (int i = 0; i < permissions.length; ++i)
			{
				String permission = permissions[i];
				// Relies on the result arrays following the order in which pendingPermissions was
				// requested.
				PermissionType type = pendingPermissions.get(i);
				// A denial after "don't ask again" shows nothing here.
				if (grantResults[i] == PackageManager.PERMISSION_DENIED)
				{
					// denied, but the permission can still be asked for again
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
					{
						if (type == PermissionType.READ)
							Toast.makeText(activity, "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images", Toast.LENGTH_LONG).show();
						else if (type == PermissionType.WRITE)
							Toast.makeText(activity, "Sorry.. images can not be stored, please allow storage permission in app settings", Toast.LENGTH_LONG).show();
						else if (type == PermissionType.CAMERA)
							Toast.makeText(activity, "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings", Toast.LENGTH_LONG).show();
					} 
				} 
				else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) 
				{
					// A granted storage permission starts caching if it is not complete, so a
					// grant here fills the cache that initPermissions could not start.
					if (type == PermissionType.READ || type == PermissionType.WRITE)
					{
						if (!ExitPageHelper.isCachingComplete) // permissions granted, but caching not complete, so start caching
						{
							ExitPageHelper.launchExitPage(activity);
						}
					}
				}
			}
			return true;
		} 
		else if (requestCode == 33)
		{
			// An interrupted request delivers empty arrays and is left unanswered.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// requestType holds what was asked for: 0 write, 1 read, 2 camera
				if(requestType == 1 || requestType == 0)
				{
					callback.onGranted();
				
					if (!ExitPageHelper.isCachingComplete) // permissions granted, but caching not complete, so start caching
					{
						ExitPageHelper.launchExitPage(activity);
					}
				}
				else if(requestType == 2)
				{
					callback.onDenied();
				}
			} 
			else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) // the permission can still be asked for again
				{
					String message = null;
					// requestType values outside 0 to 2 leave message null and show nothing.
					switch(requestType)
					{
					case 0: message = "Sorry.. images can not be stored, please allow storage permission in app settings";break;
					case 1: message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";break;
					case 2: message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";break;
					}
					if(message != null)
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
				else
				{
					// the user chose not to be asked again, so point to the app settings
					switch(requestType) 
					{
					case 0: showSettingsDialog(activity, "You need to allow Access to Storage for Store images");break;
					case 1: showSettingsDialog(activity, "You need to allow Access to Storage to use your images in this App");break;
					case 2: showSettingsDialog(activity, "You need to allow Access to Camera to capture images in this App ");break;
					}
				}
			}
			return true;
		}

		return false;
	}
	
	/**
	 * The title is the app name; Cancel has no listener and only closes the dialog.
	 */
	private static void showSettingsDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setTitle(StoragePermissions.appName).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(activity);
			}
		}).setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Opens this app's system details screen through a "package:" URI built from its own package
	 * name; the flags start it in a new task kept out of recents and history, and the toast tells
	 * the user where to go next.
	 */
	private static void openAppSettings(final Activity activity) {
		if (activity != null) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + activity.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			activity.startActivity(intent);

			Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG)
					.show();
		}
	}
	
}
