package share.menu.widget.item;

/**
 * Stand-in (share-row library): what a share target offers to its listener.
 */
public interface ShareSelection {

    String getName();
}
