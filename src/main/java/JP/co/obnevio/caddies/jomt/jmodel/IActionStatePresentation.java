/*
 * Adds to the simple state presentation contract access to the action state model, the size and
 * font of the name, and a signal-reverse flag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;

import java.awt.Font;

public interface IActionStatePresentation extends ISimpleStatePresentation {
	public UActionState getActionState();

	public double getNameHeight();

	public double getNameWidth();

	public Font getNameFont();

	public boolean isSignalReverse();

	public void setSignalReverse(boolean reverse);

}
