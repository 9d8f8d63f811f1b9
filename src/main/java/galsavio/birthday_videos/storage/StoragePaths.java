/*
 * Returns the app folder and its hidden image input folder under the external storage root,
 * creating each when missing; mkdirs also creates the parent, so asking for the input folder
 * creates the app folder.
 */
package galsavio.birthday_videos.storage;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
	
	public static String getImageInputDir()
	{
		File imgDirInput = new File(Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos/.image_input");
		if(!imgDirInput.exists())
			imgDirInput.mkdirs();
		return Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos/.image_input";
	}

	public static String getAppDir() 
	{
		File imgDirInput = new File(Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos");
		if(!imgDirInput.exists())
			imgDirInput.mkdirs();
		return Environment.getExternalStorageDirectory() + "/CreateBirthdayVideos";
	}
	
}
