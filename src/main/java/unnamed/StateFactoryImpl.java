package unnamed;

/**
 * Presenter of a state window (StateFactory). It keeps the behaviour of EmptyComponent: the
 * component is repainted on a mode change, and focus and mouse-wheel events go to the window.
 */
public class StateFactoryImpl extends EmptyComponent implements StateFactory {
}
