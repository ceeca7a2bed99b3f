/*
 * Specializes pseudo-state creation for junction points: the factory methods return a
 * CreateJunctionCommand, a JunctionPointPresentation and the command name "CreateJunction".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateJunctionCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JunctionPointPresentation;

public class CreateJunctionMode extends CreatePseudoStateMode {

	public CreatePseudoStateCommand newCommand() {
		return new CreateJunctionCommand();
	}

	public IPseudoStatePresentation newPresentation() {
		return new JunctionPointPresentation();
	}

	public String getCommandName() {
		return "CreateJunction";
	}
}
