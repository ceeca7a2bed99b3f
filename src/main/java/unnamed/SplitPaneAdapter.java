/*
 * Exposes a wrapped JSplitPane through the SplitContext interface by casting the inherited
 * component and forwarding divider and left-component calls to it.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * JSplitPane用アダプタ。
 */
public class SplitPaneAdapter extends ComponentView implements SplitContext {

    /**
     * コンストラクタ。
     * @param splitPane JSplitPane
     */
    public SplitPaneAdapter(JSplitPane splitPane) {
        super(splitPane);
    }

    // インターフェース実装

    public void setDividerRatio(double ratio) {
        ((JSplitPane) component).setDividerLocation(ratio);
    }

    public void setDividerLocation(int loc) {
        ((JSplitPane) component).setDividerLocation(loc);
    }

    public double getDividerPosition() {
        // Returns the divider location in pixels, not the ratio passed to setDividerRatio.
        return ((JSplitPane) component).getDividerLocation();
    }

    public void setLeftComponent(Context comp) {
        Component c = null;
        // A null context clears the left side; any other context must be a ComponentWrapper, or
        // the cast fails.
        if(comp != null){
            ComponentWrapper wrapper = (ComponentWrapper) comp;
            c = wrapper.getComponent();
        }
        ((JSplitPane) component).setLeftComponent(c);
    }
}
