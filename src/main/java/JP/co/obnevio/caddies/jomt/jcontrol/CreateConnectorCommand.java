/*
 * Builds the connector model between the two presentations picked on a diagram. The models of both
 * ends must be UConnectableElement, and they are passed to SimpleConnector.createConnector as
 * source then target, together with the owning classifier and connectorList. The owner is worked
 * out from the source end alone: from where a port sits, from which classifier holds a property,
 * or from the source's namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntityStore;

public class CreateConnectorCommand extends CreateRelationCommand {

    /**
     * Handed unchanged to createConnector; setConnectorList replaces it, so a caller can supply
     * its own list before the relation is created.
     */
    private List connectorList = new ArrayList(2);

    public CreateConnectorCommand() {
    }

    public UModelElement createRelationModel(EntityStore doc) {
        UConnectableElement source = (UConnectableElement)sourcePresentation.getModel();
        UConnectableElement target = (UConnectableElement)targetPresentation.getModel();
        UConnectableElement[] ends = new UConnectableElement[] {source, target};
        UClassifier owner = null;
        SimpleConnector con = new SimpleConnector(doc);
        // Owner choice by case: a port on a part gives the classifier of the part's container, and
        // a port elsewhere gives the model of its first server. Any other property gives the
        // property's owner, and a non-property source gives its namespace cast to UClassifier.
        if (source instanceof UProperty) {
            if (sourcePresentation instanceof IPortPresentation) {
                if (isPortOnPart((IRectPresentation)sourcePresentation)) {
                    IPartPresentation part = (IPartPresentation) sourcePresentation.getServer(0);
                    owner = (UClassifier)part.getContainer().getModel();
                } else {
                    owner = (UClassifier) sourcePresentation.getServer(0).getModel();
                }
            } else {
                owner = ((UProperty)sourcePresentation.getModel()).getOwner();
            }
        } else {
            owner = (UClassifier) source.getNamespace();
        }
        return con.createConnector(owner, ends, this.connectorList);
    }
    public void setConnectorList(List list) {
        connectorList = list;
    }

    /**
     * True only for a port presentation whose first server is a part presentation; a non-port
     * presentation returns false at once.
     */
    private boolean isPortOnPart(IRectPresentation presentation) {
        if (!(presentation instanceof IPortPresentation)) {
            return false;
        }
        if (presentation.getServer(0) instanceof IPartPresentation) {
            return true;
        }
        return false;
    }
}
