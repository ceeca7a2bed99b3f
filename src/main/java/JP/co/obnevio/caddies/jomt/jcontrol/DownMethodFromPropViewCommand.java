/*
 * Supplies the base command's edit step by calling downOperation with the operation on the wrapped
 * classifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

public class DownMethodFromPropViewCommand
        extends EditMethodFromPropViewCommand {
    public DownMethodFromPropViewCommand() {
        super();
    }

    public void editOperation(UOperation oper, SimpleClassifier mnr) {
        mnr.downOperation(oper);
    }
}
