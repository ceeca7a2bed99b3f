/*
 * Specializes pseudo-state creation for initial states by returning a CreateInitialStateCommand,
 * an InitialStatePresentation and the name "CreateInitialState" from the three factory methods.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateInitialStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InitialStatePresentation;

public class CreateInitialStateMode extends CreatePseudoStateMode {

	public CreatePseudoStateCommand newCommand() {
		return new CreateInitialStateCommand();
	}

	public IPseudoStatePresentation newPresentation() {
		return new InitialStatePresentation();
	}

	public String getCommandName() {
		return "CreateInitialState";
	}
}
