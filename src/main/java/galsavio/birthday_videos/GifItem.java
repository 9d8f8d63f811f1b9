package galsavio.birthday_videos;

import java.io.Serializable;

/**
 * One animated sticker of the GIF grid: its icon, its name and the drawables of its frames. It
 * travels as the "gif_obj" extra.
 */
public class GifItem implements Serializable {

    private int iconId;
    private String name;
    private int[] frameIds;
    private String url;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFrameIds(int[] frameIds) {
        this.frameIds = frameIds;
    }

    /**
     * The frames to animate, as StickerView.setFrameIds takes them.
     */
    public int[] getFrameIds() {
        return frameIds;
    }

    /**
     * Icons come from the app's drawables unless an icon url is set.
     */
    public boolean isRemote() {
        return url != null;
    }

    public String getUrl() {
        return url;
    }
}
