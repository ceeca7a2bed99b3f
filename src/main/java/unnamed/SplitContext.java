package unnamed;

/**
 * Split pane of the main window: the divider and the component on its left.
 */
public interface SplitContext {

    /**
     * The divider position as a fraction of the pane. setDividerLocation takes pixels.
     */
    void setDividerRatio(double ratio);

    void setDividerLocation(int loc);

    double getDividerPosition();

    void setLeftComponent(Context comp);
}
