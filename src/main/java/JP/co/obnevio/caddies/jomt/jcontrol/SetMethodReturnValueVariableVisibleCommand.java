/*
 * Reads and sets whether the return-value variable is shown, for presentations implementing
 * ReturnValueVisibility, through SetVisibleCommand's visibility hooks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.ReturnValueVisibility;

public class SetMethodReturnValueVariableVisibleCommand extends SetVisibleCommand {
    /**
     * The cast assumes p passed isApplicable.
     */
    public boolean getVisibility(IUPresentation p) {
        return ((ReturnValueVisibility)p).getReturnValueVariableVisibility();
    }
    
    public void setVisibility(IUPresentation p, boolean value) {
        ((ReturnValueVisibility)p).setReturnValueVariableVisibility(value);
    }
    
    /**
     * Only ReturnValueVisibility presentations qualify.
     */
    public boolean isApplicable(IUPresentation p) {
        return (p instanceof ReturnValueVisibility);
    }
}
