/*
 * Drives the one MIDlet that Phone starts with digits, '*', game actions and soft keys, and reads
 * back the strings each paint draws. The canvas keeps its page stack between methods, so they run
 * in name order. Every method after the first begins with '*', which goes back to the root menu,
 * where '2' opens the chapter prompt of 1 Nefi.
 */
import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1 to 7 and the rules they rest on, on one started MIDlet. Job 1 runs
 * first, as it reads the screen the start leaves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReaderTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** The title bar, drawn last. */
    static String title(String screen) {
        // Paint draws the title bar after the body, so the title is the last line.
        String[] lines = screen.split("\n");
        return lines[lines.length - 1];
    }

    /** Every string of the last screen drawn ends within the screen's width. */
    static void assertWithinTheWidth() {
        for (int i = 0; i < Phone.drawn.strings.size(); i++) {
            // 176 is the width the metrics screen reports; x plus the string's width in its own
            // font must fit inside it.
            int width = Phone.drawn.fonts.get(i).stringWidth(Phone.drawn.strings.get(i));
            assertTrue(Phone.drawn.xs.get(i) + width <= 176);
        }
    }

    /** Open the top of a chapter of 1 Nefi from the root. */
    static String nefi(String chapter) {
        Phone.keys("*2" + chapter);
        // A single digit needs FIRE at the chapter prompt to reach the verse prompt, while two
        // digits reach it at once; the last FIRE, with no verse typed, opens the top of the
        // chapter.
        if (chapter.length() == 1) {
            Phone.game(FIRE);
        }
        return Phone.game(FIRE);
    }

    @Test
    public void job1StartShowsTheRootMenu() throws Exception {
        String root = Phone.screen();
        assertTrue(root.startsWith("1 - Introducción y Testimonio\n2 - 1 Nefi\n"));
        assertTrue(root.endsWith("0 - Alma\nEl Libro de Mormón\n"));
        assertEquals("Salir Menú ", Phone.softKeys());
        // The lowest filled edge equals the canvas height, so the background covers the whole
        // screen.
        assertEquals(Phone.canvas.getHeight(), Phone.drawn.bottom);
    }

    @Test
    public void job2MenuNavigation() throws Exception {
        Phone.keys("*");
        // DOWN shows the second root page, whose items are numbered from 1 again; its item 2 opens
        // a chapter prompt that has the Back and Clear soft keys.
        assertTrue(Phone.game(DOWN).startsWith("1 - Helamán\n"));
        assertTrue(Phone.keys("2").startsWith("3 Nefi\n"));
        assertEquals("Atrás Borrar ", Phone.softKeys());
        assertTrue(Phone.command(UiStrings.back).startsWith("1 - Helamán\n"));
        assertTrue(Phone.game(UP).startsWith("1 - Introducción y Testimonio\n"));
        Phone.game(DOWN);
        assertTrue(Phone.game(LEFT).startsWith("1 - Introducción y Testimonio\n"));
        assertTrue(Phone.keys("0").startsWith("Alma\n"));
        assertTrue(Phone.keys("*1").startsWith("1 - Anteportada\n2 - Portada\n"));
        assertTrue(Phone.command(UiStrings.back).startsWith("1 - Introducción"));
        assertTrue(Phone.keys("2").startsWith("1 Nefi\n"));
        assertTrue(Phone.keys("*").startsWith("1 - Introducción"));
    }

    @Test
    public void job3ChapterPrompt() {
        assertTrue(Phone.keys("*2").contains("de 22\n"));
        // Two digits open chapter 12 at once; FIRE on an empty prompt opens chapter 1, and a
        // single 3 needs FIRE.
        assertTrue(Phone.keys("12").startsWith("1 Nefi 12\n"));
        Phone.command(UiStrings.back);
        assertTrue(Phone.game(FIRE).startsWith("1 Nefi 1\n"));
        Phone.command(UiStrings.back);
        Phone.keys("3");
        assertTrue(Phone.game(FIRE).startsWith("1 Nefi 3\n"));
        Phone.command(UiStrings.back);
        // 99 is above the 22 chapters, so the error and the maximum are shown; the next digit
        // starts a new number, and Clear empties it.
        String invalid = Phone.keys("99");
        assertTrue(invalid.contains("99\n" + UiStrings.invalidNumber + "\nMáximo: 22\n"));
        assertTrue(Phone.keys("4").contains("\n4\n" + UiStrings.promptLine1));
        assertTrue(Phone.command(UiStrings.clear).contains("de 22\n\n"));
    }

    @Test
    public void job4VersePrompt() {
        Phone.keys("*23");
        assertTrue(Phone.game(FIRE).contains(UiStrings.verseCountLabel + " 31\n"));
        // The leading 0 is dropped, so 07 opens verse 7, which is drawn first and in bold.
        assertTrue(Phone.keys("07").startsWith("7 \n"));
        assertTrue(Phone.drawn.fonts.get(0).isBold());
        Phone.command(UiStrings.back);
        assertTrue(Phone.game(FIRE).startsWith("Sección 9\n1 \n"));
        Phone.command(UiStrings.back);
        assertTrue(Phone.keys("99").contains(UiStrings.invalidVerse + "\nMáximo: 31\n"));
        assertTrue(Phone.command(UiStrings.clear).contains("\n0\n" + UiStrings.promptLine1));
        // Root item 5 goes straight to the verse prompt of its chapter 1.
        assertTrue(Phone.keys("*5").startsWith("Enós 1\n" + UiStrings.verseNumberPrompt));
    }

    @Test
    public void job5ReadAChapter() throws InterruptedException {
        String page = nefi("3");
        assertTrue(page.startsWith("Sección 9\n1 \n"));
        // The heading is centred: x is half of what the heading's width leaves of 176 pixels, so a
        // heading 76 wide starts at 50.
        assertEquals((176 - Phone.drawn.fonts.get(0).stringWidth("Sección 9")) / 2,
                (int) Phone.drawn.xs.get(0));
        assertEquals("1 Nefi 3", title(page));
        assertTrue(page.matches("(?s).*[ñáéíóú¿¡].*"));
        assertWithinTheWidth();
        assertTrue(page.split("\n").length > 9);
        // DOWN shows a later screen, titled with a verse after a colon; UP brings back the first
        // screen exactly.
        String next = Phone.game(DOWN);
        assertFalse(next.contains("Sección 9"));
        assertTrue(title(next).startsWith("1 Nefi 3:"));
        assertEquals(page, Phone.game(UP));
        // Shown again after another screen, the page is drawn again.
        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form(""));
        display.setCurrent(Phone.canvas);
        // callSerially runs after the events of both setCurrent calls, so by then the canvas is
        // current again and paint draws the full page.
        CountDownLatch shown = new CountDownLatch(1);
        display.callSerially(shown::countDown);
        shown.await();
        assertEquals(page, Phone.screen());
        // The last screen holds the chapter's final word.
        Phone.command(UiStrings.back);
        Phone.keys("31");
        assertWithinTheWidth();
        assertTrue(Phone.keys("*1").contains("4 - El Testimonio de 3\n"));
        String intro = Phone.keys("1");
        assertTrue(intro.startsWith("Sección 0\n"));
        assertEquals("Anteportada", title(intro));
    }

    @Test
    public void job6ChapterPaging() {
        nefi("3");
        assertEquals("1 Nefi 4", title(Phone.game(RIGHT)));
        assertEquals("1 Nefi 3", title(Phone.game(LEFT)));
        Phone.game(DOWN);
        // LEFT from a later screen of chapter 3 returns to that chapter's heading.
        assertTrue(Phone.game(LEFT).startsWith("Sección 9\n"));
        Phone.keys("*3");
        Phone.game(FIRE);
        Phone.game(FIRE);
        // '*3' and two FIREs open 2 Nefi 1; LEFT crosses back to the last chapter of 1 Nefi, and
        // RIGHT goes forward again.
        assertEquals("1 Nefi 22", title(Phone.game(LEFT)));
        assertEquals("2 Nefi 1", title(Phone.game(RIGHT)));
        Phone.game(LEFT);
        // Back from the chapter reached by paging shows its verse prompt, then its book's chapter
        // prompt, then the root.
        assertTrue(Phone.command(UiStrings.back).startsWith("1 Nefi 22\n"));
        assertTrue(Phone.command(UiStrings.back).startsWith("1 Nefi\n"));
        assertTrue(Phone.command(UiStrings.back).startsWith("1 - Introducción"));
    }

    @Test
    public void job7Options() {
        nefi("3");
        int body = Phone.drawn.bodyColor;
        assertTrue(Phone.command(UiStrings.menu).startsWith("  1 - " + UiStrings.optionOne));
        String inverted = Phone.keys("1");
        assertTrue(inverted.startsWith("Sección 9\n"));
        // Option 1 inverts the colours, seen in the last fill colour; choosing it again restores
        // that colour, which leaves normal colours for later tests.
        assertTrue(body != Phone.drawn.bodyColor);
        Phone.command(UiStrings.menu);
        Phone.keys("1");
        assertEquals(body, Phone.drawn.bodyColor);
        Phone.command(UiStrings.menu);
        assertTrue(Phone.keys("2").startsWith(UiStrings.infoLine1 + "\n"));
        Phone.command(UiStrings.back);
        String about = Phone.keys("3");
        assertTrue(about.startsWith("Versión 1033x11\nMar 17, 2015 13:19:01\n© 2014-2015\n"));
    }

    @Test
    public void lastChapterOfAPageFileShowsItsOwnText() {
        assertTrue(nefi("16").startsWith("Sección 22\n1 \n"));
        Phone.command(UiStrings.back);
        assertTrue(Phone.keys("05").startsWith("5 \n"));
    }

    @Test
    public void leavingTheOptionsReturnsToTheChapterRead() {
        nefi("3");
        String page = Phone.game(DOWN);
        Phone.command(UiStrings.menu);
        // Back from the options returns the very screen left; toggling the colours keeps the
        // chapter title.
        assertEquals(page, Phone.command(UiStrings.back));
        Phone.command(UiStrings.menu);
        assertEquals(title(page), title(Phone.keys("1")));
        Phone.command(UiStrings.menu);
        Phone.keys("1");
    }

    @Test
    public void promptDigitRules() {
        Phone.keys("*20");
        // keys already drew for this event, so a second paint draws nothing; the 0 after 2 was
        // ignored, as the lone 3 shows.
        assertTrue(Phone.screen().isEmpty());
        assertTrue(Phone.keys("3").contains("de 22\n3\n"));
        assertTrue(Phone.game(FIRE).startsWith("1 Nefi 3\n"));
        Phone.command(UiStrings.back);
        Phone.keys("99");
        assertTrue(Phone.game(FIRE).contains(UiStrings.invalidNumber));
        assertTrue(Phone.keys("*44").startsWith("Jacob 4\n"));
        Phone.command(UiStrings.back);
        // Jacob has 7 chapters, so typing 8 shows the maximum at once.
        assertTrue(Phone.keys("8").contains("Máximo: 7\n"));
        Phone.keys("*");
        Phone.game(DOWN);
        Phone.keys("61");
        // Item 6 of the second root page, chapter 1, has 4 verses: 5 is refused and 3 opens.
        assertTrue(Phone.game(FIRE).contains(UiStrings.verseCountLabel + " 4\n"));
        assertTrue(Phone.keys("5").contains(UiStrings.invalidVerse));
        assertTrue(Phone.keys("3").startsWith("3 \n"));
    }

    @Test
    public void menuPagingBounds() {
        String first = Phone.keys("*");
        assertEquals(first, Phone.game(UP));
        // UP on the first page redraws it unchanged; a paint with no new event draws nothing.
        assertTrue(Phone.screen().isEmpty());
        Phone.game(LEFT);
        assertTrue(Phone.screen().isEmpty());
        String last = Phone.game(DOWN);
        assertTrue(last.endsWith("7 - Sobre\nEl Libro de Mormón\n"));
        // DOWN on the last page repeats that page.
        assertEquals(last, Phone.game(DOWN));
        Phone.keys("8");
        assertTrue(Phone.screen().isEmpty());
        assertEquals(first, Phone.game(UP));
    }

    @Test
    public void titlesTakeTheFirstAlternativeThatFits() {
        String intro = Phone.keys("*1");
        // Names too wide for a menu line take a shorter alternative, while the title bar of the
        // opened page shows the full name.
        assertTrue(intro.contains("\n2 - Portada\n3 - Introducción\n4 - El Testimonio de 3\n"));
        assertTrue(intro.contains("\n6 - El Test. de J Smith\n"));
        assertTrue(intro.endsWith("\nIntroducción y Testimonio\n"));
        assertEquals("El Testimonio de José Smith", title(Phone.keys("6")));
    }

    @Test
    public void plainDashesAndQuotes() {
        String text = nefi("1");
        for (int i = 0; i < 6; i++) {
            text = text + Phone.game(DOWN);
            assertWithinTheWidth();
        }
        // Over seven screens of 1 Nefi 1, dashes are drawn as two hyphens, and no en dash, em dash
        // or right single quote is drawn.
        assertTrue(text.contains("--"));
        assertFalse(text.matches("(?s).*[\u2013\u2014\u2019].*"));
    }
}
