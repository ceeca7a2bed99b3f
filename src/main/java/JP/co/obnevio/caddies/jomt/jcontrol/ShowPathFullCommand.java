/*
 * Applies the full path level, 2, to the selected shapes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class ShowPathFullCommand extends ShowPathCommand {

	/**
	 * { @inheritDoc }
	 */
	public void execute() {
		setPathVisibility(2);
		super.execute();
	}
}
