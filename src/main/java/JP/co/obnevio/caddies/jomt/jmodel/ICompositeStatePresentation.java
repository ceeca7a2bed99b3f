/*
 * Declares a state presentation for a UCompositeState with an inner body area. It provides
 * BoxFigure rectangles and sizes for resizing, width and count measures for its actions, and depth
 * setters for itself, its transitions and its incoming and outgoing elements.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import java.util.List;

import unnamed.BoxFigure;

/**
 * 複合状態を表す矩形。
 */
public interface ICompositeStatePresentation extends IStatePresentation {
    UCompositeState getCompositeState();

    /**
     *
     * @return Pnt2d
     */
    Pnt2d getDefaultLocation();

    BoxFigure getInternalBodyBlockRect();

    BoxFigure getResizeRect();

    //ResizeWidthを返すメソッド
    public double getResizeWidth();

    //ResizeHeightを返すメソッド
    public double getResizeHeight();

    public double getActionMaxWidth();

    public List getAllActionInfos();

    public int getNumOfAction();

    /**
     * Takes only an int, unlike setIncomingsAndOutgoingsDepth below, which also takes a List.
     */
    public void setDepthDirectly(int depth);

    public void setTransitionDepth(UStateVertex modelElement);

    public void setIncomingsAndOutgoingsDepth(int depth, List excludes);

}
