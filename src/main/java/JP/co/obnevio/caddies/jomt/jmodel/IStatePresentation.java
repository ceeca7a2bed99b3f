/*
 * State-vertex presentation with one flag for the visibility of all its actions.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IStatePresentation extends IStateVertexPresentation {
	public boolean getAllActionVisibility();
	public void setAllActionVisibility(boolean temp);
}
