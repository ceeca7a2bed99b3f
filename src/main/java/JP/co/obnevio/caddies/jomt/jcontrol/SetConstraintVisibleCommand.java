/*
 * Hooks constraint visibility into SetVisibleCommand. Every presentation counts as applicable, but
 * only IJomtPresentation instances carry the flag. Any other presentation always reads as hidden,
 * and setting its visibility does nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetConstraintVisibleCommand extends SetVisibleCommand {

  public boolean isApplicable(IUPresentation presentation) {
    return true;
  }


  public boolean getVisibility(IUPresentation presentation) {
    if (presentation instanceof IJomtPresentation) {
      return ((IJomtPresentation)presentation).getConstraintVisibility();
    }
    return false;
  }


  public void setVisibility(IUPresentation presentation, boolean visible) {
    if (presentation instanceof IJomtPresentation) {
      ((IJomtPresentation)presentation).setConstraintVisibility(visible);
    }
  }

}
