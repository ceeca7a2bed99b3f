/*
 * Supplies the property step for creating a part: it ignores the namespace and has a
 * SimpleAssociationEnd on the given store build a part typed by the given classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import unnamed.EntityStore;

public class CreatePartCommand extends CreatePropertyCommand {

    public UProperty createProperty(EntityStore doc, UNamespace namespace, UClassifier type) {
        return new SimpleAssociationEnd(doc).createPart(type);
    }

}
