import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main canvas of the reader.
 *
 * Keeps a stack of pages (menus, chapter and verse prompts, text pages and
 * a few information pages), lays out the text records of the current chapter
 * into screen lines and handles keys and soft commands.
 */
public final class BookCanvas extends Canvas implements CommandListener {
    // --- OTA/Manifest Values -----------------------------------------------
    /** Default placeholder value for missing metadata fields. */
    private static String DEFAULT_TEXT = "UNKNOWN";
    /** Application identifier string used for display and diagnostics. */
    public static String appName = "UNKNOWN";
    /** Jad/Jar filename to be used as a version tracker. */
    public static String jadJarName = DEFAULT_TEXT;
    /** Build number shown to the user. */
    public static String buildNumber = DEFAULT_TEXT;
    /** Date string of last revision (displayed). */
    public static String revDate = DEFAULT_TEXT;
    /** Time string of last revision (displayed). */
    public static String revTime = DEFAULT_TEXT;
    /** Copyright end year (displayed). */
    public static String endYear = DEFAULT_TEXT;
    /** Copyright start year (displayed). */
    public static String startYear = DEFAULT_TEXT;
    /** Contact email (displayed in error dialog). */
    public static String contactEmail = DEFAULT_TEXT;
    // --- Data Files --------------------------------------------------------
    /** Initialize result code (0=success, nonzero indicates failure stage). */
    private static int initResult = 0;
    /** File Contents */
    public static byte[] fileData;
    /** File Name */
    public static String dataFileName;
    /** File Size */
    public static int fileSize;
    /** Byte encoding key */
    public static int xorKey;
    /** The number of records in the file */
    public static int recordCount;
    /** Map each record to a byte index */
    public static int[] recordOffsets;

    /** Number of page files. */
    public static int pageCount;
    /** File Names Array. */
    public static String[] pageFileNames;
    /** File Sizes Array. */
    public static int[] pageFileSizes;
    /** The buffer size needed to hold the largest page file. */
    public static int bufferSize;
    /** Currently loaded page file; two bytes per line holding a record index. */
    public static byte[] buffer;

    public static int textCount;
    /** The page file index of each chapter entry. */
    public static short[] pageIndexes;
    /**
     * The start line of each chapter entry; the following entry marks its end, or the end of the
     * page file for the last entry of a file.
     */
    public static short[] lineOffsets;

    public static short reservedShort;
    public static short[] reservedShorts;
    /** Keep track of which file is currently loaded into the buffer. */
    private static int loadedFile = -1;

    /** Used to size the line buffers. */
    public static int segmentTotal;

    /** Number of special glyphs. */
    public static int glyphCount;
    /** Multi-byte characters that can be measured and drawn. */
    public static TextChunk[] specialGlyphs;


    // --- Navigation Data ---------------------------------------------------
    /** Number of navigation entries. */
    public static int entryCount;

    /** Display titles array. */
    public static String[] pageTitles;
    /** Page type of each navigation entry. */
    public static byte[] pageTypes;
    /** The previous entry index; -1 when there is none. */
    public static short[] parentIndexes;
    /** The next entry index. For the last entry this field = -1 */
    public static short[] nextIndexes;
    /** Level value of each entry. */
    public static short[] levels;
    /** Whether a verse prompt is offered for the entry. */
    public static boolean[] hasSubsections;
    /** Whether the title shows the chapter number. */
    public static boolean[] numbered;
    /** Whether the header shows the current verse. */
    public static boolean[] hasVerses;
    /** The index of the entry's first chapter. */
    public static short[] firstEntry;
    /** Number of children or chapters of each entry. */
    public static byte[] lineCounts;

    /** Child titles array indexed by parent page index. */
    public static String[][] subTitles;
    /** Child entry indexes indexed by parent page index. */
    public static short[][] subPages;
    /** Progress through the hidden key sequence on the options page. */
    private static int hiddenKeyStep = 0;
    /** Invert colors flag. */
    private static boolean invertColors = false;
    /** Show timing for key operations. */
    private static boolean showTiming = false;
    /** Render guard to avoid reentrant paints. */
    private static boolean painting;
    /** Timestamp cache for elapsed-time display. */
    private static long lastEventTime;
    /** Header/status colors. */
    private static int headerColor = 0x0000FF;
    /**
     * Color of the header title text.
     */
    private static int statusColor = 0xFFFFFF;
    /**
     * Body background and text colors, swapped by option 1.
     */
    private static int bodyColor = 0xFFFFFF;
    private static int bodyTextColor = 0x000000;
    // --- Commands and Labels -----------------------------------------------
    /** Commands for main controls. */
    private static Command exitCommand;
    private static Command menuCommand;
    private static Command noCommand;
    private static Command clearCommand;
    private static Command backCommand;
    private static Command leftCommand;
    private static Command rightCommand;
    /** Localized command labels (read once). */
    private final static String exitLabel = UiStrings.exit;
    private final static String menuLabel = UiStrings.menu;
    private final static String clearLabel = UiStrings.clear;
    private final static String backLabel = UiStrings.back;
    // --- Text Buffers -----------------------------------------------------
    private static TextChunk textBuffer = new TextChunk(500);
    private static TextChunk glyphBuffer = new TextChunk(100);
    // --- Fonts & Layout ----------------------------------------------------
    /** Preloaded fonts. */
    private final static Font[] fonts = new Font[12];
    /** Body font. */
    private static int bodyFontIndex = 1;
    /** Character widths for main fonts. */
    private static byte[][] charWidths;
    /**
     * Character widths for the special glyphs that are not covered
     * by the ASCII table.
     */
    private static byte[][] glyphWidths;
    /** Formatting metadata for parsed fragments. */
    private static boolean indentFlag;
    private static boolean wrapFlag;
    private static int tokenType;
    private static int tokenFont;
    /** Screen Metrics. */
    private static int screenWidth;
    private static int screenHeight;
    private static int textWidth;
    private static int bodyHeight;
    private static int spaceWidth;
    private static int headerHeight;
    private static int lineHeight;
    /** Phone Model detection & configuration. */
    public static String[] emDashKeywords;
    public static String ericssonKeyword = "";
    private static String platformName = "";
    private static boolean ericssonDevice = false;
    private static boolean emDashDevice = false;
    // --- Logging / debug ---------------------------------------------------
    private static boolean logEnabled = false;
    private static Graphics graphics;
    private static MIDlet midlet;
    private static int lineTextWidth;
    /** Internal: ByteArrayOutputStream used when reading resources. */
    private static ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    /** If set, a fatal error occurred and UI will show diagnostics. */
    private static boolean hasError = false;
    private static String errorCode = "INIT000";
    private static String errorMessage = "";
    // --- Page stack and current entry ---------------------------------------
    /** Page state stack. */
    private static PageState[] pageStack;
    private static int pageDepth;
    /** The current navigation entry. */
    private static int currentIndex;
    /** The chapter within the current entry. */
    private static int chapterIndex;
    /** Number of laid out lines on the current page. */
    private static int lineTotal;
    /** Number of chapters of the current entry. */
    private static int chapterCount;
    /** Page file index of the current chapter. */
    private static int pageFileIndex;
    /** First line of the current chapter within the page file. */
    private static int segmentOffset;
    /** Verse count of the current chapter. */
    private static short verseNumber;

    /** Layout arrays: start line, line count and verse number of each screen line. */
    private static int[] lineStarts;
    /**
     * Number of records on each screen line; stored as a byte, so at most 127.
     */
    private static byte[] lineLengths;
    private static short[] lineVerseNumbers;

    /** Layout scratch arrays. */
    private static int[] tempLineStarts;
    private static byte[] tempLineLengths;
    private static short[] tempVerseNumbers;

    /** The line buffer size. */
    public static int maxLines;

    // --- UI State / Prompting (chapter entry) ------------------------------
    private static int visibleRows;
    private static int visibleItems;
    private static String typedNumber;
    private static boolean numberFresh;
    private static boolean numberInvalid;
    // --- Verse-number prompting -------------------------------------------
    private static String typedVerse;
    private static boolean verseFresh;
    private static boolean verseInvalid;

    // --- Layout & text -----------------------------------------------------
    /** Working line index used by layoutPage(). */
    private static int layoutLine;
    /** Max allowed lines (safeguard). */
    private static int layoutLimit;
    /** Loader diagnostic code set by readResource. */
    private static int loadStatus;

    /**
     * Construct the canvas and perform initial setup and data load.
     *
     * @param midlet
     *            host MIDlet instance used for lifecycle callbacks
     */
    public BookCanvas(MIDlet midlet) {
        BookCanvas.midlet = midlet;
        try {
            initialize();
        } catch (Exception e) {
            hasError = true;
            errorCode = "MainP001";
            errorMessage = e.toString();
            repaint();
        }
    }

    /**
     * One-time initialization: load resources and data arrays into memory.
     */
    private void initialize() {
        // --- Part 1 - Build Information ----------------------------------
        String appNameBuild = "GospelLibraryV3";
        String targetLanguage = "EspB";

        jadJarName = appNameBuild + "-"+ targetLanguage + "-"
                + "1033x11";

        appName = appNameBuild + "-" + targetLanguage;
        buildNumber = "1033x11";
        revDate = "Mar 17, 2015";
        revTime = "13:19:01";
        endYear = "2015";
        startYear = "2014";
        contactEmail = "contact@mail.example";

        ericssonKeyword = "Ericsson";
        emDashKeywords = new String[1];
        emDashKeywords[0] = "LG";

        // Console logging is enabled when this resource is present
        readResource("WriteToConsole", 1);
        // The status is 0 only when the resource exists and is exactly one byte long.
        if (loadStatus == 0) {
            logEnabled = true;
            logLine("Application: " + appName);
            logLine("Jad/Jar: " + jadJarName);
            logLine("Rev Date/Time: " + revDate + " " + revTime);
        }

        // --- Part 2 - Data File Settings ---------------------------------
        fileData = new byte[128216];
        dataFileName = "47725519.glv3";
        fileSize = 128216;
        xorKey = 11;
        recordCount = 14112;
        recordOffsets = new int[recordCount];
        pageCount = 14;
        pageFileNames = new String[pageCount];
        pageFileSizes = new int[pageCount];
        // Equals the largest page file (entry 4). readTextFile replaces buffer with the bytes it
        // reads.
        bufferSize = 49870;
        buffer = new byte[bufferSize];
        segmentTotal = 3997;

        pageFileNames[0] = "21088359.glv3";
        pageFileNames[1] = "45265800.glv3";
        pageFileNames[2] = "94574937.glv3";
        pageFileNames[3] = "51015282.glv3";
        pageFileNames[4] = "60078346.glv3";
        pageFileNames[5] = "04216492.glv3";
        pageFileNames[6] = "17780409.glv3";
        pageFileNames[7] = "04020993.glv3";
        pageFileNames[8] = "72994920.glv3";
        pageFileNames[9] = "53264470.glv3";
        pageFileNames[10] = "74446728.glv3";
        pageFileNames[11] = "26362659.glv3";
        pageFileNames[12] = "07193217.glv3";
        pageFileNames[13] = "19665504.glv3";

        pageFileSizes[0] = 47412;
        pageFileSizes[1] = 49858;
        pageFileSizes[2] = 48016;
        pageFileSizes[3] = 47570;
        pageFileSizes[4] = 49870;
        pageFileSizes[5] = 46998;
        pageFileSizes[6] = 47432;
        pageFileSizes[7] = 48176;
        pageFileSizes[8] = 49046;
        pageFileSizes[9] = 48962;
        pageFileSizes[10] = 47432;
        pageFileSizes[11] = 48866;
        pageFileSizes[12] = 48702;
        // At two bytes per line, this file holds 2002 lines.
        pageFileSizes[13] = 4004;

        // Must run before the first layoutPage, which reads TableInit.lengthTable.
        TableInit.initTables();
        // ---- Part 3 - Navigation Setup ------------------------------------
        entryCount = 25;
        pageTitles = new String[entryCount];
        pageTypes = new byte[entryCount];
        parentIndexes = new short[entryCount];
        nextIndexes = new short[entryCount];
        levels = new short[entryCount];
        hasSubsections = new boolean[entryCount];
        numbered = new boolean[entryCount];
        hasVerses = new boolean[entryCount];
        firstEntry = new short[entryCount];
        lineCounts = new byte[entryCount];
        subTitles = new String[entryCount][];
        subPages = new short[entryCount][];
        // 0
        pageTitles[0] = "El Libro de Mormón";
        // Page types used here: 0 menu, 1 chapter number prompt, 3 text. Type 2, the verse prompt,
        // appears only on the page stack.
        pageTypes[0] = 0;
        // -1 ends the left-arrow chain, so at this entry the left key does nothing.
        parentIndexes[0] = -1;
        nextIndexes[0] = 1;
        levels[0] = -2;
        hasSubsections[0] = false;
        numbered[0] = false;
        hasVerses[0] = false;
        firstEntry[0] = -1;
        // For a menu, lineCounts is the number of children and must match the lengths of subTitles
        // and subPages. subPages values index these navigation arrays.
        lineCounts[0] = 17;
        subTitles[0] = new String[lineCounts[0]];
        // A leading '^' marks alternative titles, from longest to shortest; fitTitle picks the
        // first that fits.
        subTitles[0][0] = "^Introducción y Testimonio^Intro y Testimonio";
        subTitles[0][1] = "1 Nefi";
        subTitles[0][2] = "2 Nefi";
        subTitles[0][3] = "Jacob";
        subTitles[0][4] = "Enós";
        subTitles[0][5] = "Jarom";
        subTitles[0][6] = "Omni";
        subTitles[0][7] = "Palabras de Mormón";
        subTitles[0][8] = "Mosíah";
        subTitles[0][9] = "Alma";
        subTitles[0][10] = "Helamán";
        subTitles[0][11] = "3 Nefi";
        subTitles[0][12] = "4 Nefi";
        subTitles[0][13] = "Mormón";
        subTitles[0][14] = "Éter";
        subTitles[0][15] = "Moroni";
        subTitles[0][16] = "Sobre";
        subPages[0] = new short[lineCounts[0]];
        subPages[0][0] = 1;
        subPages[0][1] = 9;
        subPages[0][2] = 10;
        subPages[0][3] = 11;
        subPages[0][4] = 12;
        subPages[0][5] = 13;
        subPages[0][6] = 14;
        subPages[0][7] = 15;
        subPages[0][8] = 16;
        subPages[0][9] = 17;
        subPages[0][10] = 18;
        subPages[0][11] = 19;
        subPages[0][12] = 20;
        subPages[0][13] = 21;
        subPages[0][14] = 22;
        subPages[0][15] = 23;
        subPages[0][16] = 24;
        // 1
        pageTitles[1] = "^Introducción y Testimonio^Intro y Testimonio";
        pageTypes[1] = 0;
        parentIndexes[1] = -1;
        nextIndexes[1] = 2;
        levels[1] = -2;
        hasSubsections[1] = false;
        numbered[1] = false;
        hasVerses[1] = false;
        firstEntry[1] = -1;
        lineCounts[1] = 7;
        subTitles[1] = new String[lineCounts[1]];
        subTitles[1][0] = "Anteportada";
        subTitles[1][1] = "^Portada^Portada^Portada";
        subTitles[1][2] = "Introducción";
        subTitles[1][3] = "^El Testimonio de Tres Testigos^El Testimonio de 3 Testigos^El Testimonio de 3";
        subTitles[1][4] = "^El Testimonio de Ocho Testigos^El Testimonio de 8 Testigos^El Testimonio de 8";
        subTitles[1][5] = "^El Testimonio del Profeta José Smith^El Testimonio de José Smith^El Testimonio de José Smith^El Test. de J Smith";
        subTitles[1][6] = "^Una breve explicación acerca del Libro de Mormón^Una breve explicación - Libro de Mormón^Una breve explicación";
        subPages[1] = new short[lineCounts[1]];
        subPages[1][0] = 2;
        subPages[1][1] = 3;
        subPages[1][2] = 4;
        subPages[1][3] = 5;
        subPages[1][4] = 6;
        subPages[1][5] = 7;
        subPages[1][6] = 8;
        // 2
        pageTitles[2] = "Anteportada";
        pageTypes[2] = 3;
        // The chain for left and right starts here; entries 2 to 24 link to each other through
        // parentIndexes and nextIndexes.
        parentIndexes[2] = -1;
        nextIndexes[2] = 3;
        levels[2] = 1;
        hasSubsections[2] = false;
        numbered[2] = false;
        hasVerses[2] = false;
        firstEntry[2] = 0;
        lineCounts[2] = 1;
        // 3
        pageTitles[3] = "^Portada^Portada^Portada";
        pageTypes[3] = 3;
        parentIndexes[3] = 2;
        nextIndexes[3] = 4;
        levels[3] = 1;
        hasSubsections[3] = false;
        numbered[3] = false;
        hasVerses[3] = false;
        firstEntry[3] = 1;
        lineCounts[3] = 1;
        // 4
        pageTitles[4] = "Introducción";
        pageTypes[4] = 3;
        parentIndexes[4] = 3;
        nextIndexes[4] = 5;
        levels[4] = 1;
        hasSubsections[4] = false;
        numbered[4] = false;
        hasVerses[4] = false;
        firstEntry[4] = 2;
        lineCounts[4] = 1;
        // 5
        pageTitles[5] = "^El Testimonio de Tres Testigos^El Testimonio de 3 Testigos^El Testimonio de 3";
        pageTypes[5] = 3;
        parentIndexes[5] = 4;
        nextIndexes[5] = 6;
        levels[5] = 1;
        hasSubsections[5] = false;
        numbered[5] = false;
        hasVerses[5] = false;
        firstEntry[5] = 3;
        lineCounts[5] = 1;
        // 6
        pageTitles[6] = "^El Testimonio de Ocho Testigos^El Testimonio de 8 Testigos^El Testimonio de 8";
        pageTypes[6] = 3;
        parentIndexes[6] = 5;
        nextIndexes[6] = 7;
        levels[6] = 1;
        hasSubsections[6] = false;
        numbered[6] = false;
        hasVerses[6] = false;
        firstEntry[6] = 4;
        lineCounts[6] = 1;
        // 7
        pageTitles[7] = "^El Testimonio del Profeta José Smith^El Testimonio de José Smith^El Testimonio de José Smith^El Test. de J Smith";
        pageTypes[7] = 3;
        parentIndexes[7] = 6;
        nextIndexes[7] = 8;
        levels[7] = 1;
        hasSubsections[7] = false;
        numbered[7] = false;
        hasVerses[7] = false;
        firstEntry[7] = 5;
        lineCounts[7] = 1;
        // 8
        pageTitles[8] = "^Una breve explicación acerca del Libro de Mormón^Una breve explicación - Libro de Mormón^Una breve explicación";
        pageTypes[8] = 3;
        parentIndexes[8] = 7;
        nextIndexes[8] = 9;
        levels[8] = 1;
        hasSubsections[8] = false;
        numbered[8] = false;
        hasVerses[8] = false;
        firstEntry[8] = 6;
        lineCounts[8] = 1;
        // 9
        pageTitles[9] = "1 Nefi";
        pageTypes[9] = 1;
        parentIndexes[9] = 8;
        nextIndexes[9] = 10;
        levels[9] = -2;
        hasSubsections[9] = true;
        numbered[9] = true;
        hasVerses[9] = true;
        // For text entries, firstEntry plus lineCounts gives the next entry's firstEntry: 7 + 22 =
        // 29.
        firstEntry[9] = 7;
        lineCounts[9] = 22;
        // 10
        pageTitles[10] = "2 Nefi";
        pageTypes[10] = 1;
        parentIndexes[10] = 9;
        nextIndexes[10] = 11;
        levels[10] = -2;
        hasSubsections[10] = true;
        numbered[10] = true;
        hasVerses[10] = true;
        // Entry 10 covers chapter entries 29 to 61; entry 11 starts at 62.
        firstEntry[10] = 29;
        lineCounts[10] = 33;
        // 11
        pageTitles[11] = "Jacob";
        pageTypes[11] = 1;
        parentIndexes[11] = 10;
        nextIndexes[11] = 12;
        levels[11] = -2;
        hasSubsections[11] = true;
        numbered[11] = true;
        hasVerses[11] = true;
        firstEntry[11] = 62;
        lineCounts[11] = 7;
        // 12
        pageTitles[12] = "Enós";
        // A single-chapter text entry with hasSubsections opens straight into the verse prompt
        // from the menu.
        pageTypes[12] = 3;
        parentIndexes[12] = 11;
        nextIndexes[12] = 13;
        levels[12] = -2;
        hasSubsections[12] = true;
        numbered[12] = true;
        hasVerses[12] = true;
        firstEntry[12] = 69;
        lineCounts[12] = 1;
        // 13
        pageTitles[13] = "Jarom";
        pageTypes[13] = 3;
        parentIndexes[13] = 12;
        nextIndexes[13] = 14;
        levels[13] = -2;
        hasSubsections[13] = true;
        numbered[13] = true;
        hasVerses[13] = true;
        firstEntry[13] = 70;
        lineCounts[13] = 1;
        // 14
        pageTitles[14] = "Omni";
        pageTypes[14] = 3;
        parentIndexes[14] = 13;
        nextIndexes[14] = 15;
        levels[14] = -2;
        hasSubsections[14] = true;
        numbered[14] = true;
        hasVerses[14] = true;
        firstEntry[14] = 71;
        lineCounts[14] = 1;
        // 15
        pageTitles[15] = "Palabras de Mormón";
        pageTypes[15] = 3;
        parentIndexes[15] = 14;
        nextIndexes[15] = 16;
        levels[15] = -2;
        hasSubsections[15] = true;
        numbered[15] = true;
        hasVerses[15] = true;
        firstEntry[15] = 72;
        lineCounts[15] = 1;
        // 16
        pageTitles[16] = "Mosíah";
        pageTypes[16] = 1;
        parentIndexes[16] = 15;
        nextIndexes[16] = 17;
        levels[16] = -2;
        hasSubsections[16] = true;
        numbered[16] = true;
        hasVerses[16] = true;
        firstEntry[16] = 73;
        lineCounts[16] = 29;
        // 17
        pageTitles[17] = "Alma";
        pageTypes[17] = 1;
        parentIndexes[17] = 16;
        nextIndexes[17] = 18;
        levels[17] = -2;
        hasSubsections[17] = true;
        numbered[17] = true;
        hasVerses[17] = true;
        firstEntry[17] = 102;
        lineCounts[17] = 63;
        // 18
        pageTitles[18] = "Helamán";
        pageTypes[18] = 1;
        parentIndexes[18] = 17;
        nextIndexes[18] = 19;
        levels[18] = -2;
        hasSubsections[18] = true;
        numbered[18] = true;
        hasVerses[18] = true;
        firstEntry[18] = 165;
        lineCounts[18] = 16;
        // 19
        pageTitles[19] = "3 Nefi";
        pageTypes[19] = 1;
        parentIndexes[19] = 18;
        nextIndexes[19] = 20;
        levels[19] = -2;
        hasSubsections[19] = true;
        numbered[19] = true;
        hasVerses[19] = true;
        firstEntry[19] = 181;
        lineCounts[19] = 30;
        // 20
        pageTitles[20] = "4 Nefi";
        pageTypes[20] = 3;
        parentIndexes[20] = 19;
        nextIndexes[20] = 21;
        levels[20] = -2;
        hasSubsections[20] = true;
        numbered[20] = true;
        hasVerses[20] = true;
        firstEntry[20] = 211;
        lineCounts[20] = 1;
        // 21
        pageTitles[21] = "Mormón";
        pageTypes[21] = 1;
        parentIndexes[21] = 20;
        nextIndexes[21] = 22;
        levels[21] = -2;
        // Without hasSubsections, openEntry skips the verse prompt for this entry.
        hasSubsections[21] = false;
        numbered[21] = true;
        hasVerses[21] = true;
        firstEntry[21] = 212;
        lineCounts[21] = 9;
        // 22
        pageTitles[22] = "Éter";
        pageTypes[22] = 1;
        parentIndexes[22] = 21;
        nextIndexes[22] = 23;
        levels[22] = -2;
        hasSubsections[22] = true;
        numbered[22] = true;
        hasVerses[22] = true;
        firstEntry[22] = 221;
        lineCounts[22] = 15;
        // 23
        pageTitles[23] = "Moroni";
        pageTypes[23] = 1;
        parentIndexes[23] = 22;
        nextIndexes[23] = 24;
        levels[23] = -2;
        hasSubsections[23] = true;
        numbered[23] = true;
        hasVerses[23] = true;
        firstEntry[23] = 236;
        lineCounts[23] = 10;
        // 24
        pageTitles[24] = "Sobre";
        pageTypes[24] = 3;
        parentIndexes[24] = 23;
        // -1 ends the right-arrow chain.
        nextIndexes[24] = -1;
        levels[24] = -2;
        hasSubsections[24] = false;
        numbered[24] = false;
        hasVerses[24] = false;
        firstEntry[24] = 246;
        lineCounts[24] = 1;

        // Special Character Substitutes for Display
        glyphCount = 73;
        specialGlyphs = new TextChunk[glyphCount];
        specialGlyphs[0] = new TextChunk("\u00a0");
        specialGlyphs[1] = new TextChunk("¡");
        specialGlyphs[2] = new TextChunk("©");
        specialGlyphs[3] = new TextChunk("´");
        specialGlyphs[4] = new TextChunk("¶");
        specialGlyphs[5] = new TextChunk("·");
        specialGlyphs[6] = new TextChunk("½");
        specialGlyphs[7] = new TextChunk("¿");
        specialGlyphs[8] = new TextChunk("À");
        specialGlyphs[9] = new TextChunk("Á");
        specialGlyphs[10] = new TextChunk("Â");
        specialGlyphs[11] = new TextChunk("Ã");
        specialGlyphs[12] = new TextChunk("Æ");
        specialGlyphs[13] = new TextChunk("Ç");
        specialGlyphs[14] = new TextChunk("É");
        specialGlyphs[15] = new TextChunk("Ê");
        specialGlyphs[16] = new TextChunk("Í");
        specialGlyphs[17] = new TextChunk("Ó");
        specialGlyphs[18] = new TextChunk("Ô");
        specialGlyphs[19] = new TextChunk("Ú");
        specialGlyphs[20] = new TextChunk("à");
        specialGlyphs[21] = new TextChunk("á");
        specialGlyphs[22] = new TextChunk("â");
        specialGlyphs[23] = new TextChunk("ã");
        specialGlyphs[24] = new TextChunk("ä");
        specialGlyphs[25] = new TextChunk("æ");
        specialGlyphs[26] = new TextChunk("ç");
        specialGlyphs[27] = new TextChunk("é");
        specialGlyphs[28] = new TextChunk("ê");
        specialGlyphs[29] = new TextChunk("í");
        specialGlyphs[30] = new TextChunk("ñ");
        specialGlyphs[31] = new TextChunk("ó");
        specialGlyphs[32] = new TextChunk("ô");
        specialGlyphs[33] = new TextChunk("õ");
        specialGlyphs[34] = new TextChunk("ú");
        specialGlyphs[35] = new TextChunk("ü");
        specialGlyphs[36] = new TextChunk("ā");
        specialGlyphs[37] = new TextChunk("ă");
        specialGlyphs[38] = new TextChunk("ē");
        specialGlyphs[39] = new TextChunk("ĕ");
        specialGlyphs[40] = new TextChunk("ī");
        specialGlyphs[41] = new TextChunk("ĭ");
        specialGlyphs[42] = new TextChunk("ō");
        specialGlyphs[43] = new TextChunk("ū");
        specialGlyphs[44] = new TextChunk("א");
        specialGlyphs[45] = new TextChunk("ב");
        specialGlyphs[46] = new TextChunk("ג");
        specialGlyphs[47] = new TextChunk("ד");
        specialGlyphs[48] = new TextChunk("ה");
        specialGlyphs[49] = new TextChunk("ו");
        specialGlyphs[50] = new TextChunk("ז");
        specialGlyphs[51] = new TextChunk("ח");
        specialGlyphs[52] = new TextChunk("ט");
        specialGlyphs[53] = new TextChunk("י");
        specialGlyphs[54] = new TextChunk("כ");
        specialGlyphs[55] = new TextChunk("ל");
        specialGlyphs[56] = new TextChunk("מ");
        specialGlyphs[57] = new TextChunk("נ");
        specialGlyphs[58] = new TextChunk("ס");
        specialGlyphs[59] = new TextChunk("ע");
        specialGlyphs[60] = new TextChunk("פ");
        specialGlyphs[61] = new TextChunk("צ");
        specialGlyphs[62] = new TextChunk("ק");
        specialGlyphs[63] = new TextChunk("ר");
        specialGlyphs[64] = new TextChunk("ש");
        specialGlyphs[65] = new TextChunk("ת");
        specialGlyphs[66] = new TextChunk("–");
        specialGlyphs[67] = new TextChunk("—");
        specialGlyphs[68] = new TextChunk("‘");
        specialGlyphs[69] = new TextChunk("’");
        specialGlyphs[70] = new TextChunk("“");
        specialGlyphs[71] = new TextChunk("”");
        specialGlyphs[72] = new TextChunk("…");

        // Page stack
        pageStack = new PageState[6];
        for (int i = 0; i < 6; i++) {
            pageStack[i] = new PageState(this);
        }
        pageDepth = 0;
        PageState.setIndex(pageStack[0], 0);
        PageState.setType(pageStack[0], pageTypes[0]);
        PageState.setPosition(pageStack[0], 0);
        currentIndex = 0;

        // --- Part 4 - Metrics & Fonts (Layout initialization) -----------------
        screenWidth = getWidth();
        screenHeight = getHeight();
        initFonts();
        buildFontTables();

        // --- Part 5 - Load and decode the data file ---------------------------
        if ((initResult = loadData()) <= 0) {
            buildRecordOffsets();
            initResult = 0;
        }
        // A failed load shows the error screen and skips command and line-buffer setup.
        if (initResult > 0) {
            hasError = true;
            errorCode = "EMP002";
            errorMessage = Integer.toString(initResult);
            repaint();
            return;
        }

        // --- Part 6 - Secondary Initialization --------------------------------
        // Worked example: 3997 / 3 gives 1332 screen lines per chapter layout.
        maxLines = segmentTotal / 3;

        // --- Part 7 - Command Setup-------------------------------------------
        exitCommand = new Command(exitLabel, Command.ITEM, 1);
        backCommand = new Command(backLabel, Command.ITEM, 1);
        menuCommand = new Command(menuLabel, Command.ITEM, 1);
        // The empty label matches none of the labels tested in commandAction, so this command does
        // nothing.
        noCommand = new Command("", Command.ITEM, 1);
        clearCommand = new Command(clearLabel, Command.ITEM, 1);
        setCommandListener(this);
        leftCommand = noCommand;
        rightCommand = noCommand;

        // Init components
        lineStarts = new int[maxLines];
        lineLengths = new byte[maxLines];
        lineVerseNumbers = new short[maxLines];
        tempLineStarts = new int[maxLines];
        tempLineLengths = new byte[maxLines];
        tempVerseNumbers = new short[maxLines];
        // --- Part 8 - Display -----------------------------------------------
        updateCommands();
    }

    /**
     * Read a resource into a byte[] buffer.
     *
     * @param fileName resource name
     * @param expectedSize required size in bytes
     * @return the resource bytes, or null when it is missing or has another size
     */
    private byte[] readResource(String fileName, int expectedSize) {
        int bytesRead = 0;
        // readBuffer is shared by every call and is reset first. toByteArray hands back a new
        // array, so earlier results are not overwritten.
        readBuffer.reset();
        byte[] buffer = new byte[expectedSize];
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(fileName);
            // The resource must report exactly the expected size, else status 1. A missing
            // resource makes getResourceAsStream return null, and the resulting exception gives
            // status 3.
            int actualSize = is.available();
            if (actualSize != expectedSize) {
                loadStatus = 1;
                return null;
            }
            int n = 0;
            // The expectedSize array serves only as the read chunk. Status 2 is set when the total
            // bytes read differ from the expected size.
            while ((n = is.read(buffer)) > 0) {
                readBuffer.write(buffer, 0, n);
                bytesRead = bytesRead + n;
            }
            // Status codes: 0 loaded, 1 size mismatch, 2 short read, 3 exception.
            if (bytesRead != expectedSize) {
                loadStatus = 2;
                return null;
            }
        } catch (Exception e) {
            loadStatus = 3;
            return null;
        } finally {
            // The stream is closed on every return; a missing resource has none to close.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        loadStatus = 0;
        return readBuffer.toByteArray();
    }

    /**
     * Read the data file from the resource stream and decode it.
     * @return 0 on success, otherwise 500 plus the loader status
     */
    private int loadData() {
        fileData = readResource(dataFileName, fileSize);
        if (loadStatus > 0) {
            return 500 + loadStatus;
        }
        for (int i = 0; i < fileSize; i++) {
            // The data is decoded in place, length bytes included. This must run before
            // buildRecordOffsets, which reads those lengths.
            fileData[i] =(byte)(fileData[i] ^ xorKey);
        }
        return 0;
    }

    /** Build byte offsets for fast record access; each record is a length byte and its data. */
    private static void buildRecordOffsets() {
        int pos = 0;
        for (int i = 0; i < recordCount; i++) {
            recordOffsets[i] = pos;
            // The length byte is read as a signed byte, so the walk holds only for records of 0 to
            // 127 data bytes. For example, record 0 at byte 0 with length 5 puts record 1 at byte
            // 6.
            int recordLength = fileData[pos]; // In bytes
            pos = pos + 1 + recordLength;
        }
    }

    /** Load the record of a line of the current chapter into a TextChunk. */
    private static void loadLine(TextChunk buffer, int index) {
        int absoluteIndex = index + segmentOffset;
        // Two bytes per line in the page buffer, so line n starts at byte 2n. For example, index 3
        // with segmentOffset 100 reads bytes 206 and 207, which hold the record number.
        int byteIndex = recordOffsets[Utils.readIndex(BookCanvas.buffer,
                absoluteIndex << 1)];
        buffer.load(fileData, byteIndex);
    }

    /**
     * Type 4 marks a font change; fontIndex is 0 to 11.
     */
    private static void setTokenStyle(int fontIndex) {
        tokenType = 4;
        tokenFont = fontIndex;
    }

    /**
     * Measure a line of the current chapter and set the token state.
     *
     * @return the pixel width of the line, or -1 when it cannot be measured
     */
    private static short measureLine(final int lineIndex) {
        short width = 0;
        indentFlag = true;
        wrapFlag = true;
        // --- Line Setup ------------------------
        int absoluteIndex = lineIndex + segmentOffset;
        int byteIndex = recordOffsets[Utils.readIndex(buffer,
                absoluteIndex << 1)];
        int dataLength = fileData[byteIndex];
        int dataIndex = byteIndex + 1;
        // reset styles
        tokenType = 0;
        // An empty record cannot be measured; tokenType is already 0.
        if (dataLength <= 0) {
            return -1;
        }
        // --- Token lines ---------------------
        if (fileData[dataIndex] == '\\') {
            if (dataLength < 2) {
                return -1;
            }
            byte tokenByte = fileData[dataIndex + 1];
            switch (tokenByte) {
            case 'A':
                setTokenStyle(0);
                return 0;
            case 'B':
                setTokenStyle(1);
                return 0;
            case 'C':
                setTokenStyle(2);
                return 0;
            case 'D':
                setTokenStyle(3);
                return 0;
            case 'E':
                setTokenStyle(4);
                return 0;
            case 'F':
                setTokenStyle(5);
                return 0;
            case 'G':
                setTokenStyle(6);
                return 0;
            case 'H':
                setTokenStyle(7);
                return 0;
            case 'I':
                setTokenStyle(8);
                return 0;
            case 'J':
                setTokenStyle(9);
                return 0;
            case 'K':
                setTokenStyle(10);
                return 0;
            case 'L':
                setTokenStyle(11);
                return 0;
            // Returns zero width with tokenType left at 0, so layout counts it as an empty plain
            // piece.
            case 'c':
                return 0;
            case 'n':
                tokenType = 1;
                tokenFont = bodyFontIndex;
                return 0;
            case 'p':
                tokenType = 2;
                tokenFont = bodyFontIndex;
                return 0;
            case 's':
                // Layout is backslash, s, indent flag, wrap flag, then text. A 'y' sets a flag and
                // any other byte clears it; the text after the four bytes is measured as type 6.
                indentFlag = (fileData[dataIndex + 2] == 'y');
                wrapFlag = (fileData[dataIndex + 3] == 'y');
                dataIndex = dataIndex + 4;
                dataLength = dataLength - 4;
                tokenType = 6;
                break;
            case 'v':// verse start
                verseNumber++;
                String verseString = "" + verseNumber + " ";
                int count = 0;
                while (count < verseString.length()) {
                    final byte charByte = (byte) verseString.charAt (count);
                    // The label is measured in font 4, the bold font drawVerseBody uses for it.
                    // The trailing space adds 0, since charWidths holds 0 for space; for example,
                    // verse 12 measures as the widths of 1 and 2.
                    width = (short)(width + charWidths[4][charByte]);
                    count++;
                }
                tokenType = 5;
                tokenFont = bodyFontIndex;
                return width;
            // An unknown token cannot be measured and keeps tokenType 0.
            default:
                return -1;
            }
        }
        int measured = 0;
        // Handle regular chars and special chars
        byte charByte;
        int charBytes;
        outerloop: while(measured < dataLength) {
            charByte = fileData[dataIndex];
            // Length of the UTF-8 sequence from its lead byte
            if ((charByte & 0x80) == 0) {
                charBytes = 1;
            } else if ((charByte & 0xE0) == 0xC0) {
                charBytes = 2;
            } else if ((charByte & 0xF0) == 0xE0) {
                charBytes = 3;
            } else if ((charByte & 0xF8) == 0xF0) {
                charBytes = 4;
            } else if ((charByte & 0xFC) == 0xF8) {
                charBytes = 5;
            } else if ((charByte & 0xFE) == 0xFC) {
                charBytes = 6;
            } else {
                charBytes = 0;
            }
            if (charBytes == 1) {
                // The high bit is clear here, so charByte indexes 0 to 127.
                width = (short) (width + charWidths[tokenFont][charByte]);
                dataIndex = dataIndex + charBytes;
                measured = measured + charBytes;
                continue;
            }
            // Linear search over the special glyphs. The match index is the glyphWidths column,
            // because both come from the same array.
            for(int i = 0; i < glyphCount; i++) {
                if(specialGlyphs[i].matches(fileData,
                        dataIndex, charBytes)) {
                    width = (short)(width
                            + glyphWidths[tokenFont][i]);
                    dataIndex = dataIndex + charBytes;
                    measured = measured + charBytes;
                    continue outerloop;
                }
            }
            // Return if the char is not represented.
            return -1;
        }
        return width;
    }

    private static void buildFontTables() {
        // --- Fill In Regular Chars
        charWidths = new byte[12][128];
        for (int fontIndex = 0; fontIndex < 12;
                fontIndex++) {
            for (int glyphIndex = 0; glyphIndex < 128;
                    glyphIndex++) {
                int charWidth = 0;
                // Only printable ASCII 33 to 126 is measured. Space and control codes stay 0,
                // since layout adds spaces through spaceWidth. Widths are stored as bytes, so they
                // must stay within 127.
                if (glyphIndex > 32 && glyphIndex < 127) {
                    charWidth = fonts[fontIndex].charWidth((char) glyphIndex);
                }
                // Space and unprintable chars will be 0
                charWidths[fontIndex][glyphIndex] = (byte) charWidth;
            }
        }
        // --- Fill In Special Chars
        glyphWidths = new byte[12][glyphCount];
        for (int fontIndex = 0; fontIndex < 12;
                fontIndex++) {
            for (int glyphIndex = 0; glyphIndex < glyphCount;
                    glyphIndex++) {
                // Each special glyph is measured as a whole string in every font, as it is drawn:
                // in plain dashes on a device that lacks them.
                String testString = specialGlyphs[glyphIndex].toString();
                if (! emDashDevice) {
                    testString = toPlainDashes(testString);
                }
                int charWidth = fonts[fontIndex].stringWidth(testString);
                glyphWidths[fontIndex][glyphIndex] = (byte) charWidth;
            }
        }
    }

    /**
     * Initialize fonts and compute derived layout metrics.
     */
    private static void initFonts() {
        // Index = style * 3 + size. Styles run plain, bold, italic, bold italic and sizes run
        // small, medium, large. Tokens \A to \L select 0 to 11, so \E is bold medium (4).
        fonts[0] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        fonts[1] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_LARGE);
        fonts[3] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        fonts[4] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        fonts[5] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        fonts[6] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
                Font.SIZE_SMALL);
        fonts[7] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
                Font.SIZE_MEDIUM);
        fonts[8] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
                Font.SIZE_LARGE);
        fonts[9] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD
                | Font.STYLE_ITALIC, Font.SIZE_SMALL);
        fonts[10] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD
                | Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        fonts[11] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD
                | Font.STYLE_ITALIC, Font.SIZE_LARGE);
        textWidth = screenWidth - 2;
        headerHeight = fonts[5].getHeight();
        bodyHeight = screenHeight - headerHeight;
        // Body metrics come from font 1, the medium plain body font.
        spaceWidth = fonts[1].charWidth(' ');
        lineHeight = fonts[1].getHeight();
        // Compute the space the line number will need
        String labelNumber = "0 - ";
        int textOffset = fonts[1].stringWidth(labelNumber);
        // Leaves room for a menu label such as "0 - " before the title.
        lineTextWidth = textWidth - textOffset;
        // Compute the total lines that will fit on a page
        int visibleLines = bodyHeight / lineHeight;
        visibleRows = visibleLines - 1;
        // At most ten items per screen, one for each digit key.
        visibleItems = (visibleRows < 10) ? visibleRows : 10;
        try {
            String platform =
                    System.getProperty("microedition.platform");
            // If the property is absent, the platform name stays empty and no keyword matches.
            if (platform != null) {
                platformName = platform;
            }
        } catch (Exception e) {
            // do nothing
        }
        ericssonDevice = (platformName.indexOf(ericssonKeyword) >= 0);
        // EmDash handling for this device
        for(int i=0;i<emDashKeywords.length;i++){
            if(platformName.indexOf(emDashKeywords[i]) >= 0){
                emDashDevice = true;
                break;
            }
        }
    }

    /**
     * CommandListener callback for soft-button and menu commands.
     *
     * @param c
     *            the fired Command
     * @param d
     *            the Displayable where the command originated
     */
    public final void commandAction(Command c, Displayable d) {
        // After an error, any command exits.
        if (hasError) {
            midlet.notifyDestroyed();
            return;
        }
        // Clearing the guard lets the repaint requested by this event draw once.
        painting = false;
        try {
            lastEventTime = System.currentTimeMillis();
            // Commands are told apart by label, so the exit, menu, back and clear labels must all
            // differ.
            if (c.getLabel().equals(exitLabel)) {
                midlet.notifyDestroyed();
                return;
            }
            if (c.getLabel().equals(menuLabel)) {
                openPageType(4);
                return;
            }
            if (c.getLabel().equals(backLabel)) {
                goBack();
                return;
            }
            if (c.getLabel().equals(clearLabel)) {
                // Restart the entry on the chapter and verse prompts
                if(PageState.getType(pageStack[pageDepth]) == 1){
                    typedNumber = "";
                    numberFresh = true;
                    numberInvalid = false;
                    updateCommands();
                }
                if(PageState.getType(pageStack[pageDepth]) == 2){
                    typedVerse = UiStrings.verseBlank;
                    verseFresh = true;
                    verseInvalid = false;
                    updateCommands();
                }
            }
        } catch (Exception e) {
            hasError = true;
            errorCode = "CA003";
            errorMessage = e.toString();
            repaint();
        }
    }

    /**
     * Update soft command buttons to match the current page type.
     */
    private void updateCommands() {
        Command left = noCommand;
        Command right = noCommand;
        switch (PageState.getType(pageStack[pageDepth])) {
        case 0:
            left = backCommand;
            right = menuCommand;
            break;
        case 1:
        case 2:
            left = backCommand;
            right = clearCommand;
            break;
        case 3:
            left = backCommand;
            right = menuCommand;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            left = backCommand;
            break;
        default:
            break;
        }
        // At the root, Exit replaces Back.
        if (pageDepth == 0) {
            left = exitCommand;
        }
        // The previous pair is removed first so only one left and one right command stay attached.
        removeCommand(leftCommand);
        removeCommand(rightCommand);
        addCommand(left);
        addCommand(right);
        leftCommand = left;
        rightCommand = right;
        repaint();
    }

    /**
     * Handle key press events. Game actions are mapped to the codes
     * 100000 (up), 100001 (down), 100002 (left), 100003 (right) and
     * 100004 (fire).
     *
     * @param keyCode
     *            raw key code
     */
    protected final void keyPressed(int keyCode) {
        if (hasError) {
            midlet.notifyDestroyed();
            return;
        }
        painting = false;
        try {
            int keyEvent = keyCode;
            lastEventTime = System.currentTimeMillis();
            switch (keyEvent) {
            // Digit and pound keys keep their raw codes. They are tested before game actions, so a
            // digit key that also maps to an arrow acts as a digit.
            case Canvas.KEY_POUND:
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                break;
            case Canvas.KEY_STAR:
                // Back to the root menu
                pageDepth = 0;
                currentIndex = 0;
                PageState.setPosition(pageStack[0], 0);
                updateCommands();
                return;
            default:
                final int gameAction = getGameAction(keyEvent);
                switch (gameAction) {
                case UP:
                    // Game actions are mapped to codes from 100000 up so the page switch can tell
                    // them from the raw digit codes.
                    keyEvent = 100000;
                    break;
                case LEFT:
                    keyEvent = 100002;
                    break;
                case RIGHT:
                    keyEvent = 100003;
                    break;
                case DOWN:
                    keyEvent = 100001;
                    break;
                case FIRE:
                    keyEvent = 100004;
                    break;
                default:
                    // Keys with no game action are ignored.
                    return;
                }
                break;
            }
            pageSwitch: switch (PageState.getType(pageStack[pageDepth])) {
            case 0:
                {
                    int totalEntries = lineCounts[currentIndex];
                    int selection;
                    switch (keyEvent) {
                    case KEY_NUM0:
                        // Key 0 selects the tenth item
                        selection =
                            PageState.getPosition(pageStack[pageDepth]) + 9;
                        break;
                    case KEY_NUM1: case KEY_NUM2: case KEY_NUM3:
                    case KEY_NUM4: case KEY_NUM5: case KEY_NUM6:
                    case KEY_NUM7: case KEY_NUM8: case KEY_NUM9:
                        selection =
                            PageState.getPosition(pageStack[pageDepth])
                            + keyEvent - KEY_NUM0 - 1;
                        break;
                    case 100000:
                        // Up moves back one screen of items, clamped at the first item.
                        PageState.moveBack(pageStack[pageDepth],
                                visibleItems);
                        if (PageState.getPosition(pageStack[pageDepth])
                                < 0) {
                            PageState.setPosition(pageStack[pageDepth],
                                    0);
                        }
                        updateCommands();
                        break pageSwitch;
                    case 100001:
                        // Down moves only when another screen remains. With 17 items and 10 per
                        // screen, position 0 goes to 10, and position 10 stays put.
                        if (PageState.getPosition(pageStack[pageDepth])
                                + visibleItems < totalEntries) {
                            PageState.moveForward(pageStack[pageDepth],
                                    visibleItems);
                        }
                        updateCommands();
                        break pageSwitch;
                    case 100002:
                        if (PageState.getPosition(pageStack[pageDepth])
                                > 0) {
                            PageState.setPosition(pageStack[pageDepth],
                                    0);
                            updateCommands();
                        }
                        break pageSwitch;
                    default:
                        break pageSwitch;
                    }
                    if (selection < totalEntries) {
                        final short childEntry =
                            subPages[currentIndex][selection];
                        if (pageDepth < 6) {
                            pageDepth = pageDepth + 1;
                            PageState.setIndex(pageStack[pageDepth], childEntry);
                            // A single-chapter text entry with verses skips the chapter prompt and
                            // opens the verse prompt for its only chapter.
                            if (pageTypes[childEntry] == 3
                                    && hasSubsections[childEntry]) {
                                PageState.setType(pageStack[pageDepth], 2);
                            } else {
                                PageState.setType(pageStack[pageDepth],
                                        pageTypes[childEntry]);
                            }
                            PageState.setPosition(pageStack[pageDepth], 0);
                            currentIndex = childEntry;
                            // chapterIndex 0 selects the entry's first chapter.
                            chapterIndex = 0;
                            chapterCount = lineCounts[currentIndex];
                            typedNumber = "";
                            layoutPage();
                            updateCommands();
                            return;
                        }
                    }
                    return;
                }
            case 1:
                {
                    // After an invalid number, fire is ignored. Any other key clears the entry and
                    // is then handled as input.
                    if (numberInvalid) {
                        if (keyEvent == 100004) {
                            return;
                        }
                        // Reset 'invalid' value
                        typedNumber = "";
                        numberFresh = true;
                        numberInvalid = false;
                    }
                    // Calculate digits of entry
                    int enterableNumbers = 1;
                    // Two digits are needed when there are more than 9 chapters; entry commits as
                    // soon as enough are typed. With 22 chapters, 1 then 2 opens chapter 12; with
                    // 7 chapters, 5 commits at once.
                    if (chapterCount > 9) {
                        enterableNumbers = 2;
                    }
                    switch (keyEvent) {
                    case KEY_NUM0:
                        // A zero is ignored while the entry is fresh, so a typed number never
                        // starts with 0.
                        if (!numberFresh) {
                            typedNumber = typedNumber + "0";
                        }
                        break;
                    case KEY_NUM1: case KEY_NUM2: case KEY_NUM3:
                    case KEY_NUM4: case KEY_NUM5: case KEY_NUM6:
                    case KEY_NUM7: case KEY_NUM8: case KEY_NUM9:
                        {
                            String digit = String.valueOf(keyEvent - KEY_NUM0);
                            if (numberFresh) {
                                typedNumber = digit;
                            } else {
                                typedNumber = typedNumber + digit;
                            }
                            break;
                        }
                    case 100004:
                        // Commit whatever we have
                        commitChapterNumber();
                        break pageSwitch;
                    default:
                        break pageSwitch;
                    }
                    numberFresh = false;
                    if (typedNumber.length() >= enterableNumbers) {
                        commitChapterNumber();
                        break;
                    }
                    updateCommands();
                    return;
                }
            case 2:
                {
                    int vEnterableNumbers = 1;
                    // Same digit rule as the chapter prompt, based on the verse count set in
                    // layoutPage.
                    if (verseNumber > 9) {
                        vEnterableNumbers = 2;
                    }
                    if (verseInvalid) {
                        if (keyEvent == 100004) {
                            return;
                        }
                        // Reset 'invalid' value
                        typedVerse = UiStrings.verseBlank;
                        verseFresh = true;
                        verseInvalid = false;
                    }
                    switch (keyEvent) {
                    case KEY_NUM0:
                        if (!verseFresh) {
                            typedVerse = typedVerse + "0";
                        }
                        break;
                    case KEY_NUM1: case KEY_NUM2: case KEY_NUM3:
                    case KEY_NUM4: case KEY_NUM5: case KEY_NUM6:
                    case KEY_NUM7: case KEY_NUM8: case KEY_NUM9:
                        {
                            String vDigit = String.valueOf(keyEvent - KEY_NUM0);
                            if (verseFresh) {
                                typedVerse = vDigit;
                            } else {
                                typedVerse = typedVerse + vDigit;
                            }
                            break;
                        }
                    case 100004:
                        // Commit whatever we have
                        commitVerseNumber();
                        break pageSwitch;
                    default:
                        break pageSwitch;
                    }
                    verseFresh = false;
                    if (typedVerse.length() >= vEnterableNumbers) {
                        commitVerseNumber();
                        break;
                    }
                    updateCommands();
                    return;
                }
            case 3:
                switch (keyEvent) {
                case 100000:
                    PageState.moveBack(pageStack[pageDepth],
                            visibleRows);
                    if (PageState.getPosition(pageStack[pageDepth]) < 0) {
                        PageState.setPosition(pageStack[pageDepth], 0);
                    }
                    break;
                case 100001:
                    // Down pages only while another screen of laid-out lines remains.
                    if (PageState.getPosition(pageStack[pageDepth]) +
                            visibleRows < lineTotal) {
                        PageState.moveForward(pageStack[pageDepth],
                                visibleRows);
                    }
                    break;
                case 100002:
                    {
                        if (PageState.getPosition(pageStack[pageDepth])
                                > 0) {
                            // On this page, go to top
                            PageState.setPosition(pageStack[pageDepth], 0);
                            updateCommands();
                            break pageSwitch;
                        }
                        // Left at the top goes to the previous chapter. At the first chapter it
                        // goes to the previous entry's last chapter. A menu or -1 neighbour stops
                        // it.
                        final short previousEntry = parentIndexes[currentIndex];
                        if (!stopsPaging(previousEntry)) {
                            if (chapterIndex > 0) {
                                // Go to previous chapter
                                chapterIndex = chapterIndex - 1;
                                refreshPage();
                            } else {
                                // Change to the previous entry
                                openEntry(previousEntry, true);
                            }
                        }
                        break pageSwitch;
                    }
                case 100003:
                    {
                        // Right goes to the next chapter, then to the next entry's first chapter.
                        // A menu or -1 neighbour stops it.
                        final short nextEntry = nextIndexes[currentIndex];
                        if (!stopsPaging(nextEntry)) {
                            if (chapterIndex < chapterCount - 1) {
                                // Next chapter
                                chapterIndex = chapterIndex + 1;
                                refreshPage();
                            } else {
                                // Change to the next entry
                                openEntry(nextEntry, false);
                            }
                        }
                        break pageSwitch;
                    }
                default:
                    break;
                }
                updateCommands();
                break;
            case 4:
                switch (keyEvent) {
                case Canvas.KEY_POUND:
                    // Start of the hidden key sequence
                    hiddenKeyStep = 1;
                    break pageSwitch;
                case KEY_NUM0:
                    {
                        if (hiddenKeyStep != 3) {
                            hiddenKeyStep = 0;
                            break pageSwitch;
                        }
                        // Deliberate out-of-range write that raises the error screen
                        int[] crashTest = new int[2];
                        crashTest[4] = 0;
                        break pageSwitch;
                    }
                case KEY_NUM1:
                    // Swaps the body background and text colors, then closes the options page.
                    if (invertColors) {
                        bodyColor = 0xFFFFFF;
                        bodyTextColor = 0x000000;
                        invertColors = false;
                    }
                    else {
                        bodyColor = 0x000000;
                        bodyTextColor = 0xFFFFFF;
                        invertColors = true;
                    }
                    goBack();
                    break;
                case KEY_NUM2:
                    openPageType(6);
                    break;
                case KEY_NUM3:
                    openPageType(5);
                    break;
                case KEY_NUM7:
                    switch (hiddenKeyStep) {
                    case 2:
                        hiddenKeyStep = 3;
                        break;
                    case 3:
                        if (showTiming) {
                            showTiming = false;
                        } else {
                            showTiming = true;
                        }
                        hiddenKeyStep = 0;
                        updateCommands();
                        return;
                    default:
                        hiddenKeyStep = 0;
                        break;
                    }
                    break pageSwitch;
                case KEY_NUM8:
                    switch (hiddenKeyStep) {
                    case 1:
                        hiddenKeyStep = 2;
                        break;
                    case 3:
                        // Screen metrics page
                        openPageType(7);
                        hiddenKeyStep = 0;
                        updateCommands();
                        return;
                    default:
                        hiddenKeyStep = 0;
                        break;
                    }
                    break pageSwitch;
                case KEY_NUM9:
                    if (hiddenKeyStep != 3) {
                        hiddenKeyStep = 0;
                        break pageSwitch;
                    }
                    // Hardware string page
                    openPageType(8);
                    break;
                default:
                    break;
                }
                hiddenKeyStep = 0;
                updateCommands();
                return;
            default:
                break;
            }
        } catch (Exception e) {
            hasError = true;
            // The page type is added so the error screen shows where the key failed.
            errorCode = "KP004:PageType="
                + PageState.getType(pageStack[pageDepth]);
            errorMessage = e.toString();
            repaint();
        }
    }

    private void commitChapterNumber() {
        // An empty entry opens chapter 1. Because leading zeros are ignored, a typed number is at
        // least 1.
        int targetChapter = 1;
        if (typedNumber.length() > 0) {
            targetChapter = Integer.parseInt(typedNumber);
            if (targetChapter > chapterCount) {
                numberInvalid = true;
                updateCommands();
                return;
            }
        }
        numberFresh = true;
        // Pushes the verse prompt for the same entry at the chosen chapter.
        pageDepth = pageDepth + 1;
        PageState.setIndex(pageStack[pageDepth], currentIndex);
        PageState.setType(pageStack[pageDepth], 2);
        PageState.setPosition(pageStack[pageDepth], 0);
        chapterIndex = targetChapter - 1;
        layoutPage();
        updateCommands();
    }

    private void commitVerseNumber() {
        // A blank prompt, like 0, opens the chapter at its first line.
        if (typedVerse.equals(UiStrings.verseBlank)) {
            verseFresh = true;
            openVerseAt(0);
            return;
        }
        int targetVerse = 0;
        if (typedVerse.length() > 0) {
            targetVerse = Integer.parseInt(typedVerse);
            // A verse above the chapter's verse count is rejected and the invalid hint is shown.
            if (targetVerse > verseNumber) {
                verseInvalid = true;
                updateCommands();
                return;
            }
        }
        verseFresh = true;
        openVerseAt(targetVerse);
    }

    /**
     * Navigate back one level in the page stack.
     */
    private void goBack() {
        if (pageDepth <= 0) {
            return;
        }
        pageDepth = pageDepth - 1;
        // The entry saved in the lower state becomes current again, and its page is laid out anew.
        currentIndex = PageState.getIndex(pageStack[pageDepth]);
        chapterCount = lineCounts[currentIndex];
        typedNumber = "";
        layoutPage();
        updateCommands();
    }

    /**
     * @return false when the entry can be paged into (a chapter list or a
     *         text page), true otherwise or for -1
     */
    private static boolean stopsPaging(final int entry) {
        if(entry == -1){
            return true;
        }
        if(pageTypes[entry] == 1) return false;
        if(pageTypes[entry] == 3) return false;
        return true;
    }

    /**
     * Return to the top of the current page and lay it out again.
     */
    private void refreshPage(){
        PageState.setPosition(pageStack[pageDepth], 0);
        chapterCount = lineCounts[currentIndex];
        typedNumber = "";
        layoutPage();
        updateCommands();
    }

    /**
     * Open an entry, rebuilding the page stack from the root.
     * @param entry the entry to open
     * @param atLastChapter true to start at the entry's last chapter, false at its first
     */
    private void openEntry(final int entry, final boolean atLastChapter){
        // The stack is rebuilt from the root as if the entry had been chosen by hand, so Back
        // passes through its prompts. For example, left from entry 11 into entry 10 stacks the
        // root, chapter prompt, verse prompt and text, with chapterIndex 32.
        pageDepth = 0;
        currentIndex = entry;
        chapterCount = lineCounts[currentIndex];
        if (atLastChapter) {
            chapterIndex = chapterCount - 1;
        } else {
            chapterIndex = 0;
        }
        if(pageTypes[entry] == 1){
            if (pageDepth >= 6) {
                return;
            }
            pageDepth = pageDepth + 1;
            PageState.setIndex(pageStack[pageDepth], entry);
            PageState.setType(pageStack[pageDepth], 1);
            PageState.setPosition(pageStack[pageDepth], 0);
        }
        if(hasSubsections[entry]){
            if (pageDepth >= 6) {
                return;
            }
            pageDepth = pageDepth + 1;
            PageState.setIndex(pageStack[pageDepth], entry);
            PageState.setType(pageStack[pageDepth], 2);
            PageState.setPosition(pageStack[pageDepth], 0);
        }
        if (pageDepth >= 6) {
            return;
        }
        pageDepth = pageDepth + 1;
        PageState.setIndex(pageStack[pageDepth], entry);
        PageState.setType(pageStack[pageDepth], 3);
        PageState.setPosition(pageStack[pageDepth], 0);
        layoutPage();
        updateCommands();
    }

    /**
     * Open a special data page with the given Page Type
     * @param type the page type
     */
    private void openPageType(int type) {
        if (pageDepth >= 6) {
            return;
        }
        pageDepth = pageDepth + 1;
        // Special pages use entry 0. goBack restores the entry saved in the state below;
        // chapterIndex is kept, so the chapter that was read is laid out again.
        PageState.setIndex(pageStack[pageDepth], 0);
        PageState.setType(pageStack[pageDepth], type);
        PageState.setPosition(pageStack[pageDepth], 0);
        currentIndex = 0;
        updateCommands();
    }

    /**
     * Open the text page of the current chapter at the given verse.
     */
    private void openVerseAt(final int targetVerse){
        pageDepth = pageDepth + 1;
        PageState.setIndex(pageStack[pageDepth], currentIndex);
        PageState.setType(pageStack[pageDepth], 3);
        PageState.setPosition(pageStack[pageDepth], 0);
        // Layout fills lineVerseNumbers, which the search below needs.
        layoutPage();
        // Position = 0 if '0'
        if(targetVerse > 0){
            // Opens at the first screen line carrying the target verse's label. If none matches,
            // the page stays at the top.
            for(int i = 0; i < lineTotal; i++){
                if(lineVerseNumbers[i] == targetVerse){
                    PageState.setPosition(pageStack[pageDepth], i);
                    break;
                }
            }
        }
        updateCommands();
    }

    /**
     * Prepare the current page: reset prompts and wrap the chapter's lines
     * into screen lines.
     */
    private void layoutPage() {
        int lineIndex;
        // Chapter entry index: for example, entry 10 (firstEntry 29) with chapterIndex 2 gives
        // entry 31. Menus have firstEntry -1, but their page types return before the value is used.
        int entry = firstEntry[currentIndex] + chapterIndex;
        switch (PageState.getType(pageStack[pageDepth])) {
        // A chapter prompt falls through to the layout below, using the chapter at chapterIndex.
        case 1:
            numberFresh = true;
            numberInvalid = false;
            break;
        case 2:
            // The verse prompt takes its verse count from TableInit.lengthTable and skips the
            // layout.
            verseNumber = (short) TableInit.lengthTable[entry];
            typedVerse = UiStrings.verseBlank;
            verseFresh = true;
            verseInvalid = false;
            return;
        case 3:
            break;
        default:
            return;
        }
        // --- Page Layout ---------------------------------------------
        final int maxLineWidth = textWidth;
        int currentLineWidth = 0;
        layoutLine = 0;
        tokenFont = bodyFontIndex;
        // One slot is kept spare. For example, maxLines 1332 gives a limit of 1331 screen lines.
        layoutLimit = maxLines - 1;
        // The page file must be loaded before segmentOffset is used, because loadLine and
        // measureLine index the loaded buffer with it.
        if(!readTextFile()){
            return;
        }
        // Get correct segment of lines
        segmentOffset = lineOffsets[entry];
        int segmentEnd = lineOffsets[entry + 1];
        // The last entry of a page file runs to the end of that file, at two bytes per line.
        if (segmentEnd <= segmentOffset) {
            segmentEnd = pageFileSizes[pageFileIndex] / 2;
        }
        int segmentCount = segmentEnd - segmentOffset;
        // TempBuffers: start line, line count, verse number
        for(int i = 0; i < maxLines; i++){
            tempLineStarts[i] = 0;
            tempLineLengths[i] = 0;
            tempVerseNumbers[i] = 0;
        }
        wrapFlag = false;
        // measureLine increments verseNumber on every \v token. After layout it therefore equals
        // the number of verses in the chapter.
        verseNumber = 0;
        int previousWidth = 0;
        boolean previousIndent = false;
        boolean previousWrap = false;

        int currentWidth = measureLine(0);
        int currentToken = tokenType;
        boolean currentIndent = indentFlag;
        boolean currentWrap = wrapFlag;

        // Each pass places record i using the flags of record i + 1, which is measured one step
        // ahead. Whether a piece must keep room for its follower depends on both records. The last
        // record is placed after the loop.
        for(int i =0; i < segmentCount - 1; i++){
            // Prev info
            int previousToken = currentToken;
            previousWidth = currentWidth;
            previousIndent = currentIndent;
            previousWrap = currentWrap;
            // Read next
            currentWidth = measureLine(i + 1);
            currentToken = tokenType;
            currentIndent = indentFlag;
            currentWrap = wrapFlag;
            switch (previousToken) {
            case 5:
                // The verse label is placed like a word, using the width measureLine gave the
                // number; its verse number is stored below, on the screen line where it lands.
                // fall through
            case 0:
            case 6:
                {
                    int minWidth = previousWidth;
                    int midWidth = 0;
                    int nextWidth = 0;
                    if (tempLineLengths[layoutLine] <= 0) {
                        // First piece of the line
                        tempLineStarts[layoutLine] = i;
                    } else {
                        if (previousIndent) {
                            minWidth = minWidth + spaceWidth;
                        }
                    }
                    // Keep room for the following piece when it must stay on this line
                    if (!(currentIndent && previousWrap)
                            && (previousIndent || previousWrap)) {
                        midWidth = currentWidth;
                    }
                    // Worked example: textWidth 174, a line already 150 wide, and a 20-pixel word
                    // after a 4-pixel space gives 174, which still fits. A 21-pixel word gives 175
                    // and starts a new line.
                    nextWidth = currentLineWidth + minWidth + midWidth;
                    if (nextWidth > maxLineWidth) {
                        layoutLine = layoutLine + 1;
                        if (layoutLine >= layoutLimit) {
                            hasError = true;
                            errorCode = "CTPI007";
                            errorMessage = "LineIndexExceeded";
                            return;
                        }
                        tempLineStarts[layoutLine] = i;
                        tempLineLengths[layoutLine] = 1;
                        // The moved piece opens the new line, so its width is counted without a
                        // leading space.
                        currentLineWidth = previousWidth;
                    } else {
                        tempLineLengths[layoutLine] =
                            (byte) (tempLineLengths[layoutLine] + 1);
                        // Only the piece and its space are added to the running width. midWidth is
                        // reserved only for the test above, so a piece whose follower must stay
                        // beside it moves to a new line when the pair does not fit.
                        currentLineWidth = currentLineWidth + minWidth;
                    }
                    if (previousToken == 5) {
                        tempVerseNumbers[layoutLine] = verseNumber;
                    }
                }
                break;
            case 2:
                // Paragraph break leaves an empty line
                layoutLine = layoutLine + 1;
                // fall through
            case 1:
                layoutLine = layoutLine + 1;
                // Checked after both increments of a paragraph break, so the limit also covers the
                // empty line it leaves.
                if (layoutLine >= layoutLimit) {
                    hasError = true;
                    errorCode = "CTPI006";
                    errorMessage = "LineIndexExceeded:" + layoutLine + "/" + layoutLimit;
                    return;
                }
                currentLineWidth = 0;
                break;
            case 3:
                // Adds the piece to the line without adding any width.
                tempLineLengths[layoutLine]++;
                break;
            case 4:
                // A font token has no width, but it counts as a piece. drawVerseBody then reads it
                // and switches font at that point of the row.
                if (tempLineLengths[layoutLine] <= 0) {
                    tempLineStarts[layoutLine] = i;
                }
                tempLineLengths[layoutLine]++;
                break;
            default:
                break;
            }
        }
        // Close line logic
        if(currentToken == 0){
            // Count the final word, on a new line when it does not fit beside the others
            if (tempLineLengths[layoutLine] > 0 && currentLineWidth
                    + (currentIndent ? spaceWidth : 0) + currentWidth > maxLineWidth) {
                layoutLine = layoutLine + 1;
            }
            if (tempLineLengths[layoutLine] <= 0) {
                tempLineStarts[layoutLine] = segmentCount - 1;
            }
            tempLineLengths[layoutLine]++;
        }
        // Copy lines, collapsing runs of empty lines into one
        boolean emptyFlag = true;
        int targetLine = 0;
        // Leading empty lines are dropped because emptyFlag starts true. lineTotal only advances
        // on text lines, so an empty line kept after the last text line lies beyond lineTotal and
        // is never drawn.
        for(lineIndex = 0; lineIndex <= layoutLine; lineIndex++){
            if (tempLineLengths[lineIndex] <= 0) {
                if (!emptyFlag) {
                    lineStarts[targetLine] = 0;
                    lineLengths[targetLine] = 0;
                    lineVerseNumbers[targetLine] = 0;
                    targetLine++;
                    emptyFlag = true;
                }
                continue;
            }
            emptyFlag = false;
            lineStarts[targetLine] = tempLineStarts[lineIndex];
            lineLengths[targetLine] = tempLineLengths[lineIndex];
            lineVerseNumbers[targetLine] = tempVerseNumbers[lineIndex];
            targetLine++;
            lineTotal = targetLine;
        }
    }

    /**
     * Load the page file of the current chapter unless it is already loaded.
     * @return false when loading failed
     */
    private boolean readTextFile() {
        boolean resContinue = true;
        pageFileIndex = pageIndexes[firstEntry[currentIndex] + chapterIndex];
        // The page file is read again only when the chapter lies in a different file from the one
        // loaded.
        if(loadedFile != pageFileIndex){
            loadedFile = pageFileIndex;
            final String fileName = pageFileNames[pageFileIndex];
            final int fileSize = pageFileSizes[pageFileIndex];
            buffer = readResource(fileName, fileSize);
            if (loadStatus > 0) {
                hasError = true;
                errorCode = "LT005";
                errorMessage = "F:" + pageFileNames[pageFileIndex];
                resContinue = false;
            }
        }
        return resContinue;
    }

    /**
     * The canvas is shown again, after another screen or a call, so the
     * repaint the system then requests must draw.
     */
    protected final void showNotify() {
        painting = false;
    }

    /**
     * Main render entry point: draws header and active page content.
     *
     * Guarded by a flag to avoid drawing again until the next input event or
     * until the canvas is shown again.
     */
    public final void paint(Graphics g) {
        graphics = g;
        // Drawing happens once per input event; further paint calls return until a key, a command
        // or showNotify clears the flag.
        if (painting) {
            return;
        }
        painting = true;
        if (hasError) {
            drawError();
            return;
        }
        try {
            clearScreen();
            switch (PageState.getType(pageStack[pageDepth])) {
            case 0:
                {
                    int lineX = 2;
                    int lineY = headerHeight;
                    int itemNumber = 1;
                    int pLinePos = PageState.getPosition(pageStack[pageDepth]);
                    int pageMax = lineCounts[currentIndex];
                    // Row labels wrap from 9 to 0, matching the keys that select items in
                    // keyPressed.
                    for (int i = 0; i < visibleItems && pLinePos < pageMax; i++) {
                        String titleText = subTitles[currentIndex][pLinePos];
                        titleText = fitTitle(titleText, lineTextWidth);
                        if (! emDashDevice) {
                            titleText = toPlainDashes(titleText);
                        }
                        if (itemNumber > 9) {
                            itemNumber = 0;
                        }
                        String labelNumber =
                            String.valueOf(itemNumber) + " - ";
                        itemNumber++;
                        pLinePos++;
                        labelNumber = labelNumber + titleText;
                        drawText(labelNumber, lineX, lineY);
                        lineY = lineY + lineHeight;
                    }
                    drawTitle();
                }
                break;
            case 1:
                {
                    int lineY = headerHeight * 3 / 2;
                    clearScreen();
                    // Line 1 - Title
                    setFont(5);
                    drawCentered(pageTitles[currentIndex], lineY);
                    // Line 2 and 3 - Prompt
                    lineY = lineY + lineHeight * 3 / 2;
                    setFont(1);
                    drawCentered(UiStrings.numberPrompt, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(
                            UiStrings.ofLabel + " " + chapterCount,
                            lineY);
                    // Line 4 - Display User Choice
                    lineY = lineY + headerHeight * 3 / 2;
                    setFont(5);
                    drawCentered(typedNumber, lineY);
                    // Line 5 - Hint or error
                    lineY = lineY + headerHeight * 3 / 2;
                    setFont(1);
                    if (numberInvalid) {
                        graphics.setColor(0xFF0000);
                        drawCentered(UiStrings.invalidNumber, lineY);
                        lineY = lineY + lineHeight;
                        drawCentered(UiStrings.maxLabel + " "
                                + chapterCount, lineY);
                    } else {
                        drawCentered(UiStrings.promptLine1, lineY);
                        lineY = lineY + lineHeight;
                        drawCentered(UiStrings.promptLine2, lineY);
                    }
                    drawTitle();
                }
                break;
            case 2:
                {
                    clearScreen();
                    int lineY = headerHeight * 3 / 2;
                    // Line 1 - Title
                    setFont(5);
                    String titleText = pageTitles[currentIndex];
                    if (numbered[currentIndex]) {
                        titleText = titleText + " "
                            + Integer.toString(chapterIndex + 1);
                    }
                    drawCentered(titleText, lineY);
                    // Line 2 - Select Verse Number
                    lineY = lineY + lineHeight * 3 / 2;
                    setFont(1);
                    // A chapter with zero verses shows the error screen.
                    if (verseNumber > 0) {
                        drawCentered(UiStrings.verseNumberPrompt, lineY);
                    } else {
                        hasError = true;
                        errorCode = "PVM009:";
                        errorMessage = "ZeroVerses";
                        drawError();
                        return;
                    }
                    lineY = lineY + lineHeight;
                    drawCentered(
                            UiStrings.verseCountLabel + " " + verseNumber,
                            lineY);
                    // Line 3 - Display User Number Choice
                    lineY = lineY + headerHeight * 3 / 2;
                    setFont(5);
                    drawCentered(typedVerse, lineY);
                    // Line 4 - Hint or error
                    lineY = lineY + headerHeight * 3 / 2;
                    setFont(1);
                    if (verseInvalid) {
                        graphics.setColor(0xFF0000);
                        drawCentered(UiStrings.invalidVerse, lineY);
                        lineY = lineY + lineHeight;
                        drawCentered(UiStrings.maxVerseLabel
                                + " " + verseNumber, lineY);
                    } else {
                        drawCentered(UiStrings.promptLine1, lineY);
                        lineY = lineY + lineHeight;
                        drawCentered(UiStrings.promptLine2, lineY);
                    }
                    titleText = pageTitles[currentIndex];
                    if (numbered[currentIndex]) {
                        titleText = titleText + " "
                        + Integer.toString(chapterIndex + 1);
                    }
                    drawHeader(titleText);
                }
                break;
            case 3:
                drawVerseBody();
                break;
            case 4:
                {
                    int lineY = headerHeight << 1;
                    drawLeft("  1 - " + UiStrings.optionOne,
                            lineY);
                    lineY = lineY + lineHeight;
                    drawLeft("  2 - " + UiStrings.optionTwo,
                            lineY);
                    drawLeft("  3 - " + UiStrings.optionThree,
                            lineY + lineHeight);
                    drawHeader(UiStrings.menu);
                }
                break;
            case 5:
                {
                    int lineY = headerHeight << 1;
                    drawCentered(UiStrings.version +
                            " " + buildNumber, lineY);
                    lineY = lineY + headerHeight;
                    drawCentered(revDate + " " + revTime, lineY);
                    lineY = lineY + (headerHeight << 1);
                    String years = startYear;
                    // A single year is shown when the start and end years are equal.
                    if (!endYear.equals(startYear)) {
                        years = years + "-" + endYear;
                    }
                    years = "\u00a9 " + years;
                    drawCentered(years, lineY);
                    lineY = lineY + headerHeight;
                    drawCentered("Example Works", lineY);
                    lineY = lineY + headerHeight;
                    drawCentered("Company, Ltd.", lineY);
                    lineY = lineY + headerHeight;
                    drawCentered("All rights reserved.", lineY);
                    drawHeader(UiStrings.optionThree);
                }
                break;
            case 6:
                {
                    int lineY = headerHeight + lineHeight;
                    if(!ericssonDevice) {
                        setFont(0);
                    }
                    drawCentered(UiStrings.infoLine1, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(UiStrings.infoLine2, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(UiStrings.infoLine3, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(UiStrings.infoLine4, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(UiStrings.infoLine5, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered(UiStrings.infoLine6, lineY);
                    drawHeader(UiStrings.optionTwo);
                }
                break;
            case 7:
                {
                    int lineY = headerHeight;
                    drawCentered("W:" + screenWidth + ", H:" +
                            screenHeight, lineY);
                    lineY = lineY + lineHeight;
                    drawCentered("Text Height:" + lineHeight, lineY);
                    lineY = lineY + lineHeight;
                    final int letterM = fonts[1].charWidth('M');
                    final int letterL = fonts[1].charWidth('l');
                    drawCentered("M:" + letterM + ", l:" +
                            letterL + ", Space:" + spaceWidth, lineY);
                    // Test strings
                    lineY = lineY + lineHeight;
                    drawText("1111111111111111111111111111111111111", 0, lineY);
                    lineY = lineY + lineHeight;
                    drawText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", 0, lineY);
                    drawText("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM", 0, lineY + lineHeight);
                    drawHeader("Screen Metrics");
                }
                break;
            case 8:
                drawDeviceInfo();
                return;
            default:
                return;
            }
        } catch (Exception e) {
            hasError = true;
            errorCode = "Paint008:" +
                PageState.getType(pageStack[pageDepth]);
            errorMessage = e.toString();
            drawError();
        }
    }

    /**
     * Fill the header and body areas and select the body font.
     */
    private static void clearScreen() {
        graphics.setColor(headerColor);
        graphics.fillRect(0, 0, screenWidth, headerHeight);
        graphics.setColor(bodyColor);
        graphics.fillRect(0, headerHeight, screenWidth, bodyHeight);
        graphics.setColor(bodyTextColor);
        setFont(1);
    }

    private void drawVerseBody() {
        int lineX = 2;
        int lineY = headerHeight;
        int pLinePos = PageState.getPosition(pageStack[pageDepth]);
        // Verse number starting each visible row, 0 when none
        short[] rowVerses = new short[visibleRows];
        String verseLabel = "";
        // Set by a 'c' style token; such lines are centered
        boolean centered = false;

        // Find the verse shown in the header
        if(hasVerses[currentIndex]){
            if(verseNumber > 0){
                int vLinePos = pLinePos;
                boolean onEmptyRow = false;
                // On an empty row the header verse is searched forward through the visible rows;
                // otherwise it is searched back towards the first line.
                if (lineLengths[pLinePos] <= 0) {
                    onEmptyRow = true;
                }
                // On an empty line search forwards
                if (onEmptyRow){
                    for (int i = 0; i < visibleRows; i++) {
                        if (lineVerseNumbers[vLinePos] > 0) {
                            verseLabel = ":"
                                + lineVerseNumbers[vLinePos];
                            break;
                        }
                        vLinePos++;
                    }
                }
                // Otherwise search backwards
                else {
                    for (int i = pLinePos; i >= 0; i--) {
                        if (lineVerseNumbers[vLinePos] > 0) {
                            verseLabel = ":" +
                                lineVerseNumbers[vLinePos];
                            break;
                        }
                        vLinePos--;
                    }
                }
            }
        }
        setFont(bodyFontIndex);
        // When starting mid page, recover the style in effect
        if(pLinePos > 0){
            // When drawing starts mid-page, the nearest earlier font token is searched back from
            // the first record of the top row. A verse, line or paragraph token stops the search,
            // so a style opened earlier carries over.
            int firstLine = lineStarts[pLinePos];
            for(int i = firstLine; i >= 0; i--) {
                loadLine(glyphBuffer, i);
                // A verse, line or paragraph token ends the search
                if(!((glyphBuffer.charAt(0) == '\\') && (glyphBuffer.charAt(1) == 'v' || glyphBuffer.charAt(1) == 'n' || glyphBuffer.charAt(1) == 'p'))){
                    if((glyphBuffer.charAt(0) == '\\') && (glyphBuffer.charAt(1) >= 'A') && (glyphBuffer.charAt(1) <= 'L')){
                        setFont(glyphBuffer.charAt(1) - 'A');
                        // A 'c' after the font letter marks the line as centered.
                        if (glyphBuffer.charAt(2) == 'c') {
                            centered = true;
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        for(int i =0; i < visibleRows; i++){
            rowVerses[i] = 0;
            if(pLinePos >= lineTotal){
                break;
            }
            // An empty row ends the paragraph, so the font and centering fall back to the body
            // style.
            if (lineLengths[pLinePos] <= 0) {
                // Empty line ends the paragraph
                lineY = lineY + lineHeight;
                pLinePos++;
                setFont(bodyFontIndex);
                centered = false;
            } else {
                textBuffer.clear();
                for(int length = 0; length < lineLengths[pLinePos];) {
                    final int position = lineStarts[pLinePos] + length;
                    loadLine(glyphBuffer, position);
                    // A Token
                    if(glyphBuffer.charAt(0) == '\\') {
                        if(glyphBuffer.charAt(1) == 'v') {
                            // The verse token itself adds no text; it only marks the row for a
                            // verse label.
                            rowVerses[i] = lineVerseNumbers[pLinePos];
                        } else if((glyphBuffer.charAt(1) >= 'A') && (glyphBuffer.charAt(1) <= 'L')){
                            setFont(glyphBuffer.charAt(1) - 'A');
                            if (glyphBuffer.charAt(2) == 'c') {
                                centered = true;
                            }
                        }
                        length++;
                    }
                    // Data Characters
                    else {
                        textBuffer.append(glyphBuffer);
                        length = length + 1;
                    }
                }
                String line = textBuffer.toString();
                if (! emDashDevice) {
                    line = toPlainDashes(line);
                }
                if (rowVerses[i] <= 0) {
                    if (centered) {
                        drawCentered(line, lineY);
                    } else {
                        drawText(line, lineX, lineY);
                    }
                } else {
                    // Verse number in bold, then the text
                    String drawnNumber =
                        "" + rowVerses[i] + " ";
                    // Drawn in font 4, the font measureLine used for the label's width.
                    setFont(4);
                    drawText(drawnNumber, lineX, lineY);
                    lineX = lineX + fonts[4].stringWidth(drawnNumber);
                    setFont(bodyFontIndex);
                    drawText(line, lineX, lineY);
                }
                // NEXT LINE
                lineY = lineY + lineHeight;
                pLinePos++;
                lineX = 2;
            }
        }
        // Draw the header
        int titleWidth = textWidth;
        if (verseLabel.length() > 0) {
            titleWidth = titleWidth - fonts[5].stringWidth(verseLabel);
        }
        String titleText = pageTitles[currentIndex];
        titleText = fitTitle(titleText, titleWidth);
        if (numbered[currentIndex]) {
            titleText = titleText + " "
            + Integer.toString(chapterIndex + 1);
        }
        titleText = titleText + verseLabel;
        drawHeader(titleText);
    }

    private void drawDeviceInfo() {
        int lineY = headerHeight << 1;
        int strLen = platformName.length();
        int remaining = strLen;
        int rowNumber = 1;
        int start = 0;
        int end = 16;
        if (end > strLen) {
            end = strLen;
        }
        drawText("Manufacturer >>>>", 2, lineY);
        lineY = lineY + lineHeight;
        if (platformName.length() <= 0) {
            drawText("No Manufacturer",
                    2, lineY);
            lineY = lineY + lineHeight;
        } else {
            // 16 characters per line
            while (remaining > 0) {
                // Sixteen characters per line. A 40-character name prints as 0 to 16, 16 to 32 and
                // 32 to 40.
                String subtext = String.valueOf(rowNumber)
                + ". " + platformName.substring(start, end);
                drawText(subtext, 2, lineY);
                start = start + 16;
                end = end + 16;
                if (end > strLen) {
                    end = strLen;
                }
                remaining = remaining - 16;
                lineY = lineY + lineHeight;
                rowNumber++;
            }
        }
        drawText("<<< Manufacturer", 2, lineY);
        lineY = lineY + lineHeight;
        drawText("Ericsson: " + ericssonDevice, 2, lineY);
        lineY = lineY + lineHeight;
        drawText("EmDash: " + emDashDevice, 2, lineY);
        drawHeader("Hardware String");
    }

    private void drawError() {
        // Own font and screen size, since an error can occur before initFonts has filled fonts and
        // the metrics.
        Font errorFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        int fontHeight = errorFont.getHeight();
        // White background, black text
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);
        graphics.setFont(errorFont);
        int lineY = 0;
        int lineX = 2;
        drawText(UiStrings.errorTitle, lineX, lineY);
        lineY = lineY + fontHeight;
        drawText(UiStrings.errorHint, lineX, lineY);
        lineY = lineY + fontHeight;
        drawText(contactEmail, lineX, lineY);
        lineY = lineY + fontHeight;
        drawText(UiStrings.version + " "
                + "ErrorId:" + errorCode, lineX, lineY);
        lineY = lineY + fontHeight;
        // Message in pieces of 16 characters
        int strLen = errorMessage.length();
        int remaining = strLen;
        int start = 0;
        int end = 16;
        if(end > strLen) end = strLen;
        while(remaining > 0) {
            String subtext = errorMessage.substring(start, end);
            drawText(subtext, lineX, lineY);
            start = start + 16;
            end = end + 16;
            if(end > strLen) end = strLen;
            remaining = remaining - 16;
            lineY = lineY + fontHeight;
        }
    }

    /**
     * Draw a text string at the given position.
     *
     * @param text
     *            string to render
     * @param x
     *            left x coordinate
     * @param y
     *            top y coordinate
     */
    private static void drawText(String text, int x, int y) {
        graphics.drawString(text, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Draw a text string centered at the given y coordinate.
     *
     * @param text
     *            string to render
     * @param y
     *            top y coordinate
     */
    private void drawCentered(String text, int y) {
        // Centers using the current font, so callers set the font first.
        int textWidth = graphics.getFont().stringWidth(text);
        drawText(text, (screenWidth - textWidth) / 2, y);
    }

    /**
     * Draw a text string at the left margin for the menu indentation.
     *
     * @param text
     *            string to render
     * @param y
     *            top y coordinate
     */
    private static void drawLeft(String text, int y) {
        graphics.drawString(text, 2, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Replace dashes and the right single quote with ASCII for devices
     * that lack them.
     */
    private static String toPlainDashes(final String input) {
        String output = "" ;
        for(int i=0; i < input.length(); i++){
            char charValue = input.charAt(i);
            switch (charValue) {
            // En dash becomes ---, em dash becomes --, and the right single quote becomes an
            // apostrophe.
            case '\u2013':
                output = output + "---";
                break;
            case '\u2014':
                output = output + "--";
                break;
            case '\u2019':
                output = output + '\'';
                break;
            default:
                output = output + charValue;
                break;
            }
        }
        return output;
    }
    private void drawTitle() {
        String titleText = pageTitles[currentIndex];
        titleText = fitTitle(titleText, screenWidth);
        drawHeader(titleText);
    }

    /** Draw the header title, with the elapsed time when timing is shown. */
    private void drawHeader(String titleText) {
        // Shown in seconds. For example, 1530 ms since the last key or command shows as (1.53).
        long elapsedMillis = System.currentTimeMillis() - lastEventTime;
        float elapsedSeconds = elapsedMillis / 1000.0F;
        graphics.setColor(statusColor);
        setFont(1);
        if(showTiming){
            titleText = titleText + "(" + elapsedSeconds + ")";
        }
        final int lineY = 2;
        drawCentered(titleText, lineY);
    }

    /**
     * Convenience wrapper to set graphics font by index.
     *
     * @param fontIndex
     *            index into fonts array
     */
    private static void setFont(int fontIndex) {
        graphics.setFont(fonts[fontIndex]);
    }

    /**
     * Fit a title or several titles.
     *
     * A title starting with '^' holds alternatives separated by '^'; the
     * first that fits is used.
     *
     * @param titleText raw title text possibly containing '^' delimiters
     * @param stringWidth
     * Maximum width in pixels allowed for rendering
     * @return
     * The first alternative that fits, or the last one when none fits
     */
    private static String fitTitle(final String titleText,
            final int stringWidth) {
        // Example: for "^Long name^Short", "Long name" is used when it fits the width, otherwise
        // "Short".
        String result = titleText;
        if (result.length() <= 0) {
            return "";
        }
        // See if this title even has a ^
        if (result.charAt(0) != '^') {
            return result;
        }
        final String[] titles = Utils.split(result, "^");
        // Alternatives start at index 1 because the title begins with the delimiter. Each is
        // measured in font 1.
        for (int i = 1; i < titles.length; i++) {
            if (fonts[1].stringWidth(titles[i]) <= stringWidth) {
                result = titles[i];
                return result;
            }
        }
        result = titles[titles.length - 1];
        return result;
    }

    /**
     * Internal debug function: write a line to stdout when enabled.
     *
     * @param line
     *            text to output
     */
    private static void logLine(String line) {
        if (logEnabled) {
            System.out.println(line);
        }
    }
}
