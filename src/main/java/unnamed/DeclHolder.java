/*
 * Mutable holder for a name, a list of names and a dimension count, which reset clears.
 */
package unnamed;

public class DeclHolder {
      public String name = null;
      public String[] names = null;
      public int dims = 0;

      public void reset() {
        name = null;
        names = null;
        dims = 0;
      }
    }
