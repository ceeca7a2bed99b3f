package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * The character input of the token manager: reads a Reader one character at a time, can step back
 * over characters already read, and keeps the line and column of each character. A line ends at
 * "\n", "\r" or "\r\n".
 */
public class CharStreamReader {

    private Reader reader;
    /**
     * Empty until the first read; the arrays grow from there and keep every character read since
     * reInit.
     */
    private char[] buffer = new char[0];
    private int[] lines = new int[0];
    private int[] columns = new int[0];
    /** The number of characters read from the reader so far. */
    private int available = 0;
    /** The index of the next character to hand out. */
    private int position = 0;
    private int line;
    private int column;
    private boolean lastWasCR = false;

    /**
     * @param reader the input; null reads as empty input
     * @param startLine the line number of the first character
     * @param startColumn the column number of the first character
     */
    public CharStreamReader(Reader reader, int startLine, int startColumn) {
        reInit(reader, startLine, startColumn);
    }

    public void reInit(Reader reader, int startLine, int startColumn) {
        this.reader = reader;
        available = 0;
        position = 0;
        line = startLine;
        // One less than the start column because read adds one before storing, so the first
        // character gets startColumn.
        column = startColumn - 1;
        lastWasCR = false;
    }

    /**
     * @return the next character, or -1 at the end of the input
     * @throws IOException when the reader fails
     */
    public int read() throws IOException {
        if (position < available) {
            // A replay after backup returns the stored character and leaves line, column and
            // lastWasCR untouched.
            return buffer[position++];
        }
        int c = reader == null ? -1 : reader.read();
        if (c == -1) {
            // The end of input is not stored and position does not advance, so later reads keep
            // returning -1.
            return -1;
        }
        if (available == buffer.length) {
            // The size doubles, starting at 4096. The arrays are never shrunk, and reInit only
            // resets the counts.
            int size = Math.max(4096, buffer.length * 2);
            buffer = copy(buffer, size);
            lines = copy(lines, size);
            columns = copy(columns, size);
        }
        // A character after a line end starts the next line; "\r\n" ends a line once.
        if (lastWasCR && c != '\n' || available > 0 && buffer[available - 1] == '\n') {
            line++;
            column = 0;
        }
        lastWasCR = c == '\r';
        column++;
        buffer[available] = (char) c;
        lines[available] = line;
        columns[available] = column;
        available++;
        position++;
        return c;
    }

    /**
     * Steps back so that the last count characters are read again.
     */
    public void backup(int count) {
        // The count must not exceed the characters handed out so far; position must stay at 0 or
        // above.
        position -= count;
    }

    /**
     * @return the index of the next character; text(begin, end) takes such indexes
     */
    public int getPosition() {
        return position;
    }

    /**
     * @return the characters from index begin up to, not including, index end
     */
    public String text(int begin, int end) {
        // Begin and end must lie between 0 and the number of characters read, with begin not after
        // end.
        return new String(buffer, begin, end - begin);
    }

    /**
     * @return the line of the character at the index, or of the next one at the end of input
     */
    public int getLine(int index) {
        // When nothing has been read this is the start line.
        return index < available ? lines[index] : (available == 0 ? line : lines[available - 1]);
    }

    /**
     * @return the column of the character at the index, or just past the last one
     */
    public int getColumn(int index) {
        // When nothing has been read, column + 1 gives startColumn.
        return index < available ? columns[index] : (available == 0 ? column + 1 : columns[available - 1] + 1);
    }

    private static char[] copy(char[] array, int size) {
        char[] result = new char[size];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    private static int[] copy(int[] array, int size) {
        int[] result = new int[size];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }
}
