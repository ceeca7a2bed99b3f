/*
 * Draws a part presentation as a box, mainShape, with a text label, primaryNode, inside it.
 * initHooks rebuilds everything from the presentation in a fixed order: it creates and styles the
 * figures, sets depths, sizes the box, centres the label and applies visibility. update reruns
 * that sequence on each change notice and marks the box as highlighted if it was selected.
 * onLayout removes the box and nulls the field, and the next initHooks creates a new one.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;

import java.util.Observable;

public class PartFigure extends StereotypeIconNode {

    // メインシェイプ
    public BoxFigure mainShape;

    // コンストラクタ
    public PartFigure(ILabelPresentation presentation) {
        super(presentation);
        // ラベル情報を持つ presentation
    }

    // 図形要素の初期化と更新
    public void initHooks() {
        // initFigures must come before the later steps, since they all dereference mainShape and
        // primaryNode, which may be null until created there.
        setDepth(presentation.getDepth());
        initFigures();
        assignLayers();
        adjustDepths();
        updateShape();
        updateLabel();
        layoutDiagramIcon();
        updateVisibility();
    }

    // 変更通知を受けとって値の更新・再描画を行う

    public void update(Observable observed, Object arg) {
        if (!presentation.isValid()) {
            return;
        }
        // The box's selection is sampled before the rebuild; if it was selected, highlightShape
        // marks the box afterwards unless the label itself is selected.
        boolean selected = hasSelectedShape();
        initHooks();
        if (selected) {
            highlightShape();
        }
    }

    private boolean hasSelectedShape() {
        boolean selected = false;
        // A missing box counts as not selected.
        if (mainShape != null && mainShape.isSelected()) {
            selected = true;
        }
        return selected;
    }

    private void highlightShape() {
        if (!primaryNode.isSelected()) {
            if (mainShape != null) {
                mainShape.setHighlighted(true);
            }
        }
    }

    // 基準深度に応じた深度の設定

    public void adjustDepths() {
        // The box goes one below the base layer and the label two below: with layer 10, mainShape
        // gets 9 and primaryNode 8.
        int depth = getLayer();
        mainShape.setDepth(depth - 1);
        primaryNode.setDepth(depth - 2);
        setLayer(depth);
    }

    // 図形要素のインスタンスを初期化する

    public void initFigures() {
        // createPropertyShape must run before createLabel, because createLabel registers the label
        // as a listener on mainShape.
        createPropertyShape();
        createLabel();
        updateDiagramIcon();
        styleShapes();
    }

    public void onLayout() {
        setDetailsVisible(false);
    }

    // ラベルのインスタンスを生成する
    // primaryNode がなければ生成する

    public void createLabel() {
        if (primaryNode == null) {
            // Created only once; later calls keep the existing label and its settings.
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setFont(presentation.getFont());
            primaryNode.setLineStyle(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0f);
            primaryNode.setTextVisible(true);
            int flags = 0 | 0x40 | 0x80;
            primaryNode.setFlags(flags);
            primaryNode.setLineStyle(flags);
            mainShape.addFigureListener(primaryNode);
            addChild(primaryNode);
        }

    }

    // メインシェイプを作成する
    private void createPropertyShape() {

        PresentationRef ref = (PresentationRef) getPresentationRef();
        // メインシェイプがなければ生成する
        if (mainShape == null) {
            mainShape = new BoxFigure();
            // property 用の ref を複製して使う
            PresentationRef propRef = new PresentationRef(ref);
            propRef.setExtra("property");
            mainShape.setPresentationRef(propRef);
            // set the style flags

            mainShape.setFlags(0 | 4 | 1);
            mainShape.setFilled(true);
            mainShape.setLineWidth(2);
            mainShape.addFigureListener(mainShape);
            mainShape.addFigureListener(this);
            // When the box is rebuilt after onLayout, the label already exists and createLabel
            // skips it, so the label is attached to the new box here instead.
            if (primaryNode != null) {
                mainShape.addFigureListener(primaryNode);
            }
            addChild(mainShape);
        }
        // Runs on every call, so an existing box is re-shown and re-enabled too.
        mainShape.setVisible(true);
        mainShape.setEnabled(true);
        mainShape.setSelectable(true);
    }

    // 塗りつぶし色の設定
    public void applyStyle() {
        mainShape.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
    }

    // シェイプの装飾
    public void styleShapes() {
        mainShape.setStartPointIndex(2);
        mainShape.setHandleStyle(2);
        mainShape.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        applyStyle();
    }

    // 矩形の角の丸まった具合
    public void assignLayers() {
        mainShape.setCornerRadius(3);
        primaryNode.applyShapeStyle(1);
    }

    // ラベルを更新する
    public void updateLabel() {

        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(((IPartPresentation) presentation).getLabel(true));

        Pnt2d loc = presentation.getLocation();
        // 上，左，下，右の padding
        double padding_top = 0.0;
        double padding_left = 10.0;
        double padding_bottom = 0.0;
        double padding_right = 10.0;
        double single_line_height = 15;
        double height = single_line_height;
        // Worked example, single line: location (100, 50), presentation width 120 and height 40
        // give label width 120 - 10 - 10 = 100, height 15, x = 110, y = 50 + 20 - 7.5 = 62.5, so
        // the text block is centred vertically in the box.
        double width = presentation.getWidth() - padding_left - padding_right;
        primaryNode.setFont(presentation.getFont());
        if (((IPartPresentation) presentation).getLineCount(presentation.getLabel()) > 1) {
            primaryNode.setLineStyle(0);
            height = ((IPartPresentation) presentation).getMultiLineStringHeight(((IPartPresentation) presentation).getLabel());
        } else {
            primaryNode.setLineStyle(1);
        }
        double x = loc.x + padding_left;
        double y = loc.y + presentation.getHeight() / 2 - height / 2 + padding_top - padding_bottom;

        primaryNode.setBounds(x, y, width, height);

    }

    private void updateShape() {
        setDetailsVisible(true);
        // The box's shape mode and line style depend on whether the part is internal; in either
        // case the box takes the presentation's full bounds.
        if (!((IPartPresentation) presentation).isInternalPart()) {
            mainShape.setShapeMode(5);
            mainShape.setLineStyle(2);
        } else {
            mainShape.setShapeMode(1);
            mainShape.setLineStyle(0);
        }
        Pnt2d loc = presentation.getLocation();
        double width = presentation.getWidth();
        double height = presentation.getHeight();
        mainShape.setBounds(loc.x, loc.y, width, height);
    }

    /**
     * true hides the icon and stereotype box and re-enables an existing box; false removes the box
     * from the children and nulls mainShape.
     */
    private void setDetailsVisible(boolean flag) {
        if (flag) {
            removeIcon();
            removeStereotypeBox();
            if (mainShape != null) {
                mainShape.setVisible(flag);
                mainShape.setEnabled(flag);
                mainShape.setSelectable(flag);
            }
        } else {
            removeShape();
        }
    }

    private void removeShape() {
        if (mainShape != null) {
            removeChild(mainShape);
            mainShape = null;
        }
    }

    public void updateVisibility() {
        // Box and label always share the presentation's visibility.
        boolean visibility = presentation.getVisibility();
        mainShape.setVisible(visibility); // メインシェイプ
        primaryNode.setVisible(visibility); // ラベル
    }

}
