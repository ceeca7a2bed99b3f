/*
 * Moves a state vertex from one composite state to another inside a single transaction. The caller
 * sets the vertex, old state and new state, and execute detaches and then attaches. A null new
 * state means the top state of the active state chart's state machine. When the target is not the
 * top, the vertex presentation's depth is set to one less than its container's.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 指定されたステートを、指定された複合ステートに移動するコマンドクラスです。
 * @see BaseCommand
 */

public class ChangeContainerStateCommand extends BaseCommand {
    private UStateVertex vertex;
    private UCompositeState newState;
    /**
     * May be null; detaching then only clears the vertex's container.
     */
    private UCompositeState oldState;

    public void setVertex(UStateVertex vertex) {
        this.vertex = vertex;
    }

    public void setNewState(UCompositeState newState) {
        this.newState = newState;
    }

    public void setOldState(UCompositeState oldState) {
        this.oldState = oldState;
    }

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        // ----- ロック -----
        try {
            doc.startTransaction();
            detachVertex(vertex, oldState);
            attachVertex(vertex, newState);
            // ----- アンロック -----
            doc.commitTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            // ----- アンロック -----
            doc.rollbackTransaction();
        }
    }

    /**
     * The second parameter receives the old container despite its name. The container is cleared
     * first, the vertex is removed from the state only when one is given, and true is always
     * returned.
     */
    public boolean detachVertex(UStateVertex v,
                                UCompositeState newState) {
        v.setContainer(null);
        if( newState != null ){
            newState.removeSubvertex(v);
        }

        return true;
    }

    /**
     * 指定されたステートを、指定された複合ステートに移動します。
     * 
     */
    public void attachVertex(UStateVertex vertex,
                             UCompositeState newState) {
        // The top state is read from the active editor's diagram, which must be a state chart
        // diagram.
        UCompositeState top = (UCompositeState)((UStateChartDiagram)AppContext.
                sessionManager.getActiveDiagramEditor().getDiagram2()).getStateMachine().getTop() ;
        UCompositeState cs = newState;
        if( newState == null ) {
            cs = top;
        }
        vertex.setContainer( cs );
        cs.addSubvertex( vertex );

        //深さを決定します。
        if( cs != top ) {
            ICompositeStatePresentation
                compPre = (ICompositeStatePresentation)cs.getPresentations().get(0);
            IStateVertexPresentation vtxPre
                = (IStateVertexPresentation)vertex.getPresentations().get(0);
            // Uses the first presentation of each element; example: a container at depth 5 puts
            // the vertex at depth 4.
            vtxPre.setDepth( compPre.getDepth() - 1 );
         }
    }

}
