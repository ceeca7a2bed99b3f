package unnamed;

/**
 * Presenter of an operation window, typed as a LinkFactory. It keeps the behaviour of
 * EmptyComponent: the component is repainted on a mode change, and focus and mouse-wheel events go
 * to the window.
 */
public class OperationFactoryImpl extends EmptyComponent implements LinkFactory {
}
