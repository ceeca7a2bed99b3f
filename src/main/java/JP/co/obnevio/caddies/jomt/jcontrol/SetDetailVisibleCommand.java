/*
 * Binds the subsystem hooks of SetVisibleForSubsystemCommand to a subsystem presentation's detail
 * visibility flag, reading it in one hook and writing it in the other.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;

public class SetDetailVisibleCommand extends SetVisibleForSubsystemCommand {

  public boolean isSubsystemVisible(ISubsystemPresentation presentation) {
    return presentation.getDetailVisibility();
  }
  

  public void setSubsystemVisible(ISubsystemPresentation presentation, boolean isVisible) {
    presentation.setDetailVisibility(isVisible);
  }

  
}
