/*
 * Classifier contract for use cases. It covers extension points and their aliases with their count
 * and width, oval and stereotype sizing, and two layout switches, name within the oval and
 * stereotype above it. Each switch has a getter, and the stereotype switch has a second getter for
 * database tests.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IUseCasePresentation extends IClassifierPresentation {

  public List getExtensionPoints();
  public List getExtensionPointsAlias();


  public double getStereotypeWidth();
  public double getInitialWidth();
  public double getInitialHeight();
  public double getExtensionPointsWidth();
  public int getExtensionPointNum();
  public boolean hasExtensionPoint();
  public boolean isWithinOvalName();
  public void setWithinOvalName(boolean isWithinOvalName);
  public double getExtendPointsBodyHeight();

  public void setStereotypeAboveOval(boolean temp);
  public double getNameHeight();

  public boolean isStereotypeAboveOval();
  public boolean isStereptypeAboveOvalForDBTest();
}
