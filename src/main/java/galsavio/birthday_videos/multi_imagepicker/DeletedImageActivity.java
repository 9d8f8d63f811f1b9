package galsavio.birthday_videos.multi_imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import galsavio.birthday_videos.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks one photo from the device's external storage, then asks how to crop it, and returns "path"
 * with one of the flags "manual_crop", "shape_crop" or "normal_crop".
 */
public class DeletedImageActivity extends Activity {

    private static final String[] CROP_FLAGS = {"manual_crop", "shape_crop", "normal_crop"};
    private final ArrayList<String> images = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display);
        findImages(Environment.getExternalStorageDirectory());
        GridView grid = (GridView) findViewById(R.id.gridview);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.image_adapter_creations, parent, false);
                ImageView thumbnail = (ImageView) view.findViewById(R.id.creation_imageView);
                Glide.with(DeletedImageActivity.this).load(new File(images.get(position))).centerCrop().into(thumbnail);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String path = images.get(position);
                new AlertDialog.Builder(DeletedImageActivity.this)
                        .setTitle("Crop")
                        .setItems(new String[]{"Crop a rectangle", "Crop to a shape", "No crop"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWith(path, CROP_FLAGS[which]);
                            }
                        })
                        .show();
            }
        });
    }

    private void finishWith(String path, String cropFlag) {
        Intent result = new Intent();
        result.putExtra("path", path);
        result.putExtra(cropFlag, true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Adds the jpg, jpeg and png files under folder, skipping hidden folders.
     */
    private void findImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    findImages(file);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
