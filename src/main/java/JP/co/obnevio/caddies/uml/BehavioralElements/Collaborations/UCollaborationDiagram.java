package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UCollaborationDiagram interface.
 * 
 */
public interface UCollaborationDiagram extends UInteractionDiagram {

}
