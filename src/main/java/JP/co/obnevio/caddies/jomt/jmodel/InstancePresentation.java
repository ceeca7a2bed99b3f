/*
 * Label presentation for instances with two flags, for showing the instance type and the instance
 * name, both on by default. Each setter flags a change, updates its flag and then resizes. The
 * flags are carried by storeState and restoreState hash tables, deserialization defaults,
 * attributesEqual and attributesCopy. Only fill color and font are supported style keys.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;

import unnamed.ModelDocument;

public class InstancePresentation extends LabelPresentation implements IInstancePresentation {
  public InstancePresentation() { instanceTypeVisibility = true; instanceNameVisibility = true; }
  /**
   * Returns the given list unchanged, adding no sub-elements.
   */
  public List getAllSubSubElements(List list) { return list; }

  public boolean getInstanceTypeVisibility() { return instanceTypeVisibility; }
  /**
   * resize runs after the assignment, so it sees the new visibility value.
   */
  public void setInstanceTypeVisibility(boolean temp) { setChanged();instanceTypeVisibility = temp; resize();}
  public boolean getInstanceNameVisibility() { return instanceNameVisibility; }
  public void setInstanceNameVisibility(boolean temp) { setChanged();instanceNameVisibility = temp; resize();}

  public void restoreState(Hashtable storedPresentationState) {
    setChanged();
    Object obj = null;
    obj = storedPresentationState.get("instanceNameVisibility");
    // Missing keys keep the current value, so tables stored without these flags still restore.
    if (obj != null)
      instanceNameVisibility = ((Boolean)obj).booleanValue();
    obj = storedPresentationState.get("instanceTypeVisibility");
    if (obj != null)
      instanceTypeVisibility = ((Boolean)obj).booleanValue();
    super.restoreState(storedPresentationState);
  }

  public void storeState(Hashtable storedPresentationState) {
    // Values are autoboxed to Boolean, matching the casts in restoreState.
    storedPresentationState.put("instanceNameVisibility", instanceNameVisibility);
    storedPresentationState.put("instanceTypeVisibility", instanceTypeVisibility);
    super.storeState(storedPresentationState);
  }

  /**
   * Defaults are set before defaultReadObject, because field initializers do not run on
   * deserialization. Streams lacking these fields keep both flags true, while fields present in
   * the stream overwrite them.
   */
  private void readObject( ObjectInputStream s )
                                           throws IOException, ClassNotFoundException {
    //set default values
    instanceNameVisibility = true; instanceTypeVisibility = true;
    s.defaultReadObject();
  }

  public void validate(ModelDocument document) {
    super.validate(document);
  }

  /**
   * Unequal unless the other is an InstancePresentation with the same two flags; the inherited
   * comparison then decides.
   */
  public boolean attributesEqual(UPresentation up) {
    if (!(up instanceof InstancePresentation)) return false;
    InstancePresentation instancePresentation = (InstancePresentation)up;
    if (instanceTypeVisibility != instancePresentation.instanceTypeVisibility) return false;
    if (instanceNameVisibility != instancePresentation.instanceNameVisibility) return false;
    return super.attributesEqual(instancePresentation);
  }

  /**
   * copies the presentation attributes from one presentation.
   * @param px the presentation where values should be taken from
   */
  public void attributesCopy(UPresentation px) {
    super.attributesCopy(px);
    // Inherited attributes are copied first; the flags only when the source is also an
    // InstancePresentation.
    if (!(px instanceof InstancePresentation)) return;
    InstancePresentation other = (InstancePresentation)px;
    instanceTypeVisibility = other.instanceTypeVisibility;
    instanceNameVisibility = other.instanceNameVisibility;
  }

public boolean isSupportedStyleKey(String key) {
  // Exact, case-sensitive matches only; a null key throws NullPointerException.
  if (key.equals("fill.color") || key.equals("font")){
    return true;
  } else {
    return false;
  }
}

  /**
   * Public and set to true here as well as in the constructor.
   */
  public boolean instanceTypeVisibility = true;
  public boolean instanceNameVisibility = true;
  public static final long serialVersionUID = 2232452873395465485L;
}
