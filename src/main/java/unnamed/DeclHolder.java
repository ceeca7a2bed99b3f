package unnamed;

/**
 * Mutable holder; reset puts every field back to its initial value.
 */
public class DeclHolder {
      public String text = null;
      public String[] items = null;
      public int index = 0;

      public void reset() {
        text = null;
        items = null;
        index = 0;
      }
    }
