import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet of the reader: shows the one BookCanvas, which ends it with
 * notifyDestroyed.
 */
public final class BookMidlet extends MIDlet {
    /** The canvas, created on the first start. */
    private BookCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new BookCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
