package unnamed;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示用 Figure を管理するグループ。
 * 一つのグループは、生成文脈の Canvas を持っている。
 */
public class FigureGroup implements PresentationListener {

    private List children = new ArrayList(1);
    private CoordinateMapper canvas = null;
    private List observers = new ArrayList(1);

    public boolean visible = true;
    public boolean hitTestable = true;
    public boolean drawable = true;

    //
    // 選択されているオブジェクトのハンドルを表示するか。
    //
    private boolean showHandles = true;

    public FigureGroup() {
        // 空
    }

    public void clearChildren() {
        // Each pass removes index 0 through removeChild, so the child is also told it left this
        // group; the loop stops only when the list is empty, and a child that is not a
        // ExtensionPointFigure throws ClassCastException.
        while (children.size() > 0) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(0);
            removeChild(qf);
        }
    }

    /**
     * 座標のマッピング実装を渡す。
     *
     * @param canvas pane
     */
    public void setCanvas(CoordinateMapper canvas) {
        this.canvas = canvas;
    }

    public CoordinateMapper getCanvas() {
        return canvas;
    }

    /**
     * 描画するかを設定する。
     * <br>
     *  子要素へのカスケードは行わない。
     *
     * @param isDrawable 描画する
     */
    public void setDrawable(boolean isDrawable) {
        this.drawable = isDrawable;
    }

    /**
     * 子要素全部に対して、描画処理を適用する。
     *
     * @param ctx context
     */
    public void paintChildren(DrawContext ctx) {
        int count = children.size();
        boolean isFirst = true;

        for (int loop = 0; loop < count; loop++) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(loop);

            if (!qf.visible) {
                continue;
            }

            // ContextedDrawable の範囲が指定されていれば、選択して表示。
            if (ctx.isInitialized() && !(ctx.isInitialized() && qf.intersects(ctx.getBounds()))) {
                continue;
            }

            //
            // 描画文脈を切替え
            //
            ctx.setContainer(canvas); // 任意のCanvas生成文脈

            FigureEdgeContext gr = ctx.getGraphics();

            // Unless ctx.locked is set, the transform is reset to the identity before each child, so each
            // child starts again from that state.
            if (!ctx.locked) {
                Painter.applyIdentity(gr);
            }

            if (canvas != null) {
                //
                // Canvas に基づいて座標系を移動させる
                //
                if (ctx.locked) {
                    // With ctx.locked set the canvas transform is applied only before the first drawn
                    // child, so it is not added once per child.
                    if (isFirst) {
                        canvas.applyTo(gr); // 最初の一回だけ移動させる
                        isFirst = false;
                    }
                } else {
                    canvas.applyTo(gr);
                }
            }

            ctx.setHidden(!showHandles);

            // A null mode list means one plain draw; otherwise the child is drawn once per
            // non-zero entry, in array order, and zero entries are skipped.
            if (ctx.selectionIndexes == null) {
                qf.draw(ctx);
            } else {
                // 指定された各モードで描画
                for (int mod = 0; mod < ctx.selectionIndexes.length; mod++) {
                    if (ctx.selectionIndexes[mod] != 0) {
                        qf.draw(ctx, ctx.selectionIndexes[mod]);
                    }
                }
            }
        }
    }

    /**
     * 自身に対して、描画指示を与える。
     * 自身の描画する内容は特にないが、座標系を変換する。
     *
     * @param gr graphics
     */
    public void paintOn(FigureEdgeContext gr) {
        // キャンパスに基づいて移動しておく
        Painter.applyIdentity(gr);
        if (canvas != null) {
            canvas.applyTo(gr);
        }
    }

    public void visitChildren(DrawContext ctx) {
        int count = children.size();

        for (int loop = 0; loop < count; loop++) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(loop);
            if (!qf.visible) {
                continue;
            }
            // The context is switched to this group's canvas and the coordinate system moved
            // before each visible child is visited.
            ctx.setContainer(canvas);
            paintOn(ctx.getGraphics());
            qf.draw(ctx);
        }
    }

    public void pickAt(List candidates, boolean firstOnly, List picked,
            Rectangle examined) {

        if (candidates == null) {
            return;
        }

        // Keeps ContainerFigure candidates whose bounds contain the centre of the examined
        // rectangle and whose width and height are both below limit (15); for example 10 and 12
        // qualify, 15 does not.
        List tempBand = new ArrayList(0);
        int limit = 15;

        for (int loop = 0; loop < candidates.size(); loop++) {
            Object o = candidates.get(loop);

            // 範囲を絞り込む
            if (o != null && (ExtensionPointFigure)o instanceof ContainerFigure) {
                ContainerFigure qf = (ContainerFigure)o;

                // 中心にある場合
                if (qf.getBounds().contains(examined.getCenterX(), examined.getCenterY())) {

                    if (qf.getWidth() < limit && qf.getHeight() < limit) {
                        tempBand.add(o);
                    }
                }
            }
        }

        // Small figures under the centre win; with none of them, firstOnly keeps only the lowest
        // layer among all candidates, otherwise every candidate is added in list order.
        if (!tempBand.isEmpty()) {
            // 中心を含む小さい図形を優先する
            selectFrontmost(tempBand, firstOnly, picked);
        } else if (firstOnly && candidates.size() > 0) {
            // r が最小のものだけ拾う。
            selectFrontmost(candidates, firstOnly, picked);
        } else {
            // 全て追加する。
            for (int loop = 0; loop < candidates.size(); loop++) {
                picked.add(candidates.get(loop));
            }
        }
    }

    /**
     * Adds every entry whose layer equals the lowest layer found, so ties are all kept. The list
     * must not be empty, and the first entry must not be null, because its layer is read without a
     * check; later null entries are skipped.
     */
    private void selectFrontmost(List candidates, boolean firstOnly,
            List picked) {

        int current
                = ((ExtensionPointFigure)candidates.get(0)).layer;

        // まず最小値を確認
        for (int loop = 1; loop < candidates.size(); loop++) {
            if (candidates.get(loop) != null
                    && ((ExtensionPointFigure)candidates.get(loop)).layer
                            < current) {
                // 取得
                current = ((ExtensionPointFigure)candidates.get(loop)).layer;
            }
        }

        // 一致する同列をすべて追加
        for (int loop = 0; loop < candidates.size(); loop++) {
            if (candidates.get(loop) != null
                    && ((ExtensionPointFigure)candidates.get(loop)).layer
                            == current) {
                picked.add(candidates.get(loop));
            }
        }
    }

    /**
     * Graphics経由で、現在のFigureGroup内部(全て)から
     * 該当する子Figureを取得する。
     *
     * @param gx graphics
     * @param rect クリック位置
     * @param modifLevel 優先種別
     * @return 子Figureのコレクション
     */
    public List hitTest(FigureEdgeContext gx, Rectangle rect, int modifLevel) {
        // Hit-tests all children without stopping after the first hit.
        return hitTestWithLimit(gx, rect, modifLevel, false);
    }

    /**
     * Graphics経由で、現在のFigureGroup内部(全て)から
     * 該当する子Figureを取得する。
     *
     * @param gx graphics
     * @param rect クリック位置
     * @param modifLevel 優先種別
     * @param firstOnly {@code true} なら最初のヒットのみを対象とする。
     * @return 子Figureのコレクション
     */
    public List hitTestWithLimit(FigureEdgeContext gx, Rectangle rect,
            int modifLevel, boolean firstOnly) {

        // Returns null, not an empty list, when this group is excluded, so callers must check for
        // null.
        if (!hitTestable) {
            // 判定から除外される場合
            return null;
        }

        // The graphics are moved into this group's coordinate system before children test against
        // rect.
        paintOn(gx);

        List result = new ArrayList();

        // Walks children from last to first, reverse insertion order, and with firstOnly stops as
        // soon as result holds any entry.
        for (int loop = children.size() - 1;
                loop >= 0
                && (!firstOnly || result.size() == 0); loop--) {

            List functions
                    = ((ExtensionPointFigure)children.get(loop)).hitTest(
                            gx, rect, modifLevel);

            if (functions != null && functions.size() > 0) {
                pickAt(functions, firstOnly, result, rect);
            }
        }

        return result;
    }

    public void unselectAll() {
        // The selection is collected before any flag is cleared, so clearing does not change the
        // list while it is being walked.
        List selected = collectSelection();

        for (int loop = 0; loop < selected.size(); loop++) {
            ExtensionPointFigure qf
                    = (ExtensionPointFigure)selected.get(loop);
            qf.setSelected(false);
        }
    }

    public List collectSelection() {
        int count = children.size();
        List result = new ArrayList(); // 選択されたものすべてを格納

        for (int loop = 0; loop < count; loop++) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(loop);

            List downFig = qf.getSelectedFigures();
            if (downFig != null && !downFig.isEmpty()) {
                result.addAll(downFig);
            }

        }

        return result;
    }

    /**
     * 現在含まれる子と、その下に含まれる全ての子孫を集める。
     *
     * @return この階層より下のすべてのFigure
     */
    public List getAllDescendants() {
        int count = children.size();
        List result = new ArrayList();

        for (int loop = 0; loop < count; loop++) {
            // Each child is added first, followed by its own descendants, giving pre-order with
            // the child ahead of its subtree.
            result.add(children.get(loop));

            List downFig
                    = ((ExtensionPointFigure)children.get(loop)).getDescendants();
            if (downFig != null && !downFig.isEmpty()) {
                result.addAll(downFig);
            }
        }

        return result;
    }

    public List collectLayer(int layer) {
        int count = children.size();

        List result = new ArrayList();
        for (int loop = 0; loop < count; loop++) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(loop);

            List layLis = qf.getSelectedFigures(layer);

            if (layLis != null) {
                for (int li = 0; li < layLis.size(); li++) {
                    // Null entries from a child's layer list are dropped.
                    if (layLis.get(li) != null) {
                        result.add(layLis.get(li));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 表示される内容を更新する。
     */
    public void refreshVisible() {
        // 表示分を更新
        int count = children.size();

        for (int loop = 0; loop < count; loop++) {
            ExtensionPointFigure qf = (ExtensionPointFigure)children.get(loop);

            // Children that are not visible are skipped, the same test used when painting.
            if (!qf.visible) {
                continue;
            }

            qf.refreshComponents();

        }

    }

    /**
     * 再帰的に通知する。
     *
     * @param v visitor
     */
    public void handlePresentation(Visitor v) {
        ExtensionPointFigure.notifyPresentation(children, v);
    }

    public ExtensionPointFigure getFirstChild() {
        return children.size() == 0
                ? null : (ExtensionPointFigure)children.get(0);
    }

    public void addChild(ExtensionPointFigure qf) {
        // r に応じた挿入位置に追加する
        children.add(ExtensionPointFigure.indexOfLayer(children, qf.layer), qf);
        // The child is linked back to this group only after it is in the list; removeChild undoes
        // both steps.
        qf.joinGroup(this);
    }

    public void removeChild(ExtensionPointFigure qf) {
        children.remove(qf);
        qf.leaveGroup(this);
    }

    public void setShowHandles(boolean showHandles) {
        this.showHandles = showHandles;
    }

}
