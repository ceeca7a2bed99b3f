package unnamed;

/**
 * Context of the frame a view is shown in (InternalFrameAdapter for an internal frame of the
 * desktop pane).
 */
public interface FrameView extends Context {
}
