/*
 * Drives the channel screen as a user would, through the Screens helpers: playing, adding, editing
 * and deleting a channel. Each test saves a playlist, opens it from the playlist screen, then
 * checks both the visible rows and the saved channels.
 */
package pelrodex.latinoip.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pelrodex.latinoip.mobiletv.Screens.*;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import pelrodex.latinoip.mobiletv.Entity.Channels;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelsActivityTest {

    /**
     * Package of the external player that a played channel's intent must name.
     */
    private static final String PLAYER = "com.mxtech.videoplayer.ad";
    /**
     * Name and URL fields of the channel dialog, in the order submitDialog fills them.
     */
    private static final int[] CHANNEL_DIALOG = {R.id.channelName, R.id.channelUrl};

    @Test
    public void playChannelOpensTheStoreUntilThePlayerIsInstalled() {
        long id = savePlaylist("News", null);
        // The stored URL ends in a carriage return, which the play intent below must no longer
        // carry.
        daoSession().getChannelsDao().insert(new Channels(null, Long.toString(id), "One", "http://tv/one\r", null, null));
        ChannelsActivity activity = openFirstPlaylist();
        ShadowActivity screen = shadowOf(activity);

        tapRow(list(activity), 0);
        // Without the player installed, the tap opens its store page instead, and nothing else is
        // started.
        assertEquals(Uri.parse("market://details?id=" + PLAYER), screen.getNextStartedActivity().getData());
        assertNull(screen.getNextStartedActivity());

        PackageInfo player = new PackageInfo();
        player.packageName = PLAYER;
        // Once the package is known to the package manager, the same tap starts the player.
        shadowOf(activity.getPackageManager()).installPackage(player);
        tapRow(list(activity), 0);
        Intent play = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(PLAYER, play.getPackage());
        assertEquals(Uri.parse("http://tv/one"), play.getData());
    }

    @Test
    public void addChannelPutsHttpInFrontOfAUrlWithoutScheme() {
        long id = savePlaylist("News", null);
        ChannelsActivity activity = openFirstPlaylist();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        submitDialog(CHANNEL_DIALOG, "Local", "tv.example/live");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        submitDialog(CHANNEL_DIALOG, "Secure", "https://tv.example/secure");

        assertEquals(Arrays.asList("Local", "Secure"), rows(list(activity)));
        assertEquals(Arrays.asList(id + " Local http://tv.example/live null",
                id + " Secure https://tv.example/secure null"), savedChannels());
    }

    @Test
    public void editChannelKeepsItsIcon() {
        long id = savePlaylist("News", null);
        daoSession().getChannelsDao().insert(new Channels(null, Long.toString(id), "One", "http://tv/One", "http://logos/one.png", null));
        ChannelsActivity activity = openFirstPlaylist();
        longPressRow(list(activity), 0);
        // Sheet item 0 edits, and the dialog comes filled with the channel's current name and URL.
        tapSheetItem(0);
        assertEquals("One", field(R.id.channelName));
        assertEquals("http://tv/One", field(R.id.channelUrl));
        submitDialog(CHANNEL_DIALOG, "Uno", "http://tv/uno");

        assertEquals(Arrays.asList("Uno"), rows(list(activity)));
        // The dialog has no icon field, so the saved logo must survive the edit.
        assertEquals(Arrays.asList(id + " Uno http://tv/uno http://logos/one.png"), savedChannels());
    }

    @Test
    public void deleteChannel() {
        long id = savePlaylist("News", null, "One", "Two");
        ChannelsActivity activity = openFirstPlaylist();
        longPressRow(list(activity), 0);
        // Sheet item 1 deletes the long-pressed channel from both the list and the database.
        tapSheetItem(1);

        assertEquals(Arrays.asList("Two"), rows(list(activity)));
        assertEquals(Arrays.asList(id + " Two http://tv/Two null"), savedChannels());
    }
}
