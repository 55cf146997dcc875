package pelrodex.latinoip.mobiletv;

import android.app.Application;

import pelrodex.latinoip.mobiletv.Entity.DaoMaster;
import pelrodex.latinoip.mobiletv.Entity.DaoSession;

/**
 * Opens the app's SQLite database through greenDAO once, and hands its session to the screens.
 */
public class App extends Application {

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
        // so saved playlists are lost.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "playlists-db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
