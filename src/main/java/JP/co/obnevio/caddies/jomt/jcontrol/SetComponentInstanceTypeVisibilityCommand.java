/*
 * Plugs component-instance type visibility into the SetVisibleCommand hooks. Only
 * component-instance presentations are applicable, and get and set read and write their
 * instance-type flag. Both casts assume the caller passes only presentations that isApplicable
 * accepted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

public class SetComponentInstanceTypeVisibilityCommand extends SetVisibleCommand {

  public boolean isApplicable(IUPresentation presentation) {
    return presentation instanceof IComponentInstancePresentation;
  }


  public boolean getVisibility(IUPresentation presentation) {
    return ((IComponentInstancePresentation)presentation).getInstanceTypeVisibility();
  }


  public void setVisibility(IUPresentation presentation, boolean visible) {
    ((IComponentInstancePresentation)presentation).setInstanceTypeVisibility(visible);
  }

  
}
