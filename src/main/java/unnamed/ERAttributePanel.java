package unnamed;

import JP.co.obnevio.caddies.er.EREntity;

import java.util.List;

/**
 * Primary key tab of an ER entity: the entity's primary key attributes.
 */
public class ERAttributePanel extends AttributeListPanel {

    public ERAttributePanel() {
        // These are the same create and delete commands as ERAttributeList; this tab lists only
        // the primary keys.
        createCommand = "CreateERAttributeFromPropView";
        deleteCommand = "DeleteERAttributeFromPropView";
    }

    public List getAttributeList() {
        if (!(modelElement instanceof EREntity)) {
            return null;
        }
        return ((EREntity) modelElement).getPrimaryKeys();
    }

    public String getTitle() {
        // The tab title uses the primary key constraint label, not a generic attribute label.
        return getLocalizedString("projectview.item.er_constraint_pk.label");
    }
}
