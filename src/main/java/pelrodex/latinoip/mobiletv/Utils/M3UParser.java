package pelrodex.latinoip.mobiletv.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an extended M3U playlist: each #EXTINF line names an entry and may give its logo, and the
 * next line that is not a comment is the entry's URL.
 */
public class M3UParser {

    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

    public M3UPlaylist parseFile(InputStream stream) throws IOException {
        // Always decoded as UTF-8. readLine ends a line at \n, \r or \r\n, so CRLF files give no
        // trailing \r.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        M3UPlaylist playlist = new M3UPlaylist();
        String name = null;
        String icon = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                // For #EXTINF:-1 tvg-logo="x",One the name is "One". With no comma the name is "",
                // not null, so the next URL is still taken.
                name = line.substring(nameStart(line)).trim();
                Matcher logo = LOGO.matcher(line);
                // Reset on every #EXTINF, so a logo never carries over to the next entry. Only the
                // first tvg-logo on the line counts.
                icon = logo.find() ? logo.group(1) : null;
            } else if (name != null && !line.isEmpty() && !line.startsWith("#")) {
                playlist.getPlaylistItems().add(new M3UItem(name, line, icon));
                name = null;
            }
        }
        return playlist;
    }

    /** The name follows the first comma outside the quoted attribute values. */
    private static int nameStart(String extinf) {
        boolean quoted = false;
        for (int i = 0; i < extinf.length(); i++) {
            char c = extinf.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i + 1;
            }
        }
        // Having no comma makes substring return "".
        return extinf.length();
    }
}
