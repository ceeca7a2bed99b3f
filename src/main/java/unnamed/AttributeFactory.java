package unnamed;

/**
 * Presenter of an attribute window, created by UmlElementFactory.createAttributeFactory. No window
 * asks the factory for it yet, so it adds nothing to the presenter contract.
 */
public interface AttributeFactory extends ProjectEventListener {
}
