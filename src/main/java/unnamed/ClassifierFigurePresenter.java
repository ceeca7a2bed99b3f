/*
 * Draws a classifier stereotype as a box with depth, made of four parts sized from the
 * presentation's location, width and height: a filled six-point polygon, a three-point line over
 * the front face's top and right edges, a short diagonal at the top-right corner, and a text
 * label. initHooks is the single entry point, reached from observer updates and from highlight
 * changes. It sets the layer, creates and styles the figures through initFigures, then either
 * takes the custom-icon path or recomputes every shape through updateBounds. Each figure is
 * created only once, so repeated calls reuse the same children while styles, flags, depths and
 * geometry are reapplied every time.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.Observable;

/**
 * 分類子ステレオタイプ図形クラス。
 *
 */
public class ClassifierFigurePresenter extends StereotypeIconNode
{

    /** 本体図形 */
    private PolygonFigure bodyShape;

    /** 上辺と右辺の線図形 */
    private PolylineFigure topLine;

    /** 右上角の線図形 */
    private PolylineFigure bottomLine;

    /**
     * 分類子ステレオタイプ図形を生成する。
     * <p>
     *
     * @param iclassifierpresentation ステレオタイプに対応するプレゼンテーション
     */
    public ClassifierFigurePresenter(IClassifierPresentation iclassifierpresentation)
    {
        super(iclassifierpresentation);
    }

    /**
     * ハイライトの設定を行う。
     * <p>
     *
     * @param highlighted ハイライトが設定される場合<code>true</code>
     */
    @Override
    public void setHighlighted(boolean highlighted)
    {
        // bodyShape only exists after initHooks has run once, so that must happen before this is
        // called; the full initHooks that follows reapplies styles and geometry.
        bodyShape.setHighlighted(highlighted);
        initHooks();
    }

    /**
     * 図形を初期化する。
     * <p>
     *
     */
    @Override
    public void initHooks()
    {
        setLayer(presentation.getDepth());
        initFigures();
        // The icon path needs both the NOTATION_CUSTOMIZED_ICON notation and hasValidIcon(); a
        // customized notation without a valid icon falls back to drawing the box shape.
        if (presentation.getNotationType() == IJomtPresentation.NOTATION_CUSTOMIZED_ICON && hasValidIcon())
        {
            updateFigure();
        }
        else
        {
            updateBounds();
        }
        layoutDiagramIcon();
    }

    /**
     * 各プレゼンテーションを再表示する。
     * <p>
     *
     * @param observable 更新するOBJECT
     * @param obj Object
     */
    @Override
    public void update(Observable observable, Object obj)
    {
        // An invalid presentation is skipped entirely, leaving the figures as they were last
        // drawn.
        if(!presentation.isValid())
        {
            return;
        }
        initHooks();
    }

    @Override
    public void onLayout()
    {
        // Hides the body and stereotypes but leaves any icon figure in place, because the icon is
        // removed only on the visible=true path.
        clearFigures(false);
    }

    /**
     *
     * 本体図形とステレオタイプの表示を切り替える。
     * 表示する場合、アイコン図形があればそれを取り除く。
     *
     * @param visible 可視状態となる場合は<code>true</code>
     */
    public void clearFigures(boolean visible)
    {
        // The icon is dropped only when showing the box shape, so updateBounds, which passes true,
        // replaces an icon drawing with the box, while hiding keeps the icon.
        if (visible && this.iconFigure != null)
        {
            // アイコンが存在する場合はそれを取り除く
            this.removeChild(this.iconFigure);
            this.iconFigure = null;
        }
        // bodyShape is still null before the first initFigures, so this guard lets clearFigures
        // run in that state too.
        if (bodyShape != null)
        {
            bodyShape.setVisible(visible);
            bodyShape.setSelectable(visible);
            bodyShape.setVisible(visible);
        }
        setStereotypesVisible(visible);
    }

    /**
     * 図形インスタンスを初期化する。
     * <p>
     *
     */
    @Override
    public void initFigures()
    {
        // Order matters: createBody registers the body as a listener of stereotypeBox, so the box
        // must exist first; createLines and createLabel attach to bodyShape, so it must exist
        // before them; the apply steps then assume every figure exists.
        ensureStereotypeBox();
        createBody();
        createLines();
        createLabel();
        applyDefaultStyle();
        updateDiagramIcon();
        // applyAttributes runs before applyFlags, so the body's z-order of 7 set there is replaced
        // by 2.
        applyAttributes();
        applyFlags();
        applyLayers();
    }

    /**
     * ラベル図形を生成する。
     *
     */
    private void createLabel()
    {
        if (primaryNode == null)
        {
            // Created only once; later initHooks calls reuse this label, and updateLabelBounds
            // only refreshes its text, font and bounds.
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(0);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setDepth(-2);
            primaryNode.setLineWidth(0.0F);
            primaryNode.setFlags(0x40 | 0x80);
            // The label is registered as a listener on the body, so it receives the body's figure
            // events.
            bodyShape.addFigureListener((FigureListener)primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * 線図形を生成する。
     *
     */
    private void createLines()
    {
        // 上辺と右辺の線
        if (topLine == null)
        {
            // Three points, matching indices 0 to 2 that updateTopLine sets in place; they stay
            // placeholders until updateBounds runs.
            Pnt2d[] pnt2ds1 = new Pnt2d[3];
            for (int ii = 0; ii < pnt2ds1.length; ii++)
            {
                pnt2ds1[ii] = new Pnt2d();
            }
            topLine = new PolylineFigure(pnt2ds1);
            topLine.setLineWidth(2);
            bodyShape.addChild(topLine);
        }

        // 右上角の斜線
        if (bottomLine == null)
        {
            // Two points, for the start and end of the corner diagonal that updateBottomLine sets.
            Pnt2d[] pnt2ds2 = new Pnt2d[2];
            for (int ii = 0; ii < pnt2ds2.length; ii++)
            {
                pnt2ds2[ii] = new Pnt2d();
            }
            bottomLine = new PolylineFigure(pnt2ds2);
            bottomLine.setLineWidth(2);
            bodyShape.addChild(bottomLine);
        }
    }

    /**
     * 本体図形を生成する。
     *
     */
    private void createBody()
    {
        PresentationRef presentationref = (PresentationRef)getPresentationRef();

        if (bodyShape == null)
        {
            // Six points, one per polygon corner, which updateBodyShape sets in place through
            // getPoints; the length must stay in step with indices 0 to 5 there.
            Pnt2d[] pnt2ds = new Pnt2d[6];
            for (int ii = 0; ii < pnt2ds.length; ii++)
            {
                pnt2ds[ii] = new Pnt2d();
            }
            bodyShape = new PolygonFigure(pnt2ds);
            bodyShape.setFilled(true);
            bodyShape.setPresentationRef(presentationref);

            bodyShape.setDepth(-1);
            bodyShape.setLineWidth(2);
            bodyShape.addFigureListener((FigureListener)bodyShape);
            bodyShape.addFigureListener((FigureListener)this);

            stereotypeBox.addFigureListener(bodyShape);

            addChild(bodyShape);
        }
    }

    /**
     * 各図形に属性を適用する。
     *
     */
    public void applyAttributes()
    {
        // this
        stereotypeBox.setHandleStyle(2);

        // figures
        bodyShape.setStartPointIndex(2);
        // The fill colour is read from the presentation on every initFigures, so a colour change
        // shows on the next update.
        bodyShape.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
        bodyShape.setHandleStyle(2);
        bodyShape.setZOrder(7);
        topLine.setStartPointIndex(2);
        bottomLine.setStartPointIndex(2);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);

        // line styles
        setNodeSize(2, 2);
    }

    /**
     * 各図形のフラグを設定する。
     *
     */
    public void applyFlags()
    {
        // this
        stereotypeBox.setZOrder(1);

        // figures
        bodyShape.setZOrder(2);
        primaryNode.setZOrder(1);

        setLineWidth(1);
    }

    /**
     * 各図形のレイヤーを設定する。
     *
     */
    public void applyLayers()
    {
        // All depths are relative to the layer taken from the presentation in initHooks; with a
        // layer of 5 the box, body and lines get depth 4 and the label gets 3.
        int baseDepth = getLayer();

        // figures
        stereotypeBox.setDepth(baseDepth - 1);
        bodyShape.setDepth(baseDepth - 1);
        topLine.setDepth(baseDepth - 1);
        bottomLine.setDepth(baseDepth - 1);
        primaryNode.setDepth(baseDepth - 2);
        // The box, which draws no outline and no fill here, is put back after the body of its
        // layer, so the handles it shows while selected are drawn over the body's fill.
        removeChild(stereotypeBox);
        addChild(stereotypeBox);
        setNodeOffset(baseDepth - 2);
        setDepth(baseDepth);
    }

    /**
     * 各図形の表示と位置を更新する。
     *
     */
    public void updateBounds()
    {
        // clearFigures(true) comes first so that the body and stereotypes show again after an icon
        // or onLayout had hidden them; each geometry step then reads the presentation afresh.
        clearFigures(true);
        updateBodyBounds();
        updateBodyShape();
        updateTopLine();
        updateBottomLine();
        updateLayout();
        updateLabelBounds();
    }

    /**
     * ステレオタイプ図形を更新する。
     *
     */
    private void updateBodyBounds()
    {
        // Coordinates and size are truncated to int, so 10.7 becomes 10; the other update methods
        // truncate the same way, which keeps all shapes on shared edges.
        Pnt2d pnt2d1 = presentation.getLocation();
        int presentationX = (int)pnt2d1.x;
        int presentationY = (int)pnt2d1.y;
        int presentationWidth = (int)presentation.getWidth();
        int presentationHeight = (int)presentation.getHeight();

        // Sized before it is placed: placing a selected box puts its handles at its new corners.
        stereotypeBox.setWidth(presentationWidth);
        stereotypeBox.setHeight(presentationHeight);
        stereotypeBox.setPosition(presentationX, presentationY);
    }

    /**
     * 本体図形を更新する。
     *
     */
    private void updateBodyShape()
    {
        Pnt2d pnt2d1 = presentation.getLocation();
        int presentationX = (int)pnt2d1.x;
        int presentationY = (int)pnt2d1.y;
        int presentationWidth = (int)presentation.getWidth();
        int presentationHeight = (int)presentation.getHeight();

        Pnt2d[] pnt2ds = bodyShape.getPoints();
        // Trace for x=10, y=20, width=100, height=50: (10,20), (14,16), (114,16), (114,66),
        // (110,70), (10,70). This is the front rectangle plus a face shifted 4 right and 4 up
        // toward its top-right.
        pnt2ds[0].set(presentationX                  , presentationY);
        pnt2ds[1].set(presentationX + 4              , presentationY - 4);
        pnt2ds[2].set(presentationX + presentationWidth + 4,
                presentationY - 4);
        pnt2ds[3].set(presentationX + presentationWidth + 4,
                presentationY + presentationHeight - 4);
        pnt2ds[4].set(presentationX + presentationWidth   ,
                presentationY + presentationHeight);
        pnt2ds[5].set(presentationX                  ,
                presentationY + presentationHeight);

        bodyShape.setPoints(pnt2ds);
    }

    /**
     * 上辺と右辺の線を更新する。
     *
     */
    private void updateTopLine()
    {
        Pnt2d pnt2d1 = presentation.getLocation();
        int presentationX = (int)pnt2d1.x;
        int presentationY = (int)pnt2d1.y;
        int presentationWidth = (int)presentation.getWidth();
        int presentationHeight = (int)presentation.getHeight();
        Pnt2d[] pnt2ds1 = topLine.getPoints();
        // With the same example this gives (10,20), (110,20), (110,70): the top and right edges of
        // the front rectangle, drawn over the polygon.
        pnt2ds1[0].set(presentationX, presentationY);
        pnt2ds1[1].set(presentationX + presentationWidth  ,
                presentationY);
        pnt2ds1[2].set(presentationX + presentationWidth  ,
                presentationY + presentationHeight);

        topLine.setPoints(pnt2ds1);
    }

    /**
     * 右上角の斜線を更新する。
     *
     */
    private void updateBottomLine()
    {
        Pnt2d pnt2d = presentation.getLocation();
        int presentationX = (int)pnt2d.x;
        int presentationY = (int)pnt2d.y;
        int presentationWidth = (int)presentation.getWidth();
        Pnt2d[] pnt2ds = bottomLine.getPoints();
        // With the same example this gives (110,20) to (113,17); the +4-1 and -4+1 stop the
        // diagonal one unit short of the polygon's back corner at (114,16).
        pnt2ds[0].set(presentationX + presentationWidth, presentationY);
        pnt2ds[1].set(presentationX + presentationWidth + 4 - 1,
                presentationY - 4 + 1);
        bottomLine.setPoints(pnt2ds);
    }

    /**
     * ラベルの表示を更新する。
     *
     */
    private void updateLabelBounds()
    {
        Pnt2d pnt2d1 = presentation.getLocation();
        int presentationX = (int)pnt2d1.x;
        int presentationY = (int)pnt2d1.y;
        int presentationWidth = (int)presentation.getWidth();

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getLabel());
        primaryNode.setFont(presentation.getFont());
        // With x=10 and width=100 the label spans x 20 to 100, 10 inside each side. It starts 4
        // below the top, plus the height of the stereotype text.
        primaryNode.setBounds(
                presentationX + 10.0,
                presentationY + 4.0 + presentation.getStereotypesHeight(),
                presentationWidth - 20.0,
                presentation.getLabelHeight());
    }

    public double getNameTop()
    {
        // The name starts 4 below the top of the presentation, under the stereotype text.
        return presentation.getMinY() + 4 + presentation.getStereotypesHeight();
    }

    /**
     * 標準スタイルを設定する。
     *
     */
    public void applyDefaultStyle()
    {
        rebuildStereotypesAt(0);
    }

}
