/*
 * Supplies the base command's edit step by calling downTaggedValue with the tagged value on the
 * wrapped model element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

public class DownTaggedValueFromPropertyViewCommand
        extends EditTaggedValueFromPropertyViewCommand {
    public DownTaggedValueFromPropertyViewCommand() {
        super();
    }

    public void applyTaggedValue(UTaggedValue tv, SimpleModelElement mnr) {
        mnr.downTaggedValue(tv);
    }
}
