/*
 * Supplies the base command's edit step by calling downParameter with the parameter on the wrapped
 * operation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;

public class DownParameterFromPropViewCommand
        extends EditParameterFromPropViewCommand {
    public DownParameterFromPropViewCommand() {
        super();
    }

    public void editParameter(UParameter param, SimpleOperation oper) {
        oper.downParameter(param);
    }
}
