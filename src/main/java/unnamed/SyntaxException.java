package unnamed;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class SyntaxException extends Exception {

  /**
   * Creates an exception with the fields "currentToken",
   * "expectedTokenSequences", and "tokenImage" set.  The boolean
   * flag "specialConstructor" is also set to true to indicate that
   * this constructor was used to create this object.
   */
  public SyntaxException(Token currentTokenVal,
                        int[][] expectedTokenSequencesVal,
                        String[] tokenImageVal
                       )
  {
    // The message is built in getMessage from the token fields, not stored here.
    super("");
    // Only this constructor sets the flag, and getMessage builds its detailed text from the three
    // fields set below.
    specialConstructor = true;
    currentToken = currentTokenVal;
    expectedTokenSequences = expectedTokenSequencesVal;
    tokenImage = tokenImageVal;
  }

  /**
   * Constructing the exception in this manner makes the exception
   * behave in the normal way - i.e., as documented in the class
   * "Throwable".
   */

  public SyntaxException() {
    super();
    // With the flag false, getMessage returns the plain Throwable message.
    specialConstructor = false;
  }

  public SyntaxException(String message) {
    super(message);
    specialConstructor = false;
  }

  /**
   * True when the detailed parse error message should be generated.
   */
  public boolean specialConstructor;

  /**
   * This is the last token that has been consumed successfully.
   */
  public Token currentToken;

  /**
   * Each entry in this array is an array of integers.  Each array
   * of integers represents a sequence of tokens (by their ordinal
   * values) that is expected at this point of the parse.
   */
  public int[][] expectedTokenSequences;

  /**
   * The token images indexed by token ordinal.
   */
  public String[] tokenImage;

  /**
   * This method has the standard behavior when this object has been
   * created using the standard constructors.  Otherwise, it uses
   * "currentToken" and "expectedTokenSequences" to generate a parse
   * error message and returns it.
   */
  public String getMessage() {
    // Only the token constructor produces the detailed message; the others return the plain
    // message.
    if (!specialConstructor) {
      return super.getMessage();
    }
    String expected = "";
    // maxSize ends as the length of the longest expected sequence and bounds how many encountered
    // tokens are printed. For sequences of lengths 1 and 3, up to 3 tokens are shown.
    int maxSize = 0;
    for (int i = 0; i < expectedTokenSequences.length; i++) {
      if (maxSize < expectedTokenSequences[i].length) {
        maxSize = expectedTokenSequences[i].length;
      }
      for (int j = 0; j < expectedTokenSequences[i].length; j++) {
        // Each expected token's image is looked up by its ordinal, so the ordinals must index into
        // tokenImage.
        expected += tokenImage[expectedTokenSequences[i][j]] + " ";
      }
      // A sequence not ending in ordinal 0 gets "..." to show that more may follow.
      if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
        expected += "...";
      }
      // Each expected sequence goes on its own line, indented by four spaces.
      expected += lineSeparator + "    ";
    }
    String encountered = "Encountered \"";
    // Walks the next links from currentToken for up to the longest expected sequence length. It
    // stops early at a token whose kind is 0 and prints tokenImage[0] there.
    Token tok = currentToken.next;
    for (int i = 0; i < maxSize; i++) {
      // Tokens are joined by single spaces, with none before the first.
      if (i != 0) encountered += " ";
      if (tok.kind == 0) {
        encountered += tokenImage[0];
        break;
      }
      // The image is escaped so control and non-ASCII characters print as escape sequences.
      encountered += addEscapes(tok.image);
      tok = tok.next;
    }

      // The line and column are taken from beginLine and flags of currentToken.next.
      encountered += "\" at line " + Integer.toString(currentToken.next.beginLine) + ", column " +
                                        Integer.toString(currentToken.next.flags) ;


    // The sentence ends with a period and a line break before the expected list.
    encountered += "." + lineSeparator;
    // The wording is singular only when exactly one sequence was expected.
    if (expectedTokenSequences.length == 1) {
      return encountered + "Was expecting:" + lineSeparator + "    " + expected;
    }
    else {
      return encountered + "Was expecting one of:" + lineSeparator + "    " + expected;
    }

  }

  /**
   * The end of line string for this machine.
   */
  public String lineSeparator = System.getProperty("line.separator", "\n");

  /**
   * Used to convert raw characters to their escaped version
   * when these raw version cannot be used as part of an ASCII
   * string literal.
   */
  public String addEscapes(String str) {
    // Characters are appended one at a time. A NUL is dropped and nothing is appended for it.
    StringBuffer retval = new StringBuffer();
    char ch;
    for (int i = 0; i < str.length(); i++) {
      switch (str.charAt(i))
      {
        // NUL characters are dropped rather than escaped.
        case 0 :
          continue;
        case '\b':
          retval.append("\\b");
          continue;
        case '\t':
          retval.append("\\t");
          continue;
        case '\n':
          retval.append("\\n");
          continue;
        case '\f':
          retval.append("\\f");
          continue;
        case '\r':
          retval.append("\\r");
          continue;
        case '\"':
          retval.append("\\\"");
          continue;
        case '\'':
          retval.append("\\\'");
          continue;
        case '\\':
          retval.append("\\\\");
          continue;
        default:
          if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
            String s = "0000" + Integer.toString(ch, 16);
            retval.append("\\u" + s.substring(s.length() - 4, s.length()));
          } else {
            try {
              retval.append(ch);
            } catch(Exception e) {
            }
          }
          continue;
      }
    }
    return retval.toString();
  }

}
