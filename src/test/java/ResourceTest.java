import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
