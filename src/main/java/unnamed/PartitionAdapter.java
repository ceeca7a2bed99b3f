package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import com.fenralia.jude.api.inf.model.IActivityNode;
import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IPartition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * プロジェクト API のパーティション(IPartition)の実装です。<br>
 */
public class PartitionAdapter extends NamedElementAdapter implements IPartition {

    /**
     * The same partition is passed to the superclass and kept for the lookups below.
     */
    public UPartition partition = null;

    public PartitionAdapter(UPartition partition) {
        super(partition);
        this.partition = partition;
    }

    /**
     * A top-level partition gives null.
     * 
     * @see com.fenralia.jude.api.inf.model.IPartition#getSuperPartition()
     */
    public IPartition getSuperPartition() {
        // Assumes the factory wraps a partition as an IPartition, otherwise the cast fails.
        return (IPartition) ElementWrapperFactory.getInstance().wrap(partition.getSuperPartition());
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IPartition#getSubPartitions()
     */
    public IPartition[] getSubPartitions() {
        // Every sub group must wrap to an IPartition. toArray throws ArrayStoreException for any
        // other element.
        List partitions = ElementWrapperFactory.getInstance().wrapList(partition.getSubGroup());
        return (IPartition[]) partitions.toArray(new IPartition[0]);
    }

    /**
     * The contents that wrap to an activity node; other contents (flows) are left out.
     * 
     * @see com.fenralia.jude.api.inf.model.IPartition#getActivityNodes()
     */
    public IActivityNode[] getActivityNodes() {
        List nodes = new ArrayList();
        for (Iterator iter = partition.getContents().iterator(); iter.hasNext();) {
            IElement wrapped = ElementWrapperFactory.getInstance().wrap((UElement) iter.next());
            if (wrapped instanceof IActivityNode) {
                // Contents that wrap to anything else are skipped, so the array can be shorter
                // than the contents.
                nodes.add(wrapped);
            }
        }
        // A partition with no activity nodes gives an empty array, not null.
        return (IActivityNode[]) nodes.toArray(new IActivityNode[0]);
    }
}
