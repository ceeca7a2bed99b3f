/*
 * Resolves the attribute selected in an entity property panel to its model element, for opening a
 * property view. The selected row indexes the entity's structural features directly. The result is
 * null for another panel type, for no selected row (-1), or when the feature is not an attribute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.EntityPropertyPanel;
import unnamed.PropertyPanel;

public class OpenAttributePropertyViewCommand extends
        OpenNewPropertyViewCommand {

    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (!(panel instanceof EntityPropertyPanel)) {
            return null;
        }

        EntityPropertyPanel entityPanel = (EntityPropertyPanel) panel;
        int selectedRow = entityPanel.getAttributeTable().getSelectedRow();
        EREntity entity = (EREntity) entityPanel.getEntity();
        if (selectedRow >= 0) {
            UModelElement element = (UModelElement) entity
                    .getStructuralFeatures().get(selectedRow);
            if (element instanceof UAttribute) {
                return element;
            }
        }
        return null;
    }
}
