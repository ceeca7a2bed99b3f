/*
 * Pseudostate presentation for initial states, kept square: either dimension setter writes its
 * value to both width and height. Minimum, default and initial sizes are equal on both axes, 10
 * for the minimum and 20 for the default and initial size.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;

public class InitialStatePresentation extends PseudoStatePresentation implements IInitialStatePresentation {

  public InitialStatePresentation() {
  }

  public boolean isValidModel(UModelElement model) {
    if (model instanceof UPseudostate) {
      // Pseudostates of any other kind are rejected before the inherited check runs.
      if(((UPseudostate)model).getKind().equals(UPseudostateKind.INITIAL)) {
        if(super.isValidModel(model)) {
          return true;
        }
      }
    }
    return false;
  }

  public UPseudostate getInitialState() {
    return (UPseudostate)getModel();
  }

  public void setWidth(double w) {
    // Example: setWidth(30) yields a 30 by 30 box. Calling super avoids this class's overrides, so
    // setWidth and setHeight never call each other.
    super.setWidth(w);
    super.setHeight(w);
  }

  public void setHeight(double h) {
    super.setWidth(h);
    super.setHeight(h);
  }


  public double getMinWidth(){
    return 10.0d;
  }

  public double getMinHeight(){
    return getMinWidth();
  }

  public double getDefaultWidth(){
    return 20.0d;
  }

  public double getDefaultHeight(){
    return getDefaultWidth();
  }
  
  public double getInitialWidth(){
    return getDefaultWidth();
  }
  /**
   * Derived from the default width, which equals the default height.
   */
  public double getInitialHeight(){
    return getDefaultWidth();
  }

  public static final long serialVersionUID = 4690364638652627410L;
}
