/*
 * Fixed set of eleven Kind constants; the private constructor stops any other instance being made,
 * and with no equals override the values are told apart by reference identity.
 */
package unnamed;

public class Kind {
    
    
    
    
    public static final Kind KIND_ONE = new Kind();
    public static final Kind KIND_TWO = new Kind();
    public static final Kind KIND_THREE = new Kind();
    public static final Kind KIND_FOUR = new Kind();
    public static final Kind KIND_FIVE = new Kind();
    public static final Kind KIND_SIX = new Kind();
    public static final Kind KIND_SEVEN = new Kind();
    public static final Kind KIND_EIGHT = new Kind();
    public static final Kind KIND_NINE = new Kind();
    public static final Kind KIND_TEN = new Kind();
    public static final Kind KIND_ELEVEN = new Kind();

    private Kind() {
    }
}
