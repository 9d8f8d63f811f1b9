package share.menu.widget.model;

import share.menu.widget.item.ShareSelection;

/**
 * Stand-in (share-row library): one share target, its name and its icon; the id is not kept.
 */
public class ShareTarget implements ShareSelection {

    private final String name;
    private final int iconRes;

    public ShareTarget(String name, int iconRes, int id) {
        this.name = name;
        this.iconRes = iconRes;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
