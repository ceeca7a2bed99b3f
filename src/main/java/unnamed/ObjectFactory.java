package unnamed;

/**
 * Presenter of an object window, created by UmlElementFactory.createObjectFactory. No window asks
 * the factory for it yet, so it adds nothing to the presenter contract.
 */
public interface ObjectFactory extends ProjectEventListener {
}
