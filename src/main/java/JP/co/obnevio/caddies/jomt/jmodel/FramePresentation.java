package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.TextMetrics;

/**
 * 図を囲むフレームのプレゼンテーションクラスです。<br>
 * 図の種類の略称（"sd" など）と図の名前を表示し、図の上の他のプレゼンテーションを観察して、
 * それらを囲む大きさまで広がります。シーケンス図では、クライアントのアクティベーションが
 * フレームのゲートになります。
 */
public class FramePresentation extends LabelPresentation implements IFramePresentation {

    public static final long serialVersionUID = -2306612738551920437L;

    /**
     * false の間は、観察しているプレゼンテーションが変わってもフレームを広げない。
     * モデルの一括更新の間だけ false にする。
     */
    public static boolean NEED_UPDATED = true;

    public static final double MIN_WIDTH = 80.0d;
    public static final double MIN_HEIGHT = 60.0d;

    /** 内側のプレゼンテーションとフレームとの余白 */
    public static final double FRAME_MARGIN = 10.0d;

    /**
     * コンストラクタです。
     */
    public FramePresentation() {
        super();
    }

    /**
     * 図の名前を返します。
     */
    public String getLabel() {
        UDiagram diagram = getDiagram();
        if (diagram == null) {
            return "";
        }
        return diagram.getNameString();
    }

    /**
     * 図の種類の略称を返します。
     */
    public String getAbbreviateType() {
        UDiagram diagram = getDiagram();
        if (diagram == null) {
            return "";
        }
        return diagram.getAbbreviateType();
    }

    public double getAbbreviateTypeWidth() {
        return TextMetrics.width(getFont(), getAbbreviateType());
    }

    public double getAbbreviateTypeHeight() {
        return TextMetrics.height(getFont(), getAbbreviateType());
    }

    public double getMinWidth() {
        return MIN_WIDTH;
    }

    public double getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * 略称と名前が入る幅を返します。
     */
    public double getDefaultWidth() {
        // An abbreviation 20 wide and a label 40 wide give 10 + 20 + 10 + 40 + 10 = 90. Shorter
        // text falls back to 80.
        return Math.max(
            FRAME_MARGIN + getAbbreviateTypeWidth() + FRAME_MARGIN + getLabelWidth() + FRAME_MARGIN,
            getMinWidth());
    }

    public double getDefaultHeight() {
        return Math.max(
            FRAME_MARGIN + Math.max(getAbbreviateTypeHeight(), getLabelHeight()) + FRAME_MARGIN,
            getMinHeight());
    }

    /**
     * 内側のプレゼンテーションを余白つきで囲む幅を返します。今の幅より狭くはなりません。
     */
    public double getResizeWidth() {
        // Starting from the current width means the result never falls below it, which is why
        // resize only grows the frame.
        double width = Math.max(getWidth(), getDefaultWidth());
        for (Iterator it = getInnerPresentations().iterator(); it.hasNext();) {
            IRectPresentation p = (IRectPresentation) it.next();
            // getMaxX is in diagram coordinates, so subtracting the frame's x gives the width from
            // its left edge. A frame at x 100 with an inner maxX of 250 needs 250 + 10 - 100 =
            // 160.
            width = Math.max(width, p.getMaxX() + FRAME_MARGIN - getLocation().x);
        }
        return width;
    }

    /**
     * 内側のプレゼンテーションを余白つきで囲む高さを返します。今の高さより低くはなりません。
     */
    public double getResizeHeight() {
        double height = Math.max(getHeight(), getDefaultHeight());
        for (Iterator it = getInnerPresentations().iterator(); it.hasNext();) {
            IRectPresentation p = (IRectPresentation) it.next();
            height = Math.max(height, p.getMaxY() + FRAME_MARGIN - getLocation().y);
        }
        return height;
    }

    /**
     * 内側のプレゼンテーションを囲むまでフレームを広げます。フレームは縮みません。
     */
    public void resize() {
        // NEED_UPDATED is static, so clearing it stops resizing for every frame at once.
        if (suppressResize || !NEED_UPDATED) {
            return;
        }
        double width = getResizeWidth();
        if (width > getWidth()) {
            // The delta must be taken before setWidth, because getWidth returns the new width
            // afterwards.
            double delta = width - getWidth();
            setWidth(width);
            updateGatesHorizontally(delta);
        }
        double height = getResizeHeight();
        if (height > getHeight()) {
            // A height change moves no gates, since only the left and right edges are checked.
            setHeight(height);
        }
    }

    /**
     * フレームの左右の辺にあるゲートを、幅の変更に合わせて動かします。<br>
     * 辺は今の位置から dx 戻した位置で判定します。
     * @param dx 幅の変化
     */
    public void updateGatesHorizontally(double dx) {
        for (Iterator it = getGatePresentations().iterator(); it.hasNext();) {
            IActivationPresentation ps = (IActivationPresentation) it.next();
            IActivationPresentation oppositeAp = ps.getOppositeAp();
            double leftDelta = getLocation().x - dx - ps.getLocation().x;
            double rightDelta = getLocation().x + getWidth() - dx - ps.getLocation().x;
            // A gate within 0.5 of an edge counts as on it. Gates farther from both edges stay
            // where they are.
            if (leftDelta >= -0.5d && leftDelta <= 0.5d) {
                // ゲートはフレームの左にある。対応点がフレームの右にある場合はフレームの右に
                if (oppositeAp != null
                        && oppositeAp.getLocation().x > getLocation().x + getWidth()) {
                    ps.setLocation(new Pnt2d(getLocation().x + getWidth(), ps.getLocation().y));
                } else {
                    ps.move(new Vec2d(dx, 0.0d));
                }
            } else if (rightDelta >= -0.5d && rightDelta <= 0.5d) {
                // ゲートはフレームの右にある。対応点がフレームの左にある場合はフレームの左に
                if (oppositeAp != null && oppositeAp.getLocation().x < getLocation().x) {
                    ps.setLocation(new Pnt2d(getLocation().x, ps.getLocation().y));
                } else {
                    ps.move(new Vec2d(dx, 0.0d));
                }
            }
        }
    }

    /**
     * ゲートとなるアクティベーション・プレゼンテーションを返します。
     */
    private List getGatePresentations() {
        // Only clients that are activations count as gates. Other clients are ignored.
        List gates = new ArrayList();
        for (Iterator it = getClients().iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof IActivationPresentation) {
                gates.add(object);
            }
        }
        return gates;
    }

    /**
     * フレームが囲むプレゼンテーションを返します。フレーム自身とゲートは除きます。
     */
    private List getInnerPresentations() {
        List inner = new ArrayList();
        UDiagram diagram = getDiagram();
        // Without a diagram the list is empty, and the resize sizes fall back to the current and
        // default sizes.
        if (diagram == null || diagram.getPresentations() == null) {
            return inner;
        }
        List gates = getGatePresentations();
        for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
            Object object = it.next();
            // Gates sit on the frame's edges, so counting them would push the frame out by the
            // margin on every resize. Frames are left out so a frame never measures itself.
            if (object instanceof IRectPresentation
                    && !(object instanceof IFramePresentation)
                    && !gates.contains(object)) {
                inner.add(object);
            }
        }
        return inner;
    }
}
