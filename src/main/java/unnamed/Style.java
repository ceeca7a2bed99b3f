package unnamed;

/**
 * The style that NumericProperty gives an element.
 */
public interface Style {
}
