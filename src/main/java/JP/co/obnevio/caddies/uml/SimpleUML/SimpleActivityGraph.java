/*
 * Wraps a UML activity graph in a SimpleStateMachine-based editing layer. It keeps a typed
 * reference to the graph, creates new graphs registered in the entity store, links and unlinks
 * partitions in both directions, and checks partition consistency. Each link change marks both
 * sides through EntityStore.markActiveModified before altering them. Removal deletes the wrappers
 * of partitions found on the graph's diagram, then delegates to the superclass. A graph must be
 * set through setElement or a create method first, because every other method dereferences the
 * stored graph.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraphImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntityStore;
import unnamed.SwimlaneUtils;

public class SimpleActivityGraph extends SimpleStateMachine {

  /**
   * Typed view of the wrapped element, kept in step with the superclass element by setElement.
   */
  private UActivityGraph uActivityGraph = null;

  public SimpleActivityGraph() {
    super();
  }

  public SimpleActivityGraph(final EntityStore entityStore) {
    super(entityStore);
  }

  public SimpleActivityGraph(final EntityStore entityStore, final UActivityGraph aAG) {
    super(entityStore);
    setElement(aAG);
  }

  @Override
  public void setElement(final UElement element) {
    // Null clears the typed reference. Other element types leave it unchanged but still reach
    // super.setElement.
    if (element instanceof UActivityGraph || element == null) {
      uActivityGraph = (UActivityGraph) element;
    }
    super.setElement(element);
  }

  /**
   * The graph is registered in the store and wrapped before setContext runs, because setContext
   * acts on the currently wrapped element.
   */
  public UActivityGraph createActivityGraph(final UModelElement context) {

    final UActivityGraphImp activityGraph = new UActivityGraphImp();
    entityStore.addEntity(activityGraph);

    setElement(activityGraph);

    setContext(context);


    return activityGraph;
  }

  public UActivityGraph createActivityGraph(final UModelElement context, final String name) {
    final UActivityGraph activityGraph = createActivityGraph(context);
    // setName acts on the element wrapped by the preceding create call.
    setName(name);
    return activityGraph;

  }

  /**
   * Sets both directions of the graph–partition link, marking each side modified just before it
   * changes.
   */
  public void addPartition(final UPartition partition) {
    EntityStore.markActiveModified(uActivityGraph);
    uActivityGraph.addPartition(partition);
    EntityStore.markActiveModified(partition);
    partition.setActivityGraph(uActivityGraph);

  }

  public void removePartition(final UPartition partition) {
    EntityStore.markActiveModified(uActivityGraph);
    uActivityGraph.removePartition(partition);
    EntityStore.markActiveModified(partition);
    partition.setActivityGraph(null);

    // Once both sides are unlinked, a temporary wrapper deletes the partition itself.
    final SimplePartition simplePartition = new SimplePartition(entityStore, partition);
    simplePartition.remove();
  }

  public void removeAllPartitions() {

    final List partitionsList = uActivityGraph.getPartitions();

    // One wrapper is reused for every partition by re-targeting it with setElement on each pass.
    final SimplePartition partition = new SimplePartition(entityStore);

    for (int i = 0; i < partitionsList.size(); i++) {
      partition.setElement((UPartition) partitionsList.get(i));
      partition.remove();
    }

    // The graph's own list is cleared only after every partition wrapper has run remove.
    EntityStore.markActiveModified(uActivityGraph);

    uActivityGraph.removeAllPartitions();

  }

  public void remove() {

    // Gives SimpleUmlUtil the store it needs for the wrapper lookups below.
    SimpleUmlUtil.setEntityStore(entityStore);
    EntityStore.markActiveModified(uActivityGraph);

    UPartition simplePartition = null;
    final UActivityDiagram UActivityDiagram = (UActivityDiagram) uActivityGraph.getDiagram();
    // Partitions come from the graph's diagram through SwimlaneUtils, not from the graph's
    // partition list. They are copied to an array so that removals cannot disturb the loop.
    final Object[] smpartitions = SwimlaneUtils.allPartitions(UActivityDiagram).toArray();
    for (int i = 0; i < smpartitions.length; i++) {
      simplePartition = (UPartition) smpartitions[i];
      final SimpleUml simpleForDelete = SimpleUmlUtil.getSimpleUml(simplePartition);
      // A partition with no wrapper is skipped.
      if (simpleForDelete != null) {
        simpleForDelete.remove();
      }
    }

    super.remove();
  }

  public void validate() {
    validatePartition();
    super.validate();
  }

  /**
   * Reports duplicate ids, partitions missing from the store, top-level partitions whose back
   * reference is not this graph, and first presentations drawn on another diagram. For ids [a, b,
   * a], only partition[2] is reported as a duplicate.
   */
  private void validatePartition() {
    final UDiagram activityDiagram = uActivityGraph.getDiagram();
    final List partitions = uActivityGraph.getPartitions();
    final List idList = new ArrayList();
    for (int i = 0; i < partitions.size(); i++) {
      final UPartition partition = (UPartition) partitions.get(i);
      final String id = partition.getId();
      if (idList.contains(id)) {
        errorMsg(uActivityGraph, "ActivityGraph's partition[" + i + "] is duplicate in this List.");
      } else {
        idList.add(id);
      }
      if (!entityStore.containsEntity(partition)) {
        entityStoreErrorMsg(partition, "partition");
      }
      // Only partitions without a super-partition have their back reference checked. Nested ones
      // are skipped.
      if (partition.getSuperPartition() == null) {
        final UActivityGraph activityGraph = partition.getActivityGraph();
        if (uActivityGraph != activityGraph) {
          inverseErrorMsg(partition, "partition");
        }
      }
      final List presentaions = partition.getPresentations();
      // Only the first presentation is compared. A partition with no presentations passes this
      // check.
      if (presentaions.size() != 0
          && !activityDiagram.equals(((ISwimlanePresentation) presentaions.get(0)).getDiagram())) {
        errorMsg(uActivityGraph, "ActivityGraph's partition[" + i
            + "]'s presentasion's diagram is diffrent from ActivityGraph's diagram");
      }
    }

  }

}
