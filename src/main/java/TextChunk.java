import java.io.UnsupportedEncodingException;

/**
 * A UTF-8 byte buffer holding one record of the data file or one screen row.
 */
public final class TextChunk {
    /** The bytes held; only the first length of them count. */
    private byte[] data;
    /** Number of bytes held. */
    private int length;

    /**
     * Create an empty buffer.
     *
     * @param capacity
     *            the most bytes it can hold
     */
    public TextChunk(int capacity) {
        data = new byte[capacity];
        length = 0;
    }

    /**
     * Create a buffer holding the UTF-8 bytes of a string.
     *
     * @param text
     *            the string to hold
     */
    public TextChunk(String text) {
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = text.getBytes();
        }
        length = data.length;
    }

    /**
     * Take one record: a length byte at offset and that many bytes after it.
     */
    public void load(byte[] source, int offset) {
        length = source[offset];
        System.arraycopy(source, offset + 1, data, 0, length);
    }

    /**
     * @return true when the buffer holds exactly the given bytes
     */
    public boolean matches(byte[] source, int offset, int count) {
        if (count != length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (data[i] != source[offset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the byte at index as a char, or 0 past the bytes held
     */
    public char charAt(int index) {
        if (index >= length) {
            return 0;
        }
        return (char) (data[index] & 0xFF);
    }

    /**
     * Add the other buffer's bytes, after one space when this one is not empty.
     */
    public void append(TextChunk other) {
        if (length > 0) {
            data[length] = ' ';
            length++;
        }
        System.arraycopy(other.data, 0, data, length, other.length);
        length = length + other.length;
    }

    /** Empty the buffer. */
    public void clear() {
        length = 0;
    }

    /**
     * @return the bytes held, decoded as UTF-8
     */
    public String toString() {
        try {
            return new String(data, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, length);
        }
    }
}
