/*
 * Property tab pane for an association: a base tab, an optional tagged-value tab, and a role tab
 * plus a detail tab for each of the two ends. A selected association end is resolved to its owning
 * association. updateTabs gives the base and tagged-value panels the current model, then hands
 * each connection of the connector's base association to the matching end tabs, or clears those
 * tabs when there is no association. canSwitchTab refreshes the tabs before deferring to the
 * superclass.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public class AssociationEditor extends PropertyTabPane {

    public AssociationPropertyView basePanel = null;

    public TaggedValuePanel taggedValuePanel;

    /**
     * Fixed at two slots, one per association end; updateTabs indexes it by connection position,
     * so it assumes at most two connections.
     */
    public AssociationEndPanel[] endPanels = new AssociationEndPanel[2];

    public ConnectorPropView[] endDetailPanels = new ConnectorPropView[2];


    public AssociationEditor() {
        basePanel = new AssociationPropertyView();
        addEditorTab(basePanel);
        taggedValuePanel = new TaggedValuePanel();
        // The tagged-value tab is added only when this locale check passes, but the panel is
        // always created because updateTabs sets its model unconditionally.
        if (IconLoader.isNotJapaneseLocale()) {
            addEditorTab(taggedValuePanel);
        }
        for (int i = 0; i < 2; i++) {
            endPanels[i] = new AssociationEndPanel();
            // Role index i ties this tab to the i-th connection, matching the order in which
            // updateTabs assigns ends.
            endPanels[i].setRoleIndex(i);
            addEditorTab(endPanels[i]);
            endDetailPanels[i] = new ConnectorPropView();
            endDetailPanels[i].setEndIndex(i);
            addEditorTab(endDetailPanels[i]);
        }
    }

    public UModelElement resolveModelElement(UModelElement model) {
        UModelElement actualModel = super.resolveModelElement(model);

        // Selecting an end shows the whole association, so the end tabs stay indexed by the
        // association's connections.
        if (actualModel instanceof UAssociationEnd) {
            UAssociationEnd end = (UAssociationEnd) actualModel;
            return end.getAssociation();
        }
        return actualModel;
    }

    public void updateTabs() {
        basePanel.setModelElement(model);
        taggedValuePanel.setModelElement(model);

        // Null when the model is not a connector or the connector has no base; the else branch
        // then gives every end tab a null model.
        UAssociation association = getAssociation2();
        if (association != null) {
            List ends = association.getConnections();

            for (int i = 0; i < ends.size(); i++) {
                endPanels[i].setModelElement(
                        (UAssociationEnd) ends.get(i));
                endDetailPanels[i].setModelElement(
                        (UAssociationEnd) ends.get(i));
            }
        } else {
            for (int i = 0; i < endPanels.length; i++) {
                // Each end panel is made its own parent before it receives a null model.
                endPanels[i].setParentPanel(endPanels[i]);
                endPanels[i].setModelElement((UModelElement) null);
                endDetailPanels[i]
                        .setParentPanel((PropertyPanel) endDetailPanels[i]);
                endDetailPanels[i].setModelElement((UModelElement) null);
            }
        }
    }

    public boolean canSwitchTab() {
        // Tabs are refreshed first so the tab being switched to shows the current model.
        updateTabs();
        return super.canSwitchTab();
    }

    public void onModelSet(UModelElement model) {
        // Only a connector model resets the selection to the first (base) tab; other models keep
        // the current tab.
        if (model instanceof UConnector) {
            setSelectedIndex(0);
        }
    }

    /**
     * model may be a UConnector or null; for a UConnector the association comes from its base
     * and may be null.
     */
    private UAssociation getAssociation2() {
        UAssociation association = null;

        if (model instanceof UConnector) {
            UConnector connector = (UConnector) model;
            return connector.getBase();
        }
        return association;
    }
}
