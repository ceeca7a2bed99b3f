/*
 * State-vertex presentation whose model is returned typed as a UStubState.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;

public interface IStubStatePresentation extends IStateVertexPresentation {
  public UStubState getStubState();
}
