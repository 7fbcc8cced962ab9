import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2's Exit, in a JVM of its own: it ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAtTheRootEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.command(UiStrings.exit);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BookMidlet);
    }
}
