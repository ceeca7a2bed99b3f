/*
 * Command that can be run but whose execute performs no action.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

public class CreateGroupProjectViewCommand extends BaseCommand {

	public void execute() {
	}
}
