/*
 * Base label contract for state-machine vertices: the UStateVertex model, a test label, a resize
 * with an extra flag and a swimlane resize hook.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

public interface IStateVertexPresentation extends ILabelPresentation {

  public UStateVertex getStateVertex();
  public String getLabelForDBTest();
  public void setSize(double w, double h, boolean flag);
  public void resizeSwimlane();

}
