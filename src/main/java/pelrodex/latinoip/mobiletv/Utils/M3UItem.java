package pelrodex.latinoip.mobiletv.Utils;

/**
 * One entry of an M3U playlist: the name and icon from its #EXTINF line and the URL that follows.
 */
public class M3UItem {

    /**
     * The text after the first comma outside quotes on the #EXTINF line, trimmed; it may be empty.
     */
    private final String itemName;
    private final String itemUrl;
    private final String itemIcon;

    /**
     * Package-private: only M3UParser creates items.
     */
    M3UItem(String itemName, String itemUrl, String itemIcon) {
        this.itemName = itemName;
        this.itemUrl = itemUrl;
        this.itemIcon = itemIcon;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    /** The tvg-logo attribute, or null when the entry has none. */
    public String getItemIcon() {
        return itemIcon;
    }
}
