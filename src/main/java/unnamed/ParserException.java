package unnamed;

/**
 * A Java source the token manager cannot split into tokens: a character that starts no token, a
 * comment, string or character literal that does not end, or a reader that fails. Like the parse
 * errors it stops the import; JavaParseCommand reports it as not imported.
 */
public class ParserException extends Error {

    public ParserException(String message) {
        // As an Error, it is not caught by handlers for Exception.
        super(message);
    }
}
