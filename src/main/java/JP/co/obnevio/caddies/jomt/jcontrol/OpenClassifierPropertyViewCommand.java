/*
 * Picks the element to show in a new property view from the selected property panel, asking each
 * of four panel types for its selected base class, classifier or type. The checks run in order, so
 * the first matching type wins, and any other panel gives null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.PortPropertyPanel;
import unnamed.ClassifierRolePanel;
import unnamed.CorePlugin;
import unnamed.PropertyPanel;
import unnamed.ObjectStateBasePanel;

public class OpenClassifierPropertyViewCommand extends
        OpenNewPropertyViewCommand {

    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof ClassifierRolePanel) {
            return ((ClassifierRolePanel) panel).getSelectedBaseClass();
        } else if (panel instanceof CorePlugin) {
            return ((CorePlugin) panel).getSelectedClassifier();
        } else if (panel instanceof PortPropertyPanel) {
            return ((PortPropertyPanel) panel).getSelectedType();
        } else if (panel instanceof ObjectStateBasePanel) {
            return ((ObjectStateBasePanel) panel).getSelectedClassifier();
        }
        return null;
    }
}
