/*
 * Builds a device whose UI factory hands every widget UI to the default J2SE factory but makes its
 * own event dispatcher, which drops paint events. Without those events BookCanvas paints only when
 * a test calls paint through Phone, so the Recorder is what sees each draw.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * The emulator's default phone, but its event thread drops paint events, so
 * that the one draw BookCanvas allows an event is the test's to read.
 */
public class QuietDevice extends J2SEDevice {
    public UIFactory getUIFactory() {
        final UIFactory ui = super.getUIFactory();
        return new UIFactory() {
            public EventDispatcher createEventDispatcher(Display display) {
                EventDispatcher events = new EventDispatcher() {
                    public void put(Event event) {
                        // Every other event is queued as the default dispatcher would queue it.
                        if (!(event instanceof PaintEvent)) {
                            super.put(event);
                        }
                    }
                };
                // The dispatcher works its queue only once a thread runs it; as a daemon, that
                // thread does not keep the JVM alive after the tests end.
                Thread thread = new Thread(events, "event-thread");
                thread.setDaemon(true);
                thread.start();
                return events;
            }

            // These create methods only forward, so each widget looks and acts as on the default
            // device.
            public AlertUI createAlertUI(Alert alert) {
                return ui.createAlertUI(alert);
            }

            public CanvasUI createCanvasUI(Canvas canvas) {
                return ui.createCanvasUI(canvas);
            }

            public CommandUI createCommandUI(Command command) {
                return ui.createCommandUI(command);
            }

            public FormUI createFormUI(Form form) {
                return ui.createFormUI(form);
            }

            public ListUI createListUI(List list) {
                return ui.createListUI(list);
            }

            public TextBoxUI createTextBoxUI(TextBox box) {
                return ui.createTextBoxUI(box);
            }
        };
    }
}
