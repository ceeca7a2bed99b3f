/*
 * Contract for swimlane presentations in activity diagrams, each tied to a UPartition. Lanes are
 * chained through previous and next getters, setters and insert calls, and preRemove is part of
 * that chain management. Geometry is given as length and span with minimum and default values,
 * plus a name block height that can also be pushed to the super partition. Lanes can also report
 * and return their contents.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.util.List;

public interface ISwimlanePresentation extends ILabelPresentation {
  public UPartition getPartition();
  public String getLabelForDBTest();
  public boolean isMovableTarget(UStateVertex target);
  public boolean hasContents();
  public List getContents();
  public ISwimlanePresentation getPreviousLane();
  public ISwimlanePresentation getNextLane();
  public void setPreviousLane(ISwimlanePresentation previousLane);
  public void setNextLane(ISwimlanePresentation nextLane);
  public void insertPreviousLane(ISwimlanePresentation iswimlaneimpl);
  public void insertNextLane(ISwimlanePresentation iswimlaneimpl);
  public void preRemove();
  /**
   * Takes the new partition and returns a list.
   */
  public List resetArray(UPartition newSwimlane);

  public boolean isHorizontal();
  public void setHorizontal(boolean isHorizontal);
  public double getLength();
  public void setLength(double length);
  public double getSpan();
  public void setSpan(double span);
  public double getMinSpan();
  public double getMinLength();
  public double getMinWidth();
  public double getMinHeight();
  public double getDefaultSpan();
  public double getDefaultLength();
  public double getMyNameBlockHeight();
  public double getNameBlockHeight();
  public void setNameBlockHeight(double nameBlockHeight);
  /**
   * The flags on move are passed separately: maintain, avoid overlap, and keep the parent free of
   * overlap.
   */
  public void move(Vec2d delta, boolean maintain, boolean avoidOverlap, boolean ensureParentNonOverlap);
  public boolean isDimension();
  public boolean isTop();
  public void changeSuperPartitionNameBlockHeight();
  /**
   * The resize amount arrives as a string, not a number.
   */
  public void resize(String weight);
  public ISwimlanePresentation getFirstSubSwimlane();
}
