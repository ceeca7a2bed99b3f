package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import com.fenralia.jude.api.inf.model.IActivity;
import com.fenralia.jude.api.inf.model.IActivityNode;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IFlow;
import com.fenralia.jude.api.inf.model.IPartition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API のアクティビティ(IActivity)の実装です。<br>
 */
public class ActivityAdapter extends NamedElementAdapter implements IActivity {

    public UActivityGraph activityGraph = null;

    public ActivityAdapter(UActivityGraph activityGraph) {
        super(activityGraph);
        this.activityGraph = activityGraph;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IActivity#getPartitions()
     */
    public IPartition[] getPartitions() {
        List partitions = ElementWrapperFactory.getInstance().wrapList(activityGraph.getPartitions());
        // toArray into an IPartition array throws an ArrayStoreException if any wrapped partition
        // is not an IPartition.
        return (IPartition[]) partitions.toArray(new IPartition[0]);
    }

    /**
     * The nodes are the subvertices of the top state that wrap to an activity node.
     * 
     * @see com.fenralia.jude.api.inf.model.IActivity#getActivityNodes()
     */
    public IActivityNode[] getActivityNodes() {
        // The top state must be a UCompositeState; any other type throws a ClassCastException.
        UCompositeState top = (UCompositeState) activityGraph.getTop();
        List nodes = collect(top.getSubvertexes(), IActivityNode.class);
        return (IActivityNode[]) nodes.toArray(new IActivityNode[0]);
    }

    /**
     * The flows are the transitions that wrap to a flow.
     * 
     * @see com.fenralia.jude.api.inf.model.IActivity#getFlows()
     */
    public IFlow[] getFlows() {
        List flows = collect(activityGraph.getTransitions(), IFlow.class);
        return (IFlow[]) flows.toArray(new IFlow[0]);
    }

    /**
     * Wraps each element and keeps those whose adapter is of the given API type.
     */
    private List collect(List elements, Class type) {
        List result = new ArrayList();
        for (Iterator iter = elements.iterator(); iter.hasNext();) {
            // Every listed element must be a UElement, or the cast fails.
            IElement wrapped = ElementWrapperFactory.getInstance().wrap((UElement) iter.next());
            // A null wrapper or one of another type is dropped. For example, three transitions of
            // which one wraps to something other than IFlow give two flows.
            if (type.isInstance(wrapped)) {
                result.add(wrapped);
            }
        }
        return result;
    }
}
