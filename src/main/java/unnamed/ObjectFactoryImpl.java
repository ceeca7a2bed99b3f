package unnamed;

/**
 * Presenter of an object window (ObjectFactory). It keeps the behaviour of EmptyComponent: the
 * component is repainted on a mode change, and focus and mouse-wheel events go to the window.
 */
public class ObjectFactoryImpl extends EmptyComponent implements ObjectFactory {
}
