/*
 * Draws a link presentation as a polyline child plus a name label child, both tied to the model
 * through PresentationRef. The constructor sets the reference, then build creates and configures
 * both children. refresh copies depth, points, label text and line color from the presentation,
 * and update repeats refresh on each change while the presentation stays valid. Hit testing goes
 * through the polyline only.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;

import java.util.Observable;

/**
 * リンクプレゼンテーションのフィギュア用クラスです。
 */
public class LinkPresentationFigure extends FigureBase {

    public ILinkPresentation presentation;

    public PolylineFigure mainFigure;

    /**
     * Builds no children; presentation and mainFigure stay null until they are set.
     */
    public LinkPresentationFigure() {
    }

    /**
     * リンクプレゼンテーションのフィギュア用クラスを構成します。
     * @param presentation ILinkPresentation
     */
    public LinkPresentationFigure(ILinkPresentation presentation) {
        super();
        this.presentation = presentation;
        PresentationRef ref = new PresentationRef(
                presentation.getModel(), presentation);
        // Must come before build, because createNameFigure reads the presentation back from this
        // reference.
        setPresentationRef(ref);
        build();
        refresh();
    }

    /**
     * 各プロパティを初期化します。
     */
    public void build() {
        createMainFigure();
        createNameFigure();
        // setDisplayed and setSelectable also act on mainFigure, so they must follow
        // createMainFigure.
        setDisplayed(true);
        setSelectable(true);
        configureMainFigure();
        configureLayers();
    }

    /**
     * メインフィギュアを生成します。
     */
    private void createMainFigure() {
        mainFigure = new PolylineFigure();
        mainFigure.setPresentationRef(getPresentationRef());
        mainFigure.setFlags(0 | 1 | 8);
        mainFigure.addFigureListener(mainFigure);
        // Both the polyline itself and this figure receive the polyline's figure events.
        mainFigure.addFigureListener(this);
        addChild(mainFigure);
    }

    /**
     * リンク名フィギュアを生成します。
     */
    public void createNameFigure() {
        ILinkPresentation link = (ILinkPresentation)
            ((PresentationRef) getPresentationRef()).getPresentation();
        int style = 0 | 4 | 0x40 | 0x40000000;
        
        primaryNode = AppContext.FigureFactory.createLabel();
        PresentationRef ref = new PresentationRef(
                link.getModel(), link.getNamePresentation());
        primaryNode.setPresentationRef(ref);
        primaryNode.setFlags(style);
        // The label gets its own depth and, in configureLayers, layer 1, while the line uses layer
        // 3.
        primaryNode.setDepth(-2);
        primaryNode.setLineWidth(0.0F);
        addChild(primaryNode);
    }

    /**
     * メインフィギュアを設定します。
     */
    public void configureMainFigure() {
        mainFigure.setHandleSize(7);
        mainFigure.setStartPointIndex(2);
        Paint paint = ArrowStyleUtil.getLineColorValue(presentation);
        // A null color leaves the polyline's current color unchanged.
        if (paint != null) {
            mainFigure.setLineColor(paint);
        }
        mainFigure.setStartPointIndex(2);
        mainFigure.setHandleStyle(2);
    }

    /**
     * 各フィギュアのレイヤーを指定します。
     */
    public void configureLayers() {
        mainFigure.setLayer(3);
        primaryNode.setLayer(1);
    }

    /**
     * メインフィギュアの深さを更新します。
     */
    public void updateLayer() {
        // Keeps the line one step below this figure, so a depth of 5 puts the polyline at 4.
        mainFigure.setDepth(getDepth() - 1);
    }

    /**
     * フィギュアを再構相します。
     */
    public void refresh() {
        setDepth(presentation.getDepth());
        updatePoints();
        updateLayer();
        setLabel(primaryNode, presentation.getNamePresentation());
        // Applied again on each refresh, so a changed line color shows up.
        configureMainFigure();
    }

    /**
     * ILinkPresentationが変更されたときに呼び出されます。
     * @param o Observable
     * @param arg オブジェクト
     */
    public void update(Observable o, Object arg) {
        // Change events for an invalid presentation are ignored.
        if (!presentation.isValid()) {
            return;
        }
        refresh();
    }

    /**
     * メインフィギュアの頂点座標を変更します。
     */
    public void updatePoints() {
        Pnt2d[] pnts = presentation.getOuterPoints();
        // Falls back to all points when outer points are absent.
        if (pnts == null) {
            pnts = presentation.getAllPoints();
        }
        if (pnts != null) {
            mainFigure.setPoints(pnts);
}
        mainFigure.setPoints(pnts);
    }
    
    public void setSelectable(boolean aFlag) {
    	super.setSelectable(aFlag);
    	mainFigure.setSelectable(aFlag);
    }
    
    public void setDisplayed(boolean aFlag) {
    	super.setVisible(aFlag);
    	mainFigure.setVisible(aFlag);
    }
    
    public boolean intersects(Rectangle2d r) {
		// An empty rectangle always counts as a hit.
		if (r.isEmpty()) {
			return true;
		}
		if ((this.mainFigure == null)) {
			return false;
		}
		if (this.mainFigure.intersects(r)) {
			return true;
		}
		return false;
	}
    
}
