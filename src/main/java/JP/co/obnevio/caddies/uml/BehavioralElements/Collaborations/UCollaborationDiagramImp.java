/*
 * Concrete collaboration diagram adding only a serialization version to UInteractionDiagramImp.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

/**
 * UCollaborationDiagramImp
 * 
 */

public class UCollaborationDiagramImp extends UInteractionDiagramImp
        implements
            UCollaborationDiagram {

    public static final long serialVersionUID = 1214657730486635169L;
}
