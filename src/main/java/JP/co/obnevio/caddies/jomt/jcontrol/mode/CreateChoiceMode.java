/*
 * Supplies the choice-specific parts of pseudo-state creation: a new CreateChoiceCommand, a new
 * ChoicePresentation and the command name "CreateChoice".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateChoiceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

public class CreateChoiceMode extends CreatePseudoStateMode {

    public CreateChoiceMode() {
    }

    /**
     * A new command is built on every call, so nothing carries over between creations.
     */
    public CreatePseudoStateCommand newCommand() {
        return new CreateChoiceCommand();
    }

    public IPseudoStatePresentation newPresentation() {
        return new ChoicePresentation();
    }
    /**
     * このモード固有のコマンド名を戻します。
     */
    public String getCommandName() {
        return "CreateChoice";
    }
}
