package unnamed;

/**
 * Presenter of a window that has no presenter of its own: WindowHelperFactory's node factory. It keeps
 * the behaviour of EmptyComponent: the component is repainted on a mode change, and focus and
 * mouse-wheel events go to the window.
 */
public class EdgeModelImpl extends EmptyComponent {
}
