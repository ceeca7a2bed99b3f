package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import javax.swing.JTable;

/**
 * Attribute table of an ER entity. As in AttributePanel, the rows follow the entity's structural
 * features; new attributes are made as ER attributes.
 */
public class EntityPropertyPanel extends AttributePanel {

    public EntityPropertyPanel() {
        // Replaces the command AttributePanel uses to create an attribute; it is set in the
        // constructor, before any button is used.
        createCommand = "CreateERAttributeFromPropView";
    }

    public JTable getAttributeTable() {
        return getTable();
    }

    public UModelElement getEntity() {
        return modelElement;
    }
}
