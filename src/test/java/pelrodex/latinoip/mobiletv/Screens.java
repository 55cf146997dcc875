package pelrodex.latinoip.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pelrodex.latinoip.mobiletv.Entity.Channels;
import pelrodex.latinoip.mobiletv.Entity.ChannelsDao;
import pelrodex.latinoip.mobiletv.Entity.DaoSession;
import pelrodex.latinoip.mobiletv.Entity.Playlists;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens: taps rows, sheet items and dialog buttons, and reads lists. */
final class Screens {

    /**
     * The same session the activities use, so rows saved here show on the screens.
     */
    static DaoSession daoSession() {
        return ((App) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    /** Saves a playlist with a channel of each name, at http://tv/NAME. */
    static long savePlaylist(String name, String url, String... channelNames) {
        long id = daoSession().getPlaylistsDao().insert(new Playlists(null, name, url));
        for (String channel : channelNames) {
            daoSession().getChannelsDao().insert(new Channels(null, Long.toString(id), channel, "http://tv/" + channel, null, null));
        }
        return id;
    }

    /** Starts the app through its launcher intent, as Android does. */
    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest's launcher entry is MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted to the main looper, such as list loads, before the test reads the
        // screen.
        idle();
        return activity;
    }

    /** Starts the app and taps its first playlist. */
    static ChannelsActivity openFirstPlaylist() {
        MainActivity main = start();
        tapRow(list(main), 0);
        ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.items_list);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(ListView list, int position) {
        // getChildAt counts visible rows, so it matches position only while the list is scrolled
        // to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static void longPressRow(ListView list, int position) {
        // Calls the screen's long-click listener directly, so it fails if the screen set none.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static void tapSheetItem(int position) {
        // The bottom sheet's grid of items inside the latest dialog.
        GridView items = latestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        items.performItemClick(null, position, items.getItemIdAtPosition(position));
        idle();
    }

    static String field(int id) {
        return ((EditText) latestDialog().findViewById(id)).getText().toString();
    }

    /** Types the texts into the latest dialog's fields, in the order of the ids, and confirms. */
    static void submitDialog(int[] ids, String... texts) {
        MaterialDialog dialog = (MaterialDialog) latestDialog();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        // Confirms through the positive button, as a user tap would.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The first line of each row, as the list's adapter shows it. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is given no convertView, so it builds a fresh row and returns exactly what
            // the adapter sets.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Playlist, name, URL and icon of each saved channel, in the order they were saved. */
    static List<String> savedChannels() {
        List<String> channels = new ArrayList<>();
        // Ids rise with each insert, so sorting by id gives the saved order.
        for (Channels c : daoSession().getChannelsDao().queryBuilder().orderAsc(ChannelsDao.Properties.Id).list()) {
            channels.add(c.getPlaylistID() + " " + c.getChannelName() + " " + c.getChannelURL() + " " + c.getIcon());
        }
        return channels;
    }

    static Dialog latestDialog() {
        // The dialog shown most recently, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }
}
