package unnamed;

/**
 * Context of a frame that also gives its text and AWT component: what a window is shown in
 * (FrameWrapper wraps the main frame).
 */
public interface InteractionContext extends Context, ElementKey {
}
