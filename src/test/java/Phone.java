import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in the emulator's headless mode, as the emulator joins
 * BookMidlet and BookCanvas, and reads the screen from what paint draws.
 * The emulator's phone is QuietDevice, so each draw is the test's.
 */
final class Phone {
    static BookMidlet midlet;
    static BookCanvas canvas;
    /** What the last paint drew. */
    static Recorder drawn;

    /** Start the MIDlet once for this JVM. */
    static void start() throws InterruptedException {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--device", "QuietDevice",
                "--appclassloader", "system", "BookMidlet"});
        for (int i = 0; i < 200 && canvas == null; i++) {
            if (MIDletBridge.getCurrentMIDlet() instanceof BookMidlet) {
                midlet = (BookMidlet) MIDletBridge.getCurrentMIDlet();
                canvas = (BookCanvas) Display.getDisplay(midlet).getCurrent();
            }
            Thread.sleep(50);
        }
    }

    /** Press keys as typed: digits, '*' and '#'. */
    static String keys(String typed) {
        for (int i = 0; i < typed.length(); i++) {
            canvas.keyPressed(typed.charAt(i));
        }
        return screen();
    }

    /** Press the key of a game action, such as Canvas.UP. */
    static String game(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
        return screen();
    }

    /** Fire a soft key, told apart by its label as commandAction does. */
    static String command(String label) {
        canvas.commandAction(new Command(label, Command.ITEM, 1), canvas);
        return screen();
    }

    /** @return the strings paint draws, one a line */
    static String screen() {
        drawn = new Recorder();
        canvas.paint(drawn);
        return drawn.text.toString();
    }

    /** @return the labels of the soft keys shown, with a space after each */
    static String softKeys() throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        String labels = "";
        for (Object command : (Vector<?>) commands.invoke(canvas)) {
            labels = labels + ((Command) command).getLabel() + " ";
        }
        return labels;
    }

    /** A Graphics that records what is drawn. */
    static final class Recorder extends Graphics {
        final StringBuilder text = new StringBuilder();
        final List<String> strings = new ArrayList<String>();
        final List<Integer> xs = new ArrayList<Integer>();
        final List<Font> fonts = new ArrayList<Font>();
        Font font = Font.getDefaultFont();
        int color;
        int bodyColor;
        /** The lowest edge of the areas filled. */
        int bottom;

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            strings.add(s);
            xs.add(x);
            fonts.add(font);
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public void fillRect(int x, int y, int width, int height) {
            bodyColor = color;
            bottom = Math.max(bottom, y + height);
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }
    }

    /**
     * Start the MIDlet in another JVM whose class path holds a copy of the
     * classes with the given files replaced, or removed where null, press the
     * keys and return what it printed and the screens it showed.
     */
    static String inOtherJvm(Map<String, byte[]> files, String... keys) throws Exception {
        File classes = new File(BookCanvas.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        Path copy = Files.createTempDirectory("phone");
        for (File file : classes.listFiles()) {
            Files.copy(file.toPath(), copy.resolve(file.getName()));
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Files.deleteIfExists(copy.resolve(file.getKey()));
            if (file.getValue() != null) {
                Files.write(copy.resolve(file.getKey()), file.getValue());
            }
        }
        String classPath = System.getProperty("java.class.path")
                .replace(classes.getPath(), copy.toString());
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-Djava.awt.headless=true");
        command.add("-cp");
        command.add(classPath);
        command.add("Phone");
        for (String key : keys) {
            command.add(key);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Another JVM's start: prints the screen after the start and after each key string. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println(screen());
        for (String typed : args) {
            System.out.println(keys(typed));
        }
        System.exit(0);
    }
}
