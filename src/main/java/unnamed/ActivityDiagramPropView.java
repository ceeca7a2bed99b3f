/*
 * Property view for an activity diagram that passes the element to the state chart editor base and
 * keeps it cast as an activity diagram.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class ActivityDiagramPropView extends StateChartDiagramEditor {

    private UActivityDiagram activityDiagram = null;

    public ActivityDiagramPropView(UElement entity) {
        super(entity);
        this.activityDiagram = (UActivityDiagram) entity;
    }
}
