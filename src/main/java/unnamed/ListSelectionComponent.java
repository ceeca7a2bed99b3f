package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import java.util.List;

/**
 * Required-interface tab of a port. Its edits go out under "r30".
 */
public class ListSelectionComponent extends PortInterfacePanel {

    public List getInterfaces(UPort port) {
        return port.getRequiredInterfaces();
    }

    public String getParameterKey() {
        // Parameter key for this tab's edits. It differs from the "p10" of the provided-interface
        // tab.
        return "r30";
    }

    public String getCommandKind() {
        return "RequiredInterface";
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.required_interface.label");
    }

    /**
     * @return the required interfaces selected in the table
     */
    public List getItems() {
        // The same list as getSelectedInterfaces, under this tab's name.
        return getSelectedInterfaces();
    }
}
