package unnamed;

/**
 * A focus listener that keeps a view's focused state (DiagramFocusListener).
 */
public interface FocusAware {
}
