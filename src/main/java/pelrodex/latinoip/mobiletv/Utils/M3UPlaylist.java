package pelrodex.latinoip.mobiletv.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a parsed M3U playlist, in file order.
 */
public class M3UPlaylist {

    private final List<M3UItem> playlistItems = new ArrayList<>();

    /**
     * Returns the list itself, not a copy; the parser adds entries through this getter.
     */
    public List<M3UItem> getPlaylistItems() {
        return playlistItems;
    }
}
