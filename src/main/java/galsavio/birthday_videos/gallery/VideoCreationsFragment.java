/*
 * Lists the .mp4 files of the CreateBirthdayVideos folder on external storage in a grid, in the
 * reverse of the order File.list returns, with a Glide still image as each cell's thumbnail. A
 * click listener on each cell stores the index and opens MyShareActivity for that file with
 * request code 12345. When that activity returns OK, onActivityResult reads the static
 * MyShareActivity.deleted flag and drops the stored index.
 */
package galsavio.birthday_videos.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class VideoCreationsFragment extends Fragment
{
	
	/**
	 * Set in the constructor, so every path built later shares the storage root read at that
	 * moment.
	 */
	String folderPath;
		
	/**
	 * File names only, joined to folderPath when used; null until a non-empty listing is loaded.
	 */
	ArrayList<String> videos;
	private VideoAdapter adapter;
	private int selectedPosition;
	
	public VideoCreationsFragment()
	{
		
		folderPath=Environment.getExternalStorageDirectory().toString()+"/CreateBirthdayVideos";
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(galsavio.birthday_videos.R.layout.creation_display, container, false);

		File imagesFolder = new File(folderPath);
		if(!imagesFolder.exists())
			imagesFolder.mkdirs();
		FilenameFilter filter = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return (filename.endsWith(".mp4"));
			}
		};
		String[] allVideos = imagesFolder.list(filter);
		// With no videos a toast is raised, and the grid keeps no adapter.
		if (allVideos == null || allVideos.length == 0)
		{

			Context context = this.getActivity().getApplicationContext();
			int duration = Toast.LENGTH_SHORT;
			CharSequence text = "You have not saved any Images to show";
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

		}
		else
		{
			videos = new ArrayList<String>();

			Collections.addAll(videos, allVideos);
			Collections.reverse(videos);

			adapter = new VideoAdapter();
			GridView gridview = (GridView) view.findViewById(galsavio.birthday_videos.R.id.gridview);

			gridview.setAdapter(adapter);
			

		}
		return view;
	}

	public class VideoAdapter extends BaseAdapter
	{
		
		@Override
		public Object getItem(int position)
		{
			return getVideoPath(position);
		}

		@Override
		public int getCount()
		{
			
			return videos.size();
		}

		public String getVideoPath(int position)
		{
			return videos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			LayoutInflater mInflater = getActivity().getLayoutInflater();
			View view = mInflater.inflate(galsavio.birthday_videos.R.layout.image_adapter_vedio, parent,
					false);

			holder = new ViewHolder();

			holder.thumbnail = (ImageView) view
					.findViewById(galsavio.birthday_videos.R.id.vedioplay);
			File file = new File(folderPath + "/" + videos.get(position));
			if(file.exists()) {
				Glide.with(getContext())
                        .load(file)
                        .asBitmap()
                        .centerCrop()
                        .thumbnail(0.1f)
                        .into(holder.thumbnail);
			}
			
			// The listener sits on the cell itself, and position is final so the click uses the
			// index this cell was built for.
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					selectedPosition=position;
				
					Intent intent = new Intent(getActivity().getApplicationContext(), MyShareActivity.class);
					// save_type 1 marks a video for MyShareActivity.
					intent.putExtra("save_type", 1);
					intent.putExtra("share_path", folderPath+ "/" + videos.get(position));
					intent.putExtra("isFrom", true);
					if (videos.get(position).endsWith("png"))
					{
						intent.putExtra("isPng", true);

					}

					// 12345 must match the request code checked in onActivityResult.
					startActivityForResult(intent, 12345);
					

				}
			});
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

				if (data.getExtras() != null)
				{
					
					boolean isDeleted=MyShareActivity.deleted;
					
					// The size check skips the removal when the stored index no longer fits the
					// list.
					if(isDeleted && videos.size()>selectedPosition){
					videos.remove(selectedPosition);
					adapter.notifyDataSetChanged();
					
					}

				}

			}
		}

	}

}
