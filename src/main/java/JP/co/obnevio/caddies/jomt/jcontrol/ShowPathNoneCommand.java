/*
 * Applies path level 0, no path shown, to the selected shapes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class ShowPathNoneCommand extends ShowPathCommand {

	/**
	 * { @inheritDoc }
	 */
	public void execute() {
		setPathVisibility(0);
		super.execute();
	}
}
