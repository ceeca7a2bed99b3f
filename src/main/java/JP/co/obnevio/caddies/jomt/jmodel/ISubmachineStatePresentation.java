/*
 * Composite-state contract for submachine states, exposing the USubmachineState model, an include
 * name and a string used for dummy drawing.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

public interface ISubmachineStatePresentation extends ICompositeStatePresentation {
  public USubmachineState getSubmachineState();

  public String getIncludeName();
  public String getDummyDrawingIncludeStr();

}
