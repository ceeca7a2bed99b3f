/*
 * Draws a filled body plus two short arms, built from a rectangle presentation's location and
 * size. The constructor creates the three children, registers each as a figure listener, and
 * applies the initial styles through the overridden setters, which pass them on to the children.
 * refresh rebuilds all three shapes from the presentation's current values, so a change from
 * setSelected only shows after the next refresh.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;

public class AggregationEndFigure extends AbstractLinePresenter {
  
  
  private boolean showLabel = false;
  
  private BodyShape baseLine;
  private PolylineFigure leftArm;
  private PolylineFigure rightArm;
  private IRectPresentation presentation;
  
  public AggregationEndFigure(IRectPresentation presentation) {
    this.presentation = presentation;
    baseLine = new BodyShape();
    baseLine.setFilled(true);
    addChild(baseLine, true);
    
    addFigureListener((FigureListener) baseLine);

    leftArm = new PolylineFigure();
    addChild(leftArm, true);
    
    addFigureListener((FigureListener) leftArm);
    
    rightArm = new PolylineFigure();
    addChild(rightArm);
    
    addFigureListener((FigureListener) rightArm);
    
    setLineStyle(1);
    setArrowStyle(7);
    setShadow(2);
  }
  
  @Override
public void setLayer(int layer) {
    super.setLayer(layer);
    // Children sit one, two and three layers below this figure; with layer 10 the body gets 9, the
    // left arm 8 and the right arm 7.
    baseLine.setLayer(layer - 1);
    leftArm.setLayer(layer - 2);
    rightArm.setLayer(layer - 3);
  }
  
  @Override
public void setLineWidth(int width) {
    baseLine.setLineWidth(width);
    leftArm.setLineWidth(width);
    rightArm.setLineWidth(width);
  }
  
  @Override
public void refresh() {
    placeBaseLine();
    placeLeftArm();
    placeRightArm();
  }
  @Override
public void setSelected(boolean selected) {
    this.showLabel = selected;
  }
  
  private double getBodyWidth() {
    return presentation.getWidth();
  }
  private double getBodyHeight() {
    double h = presentation.getHeight();
    // A selected figure shrinks the body by the label height, which requires the presentation to
    // also implement ILabelPresentation. Example: height 60 and label 20 give a body of 40.
    if (showLabel) {
        h -= ((ILabelPresentation)presentation).getLabelHeight();
    }
    return h;
  }
  
  private void placeBaseLine() {
    Pnt2d location = presentation.getLocation();
    
    baseLine.setLocation( location.x, location.y);
    baseLine.setWidth(getBodyWidth());
    baseLine.setHeight(getBodyHeight());
  }

  private void placeLeftArm() {
    Pnt2d location = presentation.getLocation();
    double w = getBodyWidth();
    double h = getBodyHeight();
    
    Pnt2d[] points = new Pnt2d[2];
    // Both arms start at the body's horizontal middle and end an eighth of the width further
    // right, the left arm an eighth of the height up and the right arm as far down. Example:
    // location (0,0), width 80, height 40 give start (40,0), left end (50,-5), right end (50,5).
    points[0] = new Pnt2d((location.x + w / 2.0),
                          location.y);
    points[1] = new Pnt2d((location.x + w / 2.0) + (w / 8.0),
                          (location.y) - (h / 8.0));
    leftArm.setPoints(points);
  }
  
  private void placeRightArm() {
    Pnt2d location = presentation.getLocation();
    double w = getBodyWidth();
    double h = getBodyHeight();
    
    Pnt2d[] points = new Pnt2d[2];
    points[0] = new Pnt2d(location.x + w / 2.0,
                          location.y);
    points[1] = new Pnt2d((location.x + w / 2.0) + (w / 8.0),
                          (location.y) + (h / 8.0));
    rightArm.setPoints(points);
  }
  /**
   * Set shadow styles
   */
  @Override
public void setShadow(int shadow) {
    baseLine.setHandleStyle(shadow);
    super.setShadow(shadow);
  }
  
  /**
   * Set arrow heads.<br>
   */
  @Override
public void setArrowStyle(int styleId) {
    baseLine.setHandleSize(styleId);
  }

  @Override
public void setLineStyle(int lineStyle) {
    baseLine.setStartPointIndex(lineStyle);
    leftArm.setStartPointIndex(lineStyle);
    rightArm.setStartPointIndex(lineStyle);
  }

  @Override
public void setPosition(Paint pos) {
    baseLine.setFillColor(pos);
  }
}
