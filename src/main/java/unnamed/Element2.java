package unnamed;

/**
 * An element of a drawing whose numeric properties NumericProperty sets.
 */
public interface Element2 {
}
