package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ClassifierFieldPanel;
import unnamed.ClassifierRolePanel;
import unnamed.ClassifierSelectionPanel;
import unnamed.PropertyPanel;
import unnamed.ObjectStateBasePanel;

public class OpenClassifierPropertyViewCommand extends
        OpenNewPropertyViewCommand {

    /**
     * Returns the classifier selected in whichever supported panel is showing. A role panel yields
     * its base class. Any other panel gives null.
     */
    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof ClassifierRolePanel) {
            return ((ClassifierRolePanel) panel).getSelectedBaseClass();
        } else if (panel instanceof ClassifierSelectionPanel) {
            return ((ClassifierSelectionPanel) panel).getSelectedClassifier();
        } else if (panel instanceof ClassifierFieldPanel) {
            return ((ClassifierFieldPanel) panel).getSelectedClassifier();
        } else if (panel instanceof ObjectStateBasePanel) {
            return ((ObjectStateBasePanel) panel).getSelectedClassifier();
        }
        return null;
    }
}
