package unnamed;

/**
 * Presenter of an attribute window (AttributeFactory). It keeps the behaviour of EmptyComponent:
 * the component is repainted on a mode change, and focus and mouse-wheel events go to the window.
 */
public class ModelViewContainer extends EmptyComponent implements AttributeFactory {
}
