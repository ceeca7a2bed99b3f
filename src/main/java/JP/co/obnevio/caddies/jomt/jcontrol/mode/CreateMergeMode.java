/*
 * Plugs merge-specific parts into the pseudo-state creation mode it extends: it builds a
 * CreateMergeCommand, creates a MergePresentation and reports the command name CreateMerge.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateMergeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MergePresentation;

public class CreateMergeMode extends CreatePseudoStateMode {

    public CreatePseudoStateCommand newCommand() {
        return new CreateMergeCommand();
    }

    public IPseudoStatePresentation newPresentation() {
        return new MergePresentation();
    }

    public String getCommandName() {
        return "CreateMerge";
    }

}
