package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;

import java.util.List;

/**
 * Provided-interface tab of a port. Its edits go out under "p10".
 */
public class InterfaceTabbedPane extends PortInterfacePanel {

    /**
     * Returns the port's provided interfaces; the required-interface tab reads the required ones
     * instead.
     */
    public List getInterfaces(UPort port) {
        return port.getProvidedInterfaces();
    }

    /**
     * Parameter key for this tab's edits. It differs from the "r30" of the required-interface tab.
     */
    public String getParameterKey() {
        return "p10";
    }

    public String getCommandKind() {
        return "ProvidedInterface";
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.provided_interface.label");
    }

    /**
     * @return the provided interfaces selected in the table
     */
    public List getSelectedDependencies() {
        return getSelectedInterfaces();
    }
}
