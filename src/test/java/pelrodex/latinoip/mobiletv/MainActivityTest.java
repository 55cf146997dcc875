package pelrodex.latinoip.mobiletv;

import static org.junit.Assert.assertEquals;
import static pelrodex.latinoip.mobiletv.Screens.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelrodex.latinoip.mobiletv.Entity.Playlists;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.items_list);
    }

    @Test
    public void startListsSavedPlaylists() {
        daoSession().getPlaylistsDao().insert(new Playlists(null, "News", "news.example/list.m3u"));
        daoSession().getPlaylistsDao().insert(new Playlists(null, "Sports", null));

        assertEquals(Arrays.asList("News", "Sports"), rows(list(start())));
    }
}
