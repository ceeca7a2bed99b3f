package unnamed;

/**
 * Presenter of a node window, created by UmlElementFactory.createNodeFactory. No window asks the
 * factory for it yet, so it adds nothing to the presenter contract.
 */
public interface NodeFactory extends ProjectEventListener {
}
