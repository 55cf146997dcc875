/*
 * Checks the parser on a CRLF playlist with attribute values, and with option and blank lines
 * between an entry and its URL.
 */
package pelrodex.latinoip.mobiletv.Utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class M3UParserTest {

    @Test
    public void readsNamesLogosAndUrlsSkippingCommentsInCrlfFiles() throws Exception {
        // The comma inside the quoted group-title is skipped, so the name is "A One"; the
        // #EXTVLCOPT and blank lines are passed over before the URL, and "B" has no logo, so its
        // icon is null.
        String m3u = "#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"a\" tvg-logo=\"http://logos/a.png\" group-title=\"News, World\",A One\r\n"
                + "#EXTVLCOPT:http-user-agent=x\r\n"
                + "\r\n"
                + "http://tv/a\r\n"
                + "#EXTINF:0,B\r\n"
                + "http://tv/b\r\n";

        List<String> items = new ArrayList<>();
        for (M3UItem item : new M3UParser().parseFile(new ByteArrayInputStream(m3u.getBytes(UTF_8))).getPlaylistItems()) {
            items.add(item.getItemName() + "|" + item.getItemUrl() + "|" + item.getItemIcon());
        }
        assertEquals(Arrays.asList("A One|http://tv/a|http://logos/a.png", "B|http://tv/b|null"), items);
    }
}
