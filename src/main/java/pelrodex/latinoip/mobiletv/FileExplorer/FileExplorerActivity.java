package pelrodex.latinoip.mobiletv.FileExplorer;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import pelrodex.latinoip.mobiletv.App;
import pelrodex.latinoip.mobiletv.Entity.Channels;
import pelrodex.latinoip.mobiletv.Entity.ChannelsDao;
import pelrodex.latinoip.mobiletv.Entity.DaoSession;
import pelrodex.latinoip.mobiletv.Entity.Playlists;
import pelrodex.latinoip.mobiletv.R;
import pelrodex.latinoip.mobiletv.Utils.M3UItem;
import pelrodex.latinoip.mobiletv.Utils.M3UParser;
import pelrodex.latinoip.mobiletv.Utils.M3UPlaylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses external storage from its root; picking a file imports it as a playlist with its
 * channels, then finishes so that the playlist screen reloads.
 */
public class FileExplorerActivity extends AppCompatActivity {

    private File folder;
    /** The rows after the first, "..", which goes up a folder. */
    private File[] files;
    ListView listView;

    /**
     * Also called again with the same folder once the permission answer arrives, to show entries
     * that were unreadable before.
     */
    public void loadFolder(File folder) {
        this.folder = folder;
        getSupportActionBar().setTitle(folder.getPath());
        // listFiles gives null for a folder it cannot read, for example before storage permission
        // is granted.
        files = folder.listFiles();
        if (files == null) {
            // An empty array leaves only "..", and keeps files[position - 1] in range for the
            // click handler.
            files = new File[0];
        }
        // File order compares whole paths, which within one folder comes down to comparing the
        // names.
        Arrays.sort(files);

        List<String> names = new ArrayList<>();
        names.add("..");
        for (File file : files) {
            // The slash is only for display; the tests look folders up as "Name/".
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Saves the file as a playlist named after it, with its path as URL, and one channel per
     * entry, as the playlist screen saves a downloaded one.
     */
    private void importPlaylist(File file) {
        DaoSession daoSession = ((App) getApplication()).getDaoSession();
        try (InputStream stream = new FileInputStream(file)) {
            // The whole file is parsed before the first insert, so a read error shows a toast,
            // saves nothing and keeps the screen open.
            M3UPlaylist playlist = new M3UParser().parseFile(stream);
            // insert returns the new row id. Channels keep it as text, as the playlist screen
            // expects.
            Long playListID = daoSession.getPlaylistsDao().insert(new Playlists(null, file.getName(), file.getPath()));
            ChannelsDao cDao = daoSession.getChannelsDao();
            for (M3UItem item : playlist.getPlaylistItems()) {
                // No channel group is taken from the file, so it stays null.
                cDao.insert(new Channels(null, playListID.toString(), item.getItemName(), item.getItemUrl(), item.getItemIcon(), null));
            }
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.items_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The file system's root has no folder above it.
                File file = position == 0 ? folder.getParentFile() : files[position - 1];
                // At the root getParentFile gives null, and tapping ".." does nothing.
                if (file != null && file.isDirectory()) {
                    loadFolder(file);
                } else if (file != null) {
                    importPlaylist(file);
                }
            }
        });

        // The request answers later, so the root is listed now with whatever is readable and
        // reloaded in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        loadFolder(Environment.getExternalStorageDirectory());
    }

    /**
     * Reloads whether or not the permission was granted; when it is denied, the list stays as it
     * was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage becomes readable once the permission is granted.
        loadFolder(folder);
    }
}
