/*
 * Builds a combined fragment drawing and keeps it in step with its presentation and model. The
 * drawing is a box frame, a five-point label tab, a name label, one dashed divider between each
 * pair of operands and one guard label per operand. The constructor wraps the presentation in a
 * PresentationRef, stores its depth, then runs initialize and refresh. initialize creates the
 * frame, tab and name label only when they are still null, and grows or trims the divider and
 * guard lists to match the model's operand count. refresh, also reached from update when the
 * presentation is valid, reruns initialize and then sets geometry, text, styles and depths. New
 * child shapes start with all points at the origin and get real coordinates only in refresh's
 * update steps.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionConstraint;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Stub Object of CombinedFragment.
 * 
 */
public class CombinedFragmentFigure extends FigureBase {

    /** The shape of this fragment. */
    private BoxFigure frame;

    /** The shape of the label. */
    private PolygonFigure labelShape;

    /** オペランドの区切りを表す点線のコンポーネント. */
    private List operandDividers = new ArrayList(0);

    /** ガード条件のラベル. */
    private List guardLabels = new ArrayList(0);

    /**
     * コンストラクタ.
     * 
     * @param presentationPattern プレゼンテーションのスタブオブジェクト
     */
    public CombinedFragmentFigure(ICombinedFragmentPresentation presentationPattern) {
        // The PresentationRef pairs the model with its presentation; the frame, tab and name label
        // reuse it through getPresentationRef, and each divider gets a copy built from it.
        PresentationRef presentation = new PresentationRef(presentationPattern.getModel(), presentationPattern);
        setPresentationRef(presentation);
        // The stored depth is what updateDepth later offsets the children from.
        setDepth(presentationPattern.getDepth());
        // The children must exist before refresh, whose update steps dereference frame, labelShape
        // and primaryNode without null checks.
        initialize();
        refresh();
    }

    /**
     * Initializes this component.
     */
    public void initialize() {
        // Order matters: createLabelShape registers the frame as a listener, so the frame comes
        // first. applyStyle and applyLayers dereference every child, so they run last.
        createFrame();
        syncOperands();
        syncGuards();
        createLabelShape();
        createNameLabel();
        applyStyle();
        applyLayers();
    }

    /**
     * 定義を外枠を構築する.
     * 
     */
    private void createFrame() {
        // refresh calls initialize again each time, and this null check keeps that from adding
        // another frame child on every refresh.
        if (frame == null) {
            ILabelPresentation pattern = getPresentation();

            // 定義の四角形を生成
            frame = new BoxFigure();
            frame.setLocation(pattern.getLocation());
            frame.setWidth(pattern.getWidth());
            frame.setHeight(pattern.getHeight());
            frame.setLineStyle(2);
            frame.setFlags(0 | 1 | 4);
            // The frame sits one below the presentation's depth, the same offset updateDepth
            // applies on each refresh.
            frame.setDepth(pattern.getDepth() - 1);
            frame.setPresentationRef(getPresentationRef());
            frame.setSelectable(true);
            frame.setLineWidth(0);
            // The frame is registered as a listener of itself, and this figure also listens to the
            // frame.
            frame.addFigureListener((FigureListener) frame);
            frame.addFigureListener((FigureListener) this);
            addChild(frame, true);
        }
    }

    /**
     * 定義のラベルを生成.
     * 
     */
    private void createLabelShape() {
        if (labelShape == null) {
            labelShape = new PolygonFigure();
            labelShape.setFlags(0 | 1);

            // 五角形の座標を設定
            Pnt2d[] vertices = new Pnt2d[5];
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Pnt2d();
            }
            labelShape.setPoints(vertices);
            labelShape.setPresentationRef(getPresentationRef());
            // The tab's listener is the frame, which is why createFrame must run earlier in
            // initialize.
            labelShape.addFigureListener((FigureListener) frame);

            // Figureを登録する
            addChild(labelShape);
        }
    }

    /**
     * オペランドの区切りを表す点線を構築する.
     * 
     */
    private void syncOperands() {
        // 依拠するモデルからオペランドの個数を取得
        ICombinedFragmentPresentation pattern = (ICombinedFragmentPresentation) getPresentation();
        UCombinedFragment model = (UCombinedFragment) pattern.getModel();
        // オペランドの個数
        int operandCount = model.getOperands().size();
        // 必要な区切り線の個数
        int removeCount = operandCount - 1;

        // すでに存在するのコンポーネントが多すぎる場合は削除
        for (int i = operandDividers.size() - 1; i >= 0; i--) {
            if (i < removeCount) {
                break;
            }
            PolylineFigure figure = (PolylineFigure) operandDividers.get(i);
            removeChild(figure);
            operandDividers.remove(figure);
            figure = null;
        }

        // 必要なオペランド間区切りを生成
        for (int i = operandDividers.size(); i < operandCount - 1; i++) {
            // 点線を生成
            PolylineFigure polyline = new PolylineFigure();
            polyline.setFlags(0 | 0x100);
            polyline.setLineStyle(ShapeFigure.DASHED);
            PresentationRef parentPresentation = (PresentationRef) getPresentationRef();
            PresentationRef presentation = new PresentationRef(parentPresentation);
            // Divider i carries the 1-based index i+1 as its extra value and operand i as its
            // element; updateOperandDividers also reads offset i+1 for it.
            presentation.setExtra(new Integer(i + 1));
            presentation.setElement((UInteractionOperand) model.getOperands().get(i));
            polyline.setPresentationRef(presentation);

            polyline.setLineWidth(1);
            polyline.setFillStyle(5);

            // 全ての点を(0,0)にして登録
            Pnt2d[] vertices = new Pnt2d[2];
            for (int j = 0; j < vertices.length; j++) {
                vertices[j] = new Pnt2d();
            }
            polyline.setPoints(vertices);

            // Figureを登録する
            addChild(polyline);

            operandDividers.add(polyline);
        }
    }

    /**
     * ガード条件のラベル.
     * 
     */
    private void syncGuards() {
        // 依拠するモデルからオペランドの個数を取得
        ICombinedFragmentPresentation pattern = (ICombinedFragmentPresentation) getPresentation();
        // There is one guard label per operand, unlike the dividers, which number one fewer.
        int operandCount = ((UCombinedFragment) pattern.getModel()).getOperands().size();

        // すでに存在するのコンポーネントが多すぎる場合は削除
        for (int i = guardLabels.size() - 1; i >= 0; i--) {
            // For example, with 5 labels and 3 operands, indices 4 and 3 are removed.
            if (i < operandCount) {
                break;
            }
            ActiveFigure figure = (ActiveFigure) guardLabels.get(i);
            removeChild(figure);
            guardLabels.remove(figure);
            figure = null;
        }

        // 必要なガードラベルを生成
        for (int i = guardLabels.size(); i < operandCount; i++) {
            // ラベルを生成
            ActiveFigure label = AppContext.FigureFactory.createLabel();
            label.setAlignment(1);
            label.setLineWidth(0F);
            // New labels get the guard flags at once; updateGuardText later clears them when the
            // guard text is empty.
            applyGuardStyle(label);

            // Figureを登録する
            addChild(label);
            guardLabels.add(label);
        }

        // テキストを更新
        updateGuardLabels();
    }

    /**
     * ガードラベル表示に必要な設定.
     * @param label ラベルオブジェクト
     */
    private void applyGuardStyle(ActiveFigure label) {
        label.setFlags(0 | 0x40 | 4 | 0x80);
    }

    /**
     * ガードラベルを更新.
     * 
     */
    public void updateGuardLabels() {
        if (guardLabels == null) {
            return;
        }
        PresentationRef stub = (PresentationRef) getPresentationRef();
        ICombinedFragmentPresentation pattern = (ICombinedFragmentPresentation) stub.getPresentation();
        UCombinedFragment combinedFragment = (UCombinedFragment) pattern.getModel();
        for (int i = 0; i < guardLabels.size(); i++) {
            ActiveFigure label = (ActiveFigure) guardLabels.get(i);
            // Index i pairs label i with operand i and with guard presentation i; this relies on
            // syncGuards having sized the list to the operand count.
            UInteractionOperand operand = (UInteractionOperand) combinedFragment.getOperands().get(i);
            UInteractionConstraint guard = operand.getGuard();
            ILabelPresentation guardPresentation = pattern.getGuardPresentation(i);
            Integer index = new Integer(i + 1);
            // A fresh reference is built on each call from the guard, its presentation and the
            // 1-based index.
            PresentationRef guardTag = new PresentationRef(guard, guardPresentation, index);
            label.setPresentationRef(guardTag);
        }
    }

    /**
     * ラベルを構築する.
     * 
     */
    private void createNameLabel() {
        // primaryNode is inherited, and the null check creates it only once across repeated
        // initialize calls.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0F);
            primaryNode.setFlags(0 | 0x40 | 0x80);

            // Figureを登録する
            addChild(primaryNode);
        }
    }

    /**
     * スタイルを更新.
     * 
     */
    public void applyStyle() {
        // applyStyle runs inside each initialize, so fill and line colours are re-read from the
        // presentation on every refresh.
        frame.setStartPointIndex(2);
        frame.setFillColor(ArrowStyleUtil.getFillColor(getPresentation()));
        frame.setLineColor(ArrowStyleUtil.getLineColor(getPresentation()));
        frame.setHandleSize(7);
        // The label's pentagon and the operand dividers draw, as the frame does, in the line
        // colour slot unless a line colour is set.
        labelShape.setStartPointIndex(2);
        labelShape.setLineColor(ArrowStyleUtil.getLineColor(getPresentation()));
        for (int i = 0; i < operandDividers.size(); i++) {
            PolylineFigure figure = (PolylineFigure) operandDividers.get(i);
            figure.setStartPointIndex(2);
            figure.setLineColor(ArrowStyleUtil.getLineColor(getPresentation()));
        }
        for (int i = 0; i < guardLabels.size(); i++) {
            ActiveFigure label = (ActiveFigure) guardLabels.get(i);
            label.setStartPointIndex(2);
            label.setHandleStyle(2);
        }
    }

    /**
     * レイヤー順を更新.
     * 
     */
    public void applyLayers() {
        // Layers are set to 3 for the frame, 2 for the tab and dividers, and 1 for the guard and
        // name labels.
        frame.setLayer(3);
        labelShape.setLayer(2);
        for (int i = 0; i < operandDividers.size(); i++) {
            PolylineFigure figure = (PolylineFigure) operandDividers.get(i);
            figure.setLayer(2);
        }
        for (int i = 0; i < guardLabels.size(); i++) {
            ActiveFigure label = (ActiveFigure) guardLabels.get(i);
            label.setLayer(1);
        }
        primaryNode.setLayer(1);
    }

    /**
     * Updates this component depend on the arguments.
     */
    public void update(Observable o, Object arg) {
        // When the presentation is invalid, the whole refresh is skipped and the figure keeps its
        // last state.
        if (!getPresentation().isValid()) {
            return;
        }
        refresh();
    }

    /**
     * Refresh this component.
     */
    public void refresh() {
        // The depth is re-read first so that updateDepth offsets the children from the
        // presentation's current depth.
        setDepth(getPresentation().getDepth());
        updateDepth();
        // Rerunning initialize syncs the divider and guard lists to the model, so the later steps
        // index lists of the right length.
        initialize();
        updateNameLabel();
        updateLabelShape();
        updateOperandDividers();
        updateGuardText();
        updateLineStyle();
        updateFlags();
        updateFrameBounds();
    }

    /**
     * ガード条件表示の更新.
     * 
     */
    private void updateGuardText() {
        ICombinedFragmentPresentation pattern = (ICombinedFragmentPresentation) getPresentation();
        UCombinedFragment model = (UCombinedFragment) pattern.getModel();
        List operands = model.getOperands();
        // The loop follows the operand count and indexes guardLabels by the same i, which holds
        // because initialize has just resized that list.
        for (int i = 0; i < operands.size(); i++) {
            ActiveFigure label = (ActiveFigure) guardLabels.get(i);
            UInteractionOperand operand = (UInteractionOperand) operands.get(i);

            String text = "";
            if (operand.getGuard() != null) {
                text = operand.getGuard().getNameString();
            }
            // A label is shown only when its guard text is non-empty and the operator is not LOOP.
            // A LOOP operand with guard "x>0" still gets its text and rectangle but stays hidden.
            boolean isVisible = !text.equals("") && !UInteractionOperator.LOOP.equals(model.getOperator());
            label.setVisible(isVisible);

            // An empty guard clears all flags and makes the label unselectable; a non-empty one
            // restores the guard flags from applyGuardStyle.
            if (text.equals("")) {
                label.setFlags(0);
                label.setSelectable(false);
            } else {
                applyGuardStyle(label);
                label.setSelectable(true);
            }

            // The shown text is bracketed, so "x>0" becomes "[x>0]", while the name keeps the raw
            // "x>0".
            label.setTextValue(wrapInBrackets(text));
            label.setName(text);
            label.setFont(getPresentation().getFont());
            label.setRect(pattern.getGuardRect(i, text));
        }
    }

    /**
     * ラベル文字列を [ ] でくくる操作.
     * 
     * @param label ラベル文字列
     * @return ガード条件文字列
     */
    private String wrapInBrackets(String label) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[").append(label).append("]");
        return buffer.toString();
    }

    /**
     * オペランドの区切りを表す点線の位置を更新.
     * 
     */
    private void updateOperandDividers() {
        Pnt2d location = getPresentation().getLocation();
        double width = getPresentation().getWidth();
        ICombinedFragmentPresentation pattern = (ICombinedFragmentPresentation) getPresentation();
        for (int i = 0; i < operandDividers.size(); i++) {
            PolylineFigure polyline = (PolylineFigure) operandDividers.get(i);
            // Divider i uses operand offset i+1. With location (10,20), width 100 and offset 30,
            // it runs from (10,50) to (110,50).
            double offset = pattern.getOperandOffset(i + 1);
            double y = location.y + offset;
            Pnt2d[] vertices = new Pnt2d[2];
            vertices[0] = new Pnt2d(location.x, y);
            vertices[1] = new Pnt2d(location.x + width, y);
            polyline.setPoints(vertices);
        }
    }

    /**
     * 定義枠のサイズを更新.
     * 
     */
    private void updateFrameBounds() {
        frame.setLocation(getPresentation().getLocation());
        frame.setHeight(getPresentation().getHeight());
        frame.setWidth(getPresentation().getWidth());
    }

    /**
     * ラベル形状の座標を更新.
     * 
     */
    private void updateLabelShape() {
        Pnt2d location = getPresentation().getLocation();
        // The existing point array is reused and its five entries replaced.
        Pnt2d[] vertices = labelShape.getPoints();
        // The tab is 20 wider than the label text. With location (0,0), label width 40 and height
        // 15, the points are (60,0), (60,15), (50,25), (0,25), (0,0), which gives a 10-unit bevel
        // at the lower right.
        double width = ((CombinedFragmentPresentation) getPresentation()).getLabelWidth() + 20.0;
        double labelHeight = ((CombinedFragmentPresentation) getPresentation()).getLabelHeight();
        vertices[0] = new Pnt2d(location.x + width, location.y);
        vertices[1] = new Pnt2d(location.x + width, location.y + labelHeight);
        vertices[2] = new Pnt2d(location.x + width - 10.0, location.y + labelHeight + 10.0);
        vertices[3] = new Pnt2d(location.x, location.y + labelHeight + 10.0);
        vertices[4] = new Pnt2d(location);
        labelShape.setPoints(vertices);
    }

    /**
     * Updates the name label.
     */
    private void updateNameLabel() {
        primaryNode.setVisible(true);
        primaryNode.setTextValue(getPresentation().getLabel());
        primaryNode.setName(getPresentation().getName());
        primaryNode.setFont(getPresentation().getFont());

        Pnt2d location = getPresentation().getLocation();
        // The name label is inset 10 right and 4 down from the frame's top-left corner, and sized
        // from the presentation's label width and height.
        double x = location.x + 10.0;
        double y = location.y + 4.0;
        double width = ((CombinedFragmentPresentation) getPresentation()).getLabelWidth();
        double height = getPresentation().getLabelHeight();
        primaryNode.setBounds(x, y, width, height);
    }

    /**
     * Updates line style of this component.
     */
    public void updateLineStyle() {
        frame.setFillStyle(5);
        frame.setLineWidth(ArrowStyleUtil.getLineWidth(getPresentation()));

        labelShape.setFillStyle(5);
        labelShape.setLineWidth(ArrowStyleUtil.getLineWidth(getPresentation()));
    }

    /**
     * Updates flags of this component.
     */
    public void updateFlags() {
        frame.setLineStyle(ArrowStyleUtil.getLineTypeIndex(getPresentation()));
        labelShape.setLineStyle(ArrowStyleUtil.getLineTypeIndex(getPresentation()));
    }

    /**
     * Updates depths of this component.
     */
    public void updateDepth() {
        int depth = getDepth();
        // The frame, tab and guard labels go one below the figure's depth, and the dividers two
        // below.
        frame.setDepth(depth - 1);
        labelShape.setDepth(depth - 1);
        for (int i = 0; i < operandDividers.size(); i++) {
            PolylineFigure polyline = (PolylineFigure) operandDividers.get(i);
            polyline.setDepth(depth - 2);
        }
        for (int i = 0; i < guardLabels.size(); i++) {
            ActiveFigure label = (ActiveFigure) guardLabels.get(i);
            label.setDepth(depth - 1);
        }
    }

    /**
     * Returns if this instance intersects r.
     * 
     * @param r
     * @return true if this instance intersects r
     */
    public boolean intersects(Rectangle2d r) {
        // An empty rectangle always counts as a hit. Otherwise only the frame is tested, so parts
        // of the tab or labels outside the frame never match.
        if (r.isEmpty()) {
            return true;
        }
        if (frame == null) {
            return false;
        }
        if (frame.intersects(r)) {
            return true;
        }
        return false;
    }
}
