/*
 * Builds and lays out the child figures that draw one object flow state on a diagram: a box, a
 * stereotype box, a label, an in-state name text, a tagged-value text and an optional stereotype
 * icon. initHooks is the single redraw path, called from update and setHighlighted. It stores the
 * presentation's depth, lets initFigures make sure every child exists and is layered, then picks
 * one of three looks from the notation type: an icon chosen by the classifier's stereotype, the
 * superclass icon figure, or the plain box with its name. boxFigure and iconFigure2 are set to
 * null whenever they are removed, and the ensure methods rebuild them on the next redraw, so their
 * presence tracks the current look.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.List;
import java.util.Observable;

/**
 * ObjectFlowStateの表現クラスです。<br>
 * 
 * 
 */
public class ObjectFlowStateView extends StereotypeIconNode {

    /** BoxFigure */
    public BoxFigure boxFigure;

    /** nameText */
    public ActiveFigure nameText;

    /** タグ付き値テキスト */
    private ActiveFigure tagText;

    /** アイコンImage */
    private AbstractLinePresenter iconFigure2;

    /** 表示クラス */
    private IObjectFlowStatePresentation iconPresentation;

    /**
     * MARGIN
     */
    private static final double MARGIN = ObjectFlowStatePresentation.W_OFFSET;

    /**
     * Constructor
     * @param presentation IObjectFlowStatePresentation
     */
    public ObjectFlowStateView(
            IObjectFlowStatePresentation presentation) {
        super(presentation);
    }

    /**
     * ハイライト表示を行います
     * @param highlight boolean
     */
    public void setHighlighted(boolean highlight) {
        // boxFigure is null while the icon look is shown, because layoutIconStyle removes it; the
        // initHooks call then recreates it through ensureBox before choosing the look again.
        if (boxFigure != null) {
            boxFigure.setHighlighted(highlight);
        }
        initHooks();
    }

    /**
     * 描画用のテンプレートメソッドです。<br>
     * 新規作成時、更新時に呼ばれます。
     */
    public void initHooks() {
        // ObjectFlowStateのPresentationを取得
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();

        // Depthを保存
        setDepth(presentation.getDepth());

        // objectFlowStateの中を作っていく
        initFigures();

        // アイコン表示の場合
        if (this.presentation.getNotationType() == 1
                && StereotypeUtils.canBeObjectFlowIcon(presentation.getObjectFlowState())) {
            // Notation type 1 gives the stereotype icon only when the object flow state can take
            // one, type 2 gives the superclass icon figure only when hasValidIcon holds, and every
            // other case falls back to the box with the in-state name.
            layoutIconStyle();
        } else if (this.presentation.getNotationType() == 2 && hasValidIcon()) {
            // アイコン表示の場合
            updateFigure();
        } else {
            // 四角形の表示
            showBox();
            // 名称のみ表示
            showNameOnly();
        }

        // タグ付き値を表示
        updateTaggedValues();
        // アイコンを配置
        layoutDiagramIcon();
    }

    /**
     * タグ付き値を表示
     */
    private void updateTaggedValues() {
        // Shown only when the presentation asks for tagged values and has a tagged-value name;
        // otherwise the text is disabled rather than removed, so ensureTagText does not rebuild
        // it.
        if (((IObjectFlowStatePresentation) getPresentation())
                .isShowTaggedValues()
                && ((IObjectFlowStatePresentation) getPresentation())
                        .getTaggedValueName(true) != null) {
            tagText.setEnabled(true);
            tagText.setFont(presentation.getFont());

            // Centres a box 20 units narrower than the node; a node at x = 50 with width 100 gives
            // centre 100, width 80 and left edge 60.
            double centerX = presentation.getLocation().x +
                presentation.getWidth() / 2.0;
            double centerWidth = presentation.getWidth() - 20;
            double centerHeight = ((IObjectFlowStatePresentation) presentation)
                    .getTaggedValuesHeight(true);
            double centerXn = centerX - centerWidth / 2;
            // The text sits under the label by default, or under the in-state name text when that
            // is enabled, because the name text lies below the label.
            double centerYn = primaryNode.originY + primaryNode.height;

            if (nameText.isEnabled()) {
                centerYn = nameText.originY + nameText.height;
            }

            tagText.setAlignment(0);
            tagText.setTextValue(((IObjectFlowStatePresentation) presentation)
                    .getTaggedValueName(true));
            tagText.setFont(((IObjectFlowStatePresentation) presentation)
                    .getFont());

            tagText.setBounds(centerXn, centerYn, centerWidth, centerHeight);
        } else {
            tagText.setEnabled(false);
        }
    }

    /**
     * アイコンのレイアウトを行います。<br>
     */
    private void layoutIconStyle() {
        // アイコンを表示し、四角形を非表示にします。
        ensureIcon();
        // ensureIcon runs first so iconFigure2 exists and matches the stereotype; both visibility
        // calls then leave the icon as the only shape, with stereotypes hidden.
        setIconVisible2(true);
        setBoxVisible(false);
        setIconBounds();

        // ラベルと名前を表示します。
        updateLabelText();
        updateNameText(true);

        // アイコンの位置を設定
        Pnt2d point = presentation.getLocation();
        // Centres the icon across the node's width: with width 100 and a control icon 25 wide, the
        // icon starts 37.5 units in from the left edge, at the node's top.
        iconPresentation.setLocation(new Pnt2d(point.x + (presentation.getWidth() - getIconWidth()) / 2, point.y));
        iconFigure2.refresh();

        // Style, layers and z-order are applied to iconFigure2 after it has been placed and
        // refreshed.
        configureIcon();
        applyIconSizing();
        adjustIconZOrder();
    }

    /**
     * アイコンの幅を返します。<br>
     *
     * @return アイコンの幅
     */
    private double getIconWidth() {
        // Widths per stereotype: interface 20, actor 20, control 25, boundary 40, entity 25,
        // information 30; any other stereotype or a null classifier gives 0, matching the cases
        // where createIcon builds no figure.
        double width = 0;
        UClassifier cl = getClassifier();
        if (cl != null) {
            String stereotype = cl.getStereotypeString();
            if ("interface".equals(stereotype)) {
                width = 20;
            } else if ("actor".equals(stereotype)) {
                width = 20;
            } else if ("control".equals(stereotype)) {
                width = 25;
            } else if ("boundary".equals(stereotype)) {
                width = 40;
            } else if ("entity".equals(stereotype)) {
                width = 25;
            } else if ("information".equals(stereotype)) {
                width = 30;
            }
        }
        return width;
    }

    /**
     * 表示用のアイコンの境界を設定します。<br>
     */
    private void setIconBounds() {
        // The stereotype box takes the node's full location and size, so the icon figure that
        // listens to it follows the node's bounds.
        Pnt2d p = presentation.getLocation();
        stereotypeBox.setLocation(p.x, p.y);
        stereotypeBox.setWidth(presentation.getWidth());
        stereotypeBox.setHeight(presentation.getHeight());
    }

    /**
     * アイコン表示時の子要素を更新します。<br>
     */
    public void updateFigure() {
        // ２つのテキストにフォントを設定
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();
        // Both texts take the presentation font before the superclass update runs; the in-state
        // name is then placed in the icon position.
        primaryNode.setFont(presentation.getFont());
        nameText.setFont(presentation.getFont());
        super.updateFigure();
        updateNameText(true);
    }

    /**
     * 四角形とアイコンの表示を解除します。<br>
     */
    public void onLayout() {
        // Clears both shapes, which leaves neither the box nor the stereotype icon on screen.
        setBoxVisible(false);
        setIconVisible2(false);
    }

    /**
     * アイコンの可視状態を指定します。<br>
     *
     * @param v
     *            true：アイコンを可視状態にします。<br>
     *            false：アイコンの可視状態を解除します。
     */
    private void setIconVisible2(boolean v) {
        // true removes the superclass icon and the box, enables iconFigure2 and hides the
        // stereotypes; false only removes iconFigure2 and sets it to null, so the next ensureIcon
        // builds a fresh one.
        if (v) {
            removeIcon();
            setVisibleState(true);
            removeBox();
            if (iconFigure2 != null) {
                iconFigure2.setEnabled(v);
            }
            setStereotypesVisible(false);
        } else {
            removeIcon2();
        }
    }

    /**
     * 四角形の可視状態を設定します
     *
     * @param v
     *            true：四角形を可視状態にします。<br>
     *            false：四角形の可視状態を解除します。
     */
    private void setBoxVisible(boolean v) {
        // true removes both icon kinds and the stereotype box before enabling the box; false
        // removes the box. In both cases the stereotype labels follow the box's visibility.
        if (v) {
            removeIcon();
            removeStereotypeBox();
            removeIcon2();
            if (boxFigure != null) {
                boxFigure.setEnabled(v);
                boxFigure.setVisible(v);
            }
        } else {
            removeBox();
        }
        setStereotypesVisible(v);
    }

    /**
     * BoxAdapterを削除します。<br>
     */
    private void removeBox() {
        // The null check makes repeated calls harmless, and setting the field to null lets
        // ensureBox rebuild the box on the next redraw.
        if (boxFigure != null) {
            removeChild(boxFigure);
            boxFigure = null;
        }
    }

    /**
     * ZIndex を再設定します。<br>
     */
    private void adjustIconZOrder() {
        // Places the icon's parts just below the view's depth: with depth 10 the stereotype box
        // gets 9 and the icon gets 8.
        stereotypeBox.setZOrder(getDepth() - 1);
        iconFigure2.setZOrder(getDepth() - 2);
    }

    /**
     * アイコンのレイヤーを設定します。<br>
     */
    private void applyIconSizing() {
        // The stereotype box and the view itself go to layer 1, and the icon goes to layer 2.
        stereotypeBox.setLayer(1);
        iconFigure2.setLayer(2);
        setLayer(1);
    }

    /**
     * アイコンの設定を行います。<br>
     */
    private void configureIcon() {
        iconFigure2.setArrowStyle(7);
        iconFigure2.setLineStyle(2);
        // Passes the presentation's fill colour value into the icon through setPosition.
        iconFigure2.setPosition(ArrowStyleUtil.getFillColorValue(presentation));
        stereotypeBox.setHandleStyle(2);
    }

    /**
     * 四角形の境界を設定します。<br>
     */
    private void syncBoxBounds() {
        // Copies the presentation's location and size onto the box and makes it enabled and
        // visible; it does nothing while the box is removed.
        if (boxFigure != null) {
            IObjectFlowStatePresentation presentation =
                    (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();
            Pnt2d point = presentation.getLocation();
            double width = presentation.getWidth();
            double height = presentation.getHeight();
            boxFigure.setEnabled(true);
            boxFigure.setVisible(true);
            boxFigure.setBounds(point.x, point.y, width, height);
        }
    }

    /**
     * アイコンの確認を行います
     */
    private void ensureIcon() {
        // An icon whose figure class no longer fits the classifier's stereotype (for example an
        // actor figure after the stereotype became entity) is dropped, so the check below builds
        // the right one.
        ensureStereotypeBox();
        if (!isIconMatching()) {
            removeIcon2();
        }

        // アイコンオブジェクトが存在しないかつ、
        // アイコン表示を指定しているかつ、
        // アイコン表示が可能な場合
        if (iconFigure2 == null
                && presentation.getNotationType() == 1
                && StereotypeUtils.canBeObjectFlowIcon((UObjectFlowState) presentation.getModel())) {
            // PresentationRef の取得
            PresentationRef pRef = (PresentationRef) getOwner();
            // アイコンの作成。
            iconFigure2 = createIcon();
            // The icon's owner is a copy of this view's reference marked with the extra "object",
            // and the icon listens to the stereotype box so it follows its bounds.
            iconFigure2.setStartPointIndex(2);
            // PresentationRef の セット
            PresentationRef ref = new PresentationRef(pRef);
            ref.setExtra("object");
            iconFigure2.setOwner(ref);
            stereotypeBox.addFigureListener((FigureListener) iconFigure2);
            // オーダーに追加
            addChild(iconFigure2);
        }
    }

    /**
     * アイコンを生成して返します。<br>
     *
     * @return アイコン
     */
    private AbstractLinePresenter createIcon() {
        // Returns null unless the notation type is 1, a classifier exists and its stereotype is
        // one of the six listed. Each call replaces iconPresentation with a new presentation sized
        // by getIconWidth and getIconHeight.
        AbstractLinePresenter icon = null;
        UClassifier classifier = getClassifier();
        if (presentation.getNotationType() == 1) {
            iconPresentation =
                new ObjectFlowStatePresentation();
            iconPresentation.setSize(getIconWidth(),
                    getIconHeight());

            if (classifier != null) {
                String stereotype = classifier.getStereotypeString();
                if ("interface".equals(stereotype)) {
                    icon = new RectNodeFigure(iconPresentation);
                } else if ("actor".equals(stereotype)) {
                    icon = new CompartmentFigure(iconPresentation);
                } else if ("control".equals(stereotype)) {
                    icon = new AggregationEndFigure(iconPresentation);
                } else if ("boundary".equals(stereotype)) {
                    icon = new BoundaryStereotypeFigure(iconPresentation);
                } else if ("entity".equals(stereotype)) {
                    icon = new EntityStereotypeFigure(iconPresentation);
                } else if ("information".equals(stereotype)) {
                    icon = new ParallelogramNode(iconPresentation);
                }
            }
        }
        return icon;
    }

    /**
     * アイコンの高さを返します。<br>
     *
     * @return アイコンの高さ
     */
    private double getIconHeight() {
        // Heights per stereotype: interface 20, actor 25, control 25, boundary 25, entity 25,
        // information 20; anything else gives 0.
        double height = 0;
        UClassifier cl = getClassifier();
        if (cl != null) {
            String stereotype = cl.getStereotypeString();
            if ("interface".equals(stereotype)) {
                height = 20;
            } else if ("actor".equals(stereotype)) {
                height = 25;
            } else if ("control".equals(stereotype)) {
                height = 25;
            } else if ("boundary".equals(stereotype)) {
                height = 25;
            } else if ("entity".equals(stereotype)) {
                height = 25;
            } else if ("information".equals(stereotype)) {
                height = 20;
            }
        }
        return height;
    }

    /**
     * アイコンが適切か判定します。<br>
     *
     * @return true：アイコンが適切<br>
     *         false：アイコンが不適切
     */
    private boolean isIconMatching() {
        // True only when the stereotype and iconFigure2's class form one of the six pairs used by
        // createIcon; a null classifier or a null icon always gives false.
        UClassifier classifier = getClassifier();
        if (classifier != null) {
            String stereotype = classifier.getStereotypeString();
            if ("interface".equals(stereotype)
                    && iconFigure2 instanceof RectNodeFigure
                    || "actor".equals(stereotype)
                    && iconFigure2 instanceof CompartmentFigure
                    || "control".equals(stereotype)
                    && iconFigure2 instanceof AggregationEndFigure
                    || "boundary".equals(stereotype)
                    && iconFigure2 instanceof BoundaryStereotypeFigure
                    || "entity".equals(stereotype)
                    && iconFigure2 instanceof EntityStereotypeFigure
                    || "information".equals(stereotype)
                    && iconFigure2 instanceof ParallelogramNode) {
                return true;
            }
        }
        return false;
    }

    /**
     * アイコンを削除します。<br>
     */
    private void removeIcon2() {
        // Detaches the icon from this view and sets the field to null, so ensureIcon can recreate
        // it.
        if (iconFigure2 != null) {
            removeChild(iconFigure2);
            iconFigure2 = null;
        }
    }

    /**
     * ObjectFlowStateの基になる UClassifier を返します。<br>
     *
     * @return UClassifier
     */
    private UClassifier getClassifier() {
        // Reads the object flow state's type as a classifier-in-state and returns the classifier
        // it wraps; a null type gives null.
        UClassifierInState inState = (UClassifierInState)
                ((IObjectFlowStatePresentation) presentation).getObjectFlowState().getType();
        if (inState != null) {
            return inState.getType();
        }
        return null;
    }

    /**
     *　ObservableとObjectを受けとり 描画のアップデートをします。
     * @param observable Observable
     * @param object Object
     */
    public void update(Observable observable, Object object) {
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();

        // Invalid presentations are skipped entirely, so nothing is redrawn for them.
        if (!presentation.isValid()) {
            return;
        }

        // 強調表示の状態を保存
        boolean isChanged = false;
        // The highlight is recorded before initHooks rebuilds the figures, from the stereotype box
        // when there is one and from the box otherwise, so notifyChanged can put it back
        // afterwards.
        if (stereotypeBox != null && stereotypeBox.isHighlighted()) {
            isChanged = true;
        } else if (stereotypeBox == null && boxFigure.isHighlighted()) {
            isChanged = true;
        }

        // 描画更新
        initHooks();

        if (isChanged) {
            notifyChanged();
        }
    }

    /**
     * 強調表示を復元します。<br>
     */
    private void notifyChanged() {
        // Highlights again only when the label is not already highlighted, using the stereotype
        // box when present and otherwise the box.
        if (!primaryNode.isHighlighted()) {
            if (stereotypeBox == null) {
                boxFigure.setHighlighted(true);
            } else {
                stereotypeBox.setHighlighted(true);
            }
        }
    }

    /**
     * 描画するGraphicElementを構築します。<br>
     */
    public void initFigures() {
        // Order matters: the stereotype box comes first because ensureBox and ensureLabelText
        // register listeners on it, the box comes before the name text, which listens to the box,
        // and all texts exist before adjustZOrder sets their padding.
        ensureStereotypeBox();
        ensureBox();
        ensureLabelText();
        ensureTagText();
        ensureNameText();
        updateDiagramIcon();
        UClassifier cl = getClassifier();
        refresh(cl);
        configureBox();
        adjustLayer();
        adjustZOrder();
    }

    /**
     * タグ付き値のテキストを生成します。
     */
    private void ensureTagText() {
        PresentationRef pRef = (PresentationRef) getOwner();
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) pRef.getPresentation();

        // Built once and kept: later redraws only enable or disable it in updateTaggedValues.
        if (tagText == null) {
            tagText = AppContext.FigureFactory.createLabel(pRef);

            int flags = 0 | 0x40;
            tagText.setFlags(flags);
            tagText.setWordWrap(true);
            tagText.setOwner(pRef);
            tagText.setLineWidth(0.0F);
            tagText.setFont(presentation.getFont());
            tagText.setLineWidth(1);
            tagText.setMovable(false);
            tagText.addFigureListener((FigureListener) this);
            tagText.setResizable(false);
            addChild(tagText);
        }
    }

    /**
     * 名前TextAdapterを生成します。
     */
    private void ensureNameText() {
        // Registers the name text as a listener on boxFigure, so ensureBox must already have run,
        // as initFigures ensures.
        if (nameText == null) {
            nameText = AppContext.FigureFactory.createLabel();
            nameText.setAlignment(1);
            nameText.setPadding(-2);
            nameText.setLineWidth(0.0F);
            // ２行フラグ
            nameText.setWordWrap(true);
            // スタイルフラグ
            int flags = 0 | 0x40 | 0x80;
            nameText.setFlags(flags);
            boxFigure.addFigureListener((FigureListener) nameText);
            addChild(nameText);
        }
    }

    /**
     * ラベルTextAdapterを生成します。
     */
    private void ensureLabelText() {
        // primaryNode is the label text; it is created once, sizes itself automatically and
        // listens to the stereotype box.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();

            primaryNode.setAutoSize(true);
            primaryNode.setAlignment(1);
            primaryNode.setPadding(-2);
            primaryNode.setLineWidth(0.0F);
            // ２行フラグ
            primaryNode.setWordWrap(true);
            // スタイルフラグ
            int flags = 0 | 0x40 | 0x80;
            primaryNode.setFlags(flags);
            stereotypeBox.addFigureListener((FigureListener) primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * BoxAdapterを生成します。
     */
    private void ensureBox() {
        // Recreated whenever it was removed; the new box listens to itself and to the stereotype
        // box, and starts at z-order -1 until adjustZOrder sets it.
        PresentationRef pRef = (PresentationRef) getOwner();
        if (boxFigure == null) {
            int flags = 0 | 4 | 1;
            boxFigure = new BoxFigure();
            boxFigure.setFlags(flags);
            // Filled in the fill colour that applyStyles gives it, as a node's body is.
            boxFigure.setFilled(true);
            boxFigure.setOwner(pRef);
            boxFigure.setZOrder(-1);
            boxFigure.setFillStyle(2);
            boxFigure.addFigureListener((FigureListener) boxFigure);
            stereotypeBox.addFigureListener((FigureListener) boxFigure);
            addChild(boxFigure);
        }
    }

    /**
     * BoxAdapterの設定を行います。
     */
    public void configureBox() {
        // Runs on every redraw, so the box always takes the presentation's current fill colour.
        IObjectFlowStatePresentation presentation = (IObjectFlowStatePresentation)
                ((PresentationRef) getOwner()).getPresentation();

        boxFigure.setStartPointIndex(2);
        boxFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));

        boxFigure.setHandleStyle(2);
        boxFigure.setHandleSize(7);

        stereotypeBox.setHandleStyle(2);

        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        nameText.setStartPointIndex(2);
        nameText.setHandleStyle(2);
    }

    /**
     * TextAdapterなどの親クラスであるオブジェクトのレイヤーを調整します。
     */
    public void adjustLayer() {
        // The stereotype box goes to layer 1 and the box to layer 3; both texts get line width 1.
        stereotypeBox.setLayer(1);
        boxFigure.setLayer(3);
        primaryNode.setLineWidth(1);
        nameText.setLineWidth(1);
        // Not the drawing layer, which adjustZOrder sets from the saved depth.
        setZOrder(1);
    }

    /**
     * ObjectFlowStateに含まれるGraphicElementのZオーダーの調整を行います。
     */
    public void adjustZOrder() {
        // Everything is set from the saved depth d: the stereotype box gets d, the box d - 1, and
        // the three texts and node offset d - 2; with depth 5 that gives 5, 4 and 3.
        int value = getDepth() ;
        stereotypeBox.setZOrder(value);
        boxFigure.setZOrder(value - 1);
        primaryNode.setPadding(value - 2);
        nameText.setPadding(value - 2);
        tagText.setPadding(value - 2);
        setNodeOffset(value - 2);
        setDepth(value);
    }

    /**
     * 四角形を表示します。
     */
    public void showBox() {
        // The box is made visible before it is sized, and the stereotypes are then laid out for
        // the current classifier.
        setBoxVisible(true);
        syncBoxBounds();
        layoutStereotypes(getClassifier());
    }

    /**
     * ObjectFlowStateの名称の表示を行います。<br>
     */
    public void showNameOnly() {
        // The label goes first, then the in-state name in box position, which computeNameY places
        // under the stereotypes and label.
        updateLabelText();
        updateNameText(false);
    }

    /**
     * 名前のテキストを表示します。<br>
     */
    private void updateNameText(boolean isIcon) {
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();

        // InStateをモデルから取得、ない場合は空テキスト設定
        UState us = findInState();
        String nameString = us != null ? us.getNameString() : "";
        if (nameString != null && !nameString.equals("")) {
            nameText.setTextValue("[" + nameString + "]");
            nameText.setName(nameString);
            nameText.setFont(presentation.getFont());

            // アラインメントの設定
            if (presentation.getLineCount(nameString, MARGIN) > 1) {
                nameText.setAlignment(0);
            } else {
                nameText.setAlignment(1);
            }
            // The width is the node width minus two margins, centred on the node, so x works out
            // to p.x + MARGIN; for example p.x 40, width 120 and margin M give width 120 - 2M
            // starting at 40 + M.
            Pnt2d p = presentation.getLocation();
            double width = this.presentation.getWidth() - (MARGIN * 2);
            double height = presentation.getStateHeight();

            double x = p.x + (this.presentation.getWidth() / 2.0) - (width / 2);
            double y = computeNameY(isIcon);

            // アイコン表示の場合はX,Y座標を変更する
            if (this.presentation.getNotationType() == 1
                    && StereotypeUtils.canBeObjectFlowIcon(presentation.getObjectFlowState())) {
                // In icon look the text is centred on the node and placed below it, past a label
                // line of name height plus 5 units.
                x = this.presentation.getCenterX() - (width / 2);
                y = p.y + this.presentation.getHeight() + presentation.getNameHeight() + 5;
            }

            nameText.setBounds(x, y, width, height);
            // The owner pairs the UState with the presentation, instead of pairing the object flow
            // state.
            nameText.setOwner(new PresentationRef(us, presentation));
            nameText.setEnabled(true);
            nameText.setTextVisible(true);
            nameText.setActive(true);
        } else {
            nameText.setOwner((Object) null);
            nameText.setEnabled(false);
            nameText.setTextVisible(false);
            nameText.setActive(false);
        }
    }

    /**
     * 名称（[ステート名]）の座標を返します。<br>
     *
     * @return 名称（[ステート名]）の座標
     */
    private double computeNameY(boolean isIcon) {
        // Icon look: below the node's bottom, plus one name height when the name or base is
        // visible, leaving room for the label line. Box look: top + stereotypes height + name
        // height, so top 100, stereotypes 15 and name 20 give y = 135.
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();
        double y = 0;
        if (isIcon) {
            if (presentation.getNameVisibility()
                    || presentation.getBaseVisibility()) {
                y = this.presentation.getMaxY()
                        + presentation.getNameHeight();
            } else {
                y = this.presentation.getMaxY();
            }
        } else {
            y = presentation.getMinY()
                    + this.presentation.getStereotypesHeight()
                    + presentation.getNameHeight();
        }
        return y;
    }

    /**
     * 取得したステートモデルを返します。<br>
     *
     * @return UState、ない場合は　null
     */
    private UState findInState() {
        // ObjectFlowStateを取得し、そのタイプがClassifierInStateの場合取得可能
        UClassifier classifier = ((UObjectFlowState) ((PresentationRef) getOwner()).getElement()).getType();
        // Only a classifier-in-state type carries in-states, and only the first is used; any
        // further in-states are ignored.
        if (classifier instanceof UClassifierInState) {
            // ClassifierInStateがもつInStateの一つ目を返す
            List inStateList = ((UClassifierInState) classifier).getInStates();
            if (inStateList.size() > 0) {
                return (UState) inStateList.get(0);
            }
        }
        return null;
    }

    /**
     * ラベルの境界を返します。<br>
     */
    private Rectangle2d computeLabelBounds() {
        // In box look the label starts one margin in from the left, directly under the
        // stereotypes; in icon look it is centred on the node just below its bottom edge.
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) ((PresentationRef) getOwner()).getPresentation();

        double nameHeight = presentation.getNameHeight();
        Pnt2d p = presentation.getLocation();
        double x = p.x + MARGIN;
        double y = p.y + presentation.getStereotypesHeight();
        double width = presentation.getWidth() -
            (MARGIN * 2.0);

        // アイコン表示時は座標等を修正
        if (this.presentation.getNotationType() == 1
                && StereotypeUtils.canBeObjectFlowIcon(presentation.getObjectFlowState())) {
            x = this.presentation.getCenterX() - (width / 2);
            y = p.y + this.presentation.getHeight();
        }
        return new Rectangle2d(x, y, width, nameHeight);
    }

    /**
     * ラベルTextAdapterを表示します。<br>
     */
    private void updateLabelText() {
        // The text is the presentation's label, while the stored name is the type's name only for
        // a classifier-in-state and is empty otherwise.
        PresentationRef pRef = (PresentationRef) getOwner();
        UObjectFlowState ofs = (UObjectFlowState) pRef.getElement();
        IObjectFlowStatePresentation presentation =
            (IObjectFlowStatePresentation) pRef.getPresentation();
        UClassifier type = ofs.getType();
        primaryNode.setTextValue(presentation.getLabel());

        // ClassifierInStateの場合は型の名前を設定
        String objectName = "";
        if (type instanceof UClassifierInState) {
            objectName = type.getNameString();
        }
        if (presentation.getLineCount(presentation.getLabel(), MARGIN) > 1) {
            primaryNode.setAlignment(0);
        } else {
            primaryNode.setAlignment(1);
        }
        primaryNode.setName(objectName);
        primaryNode.setFont(presentation.getFont());
        primaryNode.setRect(computeLabelBounds());
        // The label's owner pairs the object flow state's type with the presentation.
        primaryNode.setOwner(new PresentationRef(type, presentation));
    }


    /**
     * Label、nameの設定を行います
     */
    public void layoutLabel() {
        // Stacks the label directly under the node and the in-state name directly under the label:
        // with the node bottom at y, the name starts at y + nameHeight.
        Pnt2d p = presentation.getLocation();
        double width = presentation.getWidth() - (MARGIN * 2);
        double height2 = ((IObjectFlowStatePresentation) presentation).getNameHeight();
        double x = (presentation.getCenterX()) - (width / 2);
        double y = p.y + presentation.getHeight();

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setBounds(x, y, width, height2);

        double height3 = ((IObjectFlowStatePresentation) presentation).getStateHeight();
        x = (presentation.getCenterX()) - (width / 2);

        nameText.setBounds(x, y + height2, width, height3);
    }

    /**
     * ステレオタイプの座標を返します。
     *
     * @param stereotype UStereotype
     * @return double
     */
    public double getStereotypeX(UStereotype stereotype) {
        // Stereotypes start one margin in from the left, or one and a half margins in when the
        // icon look applies.
        Pnt2d p = presentation.getLocation();

        // アイコン表示時の場合はX座標に余白を稼ぎます
        if (presentation.getNotationType() == 1
                && StereotypeUtils.canBeObjectFlowIcon(((IObjectFlowStatePresentation)
                        presentation).getObjectFlowState())) {
            return p.x + (MARGIN * 1.5);
        }
        return (p.x + MARGIN);
    }
}
