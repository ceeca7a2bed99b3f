/*
 * Wraps one UPartition, which is a swimlane in an activity graph, and edits the model around it.
 * The create methods register a new partition in the entity store, store it in uPartition, and
 * link it into either an activity graph or a super/sub partition tree. Each edit marks the touched
 * elements with EntityStore.markActiveModified before changing them. remove cascades through
 * contents, a lone top-level parent and sub-partitions. validate checks that each link is matched
 * by its inverse. The parameter map carries the dimension flag, and setting it spreads the flag to
 * descendant partitions.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartitionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;
import unnamed.SwimlaneUtils;

public class SimplePartition extends SimpleModelElement{

	/**
	 * The wrapped partition, which every method except the constructors and create methods reads.
	 * It is only replaced when setElement receives a UPartition.
	 */
	private UPartition uPartition;

	public SimplePartition() {
		super();
	}

	public SimplePartition(EntityStore es){
		super(es);
	}

	public SimplePartition(EntityStore es, UPartition partition){
		super(es);
		setElement(partition);
	}

	public void setElement(UElement element){
		// Any other element type leaves uPartition as it was but is still passed to the
		// superclass.
		if(element instanceof UPartition){
			uPartition = (UPartition)element;
		}
		super.setElement(element);
	}

	public UPartition createPartition(){
		UPartition partition = new UPartitionImp();
		// The new partition is added to the store before it becomes this wrapper's element.
		entityStore.addEntity(partition);
		setElement(partition);
		return partition;
	}

	public UPartition createPartition(String name){
		UPartition partition = createPartition();
		// setName acts on the element that createPartition just set, so the name lands on the new
		// partition.
		setName(name);
		return partition;
	}

	public UPartition createPartition(UActivityGraph activityGraph){
		UPartition partition = new UPartitionImp();
		entityStore.addEntity(partition);
		setElement(partition);
        // uPartition is the same object as partition here, because setElement has just stored it.
        // Only this top-level variant enters the graph's partition list.
        new SimpleActivityGraph(entityStore, activityGraph).addPartition(uPartition);
		return partition;
	}

	public UPartition createPartition(UActivityGraph activityGraph, String name){
		UPartition partition = createPartition(activityGraph);
		setName(name);
		return partition;
	}

	public UPartition createSubPartition(UActivityGraph activityGraph, UPartition superPartition){
		UPartition partition = new UPartitionImp();
		entityStore.addEntity(partition);
		setElement(partition);
		// Both directions of the parent link are set. The graph reference is also set, but the
		// partition is not added to the graph's partition list, which validateActivityGraph
		// expects of partitions that have a super.
		partition.setSuperPartition(superPartition);
		partition.setActivityGraph(activityGraph);
		UPartition oldSuperPartition = superPartition;
		EntityStore.markActiveModified(oldSuperPartition);
		oldSuperPartition.addSubGroup(partition);
		return partition;
	}

	public UPartition createSubPartition(UActivityGraph activityGraph, UPartition superPartition, String name){
		UPartition subpartition = createSubPartition(activityGraph, superPartition);
		setName(name);
		return subpartition;
	}

	/**
	 * Inserts a new partition between the targets and their current parent. Example: S has subs A,
	 * B and C, and targets are [A, B]. A and B then move under the new P, S keeps C, and P is
	 * added to S.
	 */
	public UPartition createSuperPartition(UActivityGraph activityGraph, List targets){
		UPartitionImp partition = new UPartitionImp();
		entityStore.addEntity(partition);
		setElement(partition);
		UPartition oldSuperPartition = null;
		for (int i = 0; i < targets.size(); i++) {
			UPartition subGroup = (UPartition)targets.get(i);
			//新しいパーティションの下にくっつける
			partition.addSubGroup(subGroup);
			// Read before the target is repointed on the next lines. The value kept is the parent
			// of the last target, so all targets are expected to share one parent.
			oldSuperPartition = subGroup.getSuperPartition();
			EntityStore.markActiveModified(oldSuperPartition);
			oldSuperPartition.removeSubGroup(subGroup);
			EntityStore.markActiveModified(subGroup);
			subGroup.setSuperPartition(partition);
		}
		//古いSuperをSuperが持っているSubGroupに張り替える
		partition.setSuperPartition(oldSuperPartition);
		partition.setActivityGraph(activityGraph);
		EntityStore.markActiveModified(oldSuperPartition);
		oldSuperPartition.addSubGroup(partition);
		return partition;
	}

	public UPartition createSuperPartition(UActivityGraph activityGraph, List subGroup, String name){
		UPartition partition = createSuperPartition(activityGraph, subGroup);
		setName(name);
		return partition;
	}

	public void addContent(UModelElement element){
		EntityStore.markActiveModified(uPartition);
		uPartition.addContent(element);
	}

	public void removeContent(UModelElement element){
		EntityStore.markActiveModified(uPartition);
		uPartition.removeContent(element);
	}

	/**
	 * True only when this partition's parent is top-level and this is its only sub group. Example:
	 * top T with the single child C, so removing C also removes T.
	 */
	private boolean isDeleteTopPartition() {
		UPartition superPartition = uPartition.getSuperPartition();
		if (superPartition == null) {
			return false;
		}
		List subGroup = superPartition.getSubGroup();
		return superPartition.getSuperPartition() == null && subGroup.size() == 1;
	}

    public void remove(){

        //Swimlaneの削除
        UPartition oldPartition = uPartition.getSuperPartition();
        
        // 最上位のSwimlaneを削除する場合は、Superを削除して旧Superの削除とする
        if (isDeleteTopPartition()) {
            // Removes the lone top-level parent first. In that nested call the parent has no
            // super, so it leaves the graph list and does not cascade into its sub-partitions.
            new SimplePartition(entityStore, oldPartition).remove();
        }
        EntityStore.markActiveModified(uPartition);
        uPartition.setSuperPartition(null);
        if(oldPartition!=null){
            EntityStore.markActiveModified(oldPartition);
            oldPartition.removeSubGroup(uPartition);
        }
        if(uPartition.getActivityGraph()!=null){
            // Only top-level partitions are taken out of the graph's partition list, which matches
            // how createPartition(UActivityGraph) adds them.
            if(oldPartition==null){
                SimpleActivityGraph simpleActivityGraph =
                    new SimpleActivityGraph(entityStore, uPartition.getActivityGraph());
                simpleActivityGraph.removePartition(uPartition);
            }
            uPartition.setActivityGraph(null);
        }
        //含有物の削除
        SimpleUmlUtil.setEntityStore(entityStore);
        List list = uPartition.getContents();
        // Iterates over a snapshot so that removals made inside the loop do not disturb the
        // traversal.
        UStateVertex[] contents = (UStateVertex[])list.toArray(new UStateVertex[list.size()]);
        if(contents.length>0){
            for (int i = 0; i < contents.length; i++) {
                UStateVertex vertex = contents[i];
                
                // The diagram is reached through the first presentation, so the partition lookup
                // is skipped when there are no presentations.
                boolean flag = !uPartition.getPresentations().isEmpty();

                if (flag) {
                    
                    // The partition that findPartitionOfVertex returns drops the vertex before the
                    // vertex itself is removed.
                    UPartition desPartition = SwimlaneUtils.findPartitionOfVertex(
                        (UActivityDiagram)((ISwimlanePresentation)uPartition
                            .getPresentations().get(0)).getDiagram(), vertex, uPartition);
                    
              
                    if (desPartition != null) {

                    	EntityStore.markActiveModified(desPartition);
                        desPartition.removeContent(vertex);
                    }
                }
                

                SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(vertex);
                if(simpleUml!=null){
                    simpleUml.remove();
                }
            }
            // Clears any content links left after the vertices are removed.
            uPartition.removeAllContents();
        }
        //SubPartitionをすべて削除
        if(oldPartition!=null){
            List list2 = uPartition.getSubGroup();
            UPartition[] subGroups = (UPartition[])list2.toArray(new UPartition[list2.size()]);
            for (int i = 0; i < subGroups.length; i++) {
                UPartition subGroup = subGroups[i];
                new SimplePartition(entityStore, subGroup).remove();
            }
        }
        // Superclass removal runs last, after all links have been cut.
        super.remove();
    }

	public void validReferenceModel(){
		super.validReferenceModel();
		// After the superclass step, the partition is cut off from its contents and its graph.
		uPartition.removeAllContents();
		uPartition.setActivityGraph(null);
	}

	public void removeElementFromEntityStore(){
        // Each non-null content is removed from the store through a plain SimpleModelElement
        // wrapper, and then the partition itself is removed.
        for (Object t:uPartition.getContents()){
            UModelElement element = (UModelElement)t;
            if(element!=null){
                new SimpleModelElement(entityStore, element).removeElementFromEntityStore();
            }
        }
		super.removeElementFromEntityStore();
	}

	public void changeMergeParent(UElement oldParent){
		// Moves the partition from its current graph's list into the list of oldParent. The
		// wrapper that SimpleUmlUtil returns for oldParent must be a SimpleActivityGraph.
		if(oldParent instanceof UActivityGraph){
			UActivityGraph activityGraph = uPartition.getActivityGraph();
			EntityStore.markActiveModified(activityGraph);
			activityGraph.removePartition(uPartition);

			SimpleActivityGraph simpleActivityGraph =
				(SimpleActivityGraph)SimpleUmlUtil.getSimpleUml(oldParent);
			simpleActivityGraph.addPartition(uPartition);
		}
	}

//***************バリデート処理***************************
    public void validate() {
        // Each check reports through the superclass message methods. The superclass checks run
        // last.
        validatePresentation();
        validateContents();
        validateActivityGraph();
        validateSuperPartition();
        validateSubPartitions();
        super.validate();
    }
    private void validatePresentation() {
        List presentations = uPartition.getPresentations();
        // A null or empty presentation list is reported as a missing presentation.
        if (presentations == null || presentations.size() == 0) {
            nullErrorMsg(uPartition,"presentation");
        }
    }
    private void validateContents() {
        for (Object t:uPartition.getContents()){
            UModelElement element = (UModelElement)t;
            if (!entityStore.containsEntity(element)) {

                entityStoreErrorMsg(element,"content");
            }
        }
    }
    private void validateActivityGraph() {
        UActivityGraph ag = uPartition.getActivityGraph();
        if (ag != null) {
            if (!entityStore.containsEntity(ag)) {
                
                entityStoreErrorMsg(ag,"activityGraph");
            }

            // Only partitions without a super must appear in the graph's partition list, because
            // sub-partitions carry the graph reference without being listed.
            if (uPartition.getSuperPartition() == null
                && !ag.getPartitions().contains(uPartition)) {
                
                inverseErrorMsg(ag,"activityGraph");
            }
        }
    }
    private void validateSuperPartition() {
        UPartition sp = uPartition.getSuperPartition();
        if (sp != null && !sp.getSubGroup().contains(uPartition)) {
            inverseErrorMsg(sp,"superPartition");
        }
    }
    private void validateSubPartitions() {
        List subGroups = uPartition.getSubGroup();
        for (int i = 0, n = subGroups.size(); i < n; i++) {
            UPartition subGroup = (UPartition) subGroups.get(i);
            if (!entityStore.containsEntity(subGroup)) {

                entityStoreErrorMsg(subGroup,"subGroup["+i+"]");
            }

            // Each sub group must point back to this partition as its super.
            if (!uPartition.equals(subGroup.getSuperPartition())) {
                invalidReferenceErrorMsg(uPartition,"parent error = "
                    +"subGroup["+i+"]");
            }
        }
    }
//*********************************************************
    public void setParameters(Map parameters) {
        // The value under "i50" is a Boolean. When it is absent, the dimension is left unchanged.
        Boolean isDimensionB = (Boolean)parameters.get("i50"); //複次元
        if(isDimensionB!=null){
            setDimension(isDimensionB.booleanValue());
        }
        super.setParameters(parameters);
    }
    public Map getParameters() {
        Map map = super.getParameters();
        // Always written, as Boolean.TRUE or Boolean.FALSE.
        map.put("i50", isDimension() ? Boolean.TRUE : Boolean.FALSE);//複次元
        return map;
    }

	/**
     * 多次元かどうかを返します。
     * <p>
     * 多次元ならば<code>true</code>、多次元でないならば<code>false</code>、
     * </p>
     * <p>
     * @return 多次元ならば<code>true</code>、多次元でないならば<code>false</code>
     */
	public boolean isDimension(){
		return uPartition.isDimension();
	}

	/**
     * 多次元かどうかをboolean値で設定します。
     * <p>
     * 多次元ならば<code>true</code>、多次元でないならば<code>false</code>、
     * </p>
     * <p>
     * @param isDimension 多次元ならば<code>true</code>、多次元でないならば<code>false</code>
     */
	public void setDimension(boolean isDimension){
		// The partition is marked modified before its flag changes.
		EntityStore.markActiveModified(uPartition);
		// The new value is stored first, so notifyObserverModels hands it to the sub-partitions.
		uPartition.setDimension(isDimension);
		notifyObserverModels();//画面上にある2つのから含まれるパーティションをNotifyする。
	}

	/**
	 * Notifies every collected sub-partition, which marks it modified, then copies this
	 * partition's dimension onto it.
	 * A top-level partition also notifies its activity diagram, so it must have an activity graph.
	 */
	public void notifyObserverModels(){
		List processed = new ArrayList();
		// collectDescendants fills the list of partitions that is walked below.
		SwimlaneUtils.collectDescendants( uPartition, processed );
		Iterator ps = processed.iterator();
		while( ps.hasNext() ){
			UPartition next = (UPartition)ps.next();
			notify(next);
			// isDimension() reads this partition's flag, which setDimension has already stored.
			next.setDimension(isDimension());
		}
		if(uPartition.getSuperPartition() == null){
			notify((UActivityDiagram)uPartition.getActivityGraph().getDiagram());
		}
	}
	
	public boolean isExternal(){
		return uPartition.isExternal();
	}

	public void setExternal(boolean isExternal){
		// Writes the flag straight through, without the markActiveModified call that setDimension
		// makes.
		uPartition.setExternal(isExternal);
	}

}
