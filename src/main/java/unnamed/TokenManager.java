package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The token manager of JavaSourceParser: splits the Java source that a CharStreamReader reads into
 * tokens of the kinds ParserListener numbers. Like the parser its state is static, so one source is
 * read at a time; the constructor and reInit start a new one. Blanks and comments give no token; a
 * documentation comment ("/**" ... "*&#47;") is kept in definitionToken, with its text between the
 * delimiters and without the leading "*" of each line, until the parser gives it to the next
 * element it creates.
 */
public class TokenManager implements ParserListener {

    /**
     * The last documentation comment read and not yet used, or null.
     */
    public static Token definitionToken = null;

    private static CharStreamReader input;

    /** Keyword, separator and operator texts, each with its kind. */
    private static final Map fixedKinds = new HashMap();
    /** The longest separator or operator text. */
    private static int longestOperator = 0;

    static {
        // Only images in double quotes are fixed texts; the others name token classes and are
        // skipped.
        for (int kind = 18; kind < tokenImage.length; kind++) {
            String image = tokenImage[kind];
            if (image.startsWith("\"")) {
                // Strips the quotes, so "\"+=\"" is stored as +=.
                String text = image.substring(1, image.length() - 1);
                fixedKinds.put(text, Integer.valueOf(kind));
                // Keywords start like identifiers and are left out, so longestOperator bounds the
                // lookahead of readOperator.
                if (!Character.isJavaIdentifierStart(text.charAt(0))) {
                    longestOperator = Math.max(longestOperator, text.length());
                }
            }
        }
    }

    public TokenManager(CharStreamReader stream) {
        reInit(stream);
    }

    public static void reInit(CharStreamReader stream) {
        input = stream;
        // Cleared so that a comment from the previous source is never attached to an element of
        // this one.
        definitionToken = null;
    }

    /**
     * @return the next token; at the end of the input a token of kind 0, again on every call
     * @throws ParserException when the input holds no token here
     */
    public static Token getNextToken() {
        try {
            int c = skipBlanksAndComments();
            // c was already read, so the token begins one position back; at the end nothing was
            // read.
            int begin = input.getPosition() - (c == -1 ? 0 : 1);
            int kind;
            if (c == -1) {
                kind = EOF;
            } else if (Character.isJavaIdentifierStart((char) c)) {
                do {
                    c = input.read();
                } while (c != -1 && Character.isJavaIdentifierPart((char) c));
                // Puts back the character that ended the identifier.
                backupUnlessEnd(c);
                // An identifier whose whole text is a fixed text is a keyword.
                Integer keyword = (Integer) fixedKinds.get(input.text(begin, input.getPosition()));
                kind = keyword == null ? IDENTIFIER : keyword.intValue();
            } else if (Character.isDigit((char) c) || c == '.' && isDigit(peek())) {
                // Puts back the first character so readNumber reads the whole literal.
                input.backup(1);
                kind = readNumber();
            } else if (c == '"' || c == '\'') {
                readQuoted((char) c, begin);
                kind = c == '"' ? STRING_LITERAL : CHARACTER_LITERAL;
            } else {
                kind = readOperator(begin);
            }
            Token token = Token.forCode(kind);
            token.kind = kind;
            token.image = input.text(begin, input.getPosition());
            token.beginLine = input.getLine(begin);
            // flags holds the column of the token's first character.
            token.flags = input.getColumn(begin);
            return token;
        } catch (IOException e) {
            throw new ParserException("Lexical error: " + e.getMessage());
        }
    }

    /**
     * Skips blanks and comments, keeping a documentation comment in definitionToken.
     *
     * @return the first character after them, already read, or -1 at the end of the input
     */
    private static int skipBlanksAndComments() throws IOException {
        while (true) {
            int c = input.read();
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
                continue;
            }
            if (c != '/') {
                return c;
            }
            int next = input.read();
            if (next == '/') {
                do {
                    c = input.read();
                } while (c != -1 && c != '\n' && c != '\r');
            } else if (next == '*') {
                int begin = input.getPosition() - 2;
                int first = input.read();
                int second = input.read();
                if (second != -1) {
                    input.backup(1);
                }
                if (first != -1) {
                    input.backup(1);
                }
                skipToCommentEnd(begin);
                // "/**/" is an empty plain comment, not a documentation comment.
                if (first == '*' && second != '/') {
                    Token comment = Token.forCode(FORMAL_COMMENT);
                    comment.kind = FORMAL_COMMENT;
                    comment.image = commentText(input.text(begin + 3, input.getPosition() - 2));
                    comment.beginLine = input.getLine(begin);
                    comment.flags = input.getColumn(begin);
                    // A later documentation comment replaces one not yet used.
                    definitionToken = comment;
                }
            } else {
                // A "/" that starts no comment is returned to begin an operator such as "/" or
                // "/=".
                backupUnlessEnd(next);
                return c;
            }
        }
    }

    private static void skipToCommentEnd(int begin) throws IOException {
        int previous = 0;
        while (true) {
            int c = input.read();
            if (c == -1) {
                throw lexicalError(begin, "an unterminated comment");
            }
            if (previous == '*' && c == '/') {
                return;
            }
            previous = c;
        }
    }

    /**
     * The lines of a documentation comment without the blanks and the "*" that start them, and
     * without blank lines at its start and end.
     */
    private static String commentText(String body) {
        StringBuffer text = new StringBuffer();
        int start = 0;
        // "<=" also handles the last line, which is empty when the body ends with "\n".
        while (start <= body.length()) {
            int end = start;
            while (end < body.length() && body.charAt(end) != '\n') {
                end++;
            }
            String line = body.substring(start, end);
            String stripped = line.trim();
            if (stripped.startsWith("*")) {
                // Removes only the first "*" and one space after it, keeping deeper indentation.
                line = line.substring(line.indexOf('*') + 1);
                if (line.startsWith(" ")) {
                    line = line.substring(1);
                }
            } else {
                line = stripped;
            }
            text.append(line);
            if (end < body.length()) {
                text.append('\n');
            }
            start = end + 1;
        }
        // The final trim drops blank lines at both ends: the body "\n * Foo\n " gives "Foo".
        return text.toString().trim();
    }

    private static int readNumber() throws IOException {
        int c = input.read();
        boolean floating = false;
        // A "0" not followed by x or X is put back and read as an ordinary digit.
        if (c == '0') {
            int x = input.read();
            if (x == 'x' || x == 'X') {
                do {
                    c = input.read();
                } while (c != -1 && Character.digit((char) c, 16) != -1);
                // An "L" suffix belongs to the literal; any other character is put back.
                if (c != 'l' && c != 'L') {
                    backupUnlessEnd(c);
                }
                return INTEGER_LITERAL;
            }
            backupUnlessEnd(x);
        }
        while (isDigit(c)) {
            c = input.read();
        }
        // "1." and "1.e5" are floating literals.
        if (c == '.') {
            floating = true;
            do {
                c = input.read();
            } while (isDigit(c));
        }
        if (c == 'e' || c == 'E') {
            floating = true;
            c = input.read();
            if (c == '+' || c == '-') {
                c = input.read();
            }
            while (isDigit(c)) {
                c = input.read();
            }
        }
        // An f or d suffix is consumed and makes even "1f" a floating literal.
        if (c == 'f' || c == 'F' || c == 'd' || c == 'D') {
            return FLOATING_POINT_LITERAL;
        }
        // An "L" suffix is taken only on integer literals.
        if (!floating && (c == 'l' || c == 'L')) {
            return INTEGER_LITERAL;
        }
        backupUnlessEnd(c);
        return floating ? FLOATING_POINT_LITERAL : INTEGER_LITERAL;
    }

    /**
     * Reads a string or character literal up to its closing quote; a backslash escapes the
     * character after it.
     */
    private static void readQuoted(char quote, int begin) throws IOException {
        while (true) {
            int c = input.read();
            if (c == -1 || c == '\n' || c == '\r') {
                throw lexicalError(begin, quote == '"' ? "an unterminated string" : "an unterminated character");
            }
            if (c == quote) {
                return;
            }
            // The escaped character is skipped, so \" and \\ do not end the literal.
            if (c == '\\' && input.read() == -1) {
                throw lexicalError(begin, "an unterminated string");
            }
        }
    }

    /**
     * Reads the longest separator or operator that the input starts with.
     */
    private static int readOperator(int begin) throws IOException {
        int length = 1;
        // Reads at most longestOperator characters in all, counting the one already read.
        while (length < longestOperator && input.read() != -1) {
            length++;
        }
        int read = input.getPosition() - begin;
        // Tries the longest text first, so ">>=" wins over ">>" and ">"; unused characters are put
        // back.
        for (int size = read; size > 0; size--) {
            Integer kind = (Integer) fixedKinds.get(input.text(begin, begin + size));
            if (kind != null) {
                input.backup(read - size);
                return kind.intValue();
            }
        }
        // Leaves the position just after the character that starts no token.
        input.backup(read - 1);
        throw lexicalError(begin, "\"" + input.text(begin, begin + 1) + "\"");
    }

    private static int peek() throws IOException {
        int c = input.read();
        backupUnlessEnd(c);
        return c;
    }

    /**
     * A -1 read consumed no character, so nothing is backed up.
     */
    private static void backupUnlessEnd(int c) {
        if (c != -1) {
            input.backup(1);
        }
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    private static ParserException lexicalError(int position, String what) {
        return new ParserException("Lexical error at line " + input.getLine(position) + ", column "
                + input.getColumn(position) + ".  Encountered: " + what);
    }
}
