package unnamed;

/**
 * A connection between two boxes of the text rendering (association, generalization); drawn as a
 * plain line until a subclass adds its end symbols.
 */
public class ConnectorPath extends LineIteratorBase {
}
