package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;

import java.util.Observable;

/**
 * ダイアグラムフレーム視覚要素クラス。
 * <p>
 * A rectangle around the diagram with a pentagon head at its top-left corner. The head holds the
 * diagram kind's abbreviation (for example "sd") followed by the diagram name.
 */
public class FramePresentationFigure extends FigureBase {
    /** ヘッドのポリライン */
    private PolylineFigure headShape;
    /** 枠の矩形 */
    private BoxFigure frame;
    /** 図の種類の略称 */
    private ActiveFigure abbreviationLabel;

    /**
     * コンストラクタ。
     * プレゼンテーションと関連付けをします。
     * @param presentation プレゼンテーションモデル
     */
    public FramePresentationFigure(IFramePresentation presentation) {
        super();
        // Set before layoutAll, which reads the presentation through this ref.
        setPresentationRef(new PresentationRef(presentation.getModel(),
                              presentation));

        // 奥行き
        setDepth(presentation.getDepth());

        // layoutAll also creates the parts, so the constructor leaves the figure complete and laid
        // out.
        layoutAll();
    }

    /**
     * 各部位を作成します。
     */
    private void createFigures() {
        // Order matters: the labels listen to the frame, so the frame must exist first.
        createFrame();
        createHead();
        createNameLabel();
    }

    /**
     * 名前ラベルを作成します。
     */
    private void createNameLabel() {
        // Made only once; later layout passes reuse the same label.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0f);
            primaryNode.setFlags(0
                | 0x40
                | 0x80);

            // Registered on the frame, which createFigures has already built.
            frame.addFigureListener((FigureListener) primaryNode);

            addChild(primaryNode);
        }
    }

    /**
     * ヘッドの五角形と略称ラベルを作成します。
     */
    private void createHead() {
        // Each part is built only while its field is null, so layoutAll can run on every update
        // without adding children twice.
        if (headShape == null) {
            headShape = new PolylineFigure();
            headShape.setPresentationRef(getPresentationRef());
            headShape.setClosed(true);
            headShape.setLineStyle(0);

            headShape.addFigureListener((FigureListener) headShape);
            headShape.addFigureListener((FigureListener) this);

            this.addChild(headShape, true);
        }

        if (abbreviationLabel == null) {
            abbreviationLabel = AppContext.FigureFactory.createLabel();
            abbreviationLabel.setPresentationRef(getPresentationRef());
            abbreviationLabel.setLineWidth(0.0f);
            abbreviationLabel.setFlags(0
                | 0x40
                | 0x40000000);
            // Only the abbreviation label is made unselectable here.
            abbreviationLabel.setSelectable(false);

            frame.addFigureListener((FigureListener) abbreviationLabel);

            this.addChild(abbreviationLabel);
        }
    }

    /**
     * 枠の矩形を作成します。
     */
    private void createFrame() {
        if (frame == null) {
            frame = new BoxFigure();
            frame.setFlags(0
                    | 1
                    | 4);
            frame.setPresentationRef(getPresentationRef());
            frame.setLineStyle(0);
            // Only the outline is drawn, so the diagram's elements stay visible inside.
            frame.setFilled(false);

            frame.addFigureListener((FigureListener) frame);
            frame.addFigureListener((FigureListener) this);

            this.addChild(frame, true);
        }
    }

    /**
     * 全ての部位のレイアウトを行います。
     */
    private void layoutAll() {
        // The parts are created first because every step after this dereferences them.
        createFigures();
        layoutFrame();
        layoutHead();
        applyPalette();
        applyDepths();
        // A hidden frame keeps its layout but is not drawn.
        boolean visible = getFramePresentation().getVisibility();
        frame.setVisible(visible);
        headShape.setVisible(visible);
        abbreviationLabel.setVisible(visible);
        primaryNode.setVisible(visible);
    }

    /**
     * 枠の矩形のレイアウトをします。
     */
    private void layoutFrame() {
        IFramePresentation presentation = getFramePresentation();
        Pnt2d location = presentation.getLocation();
        frame.setLocation(location);
        frame.setWidth(presentation.getWidth());
        frame.setHeight(presentation.getHeight());
    }

    /**
     * ヘッドと二つのラベルのレイアウトをします。
     */
    private void layoutHead() {
        IFramePresentation presentation = getFramePresentation();
        Pnt2d location = presentation.getLocation();
        String abbreviation = presentation.getAbbreviateType();
        String name = presentation.getLabel();
        // The abbreviation width comes from the presentation, but the name width is measured with
        // the presentation font.
        double abbreviationWidth = presentation.getAbbreviateTypeWidth();
        double nameWidth = TextMetrics.width(presentation.getFont(), name);
        // Both labels take the taller of the two heights, so they sit on one row of equal height.
        double height = Math.max(presentation.getAbbreviateTypeHeight(),
                TextMetrics.height(presentation.getFont(), name));

        // +10, +5はマージン。The abbreviation starts at (x + 10, y + 5) and the name follows 5
        // after it.
        double x = location.x + 10;
        double y = location.y + 5;

        abbreviationLabel.setFont(presentation.getFont());
        abbreviationLabel.setTextValue(abbreviation);
        abbreviationLabel.setRect(new Rectangle2d(x, y, abbreviationWidth, height));

        primaryNode.setFont(presentation.getFont());
        primaryNode.setTextValue(name);
        primaryNode.setName(name);
        // The name starts 5 after the abbreviation. With location.x 100 and an abbreviation width
        // of 20, it starts at 100 + 10 + 20 + 5 = 135.
        primaryNode.setRect(new Rectangle2d(x + abbreviationWidth + 5, y, nameWidth, height));

        // 略称と名前の幅に左右のマージンを加えた幅。
        double headWidth = 20 + abbreviationWidth + 5 + nameWidth;
        // +5はマージン。
        double headHeight = 5 + height + 5;

        // The points run from the top-right, down the right side, across a 10 by 10 cut corner,
        // then along the bottom. At (0, 0) with width 105 and height 24 they are (105, 0), (105,
        // 14), (95, 24) and (0, 24).
        Pnt2d[] pnts = new Pnt2d[4];
        pnts[0] = new Pnt2d(location.x + headWidth, location.y);
        pnts[1] = new Pnt2d(location.x + headWidth, location.y + headHeight - 10);
        pnts[2] = new Pnt2d(location.x + headWidth - 10, location.y + headHeight);
        pnts[3] = new Pnt2d(location.x, location.y + headHeight);

        headShape.setPoints(pnts);
    }

    /**
     * 奥行きを適用します。
     */
    private void applyDepths() {
        // The depth is read again on every layout, so a changed depth reaches every part.
        setDepth(getFramePresentation().getDepth());

        frame.setDepth(getDepth());
        // The frame sits deepest; the head and labels are placed 1 and 2 levels lower.
        headShape.setDepth(getDepth() - 1);
        abbreviationLabel.setDepth(getDepth() - 2);
        primaryNode.setDepth(getDepth() - 2);
    }

    public void update(Observable o, Object arg) {
        // No new layout once the presentation is no longer valid.
        if (!getFramePresentation().isValid()) {
            return;
        }
        layoutAll();
    }

    /**
     * 色を適用します。
     */
    public void applyPalette() {
        IFramePresentation presentation = getFramePresentation();

        frame.setStartPointIndex(2);
        // The frame and the head take the same line colour from the presentation.
        frame.setLineColor(ArrowStyleUtil.getLineColor(presentation));
        frame.setHandleSize(7);
        headShape.setStartPointIndex(2);
        headShape.setLineColor(ArrowStyleUtil.getLineColor(presentation));
        headShape.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
    }

    /**
     * プレゼンテーションを取得します。
     * @return プレゼンテーションモデル
     */
    public IFramePresentation getFramePresentation() {
        return (IFramePresentation)
               ((PresentationRef) getPresentationRef()).getPresentation();
    }
}
