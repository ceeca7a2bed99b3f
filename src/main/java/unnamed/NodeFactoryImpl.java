package unnamed;

/**
 * Presenter of a node window (NodeFactory). It keeps the behaviour of EmptyComponent: the
 * component is repainted on a mode change, and focus and mouse-wheel events go to the window.
 */
public class NodeFactoryImpl extends EmptyComponent implements NodeFactory {
}
