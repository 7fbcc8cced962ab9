import java.util.Vector;

/**
 * Helpers for reading page files and titles.
 */
public final class Utils {
    /**
     * @return the record number held in the two bytes at byteIndex, unsigned
     *         and high byte first
     */
    public static int readIndex(byte[] buffer, int byteIndex) {
        return ((buffer[byteIndex] & 0xFF) << 8)
            | (buffer[byteIndex + 1] & 0xFF);
    }

    /**
     * Split a text at each delimiter. A text that starts with the delimiter
     * gives an empty first piece; "^Long^Short" gives "", "Long", "Short".
     */
    public static String[] split(String text, String delimiter) {
        Vector pieces = new Vector();
        int start = 0;
        int found = text.indexOf(delimiter);
        while (found >= 0) {
            pieces.addElement(text.substring(start, found));
            start = found + delimiter.length();
            found = text.indexOf(delimiter, start);
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
