/*
 * Rectangle contract for terminations linked to an activation and a classifier role, with default
 * size, a label and lifeline adjustment.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITerminationPresentation extends IRectPresentation {
  public IActivationPresentation getRelatedAp();
  public void setRelatedAp(IActivationPresentation iactivationpresentation);
  public String getLabel();
  public double getDefaultWidth();
  public double getDefaultHeight();
  public IClassifierRolePresentation getFather();
  public void adjustLifeline();
}
