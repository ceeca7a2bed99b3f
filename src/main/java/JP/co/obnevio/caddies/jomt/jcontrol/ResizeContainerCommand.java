/*
 * Resets the composite-state containers above a state in a state-chart diagram, inside one store
 * transaction. Callers set statePresentation and presentations before execute. Nothing happens for
 * the state machine's top state, or when presentations holds no state vertex. Otherwise each
 * enclosing composite state, up to but excluding the top, is set to its own resize width and
 * height and moved back to its default location.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ResizeContainerCommand extends BaseCommand{

    public IStateVertexPresentation statePresentation = null;
    public double width = 0;
    public double height = 0;
    public Pnt2d location = null;
    public List presentations = null;
    /**
     * 生成子。
     */
    public ResizeContainerCommand() {
    }

    /**
     * 実行メソッド。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        if(statePresentation == null) {
            return;
        }
        // The active editor's diagram is cast to a state-chart diagram without a check, so this
        // command only fits such diagrams.
        UCompositeState current =
            (UCompositeState)((UStateChartDiagram)AppContext.sessionManager.getActiveDiagramEditor().
            getDiagram2()).getStateMachine().getTop();
        UCompositeState newStateContainer = (UCompositeState)statePresentation.getModel();
        if(newStateContainer != null && newStateContainer != current) {
            Rectangle2d rectangle2d = null;
            rectangle2d = computeBounds();
            // With no state vertex in presentations, the union is null and no transaction is
            // opened.
            if (rectangle2d == null) return;
            try {
                doc.startTransaction();

                resizeContainers(rectangle2d, newStateContainer);

                doc.commitTransaction();
            } catch(BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            }
        }
    }

    private Rectangle2d computeBounds()
    {
        Rectangle2d rectangle2d = null;
        for(Iterator i=presentations.iterator(); i.hasNext();) {
            Object object = i.next();
            if(!(object instanceof IStateVertexPresentation)) continue;
            IStateVertexPresentation element = (IStateVertexPresentation)object;
            Rectangle2d nextR = element.getRect();
            if(rectangle2d == null) {
                rectangle2d = nextR;
            } else {
                rectangle2d.setRect(nextR.createUnion(rectangle2d));
            }
        }
        return rectangle2d;
    }

    // Resets every enclosing composite state, up to the top state, to its resize size.
    public void resizeContainers(Rectangle2d rectangle2d, UCompositeState state)
    {
        // The top state is looked up again, so the walk stops before it even when this is called
        // directly.
        UCompositeState state1 = state;
        UCompositeState current =
            (UCompositeState)((UStateChartDiagram)AppContext.sessionManager.getActiveDiagramEditor().getDiagram2()).getStateMachine().getTop();
        if(state1 == null || state1 == current) {
            return;
        }
        do {
            ICompositeStatePresentation state2 = (ICompositeStatePresentation)state1.getPresentations().get(0);
            // The default location is read before setSize so the container can be put back there
            // after its size changes.
            Pnt2d defPnt = state2.getDefaultLocation();
            state2.setSize(state2.getResizeWidth(), state2.getResizeHeight());
            state2.setLocation(defPnt);
            state2.setAutoResize(false);
            state1 = state1.getContainer();
        } while (state1 != null && state1 != current);
    }

}
