package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

import java.util.List;

/**
 * Qualifier tab of an association end: its qualifier attributes in order. New qualifiers come from
 * the "AddQualifierFromPropView" command.
 */
public class AttributeListView extends AttributeListPanel {

    public AttributeListView() {
        createCommand = "AddQualifierFromPropView";
    }

    /**
     * Returns null, not an empty list, when the current element is not an association end.
     */
    public List getAttributeList() {
        if (!(modelElement instanceof UAssociationEnd)) {
            return null;
        }
        return ((UAssociationEnd) modelElement).getQualifiers();
    }
}
