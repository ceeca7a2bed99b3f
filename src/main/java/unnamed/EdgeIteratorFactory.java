package unnamed;

/**
 * A usage in the text rendering: drawn like any dependency, with its arrow.
 */
public class EdgeIteratorFactory extends ArrowLineIterator {
}
