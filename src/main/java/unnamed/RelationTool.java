/*
 * Property tab holding one hyperlink panel for modelElement. initComponents creates and adds that
 * panel, and refreshContent then reloads it from modelElement, so it must run after
 * initComponents. getElements returns a new empty list on each call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class RelationTool extends PropertyPanel {

    public HyperlinkPanel hyperlinkView;

    public void initComponents() {

        hyperlinkView = new HyperlinkPanel(modelElement);
        add(hyperlinkView);
        setAllEnabled(true);
    }

    public HyperlinkPanel getHyperlinkView() {
        return hyperlinkView;
    }

    public List getElements() {
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.hyperlink.label");
    }

    public void refreshContent() {
        // hyperlink
        hyperlinkView.loadOwner(modelElement);
    }

    /**
     * The null check lets enabling run before initComponents has created the panel.
     */
    @Override
    public void updateEnabledState() {
        super.updateEnabledState();
        // ハイパーリンク
        if (hyperlinkView != null) {
            hyperlinkView.enableControls();
        }
    }
}
