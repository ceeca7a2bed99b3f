package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * Property tabs of an association: the base tab, then the role and role constraint tabs of each
 * of its two ends. AssociationEditor shows the ends of a connector's base; this pane shows the
 * association's own ends.
 */
public class AssociationTabPane extends PropertyTabPane {

    public AssociationPropertyView basePanel = null;

    public TaggedValuePanel taggedValuePanel;

    /**
     * There are two panels for each association end, one per role index, 0 and 1.
     */
    public AssociationEndPanel[] endPanels = new AssociationEndPanel[2];

    public ConnectorPropView[] endDetailPanels = new ConnectorPropView[2];

    public AssociationTabPane() {
        basePanel = new AssociationPropertyView();
        addEditorTab(basePanel);
        taggedValuePanel = new TaggedValuePanel();
        // The tagged value panel always exists and is kept updated, but it only gets a tab outside
        // the Japanese locale.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(taggedValuePanel);
        }
        // For each end, the role panel comes before its detail panel. Array position i holds the
        // panels for end i, and each panel is told its index before it is added.
        for (int i = 0; i < 2; i++) {
            endPanels[i] = new AssociationEndPanel();
            endPanels[i].setRoleIndex(i);
            addEditorTab(endPanels[i]);
            endDetailPanels[i] = new ConnectorPropView();
            endDetailPanels[i].setEndIndex(i);
            addEditorTab(endDetailPanels[i]);
        }
    }

    /**
     * An association end resolves to the association that owns it, so the pane always shows the
     * whole association.
     */
    public UModelElement resolveModelElement(UModelElement model) {
        UModelElement actualModel = super.resolveModelElement(model);

        if (actualModel instanceof UAssociationEnd) {
            return ((UAssociationEnd) actualModel).getAssociation();
        }
        return actualModel;
    }

    public void updateTabs() {
        basePanel.setModelElement(model);
        taggedValuePanel.setModelElement(model);

        // The cast needs the model to be a UAssociation, which resolveModelElement provides for
        // ends. An association with fewer than two connections leaves the unused end panels on
        // their previous element.
        List ends = ((UAssociation) model).getConnections();
        // Assumes there are at most two connections, as AssociationEditor does.
        for (int i = 0; i < ends.size(); i++) {
            endPanels[i].setModelElement((UAssociationEnd) ends.get(i));
            endDetailPanels[i].setModelElement((UAssociationEnd) ends.get(i));
        }
    }

    /**
     * Refreshes every tab before allowing a switch, so the tab being opened shows the current
     * model.
     */
    public boolean canSwitchTab() {
        updateTabs();
        return super.canSwitchTab();
    }

    public void onModelSet(UModelElement element) {
        // Any other element keeps the tab that is already selected.
        if (element instanceof UAssociation) {
            setSelectedIndex(0);
        }
    }
}
