package galsavio.birthday_videos;

/**
 * Drawable ids of the editor's backgrounds and still stickers, in the order their grids show them.
 */
public class ImageAssets {

    public static final int[] backgrounds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4, R.drawable.bg5, R.drawable.bg6};

    public static final int[] stickers = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3,
            R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6, R.drawable.sticker7,
            R.drawable.sticker8};
}
