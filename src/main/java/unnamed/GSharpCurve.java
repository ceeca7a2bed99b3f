/*
 * Closed figure built from two cubic Bézier curves: the inherited curve and a second one, curve2,
 * appended end to end and closed with a straight segment. Every change to either curve calls
 * rebuildPath, which refills the GeneralPath that getShape returns for any shape mode. The stroke
 * lives in a static field, so it is common to every GSharpCurve.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.CubicCurve2d;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class GSharpCurve extends LinkLine {
    private GeneralPath path = new GeneralPath();
    
    private Line2d line = new Line2d();
    private CubicCurve2d curve2 = new CubicCurve2d();
    
    /**
     * Width 1, square caps and miter joins, with no dash pattern.
     */
    public static BasicStroke defaultStroke =
    		new BasicStroke(1.0F, 2, 0, 10.0F, (float[])null, 0.0F);

    /**
     * コンストラクタ。
     */
    public GSharpCurve(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2, double curve2X2, double curve2Y2, double curve2CtrlX2, double curve2CtrlY2, double curve2CtrlX1, double curve2CtrlY1, double curve2X1, double curve2Y1){
        super(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
        // The second curve's parameters run from its end point back to its start; setCurve
        // reorders them so curve2 runs from (curve2X1, curve2Y1) to (curve2X2, curve2Y2).
        setCurve(curve2X2, curve2Y2, curve2CtrlX2, curve2CtrlY2, curve2CtrlX1, curve2CtrlY1, curve2X1, curve2Y1);
    }

    /**
     * 制御端点を指定し、ベジェ曲線の形状を設定します。
     */
    public void updateCurve(double x1, double y1, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2, double x2, double y2) {
        super.updateCurve(x1, y1, ctrlx1, ctrly1, ctrlx2, ctrly2, x2, y2);
        rebuildPath();
    }
    
    /**
     * ２個目のベジェ曲線の開始点、終点と制御点を指定し、ベジェ曲線の形状を設定します。
     */
    public void setCurve(double curve2X2, double curve2Y2, double curve2CtrlX2, double curve2CtrlY2, double curve2CtrlX1, double curve2CtrlY1, double curve2X1, double curve2Y1) {
    	curve2.setCurve(curve2X1, curve2Y1, curve2CtrlX1, curve2CtrlY1, curve2CtrlX2, curve2CtrlY2, curve2X2, curve2Y2);
        rebuildPath();
    }
    
    private void rebuildPath() {
    	// Field initializers run after the LinkLine constructor, so path and curve2 are still null
    	// during it. A rebuild triggered from there is skipped, and the setCurve call in this
    	// constructor builds the path.
    	if(path != null){
    		setShapeMode(1);
    		path.reset();
    		path.append(curve, true);
    		path.append(curve2, true);
            // The connected appends join curve's end to curve2's start with a straight segment
            // when they differ. This line then links curve's start with curve2's end, closePath
            // seals the outline, and updateBounds refits the bounds.
            line.setLine(curve.getP1(), curve2.getP2());
            path.append(line, true);
            path.closePath();
            updateBounds();
    	}
    }

    /**
     * パスの獲得
     */
    public Shape getShape(int shapemode){
        return path;
    }
    /**
     * ストロークの獲得
     */
    public BasicStroke getStroke() {
        return defaultStroke;
    }
    
    public void setStroke(BasicStroke stroke) {
    	// Assigns the static field, so the new stroke applies to every GSharpCurve, not only this
    	// one.
    	defaultStroke = stroke;
    }

    public String toString() {
        return "GSharpCurve";
    }

    public ShapeFigure copy() {
        // Passes curve2's points in the constructor's end-first order, so the copy rebuilds the
        // same shape.
        return new GSharpCurve(curve.x1, curve.y1, curve.ctrlx1, curve.ctrly1, curve.ctrlx2, curve.ctrly2, curve.x2, curve.y2, curve2.x2, curve2.y2, curve2.ctrlx2, curve2.ctrly2, curve2.ctrlx1, curve2.ctrly1, curve2.x1, curve2.y1 );
    }
}
