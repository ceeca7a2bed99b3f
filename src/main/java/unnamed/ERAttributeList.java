package unnamed;

import JP.co.obnevio.caddies.er.EREntity;

import java.util.List;

/**
 * Attribute tab of an ER entity: the attributes that are not primary keys.
 */
public class ERAttributeList extends AttributeListPanel {

    public ERAttributeList() {
        // ERAttributePanel uses the same command names; the two tabs differ only in which
        // attributes they list.
        createCommand = "CreateERAttributeFromPropView";
        deleteCommand = "DeleteERAttributeFromPropView";
    }

    public List getAttributeList() {
        if (!(modelElement instanceof EREntity)) {
            // This returns null, not an empty list, when the selected element is not an entity.
            return null;
        }
        return ((EREntity) modelElement).getNonPrimaryKeys();
    }
}
