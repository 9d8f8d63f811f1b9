/*
 * Shows the .jpg, .jpeg and .png files of the CreateBirthdayVideos folder on external storage in a
 * grid, in the reverse of the order File.list returns. Tapping a cell stores its index in
 * selectedPosition and opens MyShareActivity for that file with request code 12345. When that
 * activity returns OK, onActivityResult reads the static MyShareActivity.deleted flag and drops
 * the stored index from the list. The click handler and the result callback share
 * selectedPosition, which ties each result to the last tap.
 */
package galsavio.birthday_videos.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import galsavio.birthday_videos.activity.MyShareActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class ImageCreationsFragment extends Fragment
{
	/**
	 * File names only, without the folder; null until a non-empty listing is loaded.
	 */
	ArrayList<String> images;
	
	public int selectedPosition;

	private ImageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(galsavio.birthday_videos.R.layout.creation_display, container, false);

		
		File imagesFolder = new File(Environment.getExternalStorageDirectory().toString() + "/CreateBirthdayVideos");
		// Creates the folder on first use, so listing it yields an empty array rather than a
		// missing directory.
		if(!imagesFolder.exists())
			imagesFolder.mkdirs();
		FilenameFilter filter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return (filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename
						.endsWith(".png"));
			}
		};
		String[] allImages = imagesFolder.list(filter);
		// With nothing to show, a toast is raised, no adapter is set and images stays null.
		if (allImages == null || allImages.length == 0)
		{

			Context context = this.getActivity().getApplicationContext();
			int duration = Toast.LENGTH_SHORT;
			CharSequence text = "You have not saved any Images to show";
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

		}
		else
		{

			
			images = new ArrayList<String>();

			Collections.addAll(images, allImages);
			// Reverses the listing so the grid shows it back to front.
			Collections.reverse(images);

			
			adapter = new ImageAdapter();
			GridView gridview = (GridView) view.findViewById(galsavio.birthday_videos.R.id.gridview);

			gridview.setAdapter(adapter);
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{

					selectedPosition = position;

					Intent intent = new Intent(getActivity().getApplicationContext(), MyShareActivity.class);
					// save_type 0 marks an image, and isPng is added only for names ending in png.
					intent.putExtra("save_type", 0);
					intent.putExtra("share_path", Environment.getExternalStorageDirectory()
							.toString() + "/CreateBirthdayVideos/" + images.get(selectedPosition));
					intent.putExtra("isFrom", true);
					if (images.get(selectedPosition).endsWith("png"))
					{
						intent.putExtra("isPng", true);

					}

					// 12345 must match the request code checked in onActivityResult.
					startActivityForResult(intent, 12345);
				}
			});


		}
		return view;
	}

	public class ImageAdapter extends BaseAdapter
	{
		@Override
		public Object getItem(int position)
		{
			return getImagePath(position);
		}

		@Override
		public int getCount()
		{
			
			// Size of the same list the result handler shrinks, so notifyDataSetChanged picks up a
			// removal.
			return images.size();
		}

		public String getImagePath(int position)
		{
			return images.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every position reports id 0, so cells are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			LayoutInflater mInflater = getActivity().getLayoutInflater();
			// A new cell is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(galsavio.birthday_videos.R.layout.image_adapter_creations, parent,
					false);

			holder = new ViewHolder();

			holder.thumbnail = (ImageView) view
					.findViewById(galsavio.birthday_videos.R.id.creation_imageView);
			
			File file = new File(Environment.getExternalStorageDirectory().toString() + "/CreateBirthdayVideos/" + images.get(position));
			if (file.exists())
			{
				
				// centerCrop fills the square cell, and thumbnail(0.1f) shows a tenth-size load
				// first while the full image decodes.
				Glide.with(getContext()).load(file).centerCrop().thumbnail(0.1f).into(holder.thumbnail);

				
			}
			view.setTag(holder);
			return view;

		}

		class ViewHolder
		{
			ImageView thumbnail;

		}

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12345)
		{

			if (resultCode == Activity.RESULT_OK)
			{

				// Only the static deleted flag is read; the extras themselves are just tested for
				// presence.
				if (data.getExtras() != null)
				{
					
					boolean isDeleted=MyShareActivity.deleted;
					
					// The size check skips the removal when the stored index no longer fits the
					// list.
					if(isDeleted && images.size()>selectedPosition){
					images.remove(selectedPosition);
					adapter.notifyDataSetChanged();
					

					
					}

				}

			}
		}

	}

}
