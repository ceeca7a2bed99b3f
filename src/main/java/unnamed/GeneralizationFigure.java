/*
 * Draws a generalization as a diagram figure made of a decorated line and a name label, both tied
 * to the same presentation. The constructor binds the presentation, builds the child elements and
 * refreshes once, and update runs refresh again whenever the presentation is still valid. refresh
 * copies the presentation's depth into the figure and spreads it to the children. It then rebuilds
 * the elements, sets the line's points and the label text, and lays everything out.
 * createOutlineElement and createNameElement each create their child only once, so initElements
 * can run on every refresh without adding duplicates.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;

import java.util.Observable;

/**
 * 汎化(継承)を表す図
 *
 */
public class GeneralizationFigure extends PathLabelsManager {

    /**
     * 汎化を表す線
     */
    public DecoratedLine outline;

    /**
     * コンストラクタ
     * 汎化を表す図を生成する
     * @param presentation 汎化(継承)モデル表現
     */    
    public GeneralizationFigure(IGeneralizationPresentation presentation) {
        setPresentationRef(new PresentationRef(presentation.getModel(),
                                               presentation));
        initElements();
        refresh();
    }

    /**
     * 要素の初期化を行なう。
     */
    public void initElements() {
        // The line must exist before the label, because createNameElement registers the label as a
        // listener of outline. applyStyles and applyLayers then work on both children.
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
        // primaryNode comes from the superclass, and a non-null value means the label was already
        // built.
        if (primaryNode != null) return;
        
        IGeneralizationPresentation presentation =
            (IGeneralizationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        
        int flags = 0 | 0x40 | 4 | 0x40000000;
        
        primaryNode = AppContext.FigureFactory.createLabel();
        
        // The label gets its own reference to the name presentation, sharing the model with the
        // line.
        PresentationRef ref = new PresentationRef(
                presentation.getModel(), presentation.getNamePresentation());
        
        primaryNode.setPresentationRef(ref);
        primaryNode.setFlags(flags);
        primaryNode.setDepth(-2);
        primaryNode.setLineWidth(0F);
        
        outline.addFigureListener(primaryNode);
        addChild(primaryNode);
    }

    /**
     * 汎化を表す線を作成する。
     */
    public void createOutlineElement() {
        if (outline != null) return;
        
        PresentationRef ref = (PresentationRef) getPresentationRef();
        
        outline = new DecoratedLine();
        outline.setDecoration(0, 2);
        outline.setDecoration(1, 0);
        outline.setPresentationRef(ref);
        outline.setDepth(-3);
        outline.setHighlighted(true);
        
        int flag = 0 | 1 | 8 | 0x20;
        outline.setFlags(flag);
        // The line listens to itself as well as to this figure.
        outline.addFigureListener(outline);
        outline.addFigureListener(this);

        addChild(outline);
    }

    /**
     * 各スタイルを反映する。
     */
    public void applyStyles() {
        IGeneralizationPresentation presentation =
            (IGeneralizationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
        
        // apply offset
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        
        // apply style
        outline.setHandleSize(7);
        outline.setFillStyle(1);
        
        // When no line colour is found, the line keeps its current paint.
        Paint paint = ArrowStyleUtil.getLineColorValue(presentation);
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
     * 挿入後のModelノード、Presentationノードに対して共通の処理を行う。
     */
    public void refresh() {
        // Depth is set before updateSizes, because updateSizes derives the children's depths from
        // getDepth().
        IGeneralizationPresentation presentation =
            (IGeneralizationPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

        // 表示順序変更
        setDepth(presentation.getDepth());

        // 深度変更
        updateSizes();

        // 各種エレメント変更
        initElements();

        // 線の端点の設定
        updatePoints();

        setLabel(primaryNode, presentation.getNamePresentation());

        updateLayout();
        updateConstraintTexts();
    }

    /**
     * 深度変更
     */
    public void updateSizes() {
        // Places the children below the figure's depth, e.g. depth 10 puts the line at 8 and the
        // label, node offset and constraint alignment at 7.
        int depth = getDepth();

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
        // Skips the refresh while the presentation is not valid.
        if (!ref.getPresentation().isValid()) return;
        refresh();
    }

    /**
     * 端点を変更
     */
    public void updatePoints() {
        // The line's reference is the one taken from this figure when the line was created.
        PresentationRef ref = (PresentationRef) outline.getPresentationRef();
        IGeneralizationPresentation presentation =
            (IGeneralizationPresentation) ref.getPresentation();
        Pnt2d[] pts = presentation.getOuterPoints();
        // Outer points are preferred, with all points as the fallback. If both are null, the line
        // keeps its previous points.
        if (pts == null) {
            pts = presentation.getAllPoints();
        }
        if (pts != null) {
            outline.setPoints(pts);
        }
    }

    /**
     * 選択状態を設定する
     */
    public void setSelected(boolean b) {
        super.setSelected(b);
        // Passes selection on to the line so it shows the selected state too.
        outline.setSelected(b);
    }

    /**
     * 領域の交差判定
     * @param rect 領域矩形。空矩形の場合はtrueを返す
     * @return 線が矩形に含まれているとき、または矩形が空のときtrue
     */
    public boolean intersects(Rectangle2d rect) {
        // An empty rectangle counts as a hit. Otherwise only the line is tested, not the label.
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
