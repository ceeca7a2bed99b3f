package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;

import java.util.Observable;

/**
 * 依存を表す図。破線の矢印と名前、ステレオタイプ、制約のラベルからなる。
 */
public class DependencyFigure extends PathLabelsManager {

    /**
     * 依存を表す破線
     */
    public DecoratedLine outline;

    /**
     * コンストラクタ
     * 依存を表す図を生成する
     * @param presentation 依存モデル表現
     */
    public DependencyFigure(IDependencyPresentation presentation) {
        // The presentation reference must be set first, because every element built in
        // initElements reads it.
        setPresentationRef(new PresentationRef(presentation.getModel(),
                                               presentation));
        initElements();
        // refresh calls initElements again. The null guards in the create methods keep existing
        // elements, while labels, styles and layers are applied again.
        refresh();
    }

    /**
     * 要素の初期化を行なう。
     */
    public void initElements() {
        // Order matters here. The name node registers as a listener on outline, and styles and
        // layers need both elements.
        createOutlineElement();
        createNameElement();
        rebuildStereotypes();
        refreshConstraints();
        applyStyles();
        applyLayers();
    }

    /**
     * 名称プレゼンテーションを作成する。
     */
    public void createNameElement() {
        // This guard keeps the existing node when initElements runs again.
        if (primaryNode != null) return;

        IDependencyPresentation presentation = getDependencyPresentation();

        int flags = 0 | 0x40 | 4 | 0x40000000;

        primaryNode = AppContext.FigureFactory.createLabel();

        PresentationRef ref = new PresentationRef(
                presentation.getModel(), presentation.getNamePresentation());

        primaryNode.setPresentationRef(ref);
        primaryNode.setFlags(flags);
        primaryNode.setDepth(-2);
        primaryNode.setLineWidth(0F);

        // This needs outline to exist, which is why initElements creates the outline first.
        outline.addFigureListener(primaryNode);
        addChild(primaryNode);
    }

    /**
     * 依存を表す線を作成する。
     */
    public void createOutlineElement() {
        // Without this guard, every refresh would add another line as a child.
        if (outline != null) return;

        PresentationRef ref = (PresentationRef) getPresentationRef();

        // A dashed line with an open arrow head at the start point, as for include.
        outline = new DecoratedLine();
        outline.setDecoration(0, 1);
        outline.setDecoration(1, 0);
        outline.setLineStyle(1);
        outline.setBarbLength(5);
        outline.setPresentationRef(ref);
        outline.setDepth(-3);
        outline.setHighlighted(true);

        int flag = 0 | 1 | 8;
        outline.setFlags(flag);
        // The outline listens to itself and to this figure, so changes to the line reach both.
        outline.addFigureListener(outline);
        outline.addFigureListener(this);

        addChild(outline, true);
    }

    /**
     * 各スタイルを反映する。
     */
    public void applyStyles() {
        IDependencyPresentation presentation = getDependencyPresentation();

        // apply offset
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);

        // apply style
        outline.setHandleSize(7);
        outline.setFillStyle(2);

        Paint paint = ArrowStyleUtil.getLineColorValue(presentation);
        // A null paint keeps the line's previous paint.
        if (paint != null) outline.setPaint(paint);

        outline.setStartPointIndex(2);
        outline.setHandleStyle(2);

        setNodeSize(2, 2);
    }

    /**
     * 各レイヤを反映する。
     */
    public void applyLayers() {
        outline.setLayer(3);
        primaryNode.setLayer(1);
        setNodeStyle(1);
        setConstraintStyle(1);
    }

    /**
     * リフレッシュ処理
     */
    public void refresh() {
        IDependencyPresentation presentation = getDependencyPresentation();

        // 表示順序変更
        setDepth(presentation.getDepth());

        // 深度変更
        updateDepths();

        // 各種エレメント変更
        initElements();

        // 線の端点の設定
        updatePoints();

        // The label is set after initElements, so primaryNode exists even on the first refresh.
        setLabel(primaryNode, presentation.getNamePresentation());

        updateLayout();
        updateConstraintTexts();
    }

    /**
     * 深度変更
     */
    public void updateDepths() {
        // The outline sits two below the figure's depth, the labels three below.
        int depth = getDepth();

        // For a figure depth of 5, the outline gets 3 and the labels 2. The create guards keep
        // these values when initElements runs again.
        outline.setDepth(depth - 2);
        primaryNode.setDepth(depth - 3);
        setNodeOffset(depth - 3);
        setConstraintAlignment(depth - 3);
    }

    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable diagram, Object arg) {
        PresentationRef ref = (PresentationRef) getPresentationRef();
        // Refresh is skipped for an element that is no longer valid.
        if (!ref.getPresentation().isValid()) return;
        refresh();
    }

    /**
     * 端点を変更
     */
    public void updatePoints() {
        IDependencyPresentation presentation = getDependencyPresentation();
        Pnt2d[] pts = presentation.getOuterPoints();
        // Outer points are preferred, with all points as the fallback. If both are null, the
        // outline keeps its previous points.
        if (pts == null) {
            pts = presentation.getAllPoints();
        }
        if (pts != null) {
            outline.setPoints(pts);
        }
    }

    public IDependencyPresentation getDependencyPresentation() {
        return (IDependencyPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
    }

    /**
     * 選択状態を設定する
     */
    public void setSelected(boolean b) {
        super.setSelected(b);
        outline.setSelected(b);
    }

    /**
     * 領域の交差判定
     * @param rect 領域矩形。空矩形の場合はtrueを返す
     * @return 線が矩形に含まれているとき、または矩形が空のときtrue
     */
    public boolean intersects(Rectangle2d rect) {
        // An empty rectangle counts as a hit, whatever the line's position.
        if (rect.isEmpty()) {
            return true;
        }
        if (outline == null) {
            return false;
        }
        if (outline.intersects(rect)) {
            return true;
        }

        return false;
    }
}
