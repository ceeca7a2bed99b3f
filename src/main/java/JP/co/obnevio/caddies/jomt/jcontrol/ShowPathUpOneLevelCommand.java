/*
 * Applies path level 1, one level up, to the selected shapes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class ShowPathUpOneLevelCommand extends ShowPathCommand {

	/**
	 * { @inheritDoc }
	 */
	public void execute() {
		setPathVisibility(1);
		super.execute();
	}
}
