package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

/**
 * Vertical dimension tab of an activity diagram: edits the name and definition of the
 * diagram's first top-level vertical partition.
 */
public class VerticalDimensionTab extends PartitionPropertyPanel {

    /**
     * Null until setDiagram runs, and setModelElement reads it, so the diagram must be set first.
     */
    private UActivityDiagram diagram;

    public void setDiagram(UActivityDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * The pane hands every tab its diagram; this tab edits the diagram's vertical partition instead.
     * While the diagram has none, the tab keeps its previous element.
     */
    public void setModelElement(UModelElement me) {
        // The partition is looked up again on every call, so one added after an earlier call is
        // picked up the next time.
        UPartition partition = SwimlaneUtils.firstVerticalPartition(diagram);
        if (partition == null) {
            return;
        }
        super.setModelElement(partition);
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.vertical_dimension.label");
    }
}
