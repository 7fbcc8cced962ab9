import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Writes stand-in data files for the reader: the book's real text is not part
 * of this project, so the build writes files of the exact format and sizes
 * that BookCanvas reads, filled with placeholder Spanish-looking words.
 *
 * The data file holds the records, each a length byte and that many bytes of
 * UTF-8, the whole file XOR 11. Each page file is a run of 2-byte record
 * numbers, high byte first, one per piece of text. The chapter tables come
 * from TableInit. Run by the build with the output folder as argument.
 */
public final class StandInData {
    // The sizes and names that BookCanvas.initialize expects.
    static final int FILE_SIZE = 128216;
    static final int RECORD_COUNT = 14112;
    static final int XOR_KEY = 11;
    static final String DATA_FILE = "47725519.glv3";
    static final String[] PAGE_FILES = {"21088359.glv3", "45265800.glv3",
            "94574937.glv3", "51015282.glv3", "60078346.glv3", "04216492.glv3",
            "17780409.glv3", "04020993.glv3", "72994920.glv3", "53264470.glv3",
            "74446728.glv3", "26362659.glv3", "07193217.glv3", "19665504.glv3"};
    static final int[] PAGE_SIZES = {47412, 49858, 48016, 47570, 49870, 46998,
            47432, 48176, 49046, 48962, 47432, 48866, 48702, 4004};

    // Record numbers of the tokens and heading pieces; words follow them.
    static final String[] FIXED = {"\\v", "\\p", "\\n", "\\Ec", "Sección"};
    static final int VERSE = 0, PARAGRAPH = 1, LINE = 2, HEADING = 3, SECTION = 4;
    static final int FIRST_NUMBER = FIXED.length;
    static final int FIRST_WORD = FIRST_NUMBER + 247;
    static final int WORDS = RECORD_COUNT - FIRST_WORD;

    static final String[] SYLLABLES = {"la", "de", "que", "el", "en", "lo", "sa",
            "ra", "ma", "no", "to", "ción", "ñor", "güe", "quí", "bre", "tra",
            "dos", "más", "él", "se", "gún", "pue", "blo", "sus", "hi", "jos",
            "ca", "mi", "no", "ver", "dad", "ña", "ré", "tí", "ú", "dí", "jo"};
    static final String[] CAPITALS = {"A", "E", "I", "O", "U", "Á", "É", "Í", "Ó", "Ú"};
    // Prefix and suffix pairs drawn from the glyphs BookCanvas can measure.
    static final String[][] MARKS = {{"", ","}, {"", "."}, {"", ";"}, {"¿", "?"},
            {"¡", "!"}, {"“", "”"}, {"‘", "’"}, {"", "—"}, {"", "–"}, {"", "…"},
            {"", ":"}};

    public static void main(String[] args) throws IOException {
        TableInit.initTables();
        String[] records = new String[RECORD_COUNT];
        System.arraycopy(FIXED, 0, records, 0, FIXED.length);
        for (int i = 0; i < 247; i++) {
            records[FIRST_NUMBER + i] = Integer.toString(i);
        }
        int used = 0;
        for (int i = 0; i < FIRST_WORD; i++) {
            used += 1 + utf8(records[i]).length;
        }
        writeWords(records, FILE_SIZE - used);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String record : records) {
            byte[] bytes = utf8(record);
            data.write(bytes.length);
            data.write(bytes);
        }
        byte[] encoded = data.toByteArray();
        check(encoded.length == FILE_SIZE, "data file size " + encoded.length);
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (byte) (encoded[i] ^ XOR_KEY);
        }
        write(args[0], DATA_FILE, encoded);

        int word = 0;
        for (int file = 0; file < PAGE_FILES.length; file++) {
            ByteArrayOutputStream pages = new ByteArrayOutputStream();
            int end = PAGE_SIZES[file] / 2;
            for (int entry = 0; entry < 247; entry++) {
                if (BookCanvas.pageIndexes[entry] != file) {
                    continue;
                }
                boolean last = entry == 246
                        || BookCanvas.pageIndexes[entry + 1] != file;
                int count = (last ? end : BookCanvas.lineOffsets[entry + 1])
                        - BookCanvas.lineOffsets[entry];
                check(pages.size() == 2 * BookCanvas.lineOffsets[entry],
                        "offset of entry " + entry);
                word = writeEntry(pages, entry, count, word);
            }
            check(pages.size() == PAGE_SIZES[file], "size of page file " + file);
            write(args[0], PAGE_FILES[file], pages.toByteArray());
        }
    }

    /**
     * Fill the word records so that all records take exactly total bytes: the
     * first half short words of 2 to 6 bytes, the rest long ones of 6 to 24.
     */
    static void writeWords(String[] records, int total) {
        int[] lengths = new int[WORDS];
        Random random = new Random(17);
        int sum = 0;
        for (int i = 0; i < WORDS; i++) {
            lengths[i] = i < WORDS / 2 ? 2 + random.nextInt(5) : 6 + random.nextInt(15);
            sum += 1 + lengths[i];
        }
        // Even out the difference a byte at a time over the long words.
        for (int i = WORDS / 2; sum != total; i = i + 1 < WORDS ? i + 1 : WORDS / 2) {
            int step = sum < total ? 1 : -1;
            if (lengths[i] + step >= 6 && lengths[i] + step <= 24) {
                lengths[i] += step;
                sum += step;
            }
        }
        for (int i = 0; i < WORDS; i++) {
            records[FIRST_WORD + i] = word(random, lengths[i]);
        }
    }

    /** A placeholder word of exactly the given number of UTF-8 bytes. */
    static String word(Random random, int bytes) {
        String[] mark = {"", ""};
        if (random.nextInt(6) == 0) {
            mark = MARKS[random.nextInt(MARKS.length)];
        }
        StringBuilder text = new StringBuilder();
        if (random.nextInt(8) == 0) {
            text.append(CAPITALS[random.nextInt(CAPITALS.length)]);
        }
        int room = bytes - utf8(mark[0] + mark[1]).length;
        if (room < 2) {
            mark = new String[] {"", ""};
            room = bytes;
        }
        for (int tries = 0; tries < 8; tries++) {
            String syllable = SYLLABLES[random.nextInt(SYLLABLES.length)];
            if (utf8(text + syllable).length <= room) {
                text.append(syllable);
            }
        }
        while (utf8(text.toString()).length < room) {
            text.append("aeo".charAt(random.nextInt(3)));
        }
        return mark[0] + text + mark[1];
    }

    /**
     * Write the pieces of one chapter entry: a centred heading in bold, then
     * one paragraph a verse, or plain paragraphs where the entry has none.
     */
    static int writeEntry(ByteArrayOutputStream out, int entry, int count, int word) {
        int verses = TableInit.lengthTable[entry];
        piece(out, HEADING);
        piece(out, SECTION);
        piece(out, FIRST_NUMBER + entry);
        piece(out, PARAGRAPH);
        int words = count - 4 - (verses > 0 ? 2 * verses - 1 : 0);
        check(words >= verses, "too few pieces in entry " + entry);
        for (int verse = 0; verse < verses; verse++) {
            if (verse > 0) {
                piece(out, PARAGRAPH);
            }
            piece(out, VERSE);
            int share = words / verses + (verse < words % verses ? 1 : 0);
            for (int i = 0; i < share; i++) {
                piece(out, wordRecord(word++));
            }
        }
        // Plain paragraphs break every 40 pieces and a line every 13.
        for (int i = 0; verses == 0 && i < words; i++) {
            int token = i % 40 == 39 ? PARAGRAPH : i % 13 == 12 ? LINE : -1;
            if (token >= 0 && i < words - 1) {
                piece(out, token);
            } else {
                piece(out, wordRecord(word++));
            }
        }
        return word;
    }

    /** Words in the text are mostly short ones, every tenth a long one. */
    static int wordRecord(int word) {
        int half = WORDS / 2;
        if (word % 10 == 9) {
            return FIRST_WORD + half + word / 10 % half;
        }
        return FIRST_WORD + (word - word / 10) % half;
    }

    static void piece(ByteArrayOutputStream out, int record) {
        out.write(record >> 8);
        out.write(record);
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void check(boolean condition, String what) {
        if (!condition) {
            throw new IllegalStateException("stand-in data: wrong " + what);
        }
    }

    static void write(String folder, String name, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(folder + "/" + name)) {
            out.write(bytes);
        }
    }
}
