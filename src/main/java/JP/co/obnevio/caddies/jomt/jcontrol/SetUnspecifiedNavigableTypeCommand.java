/*
 * Navigability command whose hook wraps the association end in a SimpleAssociationEnd bound to the
 * store and sets its navigable type to "unspecified navigable".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import unnamed.EntityStore;

public class SetUnspecifiedNavigableTypeCommand extends ModifyNavigableCommand {

    public void applyNavigableType(EntityStore ddm,
                                   UAssociationEnd associationEnd) {
        // A new wrapper is made on each call, so the command keeps no state between ends.
        SimpleAssociationEnd simpleUml = new SimpleAssociationEnd(ddm,
                                                                  associationEnd);
        simpleUml.setNavigableType("unspecified navigable");
    }
}
