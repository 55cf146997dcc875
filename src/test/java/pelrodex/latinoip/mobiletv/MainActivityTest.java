/*
 * Drives the playlist screen from the launcher: listing saved playlists, adding one by URL, from a
 * file or by name, editing, deleting and opening one. Downloads go to a local HTTP server, and
 * file imports walk the file explorer over the test's external storage.
 */
package pelrodex.latinoip.mobiletv;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrodex.latinoip.mobiletv.Screens.*;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pelrodex.latinoip.mobiletv.FileExplorer.FileExplorerActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Two entries: the first has a logo, the second has none, so its saved icon is null.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1 tvg-logo=\"http://logos/one.png\",One\nhttp://tv/one\n"
            + "#EXTINF:-1,Two\nhttp://tv/two\n";

    private static final int[] URL_DIALOG = {R.id.playlistName, R.id.playlistUrl};

    /**
     * Running AsyncTask work inline lets the download finish within the dialog's confirm tap;
     * idling after the menu click lets the bottom sheet show, and its item 0 adds by URL.
     */
    private static void addByUrl(MainActivity activity, String name, String url) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        tapSheetItem(0);
        submitDialog(URL_DIALOG, name, url);
    }

    @Test
    public void startListsSavedPlaylists() {
        savePlaylist("News", "news.example/list.m3u");
        savePlaylist("Sports", null);

        assertEquals(Arrays.asList("News", "Sports"), rows(list(start())));
    }

    @Test
    public void addPlaylistByUrlDownloadsItsChannels() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            // The M3U text is ASCII, so its character count equals the number of bytes written.
            exchange.sendResponseHeaders(200, M3U.length());
            exchange.getResponseBody().write(M3U.getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        MainActivity activity = start();
        // The URL is typed without a scheme, and the assertion below expects it saved exactly as
        // typed.
        String url = "127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
        try {
            addByUrl(activity, "Remote", url);
        } finally {
            // Stopped in finally so a failing add does not leave the port bound.
            server.stop(0);
        }

        assertEquals(Arrays.asList("Remote"), rows(list(activity)));
        assertEquals(url, daoSession().getPlaylistsDao().loadAll().get(0).getPlaylistUrl());
        // Both channels point at playlist 1, the id the new playlist gets here.
        assertEquals(Arrays.asList("1 One http://tv/one http://logos/one.png", "1 Two http://tv/two null"), savedChannels());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void addPlaylistByUrlThatFailsShowsAnErrorAndSavesNothing() throws Exception {
        int port;
        // Opening and closing a socket yields a port nothing listens on, so the connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        addByUrl(start(), "Offline", "127.0.0.1:" + port + "/list.m3u");

        // The failed download shows a toast, saves no playlist and still closes the dialog.
        assertEquals("Could not load the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(0, daoSession().getPlaylistsDao().count());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void addPlaylistFromFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Playlists");
        assertTrue(folder.mkdirs());
        // Writes the playlist into a folder under the external storage root the explorer starts
        // from.
        Files.write(new File(folder, "tv.m3u").toPath(), M3U.getBytes(UTF_8));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        tapSheetItem(1);

        // Sheet item 1 starts the file explorer for a result; the test builds the explorer from
        // that same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, pick).setup().get();
        ListView files = list(explorer);
        // Folders are listed with a trailing slash and row 0 is "..", so entering, going up and
        // entering again checks both ways.
        tapRow(files, rows(files).indexOf("Playlists/"));
        tapRow(files, 0);
        tapRow(files, rows(files).indexOf("Playlists/"));
        tapRow(files, rows(files).indexOf("tv.m3u"));
        assertTrue(explorer.isFinishing());
        // Handing back the explorer's result code lets the playlist screen reload and show the
        // imported playlist, named after its file.
        shadowOf(activity).receiveResult(pick, shadowOf(explorer).getResultCode(), null);

        assertEquals(Arrays.asList("tv.m3u"), rows(list(activity)));
        assertEquals(Arrays.asList("1 One http://tv/one http://logos/one.png", "1 Two http://tv/two null"), savedChannels());
    }

    @Test
    public void addPlaylistByName() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        tapSheetItem(2);
        // Sheet item 2 opens a dialog with only a name field, so the playlist is saved without
        // URL.
        submitDialog(new int[]{R.id.playlistName}, "Favourites");

        assertEquals(Arrays.asList("Favourites"), rows(list(activity)));
        assertNull(daoSession().getPlaylistsDao().loadAll().get(0).getPlaylistUrl());
    }

    @Test
    public void editPlaylist() {
        savePlaylist("News", "news.example/list.m3u");
        MainActivity activity = start();
        longPressRow(list(activity), 0);
        tapSheetItem(0);
        // The fields come filled with the saved name and URL before being replaced.
        assertEquals("News", field(R.id.playlistName));
        assertEquals("news.example/list.m3u", field(R.id.playlistUrl));
        submitDialog(URL_DIALOG, "World", "world.example/list.m3u");

        assertEquals(Arrays.asList("World"), rows(list(activity)));
        assertEquals("world.example/list.m3u", daoSession().getPlaylistsDao().loadAll().get(0).getPlaylistUrl());
    }

    @Test
    public void deletePlaylistWithItsChannels() {
        savePlaylist("News", null, "One", "Two");
        long kept = savePlaylist("Sports", null, "Three");
        MainActivity activity = start();
        longPressRow(list(activity), 0);
        tapSheetItem(1);

        assertEquals(Arrays.asList("Sports"), rows(list(activity)));
        // Deleting News also deletes its two channels; only the Sports channel remains.
        assertEquals(Arrays.asList(kept + " Three http://tv/Three null"), savedChannels());
    }

    @Test
    public void openPlaylistListsItsChannelsInSavedOrder() {
        savePlaylist("News", null, "Zeta", "Alpha");
        savePlaylist("Sports", null, "Three");
        ChannelsActivity channels = openFirstPlaylist();

        assertEquals("News", channels.getSupportActionBar().getTitle());
        // Channels appear in saved order, not sorted, and only those of the opened playlist.
        assertEquals(Arrays.asList("Zeta", "Alpha"), rows(list(channels)));
        // The up arrow navigates to the playlist screen.
        assertTrue(shadowOf(channels).clickMenuItem(android.R.id.home));
    }
}
