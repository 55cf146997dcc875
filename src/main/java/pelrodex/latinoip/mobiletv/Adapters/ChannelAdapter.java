package pelrodex.latinoip.mobiletv.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pelrodex.latinoip.mobiletv.Entity.Channels;

import java.util.List;

/**
 * Shows each channel's name, and its URL under it, in a two-line row; the layout passed in is not
 * used.
 */
public class ChannelAdapter extends ArrayAdapter<Channels> {

    public ChannelAdapter(Context context, int resource, List<Channels> channels) {
        // simple_list_item_2 has both text1 and text2. Giving text1 lets the base class fill it
        // with toString() first, and getView then overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both lines are set on every call, so a recycled row never keeps the previous channel's
        // text.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getChannelName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getChannelURL());
        return row;
    }
}
