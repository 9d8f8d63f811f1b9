package galsavio.birthday_videos.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import galsavio.birthday_videos.R;
import galsavio.birthday_videos.gallery.ImageCreationsFragment;
import galsavio.birthday_videos.gallery.VideoCreationsFragment;

/**
 * The saved creations: the image grid first, and two buttons to switch between images and videos.
 */
public class CreationDisplay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creations);
        if (savedInstanceState == null) {
            show(new ImageCreationsFragment());
        }
        findViewById(R.id.show_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new ImageCreationsFragment());
            }
        });
        findViewById(R.id.show_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new VideoCreationsFragment());
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.creations_frame, fragment).commit();
    }
}
