/*
 * A ShapeFigure backed by a RoundRectangle2d. The superclass keeps the location, which is read
 * back here as x and y, while roundRect holds the origin, size and arc sizes. Every setter updates
 * both, so the two stay in step. Width and height are read from roundRect, and getShape returns
 * roundRect whatever kind is asked for.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.RoundRectangle2d;

import java.awt.Shape;

/**
 * 角の丸い長方形です。
 */
public class RoundRectShape extends ShapeFigure {
    public RoundRectangle2d roundRect;

    /**
     * コンストラクタです。
     */
    public RoundRectShape() {
        this(0.0d, 0.0d, 0.0d, 0.0d);
        roundRect = new RoundRectangle2d();
    }

    /**
     * コンストラクタです。
     */
    public RoundRectShape(double p_dX, double p_dY, double p_dW, double p_dH) {
        super.setLocation(p_dX, p_dY);
        roundRect = new RoundRectangle2d(p_dX, p_dY, p_dW, p_dH);
    }

    /**
     * コンストラクタです。
     */
    public RoundRectShape(double p_dX, double p_dY, double p_dW,
            double p_dH, double p_dArcWidth, double p_dArcHeight) {
        super.setLocation(p_dX, p_dY);
        roundRect = new RoundRectangle2d(p_dX, p_dY, p_dW, p_dH,
                p_dArcWidth, p_dArcHeight);
    }

    /**
     * 図形位置を設定します。
     */
    public void setLocation(double p_dX, double p_dY) {
        super.setLocation(p_dX, p_dY);
        // getWidth and getHeight read roundRect before it is reset, so the size is kept and only
        // the origin moves.
        roundRect.setRoundRect(p_dX, p_dY, getWidth(), getHeight());
    }

    /**
     * 図形境界を設定します。
     */
    public void setBounds(double p_dX, double p_dY, double p_dW, double p_dH) {
        roundRect.setRoundRect(p_dX, p_dY, p_dW, p_dH);
        super.setLocation(p_dX, p_dY);
    }

    /**
     * 図形境界を設定します。
     */
    public void setBoundsWithArc(double p_dX, double p_dY, double p_dW,
            double p_dH, double p_dArcWidth, double p_dArcHeight) {
        roundRect.setRoundRect(p_dX, p_dY, p_dW, p_dH, p_dArcWidth,
                p_dArcHeight);
        super.setLocation(p_dX, p_dY);
    }

    /**
     * 図形幅を返します。
     * 
     * @return 図形幅
     */
    public double getWidth() {
        return roundRect.getWidth();
    }

    /**
     * 図形高さを返します。
     * 
     * @return 図形高さ
     */
    public double getHeight() {
        return roundRect.getHeight();
    }

    /**
     * 図形の数を返します。
     * 
     * @return 図形の数
     */
    public int getHandleCount() {
        // The round rectangle is the one shape getShape returns.
        return 1;
    }

    /**
     * 図形を返します。
     * 
     * @return 図形
     */
    public Shape getShape(int kind) {
        return roundRect;
    }

    /**
     * 頂点を返します。
     * 
     * @return 頂点
     */
    public Pnt2d[] getPoints() {
        // Corners are listed as (x, y), (x, y+h), (x+w, y+h), (x+w, y). For example, x=10, y=20,
        // width 30 and height 40 give (10,20), (10,60), (40,60), (40,20).
        Pnt2d[] result = new Pnt2d[4];
        double slt_dW = getWidth();
        double slt_dH = getHeight();

        result[0] = new Pnt2d(x, y);
        result[1] = new Pnt2d(x, y + slt_dH);
        result[2] = new Pnt2d(x + slt_dW, y + slt_dH);
        result[3] = new Pnt2d(x + slt_dW, y);
        return result;
    }

    /**
     * 図形の複製です。
     */
    public ShapeFigure copy() {
        RoundRectShape result;
        // Copies position, size and both arc sizes into a new shape, then copies the drawing style
        // with copyStyle.
        result = new RoundRectShape(x, y, getWidth(),
                getHeight(), getArcWidth(), getArcHeight());
        result.copyStyle(this);
        return result;
    }

    /**
     * グループの表示に利用するメソッド
     * 
     * @return 角丸 X軸 の半径
     */
    private double getArcWidth() {
        return roundRect.getArcWidth();
    }

    /**
     * グループの表示に利用するメソッド
     * 
     * @return 角丸 Y軸 の半径
     */
    public double getArcHeight() {
        return roundRect.getArcHeight();
    }

    /**
     * 図形が指定された矩形範囲に一部分でも含まれるかを取得します。
     */
    public boolean intersects(Rectangle2d p_rectBounds) {
        Rectangle2d slt_rect;

        if (this == null) {
            return false;
        }

        // Tests the plain bounding rectangle, so a region that touches only a rounded-off corner
        // still counts as intersecting.
        slt_rect = new Rectangle2d(x, y, getWidth(),
                getHeight());

        if (p_rectBounds.intersects(slt_rect)) {
            return true;
        } else {
            return false;
        }
    }
}
