package share.menu.widget.item;

import android.widget.ImageView;

/**
 * Stand-in (share-row library): the views of one target in the share row.
 */
public class ShareViewHolder {

    public final ImageView icon;

    public ShareViewHolder(ImageView icon) {
        this.icon = icon;
    }
}
