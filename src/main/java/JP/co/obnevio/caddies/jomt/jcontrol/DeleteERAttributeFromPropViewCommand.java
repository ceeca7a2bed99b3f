/*
 * Reuses the inherited attribute deletion, with its transaction and foreign-key check, but takes
 * the attributes from an ER attribute panel or ER attribute list instead. Any other selected tab
 * yields null, and the inherited execute then deletes nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.awt.Component;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.ERAttributeList;
import unnamed.ERAttributePanel;
import unnamed.PropertyTabPane;

public class DeleteERAttributeFromPropViewCommand extends DeleteAttributeFromPropViewCommand {
    @Override
    public Iterator getAttributeIterator() {
        PropertyTabPane aPropertyTabPane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        Component cmp = aPropertyTabPane.getSelectedComponent();
        if (cmp instanceof ERAttributePanel) {
            ERAttributePanel p = (ERAttributePanel) cmp;
            return p.getAttributes();
        }
        if (cmp instanceof ERAttributeList) {
            ERAttributeList l = (ERAttributeList) cmp;
            return l.getAttributes();
        }
        return null;
    }
}
