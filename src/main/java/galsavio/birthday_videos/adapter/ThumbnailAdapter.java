package galsavio.birthday_videos.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import galsavio.birthday_videos.AdapterTypes;
import galsavio.birthday_videos.R;

/**
 * A strip of thumbnails, one per drawable id; a tap reports the position to the listener, or to
 * the context when no listener is given.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    public interface BackgroundSelectListener {
        void onBackgroundSelected(int position, ImageView imageView);
    }

    private final Context context;
    private final int[] items;
    private final AdapterTypes.ItemType type;
    private final BackgroundSelectListener listener;

    public ThumbnailAdapter(Context context, int[] items, AdapterTypes.ItemType type, BackgroundSelectListener listener) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.listener = listener != null ? listener : (BackgroundSelectListener) context;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThumbnailHolder holder, int position) {
        Glide.with(context).load(Integer.valueOf(items[position])).centerCrop().into(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == AdapterTypes.ItemType.BG) {
                    listener.onBackgroundSelected(holder.getAdapterPosition(), holder.thumbnail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ThumbnailHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
