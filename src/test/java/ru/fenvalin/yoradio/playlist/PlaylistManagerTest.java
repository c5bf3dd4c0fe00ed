/*
 * Robolectric tests of PlaylistManager.loadPlaylist, which write playlist text in a chosen charset
 * to a temporary file and load it back through a file Uri. One test checks the entries read from
 * M3U, M3U8 with CRLF line ends, and a Windows-1251 PLS; the other checks the exception types for
 * an unsupported extension and an unparsable entry number.
 */
package ru.fenvalin.yoradio.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fenvalin.yoradio.playlist.PlaylistManager.PlaylistItem;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile fails when the name already exists, so each call within one test
     * needs its own file name; blockingGet waits for the load and throws its error.
     */
    private List<PlaylistItem> load(String name, String text, String charset) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return PlaylistManager.INSTANCE.loadPlaylist(RuntimeEnvironment.getApplication(), Uri.fromFile(file))
                .blockingGet();
    }

    @Test
    public void readsEachFormat() throws Exception {
        // The expected list shows the rule: a URL becomes an entry only right after an #EXTINF
        // line, with "# note" skipped in between, so "dropped" and "ignored" are left out, and an
        // #EXTINF with no comma gives a null title.
        assertEquals(Arrays.asList(new PlaylistItem("Радио Один", "http://radio.test/one"),
                        new PlaylistItem(null, "http://radio.test/two")),
                load("list.m3u", "#EXTM3U\nhttp://radio.test/dropped\n#EXTINF:-1,Радио Один\n# note\n"
                        + "http://radio.test/one\nhttp://radio.test/ignored\n#EXTINF:-1\nhttp://radio.test/two\n", "UTF-8"));

        // The duration 120 does not reach the entry, and the CRLF line ends are not kept in the
        // title or URL.
        assertEquals(Arrays.asList(new PlaylistItem("Jazz", "http://radio.test/jazz")),
                load("list.m3u8", "#EXTM3U\r\n#EXTINF:120,Jazz\r\nhttp://radio.test/jazz\r\n", "UTF-8"));

        // Windows-1251 text is detected and decoded; entries merge by number in order of first use.
        String title = "Русское радио, лучшие песни и новости музыки для всей страны каждый день";
        assertEquals(Arrays.asList(new PlaylistItem("Вторая станция с новостями и разговорами", "http://radio.test/2"),
                        new PlaylistItem(title, "http://radio.test/ru")),
                load("list.pls", "[playlist]\nTitle2=Вторая станция с новостями и разговорами\nFile1=http://radio.test/ru\n"
                        + "Title1=" + title + "\nLength1=0\nFile2= http://radio.test/2 \nNumberOfEntries=2\nVersion=2\n",
                        "windows-1251"));
    }

    @Test
    public void rejectsOtherFilesWithItsOwnExceptions() throws Exception {
        // The second load runs only after the first threw UnsupportedFormatException; if either
        // load returns normally, control reaches the AssertionError below.
        try {
            load("list.txt", "http://radio.test/one\n", "UTF-8");
        } catch (PlaylistManager.UnsupportedFormatException e) {
            try {
                // 99999999999 is too large for an int, so reading the entry number fails, and the
                // NumberFormatException must arrive wrapped.
                load("broken.pls", "File99999999999=http://radio.test/one\n", "UTF-8");
            } catch (PlaylistManager.WrappedException wrapped) {
                assertTrue(wrapped.getCause() instanceof NumberFormatException);
                return;
            }
        }
        throw new AssertionError("not rejected");
    }
}
