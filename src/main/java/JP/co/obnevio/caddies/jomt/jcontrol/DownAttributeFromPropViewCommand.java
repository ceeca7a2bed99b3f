/*
 * The attribute step of the property-view edit. The base command finds the selected attribute and
 * opens a transaction, and this subclass calls downAttribute on the wrapped owning classifier or
 * association end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

public class DownAttributeFromPropViewCommand extends
        EditAttributeFromPropViewCommand {

    public DownAttributeFromPropViewCommand() {
        super();
    }

    public void applyToClassifier(UAttribute attr, SimpleClassifier mnr) {
        mnr.downAttribute(attr);
    }

    public void applyToAssociationEnd(UAttribute attr, SimpleAssociationEnd aend) {
        aend.downAttribute(attr);
    }
}
