/*
 * Once a node for a UML association end is newly registered, it also registers a presentation of
 * the end's type classifier and then a wrapper for each of its qualifier attributes. Both happen
 * after the superclass registration. The constructor casts its element to UAssociationEnd, so any
 * other element type throws ClassCastException.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public class AssociationEndNode extends ModelElementNode {

    public AssociationEndNode(UModelElement ownerElement) {
        super(ownerElement);
        associationEnd = (UAssociationEnd) ownerElement;
    }

    public void onNewlyRegistered() {
        super.onNewlyRegistered();
        updateType();
        updateQualifiers();
    }

    private void updateQualifiers() {
        List qList = associationEnd.getQualifiers();
        for (int i = 0; i < qList.size(); i++) {
            UAttribute uQuala = (UAttribute) qList.get(i);
            AttributeWrapper supQ = new AttributeWrapper(uQuala);
            supQ.register();
        }
    }

    private void updateType() {
        UClassifier uclass = associationEnd.getType();
        ElementRegistrar sClass = 
            DiagramRegistry.getInstance()
                .createModelPresentation(uclass);
        sClass.register();
    }

    private UAssociationEnd associationEnd = null;

}
