package unnamed;

/**
 * A .ptl file that ModelParser cannot split into tokens: a character that starts no token or a
 * string that does not end. OpenPtlCommand reports it with its own message.
 */
public class TokenManagerError extends Error {

    /**
     * An Error rather than an Exception, so it passes through any catch of Exception on its way
     * out of the parser.
     */
    public TokenManagerError(String message) {
        super(message);
    }
}
