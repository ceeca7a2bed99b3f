/*
 * Scrolls the diagram editor when the pointer, or a group of rectangular presentations being
 * moved, comes near or crosses the view's edge. scrollNearEdge takes small steps: inside a
 * 35-pixel margin, it uses the depth into the margin, limited to 55, halves it and divides it by
 * the viewport scale. scrollToRects merges the bounds of the rectangular presentations, maps them
 * to screen coordinates, and scrolls far enough to bring an overflowing side back plus 5 pixels,
 * but only while the pointer is within 35 pixels of that side. offset and selectedRects are reused
 * between calls.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * プレゼンテーションがエディタからはみ出さないようにスクロールします。
 */
public class PresentationEdgeScroller {
    /** スクロール対象 */
    public DiagramEditorView canvas;
    /** スクロール量 */
    private Vec2d offset;
    /** 複数選択 */
    private List selectedRects;

    /**
     * スクロールを生成します。
     *
     * @param canvas スクロール対象
     */
    public PresentationEdgeScroller(DiagramEditorView canvas) {
        this.canvas = canvas;
    }

    /**
     * マウスイベントどこを指しているかを調べて、必要なら緩やかにスクロールします。
     *
     * @param event マウスイベント
     * @param aleft 左方向にスクロールするなら true
     * @param aright 右方向にスクロールするなら true
     * @param atop 上方向にスクロールするなら true
     * @param abottom 下方向にスクロールするなら true
     */
    public void scrollIfNearEdge(MouseEvent event, boolean aleft,
            boolean aright, boolean atop, boolean abottom) {
        scrollNearEdge(event.getX(), event.getY(), aleft, aright, atop, abottom);
    }

    /**
     * 指定した位置がエディタのどこに近いかを調べて、必要なら緩やかにスクロールします。
     *
     * @param mx スクリーン座標x
     * @param my スクリーン座標y
     * @param aleft 左方向にスクロールするなら true
     * @param aright 右方向にスクロールするなら true
     * @param atop 上方向にスクロールするなら true
     * @param abottom 下方向にスクロールするなら true
     */
    public void scrollNearEdge(double mx, double my, boolean aleft,
            boolean aright, boolean atop, boolean abottom) {
        final double leftEdge = 35;
        final double topEdge = 35;
        // For a view 800 wide, rightEdge is 765; each flag only allows scrolling toward its own
        // side.
        final double rightEdge = canvas.getSelectionModel().getViewWidth() - 35;
        final double bottomEdge = canvas.getSelectionModel().getViewHeight() - 35;
        boolean scrolled = false;
        if (offset == null) {
            offset = new Vec2d();
        }
        offset.set(0.0, 0.0);

        if (mx < leftEdge && aleft) {
            // For example mx = -40 gives max(-75, -55) = -55; mx = 10 gives -25.
            offset.x = Math.max(mx - leftEdge, -55.0);
            scrolled = true;
        } else if (mx > rightEdge && aright) {
            // For example mx = 790 in an 800-wide view gives min(25, 55) = 25.
            offset.x = Math.min(mx - rightEdge, 55.0);
            scrolled = true;
        }

        // 上下は自動スクロール
        if (my < topEdge && atop) {
            // Vertical and horizontal are worked out separately, so one call can scroll
            // diagonally.
            offset.y = Math.max(my - topEdge, -55.0);
            scrolled = true;
        } else if (my > bottomEdge && abottom) {
            offset.y = Math.min(my - bottomEdge, 55.0);
            scrolled = true;
        }

        if (scrolled) {
            // 一気にスクロールするのではなく少しずつスクロールさせる
            offset.scale(.5 / canvas.getViewport().getScale());
            // With mx = 790 and scale 2, the offset becomes 25 × 0.5 / 2 = 6.25 before scrollBy.
            canvas.scrollBy(offset);
            canvas.repaintView();
        }
    }

    /**
     * 選択されたプレゼンテーションとマウスイベントの位置に合わせて、必要ならスクロールします。
     *
     * @param presentations エディタにあるすべてのプレゼンテーション
     * @param event マウスイベント
     */
    public void scrollToRects(IUPresentation[] presentations, MouseEvent event) {
        // An empty array returns at once; only RectPresentation instances are kept from a
        // non-empty one.
        if (presentations.length == 0) {
            return;
        }

        if (selectedRects == null) {
            selectedRects = new ArrayList();
        } else {
            selectedRects.clear();
        }

        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof RectPresentation) {
                selectedRects.add(presentations[i]);
            }
        }

        // Nothing scrolls when no presentation is rectangular.
        if (!selectedRects.isEmpty()) {
            scrollToRectsAt(selectedRects, event);
        }
    }

    /**
     * 選択されたプレゼンテーションと指定座標に合わせて、必要ならスクロールします。
     *
     * @param presentations エディタにあるすべてのプレゼンテーション
     * @param x スクリーン座標x
     * @param y スクリーン座標y
     */
    public void scrollToRects(IUPresentation[] presentations, double x, double y) {
        if (presentations.length == 0) {
            return;
        }

        if (selectedRects == null) {
            selectedRects = new ArrayList();
        } else {
            selectedRects.clear();
        }

        for (int i = 0; i < presentations.length; i++) {
            // This overload keeps IRectPresentation instances, unlike the event overload above.
            if (presentations[i] instanceof IRectPresentation) {
                selectedRects.add(presentations[i]);
            }
        }

        if (!selectedRects.isEmpty()) {
            scrollToRectsAt(selectedRects, x, y);
        }
    }

    /**
     * 指定したプレゼンテーションとマウスイベントの位置に合わせて、必要ならスクロールします。
     *
     * @param rects スクロール対象のプレゼンテーション
     * @param event マウスイベント
     */
    private void scrollToRectsAt(List rects, MouseEvent event) {
        scrollToRectsAt(rects, event.getX(), event.getY());
    }

    /**
     * 指定したプレゼンテーションと位置に合わせて、必要ならスクロールします。
     *
     * @param rects スクロール対象のプレゼンテーション
     * @param x スクリーン座標x
     * @param y スクリーン座標y
     */
    private void scrollToRectsAt(List rects, double x, double y) {
        // The bounds are tested against the whole view with no margin; the 35-pixel margin applies
        // only to the pointer position.
        final double left = 0;
        final double top = 0;
        final double right = canvas.getSelectionModel().getViewWidth();
        final double bottom = canvas.getSelectionModel().getViewHeight();

        // Returns the union as minX, minY, maxX, maxY in model coordinates, which the viewport
        // then maps to the screen.
        double[] bounds = computeBounds(rects);

        CoordinateMapper mapper = canvas.getViewport();
        double mbx0 = mapper.toScreenX(bounds[0]);
        double mby0 = mapper.toScreenY(bounds[1]);
        double mbx1 = mapper.toScreenX(bounds[2]);
        double mby1 = mapper.toScreenY(bounds[3]);

        if (offset == null) {
            offset = new Vec2d();
        }
        offset.set(0.0, 0.0);

        // When the selection is wider than the view on both sides, there is no horizontal
        // scrolling.
        if ((mbx0 < left) && (mbx1 > right)) {
            // 大き過ぎてスクロールさせない
        } else if (mbx0 < left) {
            if (x < left + 35) {
                // For example mbx0 = -20 and x = 10 give offset.x = -5 - 20 = -25, which shows the
                // left side with a 5-pixel gap.
                offset.x = -5 - (left - mbx0);
            }
        } else if (mbx1 > right) {
            if (x > right - 35) {
                // For example mbx1 = 830 in an 800-wide view, with x = 790 beyond 765, gives
                // offset.x = 5 + 30 = 35.
                offset.x = 5 + (mbx1 - right);
            }
        }

        if ((mby0 < top) && (mby1 > bottom)) {
            // 高さ大き過ぎてスクロールさせない
        } else if (mby0 < top) {
            if (y < top + 35) {
                offset.y = -5 - (top - mby0);
            }
        } else if (mby1 > bottom) {
            if (y > bottom - 35) {
                offset.y = 5 + (mby1 - bottom);
            }
        }

        if ((offset.x != 0) || (offset.y != 0)) {
            // The screen offset is divided by the scale, as in scrollNearEdge: with scale 2, 35
            // becomes 17.5.
            offset.scale(1.0 / mapper.getScale());
            canvas.scrollBy(offset);
            canvas.repaintView();
        }
    }

    private double[] computeBounds(List rects) {
        // Starts from infinities, so the first rectangle sets all four bounds; both callers only
        // pass non-empty lists.
        double lx = Double.POSITIVE_INFINITY;
        double ly = Double.POSITIVE_INFINITY;
        double ux = Double.NEGATIVE_INFINITY;
        double uy = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < rects.size(); i++) {
            // Each element is cast to RectPresentation to read its extent.
            RectPresentation p = (RectPresentation) rects.get(i);
            double l0 = p.getMinX();
            double t0 = p.getMinY();
            double r0 = p.getMaxX();
            double b0 = p.getMaxY();
            if (l0 < lx) {
                lx = l0;
            }
            if (r0 > ux) {
                ux = r0;
            }
            if (t0 < ly) {
                ly = t0;
            }
            if (b0 > uy) {
                uy = b0;
            }
        }
        return new double[]{lx, ly, ux, uy};
    }
}
