/*
 * Builds the share row by hand in this stub: refresh() clears the container through the listener,
 * adds one vertical icon-and-label view per target in list order, and then reports the load; all
 * items share one Animation, and each tap replaces its listener before starting it on the tapped
 * icon.
 */
package share.menu.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import a.a.a.b.b;
import share.menu.widget.item.ShareSelection;
import share.menu.widget.item.ShareViewHolder;
import share.menu.widget.model.ShareTarget;

/**
 * Stand-in for the share-row library's adapter. refresh() builds one view per target (icon and
 * name) and hands each to the listener's container; a tap selects the target, lets the preview
 * snapshot itself, runs the tap animation and, when it ends, asks the listener to share.
 */
public class ShareAdapter<T extends ShareTarget> {

    public interface ShareListener {
        void onItemSelected(ShareSelection target, ShareViewHolder holder, int position);

        void onTargetsLoaded();

        void onTargetsCleared();

        void shareToSelectedTarget();

        void addViewToContainer(View v);
    }

    private final Context context;
    private final List<T> targets;
    private final b preview;
    private final ShareListener listener;
    private final Animation animation;

    public ShareAdapter(Context context, List<T> targets, b preview, ShareListener listener, Animation animation) {
        this.context = context;
        this.targets = targets;
        this.preview = preview;
        this.listener = listener;
        this.animation = animation;
    }

    public void refresh() {
        listener.onTargetsCleared();
        for (int i = 0; i < targets.size(); i++) {
            listener.addViewToContainer(createView(targets.get(i), i));
        }
        listener.onTargetsLoaded();
    }

    private View createView(final T target, final int position) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(target.getIconRes());
        item.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView name = new TextView(context);
        name.setText(target.getName());
        name.setTextColor(Color.WHITE);
        name.setTextSize(10);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        final ShareViewHolder holder = new ShareViewHolder(icon);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(target, holder, position);
                preview.a();
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        listener.shareToSelectedTarget();
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
                holder.icon.startAnimation(animation);
            }
        });
        return item;
    }
}
