/*
 * Supplies the base command's edit step by calling downConstraint with the constraint on the
 * wrapped model element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

public class DownConstraintFromPropViewCommand
        extends EditConstraintFromPropViewCommand {
    public DownConstraintFromPropViewCommand() {
        super();
    }

    public void editConstraint(UConstraint constr, SimpleModelElement elem) {
        elem.downConstraint(constr);
    }
}
