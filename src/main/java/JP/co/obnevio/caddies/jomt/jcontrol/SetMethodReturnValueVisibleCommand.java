/*
 * Reads and sets whether the return value is shown, for presentations implementing
 * ReturnValuePresentation, through SetVisibleCommand's visibility hooks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.ReturnValuePresentation;

public class SetMethodReturnValueVisibleCommand extends SetVisibleCommand {
    /**
     * The cast assumes p passed isApplicable.
     */
    public boolean getVisibility(IUPresentation p) {
        return ((ReturnValuePresentation)p).getReturnValueVisibility();
    }
    
    public void setVisibility(IUPresentation p, boolean value) {
        ((ReturnValuePresentation)p).setReturnValueVisibility(value);
    }
    
    /**
     * Only ReturnValuePresentation presentations qualify.
     */
    public boolean isApplicable(IUPresentation p) {
        return (p instanceof ReturnValuePresentation);
    }
}
