/*
 * Adapts a UActivityDiagram to the IActivityDiagram interface, keeping a typed reference beside
 * the one passed to the base adapter.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import com.fenralia.jude.api.inf.model.IActivity;
import com.fenralia.jude.api.inf.model.IActivityDiagram;

public class ActivityDiagramWrapper extends AbstractDiagramAdapter implements IActivityDiagram {
    
    public UActivityDiagram diagram2;

    public ActivityDiagramWrapper(UActivityDiagram diagram) {
        super(diagram);
        diagram2 = diagram;
    }

    public IActivity getActivity() {
        ElementWrapperFactory wf = ElementWrapperFactory.getInstance();
        // The activity graph is wrapped by the shared factory and cast, so the wrapper returned
        // must implement IActivity.
        return (IActivity) wf.wrap(diagram2.getActivityGraph());
    }

    public boolean isFlowChart() {
        return ActivityDiagramUtil.isFlowChart(diagram2);
    }
}
