/*
 * Opens the options page and types digit sequences led by '#' there, checking the screen each
 * brings up. The last screen shows an error id, and Back from it ends the MIDlet, so no check can
 * follow it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8, in a JVM of its own: the crash test ends the MIDlet. */
public class DiagnosticsTest {
    @Test
    public void job8HiddenDiagnostics() throws Exception {
        Phone.start();
        Phone.command(UiStrings.menu);
        assertTrue(Phone.keys("#89").startsWith("  1 - "));
        assertTrue(Phone.keys("#878").startsWith("W:176, H:176\nText Height:"));
        Phone.command(UiStrings.back);
        assertTrue(Phone.keys("#879").startsWith("Manufacturer >>>>\n1. MicroEmulator-2.\n"));
        Phone.command(UiStrings.back);
        // Typing #877 a second time drops the bracketed number, so these two checks depend on
        // their order.
        assertTrue(Phone.keys("#877").matches("(?s).*\nMenú\\(\\d+\\.\\d+\\)\n"));
        assertTrue(Phone.keys("#877").endsWith("\nMenú\n"));
        assertTrue(Phone.keys("#870").contains("\nVersión ErrorId:KP004:PageType=4\n"));
        Phone.command(UiStrings.back);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BookMidlet);
    }
}
