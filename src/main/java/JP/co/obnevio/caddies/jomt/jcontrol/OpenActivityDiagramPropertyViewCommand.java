/*
 * Supplies the diagram selected in a subactivity-graph property panel as the element to open in a
 * new property view; for any other panel it returns null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.SubactivityGraphPanel;
import unnamed.PropertyPanel;

public class OpenActivityDiagramPropertyViewCommand extends
        OpenNewPropertyViewCommand {

    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof SubactivityGraphPanel) {
            return ((SubactivityGraphPanel) panel).getSelectedDiagram();
        }
        return null;
    }
}
