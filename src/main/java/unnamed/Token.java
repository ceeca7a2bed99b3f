package unnamed;

public class Token {
  public String image;
  public int kind;

  public Token previous = null;
  public Token next = null;

  /** The line and, in flags, the column where the token starts (both from 1). */
  public int beginLine;
  public int index;
  public int flags;

  public int shapeType;

  /**
   * Returns a new token; the code is not used.
   */
 static public final Token forCode(int code)
  {
   // Every code gives a plain new Token with default field values.
   switch(code) {
     default:
       return new Token();
   }
  }

  /**
   * This may return null when no image was set.
   */
  public final String toString() {
    return image;
  }
}
