package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Registry node for a sequence or collaboration diagram. Registering the diagram also registers
 * the collaboration that holds its roles and messages.
 */
public class InteractionDiagramNode extends DiagramContainerUpdater {

    private UInteractionDiagram interactionDiagram = null;

    public InteractionDiagramNode(UElement element) {
        super(element);
        // The element must be a UInteractionDiagram, or the cast throws ClassCastException.
        interactionDiagram = (UInteractionDiagram) element;
    }

    public void onRegistered() {
        super.onRegistered();
        // super.onRegistered runs first, so the diagram is registered before its collaboration.
        registerCollaboration();
    }

    private void registerCollaboration() {
        // The registry is asked again on every registration; nothing here records an earlier one.
        UCollaboration collaboration = interactionDiagram.getCollaboration();
        DiagramRegistry.getInstance().createPresentation(collaboration).register();
    }
}
