/*
 * Specializes pseudo-state creation for join nodes: the factory methods return a
 * CreateJoinCommand, a JoinPresentation and the name "CreateJoin".
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateJoinCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JoinPresentation;

public class CreateJoinMode extends CreatePseudoStateMode {

	public CreatePseudoStateCommand newCommand() {
		return new CreateJoinCommand();
	}

	public IPseudoStatePresentation newPresentation() {
		return new JoinPresentation();
	}

	public String getCommandName() {
		return "CreateJoin";
	}
}
