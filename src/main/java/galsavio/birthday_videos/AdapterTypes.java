package galsavio.birthday_videos;

public class AdapterTypes {

    /**
     * What a thumbnail strip shows.
     */
    public enum ItemType {
        BG
    }
}
