package unnamed;

/**
 * Presenter of a link window, created by UmlElementFactory.createLinkFactory and
 * createOperationFactory. No window asks the factory for it yet, so it adds nothing to the
 * presenter contract.
 */
public interface LinkFactory extends ProjectEventListener {
}
