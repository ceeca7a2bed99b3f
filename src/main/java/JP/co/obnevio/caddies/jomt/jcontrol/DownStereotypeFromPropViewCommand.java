/*
 * Supplies the base command's edit step by calling downStereotype on the wrapped element, and
 * blocks the move in one case.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

public class DownStereotypeFromPropViewCommand
        extends EditStereotypeFromPropViewCommand {
    public void applyStereotype(UStereotype ster, SimpleModelElement mnr) {
        mnr.downStereotype(ster);
    }

    /**
     * Refuses a stereotype at index 0 of a create or destroy message. For a create message with
     * stereotypes [s0, s1], s0 gives false and s1 gives true. A stereotype that is absent has
     * index -1 and passes, and so does any non-message element.
     */
    public boolean isApplicable(UStereotype st,
                                              UModelElement targetElement) {
        if (targetElement instanceof UMessage) {
            int index = targetElement.getStereotypes().indexOf(st);
            if ((((UMessage) targetElement).isCreateMsg()
                    || ((UMessage) targetElement).isDestroyMsg())
                && index == 0) {
                return false;
            }
        }
        return true;
    }
}
