package share.menu.widget.model;

import share.menu.widget.item.ShareSelection;

/**
 * Stand-in (share-row library): one share target, its name, its icon and its id.
 */
public class ShareTarget implements ShareSelection {

    private final String name;
    private final int iconRes;
    private final int id;

    public ShareTarget(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
