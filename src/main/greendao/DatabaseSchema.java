import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * The app's database schema: greenDAO generates the Entity package from it into the folder given
 * as the first argument.
 */
public class DatabaseSchema {

    public static void main(String[] args) throws Exception {
        // Version 1 of the schema; the generated entity and DAO classes go into the named package,
        // which the app imports.
        Schema schema = new Schema(1, "pelrodex.latinoip.mobiletv.Entity");

        Entity playlists = schema.addEntity("Playlists");
        playlists.addIdProperty();
        playlists.addStringProperty("playlistName");
        playlists.addStringProperty("playlistUrl");

        // Channels point at their playlist through its id kept as text.
        Entity channels = schema.addEntity("Channels");
        channels.addIdProperty();
        // Import code stores the playlist's insert id through toString(), so lookups must compare
        // text.
        channels.addStringProperty("playlistID");
        channels.addStringProperty("channelName");
        channels.addStringProperty("channelURL");
        channels.addStringProperty("icon");
        channels.addStringProperty("channelGroup");

        // Needs the output folder as args[0]; with no arguments this throws before anything is
        // generated.
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
