import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/** Jobs 9 and 10: resources on the class path, each start in a JVM of its own. */
public class ResourceTest {
    static final String DATA = "47725519.glv3";

    @Test
    public void job9ConsoleLogWithAOneByteWriteToConsole() throws Exception {
        String out = Phone.inOtherJvm(singletonMap("WriteToConsole", new byte[] {'1'}));
        assertTrue(out.contains("\nJad/Jar: "));
        assertTrue(out.contains("\nRev Date/Time: Mar 17, 2015 13:19:01\n1 - Introducción"));
        assertTrue(out.matches("(?s)(.*\n)?Application: .*"));
        out = Phone.inOtherJvm(singletonMap("WriteToConsole", new byte[] {'1', '2'}));
        assertFalse(out.contains("Application: "));
        assertTrue(out.contains("\n1 - Introducción"));
    }

    @Test
    public void job10DataFileErrors() throws Exception {
        String wrongSize = Phone.inOtherJvm(singletonMap(DATA, new byte[10]));
        assertTrue(wrongSize.contains("\nVersión ErrorId:EMP002\n501\n"));
        String missing = Phone.inOtherJvm(singletonMap(DATA, (byte[]) null));
        assertTrue(missing.contains("\nVersión ErrorId:EMP002\n503\n"));
        String pageFile = Phone.inOtherJvm(singletonMap("21088359.glv3", (byte[]) null), "2");
        assertTrue(pageFile.contains("\nVersión ErrorId:LT005\nF:21088359.glv3\n"));
    }

    @Test
    public void job4VersesRunningOnInAParagraphOpenAtTheirLabels() throws Exception {
        InputStream in = ResourceTest.class.getResourceAsStream("/21088359.glv3");
        byte[] page = in.readAllBytes();
        in.close();
        // A paragraph break between a word and a verse label becomes a word, so that the verse
        // runs on and its label lands wherever the line is, wrapping where it does not fit.
        for (int i = 2; i + 3 < page.length; i += 2) {
            if (page[i] == 0 && page[i + 1] == 1 && page[i + 2] == 0 && page[i + 3] == 0
                    && ((page[i - 2] & 0xff) << 8 | (page[i - 1] & 0xff)) >= 252) {
                page[i + 1] = (byte) 252;
            }
        }
        String[] keys = new String[36];
        for (int verse = 1; verse <= 36; verse++) {
            keys[verse - 1] = "*211" + (verse < 10 ? "0" : "") + verse;
        }
        String[] screens = Phone.inOtherJvm(singletonMap("21088359.glv3", page), keys)
                .split("\n\n");
        for (int verse = 1; verse <= 36; verse++) {
            assertTrue(screens[verse].startsWith(verse + " \n"));
        }
    }
}
