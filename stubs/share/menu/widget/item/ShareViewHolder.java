package share.menu.widget.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in (share-row library): the views of one target in the share row.
 */
public class ShareViewHolder {

    public final View itemView;
    public final ImageView icon;
    public final TextView name;

    public ShareViewHolder(View itemView, ImageView icon, TextView name) {
        this.itemView = itemView;
        this.icon = icon;
        this.name = name;
    }
}
