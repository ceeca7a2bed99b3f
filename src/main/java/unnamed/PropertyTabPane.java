/*
 * Tabbed pane of PropertyPanel editors that all show one model element. setModelElement first
 * resolves the element, then hands the result to every tab registered through addEditorTab; the
 * same list drives refreshing and observer release. Switching tabs fires a "ModelUpdate" command
 * and stops the old tab observing. It then initializes, refreshes and starts observing the new
 * one, so only the selected tab tracks changes.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JTabbedPane;

public class PropertyTabPane extends JTabbedPane {
    public UModelElement model;
    public List tabs = new ArrayList();
    private PropertyPanel currentTab;

    public void setModelElement(UModelElement element) {
        model = resolveModelElement(element);
        updateTabs();
    }

    public void onModelSet(UModelElement element) {
    }

    /**
     * A stereotype is replaced by its single extended element and a constraint by its single
     * constrained element; any other element, or a list of zero or several, leaves the input
     * unchanged.
     */
    public UModelElement resolveModelElement(UModelElement element) {
        UModelElement resolvedElement = element;
        if (element instanceof UStereotype) {
            UStereotype stereotype = (UStereotype) element;
            List extendedElements = stereotype.getExtendedElements();
            if (extendedElements.size() == 1) {
                resolvedElement = (UModelElement) extendedElements.get(0);
            }
        } else if (element instanceof UConstraint) {
            UConstraint constraint = (UConstraint) element;
            List constrainedElements = constraint.getConstrainedElements();
            boolean onlyOneElement = constrainedElements.size() == 1;
            if (onlyOneElement) {
                UModelElement constrainedElement = (UModelElement) constrainedElements.get(0);
                // An interaction operand is replaced by its enclosing fragment, so the tabs show
                // the fragment rather than the operand.
                if (constrainedElement instanceof UInteractionOperand) {
                    UInteractionOperand operand = (UInteractionOperand) constrainedElement;
                    constrainedElement = operand.getEnclosingFragment();
                }
                resolvedElement = constrainedElement;
            }
        }
        return resolvedElement;
    }

    /**
     * Falls back to the key itself when the resources have no entry for it.
     */
    public static String translate(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Covers only tabs registered through addEditorTab, not components added to the pane some
     * other way.
     */
    public void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            PropertyPanel tab = (PropertyPanel) tabs.get(i);
            tab.setModelElement(model);
        }
    }

    public UModelElement getModelElement() {
        return model;
    }

    /**
     * Throws NullPointerException until a tab has been selected.
     */
    public List getCurrentTabItems() {
        return currentTab.getElements();
    }

    public PropertyPanel getCurrentTab() {
        return currentTab;
    }

    public void addEditorTab(PropertyPanel tab) {
        tabs.add(tab);
        String tabTitle = tab.getTitle();
        addTab(tabTitle, tab);
    }

    public void releaseTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            PropertyPanel tab = (PropertyPanel) tabs.get(i);
            tab.removeObserver();
        }
    }

    public void setSelectedIndex(int i) {
        String updateId = "ModelUpdate";
        // The update command runs before anything else, while the old tab is still current.
        ActionCommand updateCommand = new ActionCommand(updateId);
        ActionEvent updateEvent = new ActionEvent(this, 0, null);
        updateCommand.actionPerformed(updateEvent);
        if (currentTab != null) {
            currentTab.setObserving(false);
        }
        super.setSelectedIndex(i);
        // Every component in the pane must be a PropertyPanel, or this cast throws
        // ClassCastException.
        currentTab = (PropertyPanel) getComponentAt(i);
        if (currentTab != null) {
            currentTab.ensureInitialized();
            currentTab.refresh();
            currentTab.setObserving(true);
        }
    }

    public void deactivateCurrentTab() {
        if (currentTab != null) {
            currentTab.refresh();
        }
    }

    public void applyToAllTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            PropertyPanel tab = (PropertyPanel) tabs.get(i);
            tab.refresh();
        }
    }

    /**
     * Returns false only when a model is set and the current tab cannot edit; that tab is then
     * refreshed before the switch is refused.
     */
    public boolean canSwitchTab() {
        boolean switchable = true;
        if (model != null) {
            boolean currentTabExists = currentTab != null;
            if (currentTabExists) {
                boolean editable = currentTab.canEdit();
                if (!editable) {
                    currentTab.refreshContent();
                    switchable = false;
                }
            }
        }
        return switchable;
    }

    public void setCurrentTabActive(boolean active) {
        if (currentTab != null) {
            currentTab.setObserving(active);
        }
    }
}
