/*
 * Draws a sequence-diagram object together with a vertical lifeline below it and a name label.
 * ensureFigures builds the lifeline through createLifeline, initHooks then links it by listeners
 * to the box and object figures and positions it, and applyStyles and applyBorders set its styles.
 * The label is created by ensureNameLabel, and updateFigure later lays it out through layoutLabel,
 * updateNameLabel and computeLabelY.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;

/**
 * シーケンスのライフラインを表すFigureです。<br>
 */
public class LifelineFigure extends SequenceObjectFigure {

    //**********************************************************************
    // インスタンス変数
    //**********************************************************************
    /**
     * ライフラインです。
     */
    private PolylineFigure lifeline;

    //**********************************************************************
    // コンストラクタ
    //**********************************************************************
    /**
     * コンストラクタです。
     *
     * @param element クラシファイアロールのプレゼンテーション。
     */
    public LifelineFigure(IClassifierRolePresentation element) {
        super(element);
    }

    //**********************************************************************
    // インスタンスメソッド
    //**********************************************************************
    /**
     * 初期化後の処理を行います。<br>
     */
    @Override
    public void initHooks() {
        super.initHooks();

        // Needs lifeline to exist, so ensureFigures must have run before initHooks.
        updateLifelinePosition();
    }

    /**
     * レイヤの設定を行います。<br>
     */
    @Override
    public void layoutLifelines() {
        super.layoutLifelines();
        // Ends with the lifeline one layer above this figure: from layer 5, the lifeline gets 4
        // and the figure 3.
        this.lifeline.setLayer(this.getLayer() - 1);
        this.setLayer(this.getLayer() - 2);
    }

    /**
     * スタイル適用します。<br>
     */
    @Override
    public void applyStyles() {
        super.applyStyles();

        // Uses lifeline without a null check, so createLifeline must already have run.
        lifeline.setStartPointIndex(2);
        lifeline.setHandleStyle(2);
        lifeline.setHandleSize(7);
    }

    /**
     * Figureを作成します。<br>
     */
    @Override
    public void ensureFigures() {
        super.ensureFigures();

        createLifeline();
    }

    /**
     * 名前表示ラベルを生成します。<br>
     */
    @Override
    public void ensureNameLabel() {
        PresentationRef holder = (PresentationRef) getPresentationRef();

        // The label is built only on the first call; later calls keep the existing label
        // unchanged.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();

            PresentationRef t_eh =
                    new PresentationRef(holder); // 固有の文字列をセット
            t_eh.setExtra("name"); // 識別子
            primaryNode.setPresentationRef(t_eh);
            primaryNode.setLineWidth(0f);
            primaryNode.setAutoSize(true);

            // Bits 0x40, 0x80 and 4 combine to 0xC4; the same value is also passed as the line
            // style, where it draws solid, and the label has no line width anyway.
            int t_style = 0x40;
            t_style |= 0x80;
            t_style |= 4;
            primaryNode.setFlags(t_style);
            primaryNode.setLineStyle(t_style);
            // Changes to the object figure are passed on to the label.
            objectFigure.addFigureListener((FigureListener) primaryNode);
            addChild(primaryNode);

        }
    }

    /**
     * ライフラインを作成します。<br>
     *
     */
    private void createLifeline() {
        PresentationRef holder = (PresentationRef) getPresentationRef();

        // The lifeline is built only once; later calls reapply just the visibility, enabled and
        // selectable flags below.
        if (lifeline == null) {
            // The two points start at the origin; updateLifelinePosition later moves them to the
            // object's bottom center.
            lifeline = new PolylineFigure();

            PresentationRef sub_holder =
                    new PresentationRef(holder); // 固有の文字列をセット
            sub_holder.setExtra("lifeline"); // 識別子
            lifeline.setPresentationRef(sub_holder);

            lifeline.setLayer(-1);
            // The flags combine to 5 (4 | 1).
            int t_style = 0;
            t_style |= 4;
            t_style |= 1;
            lifeline.setFlags(t_style);
            lifeline.setLineStyle(1);
            lifeline.setEndPointIndex(3); // 背景色の設定
            Pnt2d[] points = new Pnt2d[2];
            points[0] = new Pnt2d();
            points[1] = new Pnt2d();
            lifeline.setPoints(points);

            // The object figure and the lifeline listen to each other, and the lifeline also
            // listens to itself, so changes to any of them reach the lifeline.
            objectFigure.addFigureListener(
                    (FigureListener) lifeline);
            // ライフラインがオブジェクト要素に結び付いている
            lifeline.addFigureListener(
                    (FigureListener) objectFigure);
            // ライフラインを自分自身にも結び付ける
            lifeline.addFigureListener((FigureListener) lifeline);
            addChild(lifeline);
        }

        // Runs on every call, so a hidden or disabled lifeline becomes visible, enabled and
        // selectable again.
        lifeline.setVisible(true);
        lifeline.setEnabled(true);
        lifeline.setSelectable(true);
    }

    /**
     * ボーダースタイルを適用します。<br>
     */
    @Override
    public void applyBorders() {
        super.applyBorders();

        // Replaces the line style 1 set when the lifeline was created.
        lifeline.setLineStyle(3);
    }

    /**
     * 名前表示ラベルを配置します。<br>
     */
    @Override
    public void layoutLabel() {
        updateNameLabel();
    }

    /**
     * Figureを更新します。<br>
     */
    @Override
    public void updateFigure() {

        // The icon is updated and shown before layout, and the stereotype box and label are placed
        // afterwards from the presentation's current location.
        updateIconFigure();

        setIconVisible(true);
        setVisibleState(true);

        onLayout();

        Pnt2d t_locPnt = presentation.getLocation();
        stereotypeBox.setLocation(t_locPnt.x, t_locPnt.y);
        stereotypeBox.setWidth(presentation.getWidth());
        // The box keeps a fixed height of 60, the same offset computeLabelY uses for a customized
        // icon.
        stereotypeBox.setHeight(60.0);
        iconFigure.refresh();
        layoutLabel();
        setIconStyle();
        setLayers();
        setLayerOrder();

    }

    /**
     * 名前表示ラベルのアップデートを行います。
     */
    public void updateNameLabel() {
        // プレゼンテーションから IClassifierRolePresentation インターフェイスを取得
        IClassifierRolePresentation element = (IClassifierRolePresentation) presentation;

        // A null or empty label hides the label figure, and its text and bounds stay as they were.
        if (element.getLabel() == null || element.getLabel().equals("")) {
            primaryNode.setVisible(false); // 表示を消す
            return;
        }

        primaryNode.setVisible(true);
        primaryNode.setTextValue(element.getLabel());
        primaryNode.setName(element.getName());

        // ラベルの行数を計算
        if (element.getLineCount(element.getLabel()) > 1) {   // 改行していたら
            // A label that spans several lines gets alignment 0, and a single line gets 1.
            primaryNode.setAlignment(0);
        } else {
            primaryNode.setAlignment(1);
        }

        primaryNode.setFont(presentation.getFont());

        double labelY = computeLabelY(element);

        double labelH = element.getMultiLineStringHeight(element.getLabel());
        // ラベルの位置を設定
        double resizeWidth = isSimpleBox() ? element.getWidth() - 20 : element.getWidth();
        // The label is centered on the figure: a simple box of width 120 and center x 200 gives a
        // width of 100 and an x of 150.
        double labelX = element.getCenterX() - resizeWidth / 2;
        primaryNode.setBounds(labelX, labelY, resizeWidth, labelH);

    }

    private double computeLabelY(IClassifierRolePresentation element) {
        double labelY = 0;
        UClassifierRole classifier = (UClassifierRole) element.getModel();
        // The notation and the model decide the top of the label, and the three cases are checked
        // in the order shown.
        if (element.getNotationType()
                == IJomtPresentation.NOTATION_ICON
                && StereotypeUtils.isIconicClassifierRole(classifier)) {
            // An iconic role puts the label at the bottom of the figure: y 50, height 80 and a
            // label height of 14 give 116.
            labelY = element.getLocation().y
                    + element.getHeight()
                    - element.getMultiLineStringHeight(element.getLabel());
        } else if (element.getNotationType()
                == IJomtPresentation.NOTATION_CUSTOMIZED_ICON
                && element.getIconID() != null) {
            labelY = element.getLocation().y + 60;
        } else {

            double stereotypeHeight = element.getStereotypesHeight();
            if (element.getBaseStereotypes().isEmpty()
                    || !element.getStereotypeVisibility()) {
                // Without visible stereotypes, the label starts 4 below the top: y 50 gives 54,
                // while 16 of shown stereotypes would give 70.
                labelY = element.getLocation().y
                        + 4.0;
            } else {
                labelY = element.getLocation().y // 基準
                        + 4.0 // 上マージン
                        + stereotypeHeight // ステレオタイプ
                        + 0; // ラベルマージン
            }
        }
        return labelY;
    }

    /**
     * ライフラインの位置を設定します。<br>
     */
    private void updateLifelinePosition() {

        // 矩形の図形とライフラインを相互に結び付ける
        if (stereotypeBox != null) {
            // Both links are made only for figures that exist, but lifeline itself is used
            // unchecked below.
            stereotypeBox.addFigureListener((FigureListener) lifeline);
            lifeline.addFigureListener((FigureListener) stereotypeBox);
        }
        // オブジェクト図形とライフラインを相互に結び付ける
        if (objectFigure != null) {
            objectFigure.addFigureListener((FigureListener) lifeline);
            lifeline.addFigureListener((FigureListener) objectFigure);
        }
        // ライフラインの位置を更新

        IClassifierRolePresentation t_ocpres = (IClassifierRolePresentation) presentation;
        // 矩形の中心点を求める
        Pnt2d t_loc = t_ocpres.getLocation();
        double t_w = t_ocpres.getWidth();
        Pnt2d[] t_p = lifeline.getPoints();
        // Starts at the bottom center of the object: location (100, 40), width 80, height 50 and
        // length 300 give the points (140, 90) and (140, 390).
        double t_y = t_loc.y + t_ocpres.getHeight();
        // ライフラインの始点
        t_p[0].set(t_loc.x + (t_w / 2), t_y);
        // ライフラインの長さ
        t_y += t_ocpres.getLifelineLength();
        // ライフラインの終点
        t_p[1].set(t_loc.x + (t_w / 2), t_y);
        // The point array is changed in place and then passed back, so the figure receives its new
        // geometry.
        lifeline.setPoints(t_p);

    }

}
