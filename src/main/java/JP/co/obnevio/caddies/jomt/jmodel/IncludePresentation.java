/*
 * Binary-relation presentation for include relationships between use cases. The base use case is
 * the source end and the addition is the target end. Only UInclude models that also pass the
 * inherited check are accepted. Updates propagate only while the presentation is valid, and
 * nothing of its own is added to stored state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Observable;

public class IncludePresentation extends BinaryRelationPresentation implements IIncludePresentation {

  public static final long serialVersionUID = -570347212746422962L;

  public IncludePresentation() {
  }

  public boolean isValidModel(UModelElement model) {
    if (model instanceof UInclude) {
      if (super.isValidModel(model)) {
        return true;
      }
    }
    return false;
  }

  public void setBase(IUseCasePresentation presentation) {
    setSourcePresentation( presentation );
  }

  /**
   * The cast fails with ClassCastException if the source end is not a use-case presentation;
   * getAddition does the same for the target.
   */
  public IUseCasePresentation getBase() {
    return (IUseCasePresentation)getSourcePresentation();
  }

  public void setAddition(IUseCasePresentation presentation) {
    setTargetPresentation( presentation );
  }

  public IUseCasePresentation getAddition() {
    return (IUseCasePresentation)getTargetPresentation();
  }

  /**
   * Fixed text with guillemet-style brackets; getStereotype returns the bare word.
   */
  public String getStereotypeString() { return "<<include>>"; }

  public String getStereotype() { return "include"; }
  
  public void update(Observable o, Object arg) {

    // When invalid, neither the superclass update nor observer notification runs.
    if (isValid()) {
      // The incoming argument is not forwarded; null is passed up instead.
      super.update(o, null);
      notifyObservers(null);
    }

  }

  public void storeState(java.util.Hashtable h) {
    super.storeState(h);
  }

  public void restoreState(java.util.Hashtable h) {
    setChanged();
    super.restoreState(h);

  }

  public Object clone(){
    return super.clone();
  }

  public String toString(){

    StringBuffer ret = new StringBuffer();
    // Produces text of the form "[Include," followed by the superclass text and "]".
    ret.append("[Include,");
    ret.append(super.toString());

    ret.append("]");

    return ret.toString();
  }

}
