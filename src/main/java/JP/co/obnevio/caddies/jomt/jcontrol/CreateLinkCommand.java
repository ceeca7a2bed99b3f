/*
 * Builds the model for a link between two classifier roles on an interaction diagram by creating
 * an association role within that diagram's collaboration.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationRole;

import unnamed.EntityStore;

public class CreateLinkCommand extends CreateRelationCommand {

    public UModelElement createRelationModel(EntityStore em) {
        // The inherited diagram must be an interaction diagram and both end presentations must
        // carry classifier roles; otherwise these casts throw ClassCastException.
        UInteractionDiagram interactionDiagram = (UInteractionDiagram) diagram;
        UCollaboration collaboration = interactionDiagram.getCollaboration();
        // Role order follows the drawing: index 0 is the source end and index 1 is the target end.
        UClassifierRole[] roles = new UClassifierRole[2];
        roles[0] = (UClassifierRole) sourcePresentation.getModel();
        roles[1] = (UClassifierRole) targetPresentation.getModel();
        SimpleAssociationRole simpleAssociationRole = new SimpleAssociationRole(em);
        return simpleAssociationRole.createAssociationRole(collaboration, roles);
    }
}
