/*
 * Reuses the required-interface deletion, supplying the dependencies from the interface tab's
 * selection and using a different usage test.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import java.util.List;

import unnamed.AppContext;
import unnamed.InterfaceTabbedPane;
import unnamed.StereotypeUtils;

public class DeleteProvidedInterfaceFromPropViewCommand extends
        DeleteRequiredInterfaceFromPropViewCommand {
    
    public List getSelectedList() {
        InterfaceTabbedPane interfaceTabbedPane =
            (InterfaceTabbedPane) AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        return interfaceTabbedPane.getSelectedDependencies();
    }

    public boolean isUsage(UDependency dep) {
        // True only for a usage that carries the realize stereotype.
        return (dep instanceof UUsage) && StereotypeUtils.isRealizeStereotype(dep);
    }
}
