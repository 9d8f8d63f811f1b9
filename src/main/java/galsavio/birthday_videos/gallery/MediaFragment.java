/*
 * Shows one media file whose path arrives as a fragment argument. A path ending in png is decoded
 * into the ImageView, and any other path is played on a loop in the VideoView. newInstance stores
 * the path, onCreate reads it before onCreateView uses it, and onViewCreated keeps the container
 * that a() later draws into a bitmap. onPause stops the video and onResume loads the path again
 * and restarts it.
 */
package galsavio.birthday_videos.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import a.a.a.b.b;

public class MediaFragment extends Fragment implements b
{
	private String path;
	private View container;
	private Bitmap snapshot;

	/**
	 * Creating the fragment this way puts the path in the arguments, where it survives a fragment
	 * re-creation.
	 */
	public static MediaFragment newInstance(String path)
	{
		MediaFragment mediaFragment = new MediaFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		mediaFragment.setArguments(args);
		return mediaFragment;
	}

	protected ImageView imageView;
	protected VideoView videoView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		container = view.findViewById(galsavio.birthday_videos.R.id.container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		path = getArguments().getString("path");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(galsavio.birthday_videos.R.layout.fragment_main, container,
				false);
		imageView = (ImageView) view
				.findViewById(galsavio.birthday_videos.R.id.image_content);
		videoView = (VideoView) view
				.findViewById(galsavio.birthday_videos.R.id.vedioplay);

		// The test has no dot, so any path ending in png counts as an image and everything else as
		// a video.
		if (path.endsWith("png"))
		{

			// The file is decoded at full size, with no sampling.
			Bitmap f = BitmapFactory.decodeFile(path);
			imageView.setImageBitmap(f);

		}
		else
		{

			imageView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{

					// Turns on looping once the player is ready.
					mp.setLooping(true);

					// Sizes the view no smaller than the video's own frame, which is only known
					// once the player is prepared.
					videoView.setMinimumHeight(mp.getVideoHeight());
					videoView.setMinimumWidth(mp.getVideoWidth());

				}
			});

			videoView.setVideoPath(path);

			videoView.requestFocus();
			videoView.start();

		}

		return view;
	}
	
    // Draws the container into a bitmap on the UI thread
    @Override  
    public void a()
    {  
        container.post(new Runnable() {  
            public void run()
            {  
                // The bitmap takes the container's current size. The container is assigned in
                // onViewCreated, which must have run first. Posted to the UI thread, this runs
                // after the pending layout pass, so the size is known.
                Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);  
                Canvas canvas = new Canvas(bitmap);  
                container.draw(canvas);  
                snapshot = bitmap;   
            }  
        });  
    }  

	@Override
	public void onPause()
	{
		super.onPause();
		if (videoView != null)
		{
			// stopPlayback releases the player, so onResume has to set the path again before it can
			// start.
			videoView.pause();

			videoView.stopPlayback();

		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (videoView != null)
		{

			// Runs whenever the view exists, including right after the first onCreateView, so the
			// path and start calls there are repeated here.
			videoView.setVideoPath(path);

			videoView.requestFocus();
			videoView.start();
		}

	}

}
