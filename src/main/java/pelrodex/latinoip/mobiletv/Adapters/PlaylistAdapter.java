package pelrodex.latinoip.mobiletv.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pelrodex.latinoip.mobiletv.Entity.Playlists;

import java.util.List;

/**
 * Shows each playlist's name, and its URL under it, in a two-line row; the layout passed in is not
 * used.
 */
public class PlaylistAdapter extends ArrayAdapter<Playlists> {

    public PlaylistAdapter(Context context, int resource, List<Playlists> playlists) {
        // simple_list_item_2 has both text1 and text2. Giving text1 lets the base class fill it
        // with toString() first, and getView then overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, playlists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A playlist added by name alone has a null URL, and setText(null) shows an empty second
        // line.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getPlaylistName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getPlaylistUrl());
        return row;
    }
}
