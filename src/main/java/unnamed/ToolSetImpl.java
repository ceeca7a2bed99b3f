package unnamed;

/**
 * Presenter of ToolSet. It keeps the behaviour of EmptyComponent: the component is repainted on a
 * mode change, and focus and mouse-wheel events go to the window.
 */
public class ToolSetImpl extends EmptyComponent implements ToolSet {
}
