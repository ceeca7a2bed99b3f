package unnamed;

/**
 * Presenter of a link window (LinkFactory). It keeps the behaviour of EmptyComponent: the
 * component is repainted on a mode change, and focus and mouse-wheel events go to the window.
 */
public class LinkFactoryImpl extends EmptyComponent implements LinkFactory {
}
