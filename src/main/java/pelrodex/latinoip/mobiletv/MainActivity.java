/*
 * Shows every stored playlist and lets the user add one from a remote M3U URL, from a file picked
 * in FileExplorerActivity, or as an empty named entry, and edit or delete existing ones.
 * loadDBData reads all playlist rows into dbData and rebinds the list; each path that changes the
 * database calls it afterwards, and a return from the file picker calls it through
 * onActivityResult. A URL import runs as two chained background tasks: DownloadM3U inserts the
 * playlist row and opens the stream, then parseM3U parses it on a worker thread and, back on the
 * main thread, either inserts one channel row per entry or deletes the row again. Tapping a
 * playlist opens ChannelsActivity with its key and name.
 */
package pelrodex.latinoip.mobiletv;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import pelrodex.latinoip.mobiletv.Adapters.PlaylistAdapter;
import pelrodex.latinoip.mobiletv.Entity.Channels;
import pelrodex.latinoip.mobiletv.Entity.ChannelsDao;
import pelrodex.latinoip.mobiletv.Entity.DaoSession;
import pelrodex.latinoip.mobiletv.Entity.Playlists;
import pelrodex.latinoip.mobiletv.Entity.PlaylistsDao;
import pelrodex.latinoip.mobiletv.FileExplorer.FileExplorerActivity;
import pelrodex.latinoip.mobiletv.Utils.M3UParser;
import pelrodex.latinoip.mobiletv.Utils.M3UPlaylist;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    AdRequest adRequest;
    ListView listView;
    private AdView mAdView;
    private PlaylistAdapter mAdapter;
    private RecyclerView mPlaylistList;
    /**
     * Progress overlay created when a URL import starts and dismissed by parseM3U when it ends, so
     * it is shared between the dialog callback and the task.
     */
    private KProgressHUD hud;
    /**
     * Request code for the file picker; a result under this code only reloads the list.
     */
    private final int REQUEST_CODE_RELOAD = 1;

    DaoSession daoSession;

    /**
     * Playlist rows bound to the list in the order the query returns them; click positions index
     * directly into this list.
     */
    private List<Playlists> dbData;

    /**
     * Takes every playlist row with no filter or ordering and replaces the adapter; it also
     * assigns listView, so onCreate calls it before attaching the listeners.
     */
    public void loadDBData() {

        PlaylistsDao pDao = daoSession.getPlaylistsDao();

        dbData = pDao.queryBuilder().list();

        listView = findViewById(R.id.items_list);
        PlaylistAdapter adb = new PlaylistAdapter(this, 0, dbData);
        listView.setAdapter(adb);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only REQUEST_CODE_RELOAD is acted on, and the result code and data are ignored, so the
        // list is refreshed even when the picker returns without a result.
        switch (requestCode)
        {
            case REQUEST_CODE_RELOAD:
                loadDBData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean _ret_val = true;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The action_settings item opens a sheet with three ways to add a playlist; the method
            // still returns true afterwards to mark the selection handled.
            new BottomSheet.Builder(MainActivity.this).title(String.format("Add new playlist")).sheet(R.menu.new_playlist_sheet).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.sheet_add_url:

                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("Add new playlist")
                                    .customView(R.layout.import_playlist_url_dialog, true)
                                    .positiveText("Add")
                                    .negativeText("Cancel")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            // The HUD is created and shown on the main thread
                                            // before the task starts; parseM3U.onPostExecute is
                                            // where it gets dismissed.
                                            hud = KProgressHUD.create(MainActivity.this)
                                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                    .setLabel("iPTV Mobile")
                                                    .setDetailsLabel("Parsing file ...")
                                                    .setCancellable(true);

                                            hud.show();

                                            // The URL is passed first and the name second, the
                                            // order in which DownloadM3U reads them as urls[0] and
                                            // urls[1].
                                            MaterialEditText etName = (MaterialEditText) dialog.findViewById(R.id.playlistName);
                                            MaterialEditText etUrl = (MaterialEditText) dialog.findViewById(R.id.playlistUrl);
                                            // Download file in background
                                            (new DownloadM3U()).execute(
                                                    etUrl.getText().toString(),
                                                    etName.getText().toString());
                                        }
                                    }).show();
                            break;
                        case R.id.sheet_add_file:
                            Intent intent = new Intent(MainActivity.this,FileExplorerActivity.class);
                            // Started for a result so that onActivityResult reloads the list once
                            // the picker returns.
                            startActivityForResult(intent, REQUEST_CODE_RELOAD);
                            break;
                        case R.id.sheet_add_manual:
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("Add new playlist")
                                    .customView(R.layout.import_playlist_dialog, true)
                                    .positiveText("Add")
                                    .negativeText("Cancel")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            MaterialEditText etName = (MaterialEditText) dialog.findViewById(R.id.playlistName);
                                            PlaylistsDao pDao = daoSession.getPlaylistsDao();
                                            // A manual playlist gets a null id, assigned on
                                            // insert, and a null URL; it starts with no channels.
                                            Playlists play = new Playlists(null, etName.getText().toString(), null);
                                            pDao.insert(play);
                                            loadDBData();
                                        }
                                    }).show();
                            break;
                    }
                }
            }).show();
        } else {
            _ret_val = super.onOptionsItemSelected(item);
        }

        return _ret_val;
    }

    /**
     * Inserts the playlist row first, then opens the remote stream. If opening fails, null is
     * passed on to parsing, whose failure removes the row again.
     */
    class DownloadM3U extends AsyncTask<String, Void, InputStream> {
        private Exception exception;
        /**
         * Key given to the inserted playlist row; it stays null if the insert throws, and then
         * parseM3U has no row to delete.
         */
        private Long daoID;

        @Override
        protected InputStream doInBackground(String... urls) {
            InputStream retVal = null;
            try {

                PlaylistsDao pDao = daoSession.getPlaylistsDao();
                // The row is inserted before the download is tried, so it exists even if the
                // stream cannot be opened; the constructor order is id, name, URL, hence urls[1]
                // before urls[0].
                Playlists play = new Playlists(null, urls[1], urls[0]);
                pDao.insert(play);
                daoID = pDao.getKey(play);

                String sURL = urls[0];
                if(!sURL.startsWith("http://") && !sURL.startsWith("https://"))
                {
                    sURL = String.format("http://%s",sURL);
                }

                URL m3uURL = new URL(sURL);
                // The stream is opened here but read by parseM3U on its own worker thread; any
                // exception leaves retVal null, which is then passed on as a null stream.
                retVal = m3uURL.openStream();
            } catch (Exception e) {
                this.exception = e;
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(InputStream stream) {
            // Runs on the main thread and starts the parse as a second task, handing over the
            // stream and the new row's key; either may be null.
            new parseM3U().execute(stream, daoID);
        }
    }

    class parseM3U extends AsyncTask<Object, Void, M3UPlaylist> {
        private Exception exception;
        private Long playListID;

        @Override
        protected M3UPlaylist doInBackground(Object... params) {
            M3UPlaylist retVal = null;
            try {
                // The key is read before parsing so it is already set when the parser throws,
                // which lets onPostExecute delete the row.
                playListID = (Long) params[1];
                M3UParser m3uParser = new M3UParser();
                retVal = m3uParser.parseFile((InputStream) params[0]);
            } catch (Exception e) {
                this.exception = e;
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(M3UPlaylist playlist) {
            // When parsing fails, including after a failed download, the playlist row inserted
            // before it is removed again and the user is told; the HUD is dismissed either way.
            if(playlist != null)
            {
                // One channel row is inserted per entry, in the parser's order, each tied to the
                // playlist by its key as decimal text; the inserts are separate calls rather than
                // one transaction.
                for(int i  = 0;i < playlist.getPlaylistItems().size();i++)
                {
                    ChannelsDao cDao = daoSession.getChannelsDao();
                    Channels channel = new Channels(null, playListID.toString(), playlist.getPlaylistItems().get(i).getItemName(), playlist.getPlaylistItems().get(i).getItemUrl(), playlist.getPlaylistItems().get(i).getItemIcon(),null);
                    cDao.insert(channel);
                }
                // The list was not reloaded after the early insert in DownloadM3U, so only this
                // success path shows the new playlist.
                loadDBData();
            }
            else
            {
                if (playListID != null) daoSession.getPlaylistsDao().deleteByKey(playListID);
                Toast.makeText(MainActivity.this, "Could not load the playlist", Toast.LENGTH_LONG).show();
            }
            // Dismissed on both the success and failure paths.
            hud.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        daoSession = ((App) getApplication()).getDaoSession();

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        loadDBData();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // Position maps straight into dbData because the adapter was built from that list.
                Playlists item = (dbData.get(position));

                Intent intent = new Intent(MainActivity.this, ChannelsActivity.class);
                // The key goes in as a Long and the name as a String, matching the casts in
                // ChannelsActivity.onCreate.
                intent.putExtra("idPlaylist", item.getId());
                intent.putExtra("namePlaylist", item.getPlaylistName());
                MainActivity.this.startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Declared final so the sheet and dialog callbacks, which run later, can read the
                // long-pressed row.
                final Playlists item = (dbData.get(position));
                new BottomSheet.Builder(MainActivity.this).title(String.format("%s", item.getPlaylistName())).sheet(R.menu.playlist_sheet).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.sheet_edit:
                                MaterialDialog diag = new MaterialDialog.Builder(MainActivity.this)
                                        .title("Edit playlist")
                                        .customView(R.layout.import_playlist_url_dialog, true)
                                        .positiveText("Save")
                                        .negativeText("Cancel")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                MaterialEditText etName = (MaterialEditText) dialog.findViewById(R.id.playlistName);
                                                MaterialEditText etUrl = (MaterialEditText) dialog.findViewById(R.id.playlistUrl);
                                                PlaylistsDao pDao = daoSession.getPlaylistsDao();
                                                // update matches the row by the existing id, and the
                                                // name and URL are replaced with the dialog's text.
                                                Playlists play = new Playlists(item.getId(), etName.getText().toString(),etUrl.getText().toString());
                                                pDao.update(play);
                                                loadDBData();
                                            }
                                        })
                                        .build();

                                // The dialog was only built, so its fields are filled with the
                                // current name and URL before it is shown, with the cursor at the
                                // end of each text.
                                MaterialEditText etName = (MaterialEditText) diag.findViewById(R.id.playlistName);
                                MaterialEditText etUrl = (MaterialEditText) diag.findViewById(R.id.playlistUrl);
                                etName.setText(item.getPlaylistName());
                                etUrl.setText(item.getPlaylistUrl());
                                etName.setSelection(etName.getText().length());
                                etUrl.setSelection(etUrl.getText().length());
                                diag.show();
                                break;
                            case R.id.sheet_delete:
                                // Channels are removed first, in one transaction over every row
                                // whose playlist id equals this key, and the playlist row after
                                // that.
                                ChannelsDao channelsDao = daoSession.getChannelsDao();
                                QueryBuilder<Channels> qb = channelsDao.queryBuilder();
                                qb.where(ChannelsDao.Properties.PlaylistID.eq(item.getId()));
                                List<Channels> playlistChannels = qb.list();

                                channelsDao.deleteInTx(playlistChannels);

                                PlaylistsDao pDao = daoSession.getPlaylistsDao();
                                // The delete only needs the key, so an entity carrying just the id
                                // is passed.
                                Playlists pe = new Playlists();
                                pe.setId(item.getId());

                                pDao.delete(pe);
                                loadDBData();
                                break;
                        }
                    }
                }).show();
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }
}
