/*
 * Lists the channels of one playlist, whose key and name arrive as intent extras, and lets the
 * user play, add, edit or delete them. loadChannels queries that playlist's channel rows ordered
 * by id and binds them to the list view. Every change made through the sheets and dialogs writes
 * through the shared DAO session and then calls loadChannels again, so dbData and the adapter
 * always come from the same query. A tap hands the channel URL to one external video player
 * package, or opens its store page when that package is not installed.
 */
package pelrodex.latinoip.mobiletv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import pelrodex.latinoip.mobiletv.Adapters.ChannelAdapter;
import pelrodex.latinoip.mobiletv.Entity.Channels;
import pelrodex.latinoip.mobiletv.Entity.ChannelsDao;
import pelrodex.latinoip.mobiletv.Entity.DaoSession;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class ChannelsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    AdRequest adRequest;
    ListView listView;
    private AdView mAdView;
    /**
     * Key of the playlist being shown; read from the "idPlaylist" extra, used to filter the query
     * and written into each new channel row as its playlist id.
     */
    private Long idPlaylist;
    private String namePlaylist;

    DaoSession daoSession;

    /**
     * Rows currently bound to the list; click positions index straight into it, which works
     * because the adapter is built from this same list in the same order.
     */
    private List<Channels> dbData;

    /**
     * Runs the query again and replaces the adapter instead of changing the old one; it also
     * assigns listView, so it must run before any code touches that field.
     */
    public void loadChannels()
    {
        ChannelsDao cDao = daoSession.getChannelsDao();

        dbData = cDao.queryBuilder().where(ChannelsDao.Properties.PlaylistID.eq(idPlaylist))
                .orderAsc(ChannelsDao.Properties.Id).list();

        listView = findViewById(R.id.items_list);
        ChannelAdapter adb = new ChannelAdapter(this, 0, dbData);
        listView.setAdapter(adb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        // The extras are cast without checks; MainActivity puts the playlist key in as a Long and
        // the name as a String.
        idPlaylist = (Long)getIntent().getSerializableExtra("idPlaylist");
        namePlaylist = (String)getIntent().getSerializableExtra("namePlaylist");
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(namePlaylist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The DAO session comes from the application object, so this screen writes to the same
        // database session as the playlist screen.
        daoSession = ((App) getApplication()).getDaoSession();

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Called before the listeners are attached because it is what assigns listView; later
        // reloads keep these listeners, since they only swap the adapter on the same view.
        loadChannels();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);

                // When the player is missing the store page is opened instead of the player.
                boolean installed = appInstalledOrNot("com.mxtech.videoplayer.ad");
                if (!installed) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                    startActivity(goToMarket);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setPackage limits the view intent to that one player rather than letting the
                // system choose a handler.
                intent.setPackage("com.mxtech.videoplayer.ad");
                try {
                    // Carriage returns are stripped so that a URL stored with a trailing "\r"
                    // still parses as the intended address.
                    Uri videoUri = Uri.parse((dbData.get(position)).getChannelURL().replace("\r", ""));
                    intent.setData(videoUri);
                    // Any failure, such as a bad URL, is shown to the user.
                    startActivity(intent);
                }catch(Exception e)
                {
                    Toast.makeText(ChannelsActivity.this, "Could not play the channel", Toast.LENGTH_LONG).show();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                // Declared final so the sheet and dialog callbacks, which run later, can still
                // read the row that was long-pressed.
                final Channels item = (dbData.get(position));
                new BottomSheet.Builder(ChannelsActivity.this).title(String.format("%s",item.getChannelName())).sheet(R.menu.channel_sheet).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.sheet_edit:
                                MaterialDialog diag = new MaterialDialog.Builder(ChannelsActivity.this)
                                        .title("Edit channel")
                                        .customView(R.layout.import_channel_url_dialog, true)
                                        .positiveText("Save")
                                        .negativeText("Cancel")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                MaterialEditText etName = (MaterialEditText) dialog.findViewById(R.id.channelName);
                                                MaterialEditText etUrl = (MaterialEditText) dialog.findViewById(R.id.channelUrl);
                                                ChannelsDao cDao = daoSession.getChannelsDao();
                                                // A fresh entity carrying the same id replaces the
                                                // whole row on update, so the columns not edited
                                                // here, such as the icon, are copied from the row.
                                                Channels channel = new Channels();
                                                channel.setId(item.getId());
                                                channel.setChannelName(etName.getText().toString());
                                                channel.setChannelURL(etUrl.getText().toString());
                                                channel.setPlaylistID(item.getPlaylistID());
                                                channel.setIcon(item.getIcon());
                                                channel.setChannelGroup(item.getChannelGroup());

                                                // update matches the row by the id set above;
                                                // loadChannels then rebuilds the list so the edit
                                                // shows.
                                                cDao.update(channel);
                                                loadChannels();
                                            }
                                        })
                                        .build();

                                // The dialog was only built, not shown, so its fields can be
                                // filled with the current name and URL first; the cursor is then
                                // put at the end of each text.
                                MaterialEditText etName = (MaterialEditText) diag.findViewById(R.id.channelName);
                                MaterialEditText etUrl = (MaterialEditText) diag.findViewById(R.id.channelUrl);
                                etName.setText(item.getChannelName());
                                etUrl.setText(item.getChannelURL());
                                etName.setSelection(etName.getText().length());
                                etUrl.setSelection(etUrl.getText().length());
                                diag.show();
                                break;
                            case R.id.sheet_delete:
                                try
                                {
                                    ChannelsDao cDao = daoSession.getChannelsDao();
                                    // Deletion only needs the key, so an entity holding just the
                                    // id is enough; an error is shown and the list is reloaded
                                    // either way.
                                    Channels ce = new Channels();
                                    ce.setId(item.getId());
                                    cDao.delete(ce);
                                }catch (Exception e)
                                {
                                    Toast.makeText(ChannelsActivity.this, "Could not delete the channel", Toast.LENGTH_LONG).show();
                                }
                                // The list is reloaded whether or not the delete threw.
                                loadChannels();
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean _ret_val = true;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
        // Here the action_settings item adds a channel to the playlist being shown; the method
        // still returns true afterwards to mark the selection handled.
        new MaterialDialog.Builder(ChannelsActivity.this)
                .title("Add new channel")
                .customView(R.layout.import_channel_url_dialog, true)
                .positiveText("Add")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        MaterialEditText etName = (MaterialEditText) dialog.findViewById(R.id.channelName);
                        MaterialEditText etUrl = (MaterialEditText) dialog.findViewById(R.id.channelUrl);

                        String sURL = etUrl.getText().toString();
                        if(!sURL.startsWith("http://") && !sURL.startsWith("https://"))
                        {
                            sURL = String.format("http://%s",sURL);
                        }

                        ChannelsDao cDao = daoSession.getChannelsDao();
                        // The null id lets the DAO assign the key on insert; the playlist key is
                        // stored as its decimal text, so 7 becomes "7", and the last two columns
                        // stay null.
                        Channels channel = new Channels(null, idPlaylist.toString(), etName.getText().toString(), sURL, null,null);
                        cDao.insert(channel);
                        loadChannels();
                    }
                }).show();
        }else
        {
            // Any other item falls through to the default handling, and its result is returned.
            _ret_val = super.onOptionsItemSelected(item);
        }

        return _ret_val;
    }

    /**
     * Looks up the package with the package manager; only NameNotFoundException means not
     * installed, and the returned package info itself is not used.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
