package unnamed;

/**
 * Presenter of a state window, created by UmlElementFactory.createStateFactory. No window asks the
 * factory for it yet, so it adds nothing to the presenter contract.
 */
public interface StateFactory extends ProjectEventListener {
}
