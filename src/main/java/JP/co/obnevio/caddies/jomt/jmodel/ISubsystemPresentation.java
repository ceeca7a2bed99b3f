/*
 * Contract for subsystem presentations, combining package behavior with the operation display
 * options of the four mixed-in interfaces. Specification and realization compartments are
 * mirrored: each keeps a list of child presentations with add, remove and clear calls, and reports
 * a block name width, a dividing line, a rectangle for creating elements and a resize rectangle.
 * An operation block reports default and current sizes, its location, the widest method and a
 * count of static operations. Detail, visibility-kind and intersection settings are kept
 * alongside.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.List;

import unnamed.ReturnTypeDisplayable;
import unnamed.ParameterVisibilityHolder;
import unnamed.OperationConstraintVisible;
import unnamed.OperationStereotypePresentation;

public interface ISubsystemPresentation extends IPackagePresentation, ParameterVisibilityHolder, ReturnTypeDisplayable, OperationStereotypePresentation, OperationConstraintVisible {

  public List getAllSpecificationElements();
  public void addSpecificationElement(IJomtPresentation jpresentation);
  public void removeSpecificationElement(IJomtPresentation jpresentation);
  /**
   * Clears the whole specification list in one call instead of removing entries one by one.
   */
  public void removeAllSpecificationElements();
  public List getAllRealizationElements();
  public void addRealizationElement(IJomtPresentation jpresentation);
  public void removeRealizationElement(IJomtPresentation jpresentation);
  public void removeAllRealizationElements();
  public void setVisibilityKindVisibility(boolean temp);
  public boolean getVisibilityKindVisibility();
  public Pnt2d getIntersection();
  public void setIntersection(Pnt2d pnt2d);
  public boolean getDetailVisibility();
  public void setDetailVisibility(boolean temp);
  public double getSpecBlockNameWidth();
  public double getRealBlockNameWidth();
  /**
   * Two overloads: one takes only the presentation, the other also takes an explicit point.
   */
  public void addElementsDueToLocation(IJomtPresentation jpresentation);
  public void addElementsDueToLocation(Pnt2d pnt2d, IJomtPresentation jpresentation);

  public double getHeadNameBlockHeight();
  public Line2d getSpecificationBlockLine();
  public Line2d getRealizationBlockLine();
  public double getDefaultOperationBlockWidth();
  public double getOperationBlockWidth();
  public double getDefaultOperationBlockHeight();
  public double getOperationBlockHeight();
  public Pnt2d getOperationBlockLocation();
  public double getMethodMaxWidth();
  /**
   * Takes the entry list from the caller, as getInternalBlockRect does.
   */
  public String getDummyDrawingMethodStr(List list);
  public List getOperationInfos();
  public Rectangle2d getInternalBlockRect(List list);
  public int getNumOfStaticOp();
  public Rectangle2d getRectToCreateRealizationElements();
  public Rectangle2d getRectToCreateSpecificationElements();
  public Rectangle2d getSpecificationResizeRect();
  public Rectangle2d getRealizationResizeRect();
}
