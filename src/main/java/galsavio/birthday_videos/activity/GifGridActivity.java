/*
 * Shows a full-screen grid of sticker icons and returns the one the user taps to the screen that
 * started it. onCreate fills gifList through loadGifs, which pairs each icon in iconIds with a
 * display name and the frame drawables that getFrameIds gives for the same index, then hands that
 * same list to ImageAdapter. The adapter draws each cell with Glide, from a drawable id or a URL
 * depending on the item. A tap packs the item and its position into a result intent and finishes
 * the activity.
 */
package galsavio.birthday_videos.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import galsavio.birthday_videos.GifItem;
import galsavio.birthday_videos.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GifGridActivity extends Activity {

    /**
     * Icons in grid order. Each entry's index is the position passed to getFrameIds, so the last
     * entry (index 29, gif_icon36) pairs with the gif36 frames. Adding or reordering icons here
     * needs a matching change to the switch in getFrameIds.
     */
    private Integer[] iconIds = {R.drawable.gif_icon1, R.drawable.gif_icon2,
            R.drawable.gif_icon3, R.drawable.gif_icon4,R.drawable.gif_icon5,
            R.drawable.gif_icon6,R.drawable.gif_icon7,R.drawable.gif_icon8,
            R.drawable.gif_icon9, R.drawable.gif_icon10,R.drawable.gif_icon11,
            R.drawable.gif_icon12,R.drawable.gif_icon13,R.drawable.gif_icon14, R.drawable.gif_icon15,
            R.drawable.gif_icon16,R.drawable.gif_icon17,R.drawable.gif_icon18,R.drawable.gif_icon19,
            R.drawable.gif_icon20, R.drawable.gif_icon21,R.drawable.gif_icon22,R.drawable.gif_icon23,
            R.drawable.gif_icon24,R.drawable.gif_icon25, R.drawable.gif_icon26,R.drawable.gif_icon27,
            R.drawable.gif_icon28,R.drawable.gif_icon29,R.drawable.gif_icon36};

    private ArrayList<GifItem> gifList=new ArrayList<GifItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title and fullscreen
        // flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.gif_grid_lay);
        GridView gridview = (GridView) findViewById(R.id.grid_anim);
        // The list is filled before the adapter is built, because the adapter keeps a reference to
        // this same list and takes its cell count from the list's size.
        loadGifs(iconIds);
        gridview.setAdapter(new ImageAdapter(this,gifList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime for a collection, which it may ignore.
        System.gc();
    }

    /**
     * Maps a grid position to that sticker's frame drawables, with 2, 4 or 8 frames per case; for
     * example, position 7 yields the two gif8 frames. Positions 0 to 29 each have a case. Any
     * other value falls to default and returns the same eight frames as position 0, so the result
     * is never empty.
     */
    int[] getFrameIds(int pos) {
        int[] framIds;
        switch (pos) {
            case 0:
                framIds = new int[]{R.drawable.gif1_1, R.drawable.gif1_2, R.drawable.gif1_3, R.drawable.gif1_4, R.drawable.gif1_5, R.drawable.gif1_6, R.drawable.gif1_7, R.drawable.gif1_8};
                break;
            case 1:
                framIds = new int[]{R.drawable.gif2_1, R.drawable.gif2_2, R.drawable.gif2_3, R.drawable.gif2_4};
                break;
            case 2:
                framIds = new int[]{R.drawable.gif3_1, R.drawable.gif3_2, R.drawable.gif3_3, R.drawable.gif3_4};
                break;

            case 3:
                framIds = new int[]{R.drawable.gif4_1, R.drawable.gif4_2, R.drawable.gif4_3, R.drawable.gif4_4};
                break;
            case 4:
                framIds = new int[]{R.drawable.gif5_1, R.drawable.gif5_2, R.drawable.gif5_3, R.drawable.gif5_4};
                break;
            case 5:
                framIds = new int[]{R.drawable.gif6_1, R.drawable.gif6_2, R.drawable.gif6_3, R.drawable.gif6_4};
                break;
            case 6:
                framIds = new int[]{R.drawable.gif7_1, R.drawable.gif7_2, R.drawable.gif7_3, R.drawable.gif7_4};
                break;
            case 7:
                framIds = new int[]{R.drawable.gif8_1, R.drawable.gif8_2};
                break;
            case 8:
                framIds = new int[]{R.drawable.gif9_1, R.drawable.gif9_2, R.drawable.gif9_3, R.drawable.gif9_4};
                break;
            case 9:
                framIds = new int[]{R.drawable.gif10_1, R.drawable.gif10_2};
                break;
            case 10:
                framIds = new int[]{R.drawable.gif11_1, R.drawable.gif11_2, R.drawable.gif11_3, R.drawable.gif11_4, R.drawable.gif11_5, R.drawable.gif11_6, R.drawable.gif11_7, R.drawable.gif11_8};
                break;
            case 11:
                framIds = new int[]{R.drawable.gif12_1, R.drawable.gif12_2, R.drawable.gif12_3, R.drawable.gif12_4};
                break;
            case 12:
                framIds = new int[]{R.drawable.gif13_1, R.drawable.gif13_2, R.drawable.gif13_3, R.drawable.gif13_4};
                break;
            case 13:
                framIds = new int[]{R.drawable.gif14_1, R.drawable.gif14_2, R.drawable.gif14_3, R.drawable.gif14_4};
                break;
            case 14:
                framIds = new int[]{R.drawable.gif15_1, R.drawable.gif15_2, R.drawable.gif15_3, R.drawable.gif15_4};
                break;
            case 15:
                framIds = new int[]{R.drawable.gif16_1, R.drawable.gif16_2, R.drawable.gif16_3, R.drawable.gif16_4};
                break;
            case 16:
                framIds = new int[]{R.drawable.gif17_1, R.drawable.gif17_2, R.drawable.gif17_3, R.drawable.gif17_4, R.drawable.gif17_5, R.drawable.gif17_6, R.drawable.gif17_7, R.drawable.gif17_8};
                break;
            case 17:
                framIds = new int[]{R.drawable.gif18_1, R.drawable.gif18_2};
                break;
            case 18:
                framIds = new int[]{R.drawable.gif19_1, R.drawable.gif19_2, R.drawable.gif19_3, R.drawable.gif19_4, R.drawable.gif19_5, R.drawable.gif19_6, R.drawable.gif19_7, R.drawable.gif19_8};
                break;
            case 19:
                framIds = new int[]{R.drawable.gif20_1, R.drawable.gif20_2, R.drawable.gif20_3, R.drawable.gif20_4, R.drawable.gif20_5, R.drawable.gif20_6, R.drawable.gif20_7, R.drawable.gif20_8};
                break;
            case 20:
                framIds = new int[]{R.drawable.gif21_1, R.drawable.gif21_2, R.drawable.gif21_3, R.drawable.gif21_4};
                break;
            case 21:
                framIds = new int[]{R.drawable.gif22_1, R.drawable.gif22_2, R.drawable.gif22_3, R.drawable.gif22_4};
                break;
            case 22:
                framIds = new int[]{R.drawable.gif23_1, R.drawable.gif23_2, R.drawable.gif23_3, R.drawable.gif23_4};
                break;
            case 23:
                framIds = new int[]{R.drawable.gif24_1, R.drawable.gif24_2};
                break;
            case 24:
                framIds = new int[]{R.drawable.gif25_1, R.drawable.gif25_2};
                break;
            case 25:
                framIds = new int[]{R.drawable.gif26_1, R.drawable.gif26_2, R.drawable.gif26_3, R.drawable.gif26_4, R.drawable.gif26_5, R.drawable.gif26_6, R.drawable.gif26_7, R.drawable.gif26_8};
                break;
            case 26:
                framIds = new int[]{R.drawable.gif27_1, R.drawable.gif27_2, R.drawable.gif27_3, R.drawable.gif27_4};
                break;
            case 27:
                framIds = new int[]{R.drawable.gif28_1, R.drawable.gif28_2, R.drawable.gif28_3, R.drawable.gif28_4};
                break;
            case 28:
                framIds = new int[]{R.drawable.gif29_1, R.drawable.gif29_2, R.drawable.gif29_3, R.drawable.gif29_4};
                break;
            // Position 29 uses the gif36 frames, matching the last icon in iconIds.
            case 29:
                framIds = new int[]{R.drawable.gif36_1, R.drawable.gif36_2, R.drawable.gif36_3, R.drawable.gif36_4};
                break;
            default:
                framIds = new int[]{R.drawable.gif1_1, R.drawable.gif1_2, R.drawable.gif1_3, R.drawable.gif1_4, R.drawable.gif1_5, R.drawable.gif1_6, R.drawable.gif1_7, R.drawable.gif1_8};
        }

        return framIds;

    }

    /**
     * Builds one GifItem per icon and appends it to gifList. For i = 0 the item gets gif_icon1,
     * the name gif_1 and the eight gif1 frames. The list is never cleared, so a second call would
     * append duplicates.
     */
    private void loadGifs(Integer[] iconIdArray) {
        try {

            for(int i=0; i<iconIdArray.length; i++){
                GifItem itemObj = new GifItem();

                itemObj.setIconId(iconIdArray[i]);
                itemObj.setName("gif_"+(i+1));
                int[] frameIds = getFrameIds(i);
                if(frameIds==null){
                    frameIds = new int[]{R.drawable.gif1_1, R.drawable.gif1_2};
                }
                itemObj.setFrameIds(frameIds);
                gifList.add(itemObj);
            }

        } catch (Exception e){
            // Any exception ends the loop and is only logged, so the grid shows just the items
            // added before the failure.
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class ImageAdapter extends BaseAdapter {


        private Context context;
        private final ArrayList<GifItem> gifs;

        public Object getItem(int position) {
            return getGif(position);
        }

        ImageAdapter(Context context, ArrayList<GifItem> gifList) {

            this.context = context;
            this.gifs = gifList;
        }

        public int getCount() {
            return gifs.size();
        }

        public GifItem getGif(int position) {
            return gifs.get(position);
        }

        /**
         * Every item reports id 0; the click handler identifies the item by position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // GridView passes a recycled cell as convertView, with its ViewHolder in the tag. The
            // layout is inflated and the ImageView looked up only when no view is offered.
            View gridView = convertView;
            ViewHolder viewHolder;
            if (gridView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gridView = inflater.inflate(R.layout.grid_anim_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) gridView.findViewById(R.id.gif_img);
                gridView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) gridView.getTag();
            }

            final GifItem gifItem = getGif(position);
            // Local items load from their drawable id and remote ones from their URL. Both are
            // center-cropped, with a tenth-size thumbnail shown while the full image loads. into()
            // replaces any earlier request on a recycled ImageView.
            if(!gifItem.isRemote()){
                Glide.with(getApplicationContext())
                        .load(Integer.valueOf(gifItem.getIconId()))
                        .centerCrop()
                        .thumbnail(0.1f)
                        .into(viewHolder.imageView);
            }
            else{
                Glide.with(getApplicationContext())
                        .load(gifItem.getUrl())
                        .centerCrop()
                        .thumbnail(0.1f)
                        .into(viewHolder.imageView);
            }

            // The listener is set again on every bind, replacing the one from the cell's earlier
            // use, so a recycled view reports its current position and item.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The result carries group 0, the tapped position and the GifItem itself.
                    // setResult comes before finish so that the caller receives it in
                    // onActivityResult.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("group", 0);
                    resultIntent.putExtra("stickerposition", position);
                    resultIntent.putExtra("gif_obj", gifItem);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

            return gridView;
        }

        /**
         * Holds the cell's ImageView so that recycled cells skip findViewById.
         */
        class ViewHolder {
            ImageView imageView;
        }

    }
}
