/*
 * Supplies applyNavigableType for its ModifyNavigableCommand base. It writes "navigable" to the
 * given association end through a SimpleAssociationEnd wrapper built on the given store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import unnamed.EntityStore;

public class SetNavigableTypeCommand extends ModifyNavigableCommand {
    public SetNavigableTypeCommand() {
    }

    public void applyNavigableType(EntityStore doc, UAssociationEnd end) {
        (new SimpleAssociationEnd(doc, end)).setNavigableType("navigable");
    }
}
