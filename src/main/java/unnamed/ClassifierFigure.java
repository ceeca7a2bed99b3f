/*
 * Renders a UML classifier node either as a framed box or as a stereotype icon, and keeps its
 * child figures in step with the presentation and model it observes. Each notification runs
 * update, then initHooks: initFigures creates the frame, name label, alias label and separators
 * once, then reconciles the attribute and operation label lists with the visible model features.
 * After that, the notation type picks either the box layout (layoutFigures) or an icon layout. The
 * attribute and operation box lists are kept index-aligned with the feature lists, so box i shows
 * feature i. Layout reads the separators and boxes, so initFigures must have run before any layout
 * method.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class ClassifierFigure extends StereotypeIconNode {

    /**
     * Built once by createAliasLabel and shown only while the view preference
     * "view.diagram.show_id" is true.
     */
    private ActiveFigure aliasLabel; // エイリアス名表示用
    /**
     * One label figure per visible attribute, ordered like attributeList(); reconcileBoxes fixes
     * the count and bindBoxes binds box i to feature i.
     */
    private java.util.List attributeBoxes;
    /**
     * One label figure per visible operation, ordered like operationList() and kept in step the
     * same way as attributeBoxes.
     */
    private java.util.List operationBoxes;
    /**
     * Three two-point lines: index 0 lies under the name area above the attributes, 1 lies above
     * the operations, and 2 is the single divider used when the class type is 1.
     */
    private PolylineFigure[] separators;
    private BoxFigure frame;
    /**
     * Created by updateStereotypeFigure for the icon and required-interface notations, and removed
     * again by setFiguresActive(true) when the node goes back to box layout.
     */
    private AbstractLinePresenter stereotypeFigure; // ステレオタイプのアイコン表示に対応した図形

    // 属性・操作の表示件数がモデルの件数と食い違っているかを表すフラグ
    private boolean compartmentCountChanged = false;

    /**
     * 属性・操作領域が空かどうかを表す
     */
    private boolean compartmentsEmpty = true;

    /**
     * Child figures stay null here; the frame, labels, separators and box lists are created by the
     * first initHooks call.
     */
    public ClassifierFigure(IClassifierPresentation iClassifierPresentation) {
        super(iClassifierPresentation);
    }

    /**
     * Assumes initHooks has already created frame. Only the frame is flagged, then the whole node
     * is rebuilt and laid out again.
     */
    public void setSelected(boolean selected) {
        frame.setSelected(selected);
        initHooks();
    }

    /**
     * ネーム・属性・操作の各コンパートメントの初期化処理を実行する。
     */
    public void initHooks() {
        setDepth(presentation.getDepth()); // Z 値を整理する

        initFigures(); // ボックスを作成し、レイアウト、スタイルを整理する

        // 表記法に応じて、アイコン表示か通常表示かを決める
        if (presentation.getNotationType() == IJomtPresentation.NOTATION_ICON
                || presentation.getNotationType() == IClassifierPresentation.NOTATION_REQUIRED_INTERFACE) {
            // Falls back to the ordinary box layout with separators when the model cannot be drawn
            // as an icon.
            if (StereotypeUtils.canBeIcon(presentation.getModel())) {
                setSeparatorsVisible(false);
                layoutNameArea(); // アイコン表示時の名前領域表示
            } else {
                setSeparatorsVisible(true);
                layoutFigures(); // レイアウトを更新する。
            }

        } else if (presentation.getNotationType() == IJomtPresentation.NOTATION_CUSTOMIZED_ICON) {
            // A customized icon is used only when one is valid; otherwise the node is drawn as a
            // box.
            if (hasValidIcon()) {
                setSeparatorsVisible(false);
                updateFigure();
            } else {
                setSeparatorsVisible(true);
                layoutFigures();
            }
        } else {
            setSeparatorsVisible(true);
            layoutFigures(); // レイアウトを更新する。
        }

        // Runs after every branch, so the diagram icon is placed against whichever layout was just
        // applied.
        layoutDiagramIcon(); // ダイアグラムアイコンのレイアウトを更新する。
    }

    /**
     * Sets the visibility of all three separators; does nothing while they have not yet been
     * created.
     */
    private void setSeparatorsVisible(boolean b) {
        if (separators != null) {
            for (int i = 0; i < separators.length; i++) {
                separators[i].setVisible(b);
            }
        }
    }

    /**
     * Ignores every notification once the presentation is no longer valid, so a removed node is
     * never laid out again.
     */
    public void update(Observable o, Object arg) {
        if (!presentation.isValid()) {
            return;
        }

        // 更新前に選択されていたかを記録する
        boolean selected = false;
        // In icon layout the stereotype box carries the node's selection, otherwise the frame
        // does; selection is captured now because the rebuild below can hide, deselect or remove
        // these figures.
        if (this.stereotypeBox != null && this.stereotypeBox.isSelected()) {
            selected = true;
        } else if (this.stereotypeBox == null && this.frame.isSelected()) {
            selected = true;
        }

        // The rebuild runs for every notification, whatever arg holds.
        initHooks(); // どんな通知でもレイアウトを同期させる

        // Restored only when the whole node was selected before the rebuild.
        if (selected) {
            updateSelection(); // もう一度選択状態を更新する。
        }
    }

    /**
     * Reselects the whole node unless some part of it (name, a stereotype node, an operation or an
     * attribute) is already selected, so a selected member keeps its selection across a rebuild.
     */
    private void updateSelection() {
        // どの figure が選択されているか判定する
        if (this.primaryNode.isSelected()) { // 名前コンパートメント
            return;
        }
        if (anyCompartmentFlagged()) { // コンパートメント
            return;
        }

        if (anyOperationFlagged()) { // 操作コンパートメントの要素
            return;
        }
        if (anyAttributeFlagged()) {// 属性コンパートメントの要素
            return;
        }

        // 選択状態を更新する
        if (this.stereotypeBox == null) {
            this.frame.setSelected(true);
        } else {
            this.stereotypeBox.setSelected(true);
            this.frame.setSelected(false);
        }
    }

    /**
     * Returns true on the first selected attribute label; false for an empty list.
     */
    private boolean anyAttributeFlagged() {
        for (int i = 0; i < this.attributeBoxes.size(); i++) {
            ActiveFigure f = (ActiveFigure) this.attributeBoxes.get(i);
            if (f.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true on the first selected operation label; false for an empty list.
     */
    private boolean anyOperationFlagged() {
        for (int i = 0; i < this.operationBoxes.size(); i++) {
            ActiveFigure f = (ActiveFigure) this.operationBoxes.get(i);
            if (f.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the stereotype node figures held by the superclass; true if any is selected.
     */
    private boolean anyCompartmentFlagged() {
        for (int i = 0; i < this.stereotypeNodes.size(); i++) {
            ActiveFigure f = (ActiveFigure) this.stereotypeNodes.get(i);
            if (f.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 各コンパートメントを初期化する
     */
    public void initFigures() {
        // The box lists are created lazily so later loops never see null. Both flags below are
        // computed from the box counts before syncAttributes and syncOperations resize the lists,
        // so reconcileBoxes decides selection from the counts shown before this rebuild.
        if (this.attributeBoxes == null) {
            this.attributeBoxes = new ArrayList(0);
        }
        if (this.operationBoxes == null) {
            this.operationBoxes = new ArrayList(0);
        }
        // 属性・操作の件数が変わったかを記録する
        compartmentCountChanged = this.countChanged();
        // コンパートメントの内容が空かどうかを更新する
        compartmentsEmpty = this.attributeBoxes.isEmpty() && this.operationBoxes.isEmpty();

        // ボックスを作成し、レイアウト、スタイルを整理する
        createFrame();
        // The frame must exist before the name label, because createNameLabel registers the label
        // as a listener of the frame.
        createNameLabel();
        // エイリアス名表示用
        createAliasLabel();
        rebuildStereotypes();
        createSeparators();
        // Attribute and operation boxes are reconciled before resetStyles, setLayerOrder2 and
        // updateZOrder, so cells added now get colours, z-order and depth in the same pass.
        syncAttributes();
        syncOperations();
        updateDiagramIcon();
        resetStyles();
        setLayerOrder2();
        updateZOrder();
    }

    // エイリアス名表示用
    private void createAliasLabel() {
        // The label is created and configured only on the first call; later calls change nothing.
        // It cannot be moved or selected on its own, and its font is set again in layoutAliasLabel
        // on each layout.
        PresentationRef presentationRef = (PresentationRef) this.getPresentationRef();

        if (this.aliasLabel == null) {
            this.aliasLabel = AppContext.FigureFactory.createLabel(
                    presentationRef);
            addChild(this.aliasLabel);
            this.aliasLabel.setAlignment(1);
            this.aliasLabel.setLineWidth(0.0F);
            this.aliasLabel.setResizable(false);
            this.aliasLabel.setFlags(0 | 0x40 | 0x40000000);
            // エイリアス名もモデル名と同じフォントを使用する
            this.aliasLabel.setFont(presentation.getFont());
            this.aliasLabel.setMovable(false);
            this.aliasLabel.setSelectable(false);
        }
    }

    /**
     * After reconcileBoxes has brought the box count to the feature count, bindBoxes points each
     * box at the feature with the same index.
     */
    private void syncAttributes() {
        java.util.List features = attributeList();

        reconcileBoxes(this.attributeBoxes, features);
        bindBoxes(this.attributeBoxes, features);
    }

    // Make feature list.
    private java.util.List attributeList() {
        // visibleFeatures returns a fresh list, so the primary-key additions below do not change
        // the model's own feature list.
        java.util.List structuralFeatures = visibleFeatures(((UClassifier) ((PresentationRef) this.getPresentationRef()).getElement())
                .getStructuralFeatures());

        // 主キーの属性を追加する
        if (((ClassifierPresentation) this.presentation).getPrimaryKeyVisibility()) {
            // Primary-key attributes, which may come from supertypes, are appended after the
            // classifier's own visible attributes and skip the visibility filter; duplicates are
            // dropped. Example: own visible [a, b] and keys [b, c] give [a, b, c].
            java.util.List keyAttributes = primaryKeyAttributes();
            Iterator ite = keyAttributes.iterator();
            UAttribute attr = null;
            while (ite.hasNext()) {
                // 重複しないように追加
                attr = (UAttribute) ite.next();
                if (!structuralFeatures.contains(attr)) {
                    structuralFeatures.add(attr);
                }
            }
        }
        return structuralFeatures;
    }

    /**
     * Reads the "primarykey" tagged value as comma-separated attribute ids and resolves each id
     * against this classifier and all its supertypes. Returns an empty list when the tag is
     * absent, its body is null or splitting gives null; ids that match no attribute are skipped,
     * and the result follows the tag's order.
     */
    private java.util.List primaryKeyAttributes() {
        java.util.List attributes = new ArrayList();

        // 自分自身の UML 要素
        UModelElement me = presentation.getModel();

        // タグ付け値
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(me, "primarykey");
        if (taggedValue != null) {
            // 値文字列は属性の ID をカンマで区切って連ねたもの
            String ids = taggedValue.getValue().getBody();
            // カンマで区切って ID の列を得る
            String[] tokens = null;
            if (ids != null) {
                tokens = ColorParser.splitTokens(ids, ",");
            }
            if (tokens == null) {
                return attributes;
            }

            if (tokens.length > 0) {
                // この要素の定義スコープ
                java.util.List scope = new ArrayList();
                scope.add(me);
                // The search scope starts with this classifier, so its own attributes are found
                // before inherited ones.
                collectSupertypes((UClassifier) me, scope);

                for (int i = 0; i < tokens.length; i++) {
                    // トークンの ID を持つ属性を探す
                    UAttribute attr = findAttributeById(tokens[i], scope);
                    if (attr != null) {
                        // 属性はノード表示に反映される
                        attributes.add(attr);
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * Returns the first structural feature whose id equals the given id, searching classifiers in
     * scope order, so on equal ids an attribute of this classifier wins over one of a supertype.
     * Every structural feature is cast to UAttribute. Returns null when nothing matches.
     */
    private UAttribute findAttributeById(String id, java.util.List scope) {
        Iterator ite = scope.iterator();
        Iterator aite = null;
        while (ite.hasNext()) {
            aite = ((UClassifier) ite.next()).getStructuralFeatures().iterator();
            while (aite.hasNext()) {
                UAttribute attr = (UAttribute) aite.next();
                String attrid = attr.getId();
                if (attrid.equals(id)) {
                    return attr;
                }
            }
        }
        return null;
    }

    /**
     * Adds every classifier reachable through generalizations, depth first; the contains check
     * stops repeats in diamond or cyclic hierarchies. Example: C generalizes to B and A, and B to
     * A, giving scope [C, B, A].
     */
    private void collectSupertypes(UClassifier me, java.util.List scope) {
        Iterator ite = me.getGeneralizations().iterator();
        while (ite.hasNext()) {
            /* 汎化関係にある一般化分類子を取得 */
            UGeneralizableElement ge = ((UGeneralization) ite.next()).getSupertype();
            /* 一般化分類子をフィルタリング */
            if (ge instanceof UClassifier) {
                /* 既に収集済みではない */
                if (!scope.contains(ge)) {
                    scope.add(ge);
                    collectSupertypes((UClassifier) ge, scope);
                }
            }
        }
    }

    /**
     * Same reconciliation as syncAttributes, applied to the behavioral features.
     */
    private void syncOperations() {
        java.util.List features = operationList();

        reconcileBoxes(this.operationBoxes, features);
        bindBoxes(this.operationBoxes, features);
    }

    // Make feature list.
    private java.util.List operationList() {
        // Unlike attributeList, no primary-key or inherited members are added here.
        return visibleFeatures(((UClassifier) ((PresentationRef) this.getPresentationRef()).getElement())
                .getBehavioralFeatures());
    }

    /**
     * First moves a selected box to the index its element now has in the feature list, so the
     * selection follows a reordered member; then trims or adds boxes until the count matches.
     * Example: boxes [x, y, z] with z selected and features [z, x, y] give shift 2 and si 0, so z
     * moves to the front.
     */
    private void reconcileBoxes(java.util.List boxes, java.util.List features) {
        int f = features.size();
        int b = boxes.size();
        int shift = findFlaggedIndex(boxes);
        if (shift > -1) {
            // 選択中の要素のモデル側での位置に合わせて、表示側の位置を移す
            ActiveFigure box = (ActiveFigure) boxes.get(shift);
            UElement e = ((PresentationRef) box.getPresentationRef()).getElement();

            // si is -1 when the selected element is no longer a visible feature; the box then
            // stays where it is.
            int si = features.indexOf(e);
            if (shift != si) {
                if (si > -1) { // モデル側に存在する場合
                    boxes.remove(shift);
                    // After the removal the list can be shorter than si, in which case the box is
                    // appended instead of inserted.
                    if (boxes.size() < si) { // まだ未調整のためサイズが小さい
                        boxes.add(box);
                    } else {
                        boxes.add(si, box);
                    }
                }
            }
        }

        // Removes b - f boxes from the tail and detaches them from this node. Example: b 5 and f 3
        // remove index 4, then index 3.
        if (f < b) {
            // Remove cells.
            for (int i = 0; i < b - f; i++) {
                ExtensionPointFigure cell = (ExtensionPointFigure) boxes.get(b - 1 - i);
                removeChild(cell);
                boxes.remove(b - 1 - i);
            }
        } else if (f > b) {
            // Add cells.
            int newlyAddedIndex = findInsertIndex(boxes, features);

            int defaultStyle = 0 | 0x40;

            for (int i = 0; i < f - b; i++) {
                ActiveFigure cell = AppContext.FigureFactory.createLabel();
                if (newlyAddedIndex >= 0) {
                    boxes.add(newlyAddedIndex, cell);
                }
                addChild(cell);
                cell.setLineWidth(0.0F);
                cell.setZOrder(1);
                cell.setStartPointIndex(2);
                cell.setHandleStyle(2);
                cell.setFlags(defaultStyle);

                // A previously selected member loses its selection when cells are added.
                if (shift >= 0) {
                    // 選択中の要素の選択を解除する
                    ExtensionPointFigure m = (ExtensionPointFigure) boxes.get(shift);
                    m.setSelected(false);
                }

                // 編集中の場合は新しいセルを選択状態にする
                if (isEditable()) {
                    cell.setSelected(true);
                    cell.onSelectChanged(true);
                }
                if (!isEditable()
                        || (!this.frame.isSelected()
                                && !this.primaryNode.isSelected()
                                && (shift < 0) && this.compartmentsEmpty)) {
                    cell.setSelected(false);
                    cell.onSelectChanged(false);
                }
            }
        } else {
            // 件数が食い違っていた場合は選択中の要素の選択を解除する
            if (shift >= 0 && this.compartmentCountChanged) {
                ExtensionPointFigure o = (ExtensionPointFigure) boxes.get(shift);
                o.setSelected(false);
            }
        }
    }

    /**
     * 属性・操作の表示件数がモデルの件数と異なるかを返す
     *
     * @return いずれかの件数が異なる場合に true。全て一致する場合には false
     */
    private boolean countChanged() {
        java.util.List structuralFeatures = attributeList();
        boolean attributeDiffers = this.attributeBoxes.size() != structuralFeatures.size();
        java.util.List behavioralFeatures = operationList();
        boolean operationDiffers = this.operationBoxes.size() != behavioralFeatures.size();

        return (attributeDiffers || operationDiffers);
    }

    /**
     * Gathers the elements of existing boxes that are still features, then returns the
     * feature-list index of the first feature with no box yet. Returns -1 when every feature
     * already has a box.
     */
    private int findInsertIndex(java.util.List figures, java.util.List features) {
        int index = -1;
        // 既に表示されている要素を集める
        java.util.List oldFeatures = new java.util.ArrayList(0);
        Iterator itr = figures.iterator();
        while (itr.hasNext()) {
            ExtensionPointFigure r = (ExtensionPointFigure) itr.next();
            UElement o = ((PresentationRef) r.getPresentationRef()).getElement();
            if (features.contains(o)) {
                oldFeatures.add(o);
            }
        }

        // 最初の未表示の要素の位置を返す
        itr = features.iterator();
        while (itr.hasNext()) {
            UElement o = (UElement) itr.next();
            if (oldFeatures.contains(o)) {
                continue;
            }
            return features.indexOf(o);
        }
        return index;
    }

    // 選択中の要素のインデックスを返す。無ければ -1
    private int findFlaggedIndex(java.util.List list) {
        for (int i = 0; i < list.size(); i++) {
            ExtensionPointFigure m = (ExtensionPointFigure) list.get(i);
            if (m.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Iterates over the boxes and reads the feature at the same index, so features must be at
     * least as long as boxes. A new PresentationRef replaces each box's reference on every call.
     */
    private void bindBoxes(java.util.List boxes, java.util.List features) {
        for (int i = 0; i < boxes.size(); i++) {
            ActiveFigure box = (ActiveFigure) boxes.get(i);
            UModelElement f = (UModelElement) features.get(i);
            box.setPresentationRef(new PresentationRef(f, this.presentation));
        }
    }

    /**
     * Keeps the features the presentation reports as visible, in their original order, in a new
     * list; the input list is left as it was.
     */
    private java.util.List visibleFeatures(java.util.List list) {
        java.util.List filtered = new ArrayList(list.size());
        Iterator itr = list.iterator();
        while (itr.hasNext()) {
            UFeature f = (UFeature) itr.next();
            if (((IClassifierPresentation) this.presentation).isFeatureVisible(f)) {
                filtered.add(f);
            }
        }
        return filtered;
    }

    /**
     * Created only once; each line starts with two placeholder points that the layout methods
     * later overwrite in place through getPoints and set.
     */
    private void createSeparators() {
        if (this.separators == null) {
            separators = new PolylineFigure[3];
            for (int i = 0; i < 3; i++) {
                separators[i] = new PolylineFigure();
                Pnt2d[] pnts = new Pnt2d[]{
                    new Pnt2d(), new Pnt2d()
                };
                separators[i].setPoints(pnts);

                addChild(separators[i]);
            }
        }
    }

    /**
     * Created only once. The name label shares the node's presentation reference and is registered
     * as a listener of the frame, so the frame must already exist.
     */
    private void createNameLabel() {
        if (this.primaryNode == null) {
            this.primaryNode = AppContext.FigureFactory.createLabel();

            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0F);
            primaryNode.setFlags(0 | 0x40 | 0x80);
            this.frame.addFigureListener((FigureListener) primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * Created only once. The frame listens to its own events and also forwards them to this node
     * through its listener list.
     */
    private void createFrame() {
        PresentationRef presentationRef = (PresentationRef) this.getPresentationRef();
        if (this.frame == null) {
            int state = 0 | 4 | 1;
            this.frame = new BoxFigure();
            this.frame.setFlags(state);
            this.frame.setFilled(true);
            this.frame.setPresentationRef(presentationRef);

            this.frame.setShapeMode(2);
            this.frame.addFigureListener((FigureListener) frame);
            this.frame.addFigureListener((FigureListener) this);
            addChild(frame);
        }
    }

    /**
     * Drops a stereotype figure whose class no longer fits the current stereotype and notation,
     * then creates a figure for the icon or required-interface notation when none is present.
     * Since hasMatchingStereotypeFigure has no "process" case, a figure built for that stereotype
     * is replaced on each call.
     */
    private void updateStereotypeFigure() {
        ensureStereotypeBox();
        PresentationRef presentationRef = (PresentationRef) this.getPresentationRef();

        if (!hasMatchingStereotypeFigure() && stereotypeFigure != null) {
            removeChild(stereotypeFigure);
            stereotypeFigure = null;
        }

        if ((IJomtPresentation.NOTATION_ICON == presentation.getNotationType()
                || IClassifierPresentation.NOTATION_REQUIRED_INTERFACE == presentation.getNotationType())
                && this.stereotypeFigure == null) {
            this.stereotypeFigure = createStereotypeFigure();
            this.stereotypeFigure.setStartPointIndex(2);
            this.stereotypeFigure.setPresentationRef(presentationRef);
            // The new figure starts selected and follows the stereotype box through the box's
            // listener list.
            stereotypeFigure.setSelected(true);
            this.stereotypeBox.addFigureListener((FigureListener) stereotypeFigure);
            addChild(stereotypeFigure);
        }
    }

    /**
     * 現在のステレオタイプ図形が正しい種類のステレオタイプ図形であるかどうかを判定する。
     *
     * @return 正しい種類の場合に true 、違う場合に false
     */
    private boolean hasMatchingStereotypeFigure() {
        // ステレオタイプが無ければ一致しないものとする
        String stereotype = this.presentation.getStereotype();
        // Each stereotype is matched against the class createStereotypeFigure builds for it; any
        // other notation type, or a null stereotype, counts as no match.
        if (stereotype != null && IJomtPresentation.NOTATION_ICON == this.presentation.getNotationType()) {
            if ((stereotype.equals("interface") && this.stereotypeFigure instanceof RectNodeFigure)
                    || (stereotype.equals("actor")
                    && this.stereotypeFigure instanceof CompartmentFigure)
                    || (stereotype.equals("control")
                    && this.stereotypeFigure instanceof AggregationEndFigure)
                    || (stereotype.equals("boundary")
                    && this.stereotypeFigure instanceof BoundaryStereotypeFigure)
                    || (stereotype.equals("entity")
                    && this.stereotypeFigure instanceof EntityStereotypeFigure)
                    || (stereotype.equals("information")
                    && this.stereotypeFigure instanceof ParallelogramNode)) {
                return true;
            }
        } else if (stereotype != null && IClassifierPresentation.NOTATION_REQUIRED_INTERFACE == this.presentation.getNotationType()
                && stereotype.equals("interface")
                && this.stereotypeFigure instanceof RotatedLabelFigure) {
            return true;
        }
        return false;
    }

    /**
     * ステレオタイプ文字列に基づいたステレオタイプ図形を生成する。
     *
     * @return 生成された図形。ステレオタイプが存在しない場合や種類が違う場合は null。
     */
    private AbstractLinePresenter createStereotypeFigure() {
        // Looks only at the model's first stereotype. Returns null when there are no stereotypes,
        // the name is null, the notation is neither icon nor required-interface, or the name is
        // not in the list; "information" and "process" both map to ParallelogramNode.
        AbstractLinePresenter fig = null;

        // 自身の UML モデルのステレオタイプをチェック
        java.util.List sl = ((UClassifier) ((PresentationRef) this.getPresentationRef()).getElement()).getStereotypes();
        if (sl != null && sl.size() != 0) {
            // 最初のステレオタイプだけを見る
            String stereotypeStr = ((UStereotype) sl.get(0)).getNameString();
            if (stereotypeStr != null
                    && (IJomtPresentation.NOTATION_ICON == presentation.getNotationType()
                    || IClassifierPresentation.NOTATION_REQUIRED_INTERFACE == presentation.getNotationType())) {
                if (stereotypeStr.equals("interface")) {
                    if (IJomtPresentation.NOTATION_ICON == presentation.getNotationType()) {
                        fig = new RectNodeFigure(presentation);
                    } else {
                        fig = new RotatedLabelFigure(presentation);
                    }
                } else if (stereotypeStr.equals("actor")) {
                    fig = new CompartmentFigure(presentation);
                } else if (stereotypeStr.equals("control")) {
                    fig = new AggregationEndFigure(presentation);
                } else if (stereotypeStr.equals("boundary")) {
                    fig = new BoundaryStereotypeFigure(presentation);
                } else if (stereotypeStr.equals("entity")) {
                    fig = new EntityStereotypeFigure(presentation);
                } else if (stereotypeStr.equals("information")) {
                    fig = new ParallelogramNode(presentation);
                } else if (stereotypeStr.equals("process")) {
                    fig = new ParallelogramNode(presentation);
                }
            }
        }

        return fig;
    }

    /**
     * 各種スタイルを更新する。
     */
    public void resetStyles() {
        // Must run after the box lists are synced so newly added cells get the same handle
        // settings and colours. One line colour is shared by frame and separators, one text colour
        // by the name and every cell.
        this.frame.setStartPointIndex(2);
        this.frame.setFillColor(ArrowStyleUtil.getFillColor(presentation));
        // The outline, the separators and the texts are drawn in the colours kept on the
        // presentation.
        Paint lineColor = ArrowStyleUtil.getLineColorValue(presentation);
        Paint fontColor = ArrowStyleUtil.getFontColorValue(presentation);
        this.frame.setLineColor(lineColor);
        this.frame.setHandleStyle(2);
        this.frame.setHandleSize(7);
        setNodeSize(2, 2);

        this.primaryNode.setStartPointIndex(2);
        this.primaryNode.setHandleStyle(2);
        this.primaryNode.setTextColor(fontColor);

        for (int i = 0; i < this.attributeBoxes.size(); i++) {
            ActiveFigure cell1 = (ActiveFigure) this.attributeBoxes.get(i);
            cell1.setStartPointIndex(2);
            cell1.setHandleStyle(2);
            cell1.setTextColor(fontColor);
        }
        for (int i = 0; i < this.operationBoxes.size(); i++) {
            ActiveFigure cell2 = (ActiveFigure) this.operationBoxes.get(i);
            cell2.setStartPointIndex(2);
            cell2.setHandleStyle(2);
            cell2.setTextColor(fontColor);
        }
        for (int i = 0; i < this.separators.length; i++) {
            this.separators[i].setStartPointIndex(2);
            this.separators[i].setLineColor(lineColor);
        }
    }

    private void configureStereotypeAndName() {
        // Requires stereotypeFigure and stereotypeBox to exist; the only caller, layoutNameArea,
        // ensures this through updateStereotypeFigure. The fill colour is what is passed to
        // setPosition.
        this.stereotypeFigure.setArrowStyle(7);
        this.stereotypeFigure.setLineStyle(2);
        this.stereotypeFigure.setPosition(ArrowStyleUtil.getFillColor(presentation));
        this.stereotypeBox.setHandleStyle(2);
    }

    public void setLayerOrder2() {
        // The frame gets z-order 3 while the name and every attribute and operation cell get 1.
        frame.setZOrder(3);
        setNodeStyle(1);
        primaryNode.setZOrder(1);

        for (int i = 0; i < attributeBoxes.size(); i++) {
            ActiveFigure a = (ActiveFigure) attributeBoxes.get(i);
            a.setZOrder(1);
        }
        for (int i = 0; i < operationBoxes.size(); i++) {
            ActiveFigure a = (ActiveFigure) operationBoxes.get(i);
            a.setZOrder(1);
        }
    }

    /**
     * アイコン種別に応じて、ステレオタイプ図形と四角形のレイヤーを更新する。
     */
    private void updateFigureLayering() {
        // The stereotype figure always gets z-order 2; only the box differs, 0 for interface
        // classifiers and 1 otherwise.
        if (StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
            stereotypeBox.setZOrder(0);
            stereotypeFigure.setZOrder(2);
        } else {
            stereotypeFigure.setZOrder(2);
            stereotypeBox.setZOrder(1);
        }
    }

    /**
     * 各図形の Z 位置を更新する。
     */
    public void updateZOrder() {
        // Child depths are set relative to the node's layer. Example: layer 10 gives the frame
        // depth 9, the name, stereotype nodes, separators and cells depth 8, and the node itself
        // 10.
        int baseLayer = getLayer();

        frame.setDepth(baseLayer - 1);
        primaryNode.setDepth(baseLayer - 2);

        setNodeOffset(baseLayer - 2);

        setSeparatorsLayer(baseLayer - 2);

        setAttributesLayer(baseLayer - 2);

        setOperationsLayer(baseLayer - 2);

        setDepth(baseLayer);
    }

    /**
     * Gives every operation cell the same depth z.
     */
    private void setOperationsLayer(int z) {
        for (int i = 0; i < operationBoxes.size(); i++) {
            ActiveFigure a = (ActiveFigure) operationBoxes.get(i);
            a.setDepth(z);
        }
    }

    /**
     * Gives every attribute cell the same depth z.
     */
    private void setAttributesLayer(int z) {
        for (int i = 0; i < attributeBoxes.size(); i++) {
            ActiveFigure a = (ActiveFigure) attributeBoxes.get(i);
            a.setDepth(z);
        }

    }

    /**
     * Gives all three separators the same depth z.
     */
    private void setSeparatorsLayer(int z) {
        for (int i = 0; i < separators.length; i++) {
            separators[i].setDepth(z);
        }
    }

    /**
     * ステレオタイプ図形と四角形との Z 位置を更新する。
     */
    private void setStereotypeLayers() {
        // Same relative scheme as updateZOrder: the box one below the node's layer, the figure two
        // below. Both figures must exist.
        stereotypeBox.setDepth(getLayer()
                - 1);
        stereotypeFigure.setDepth(getLayer()
                - 2);
    }

    /** ノードのレイアウトを更新する。 */
    private void layoutFigures() {
        // setFiguresActive runs first because it discards the icon-mode figures and re-enables
        // every box; layoutAttributes and layoutOperations then hide their parts again when
        // hidden. Separator 2 is untouched by setFiguresActive, so layoutBottomSeparator decides
        // its state last.
        setFiguresActive(true); // このクラスの各種フィギュアを活性化させる。
        layoutFrame(); // 四角形のレイアウトを更新する。
        updateLayout();
        layoutNameLabel(); // ノードの名前表示部のレイアウトを更新する。
        layoutAliasLabel(); // エイリアス名表示部のレイアウトを更新する。
        layoutAttributes(); // 属性のレイアウトを更新する。
        layoutOperations(); // 操作のレイアウトを更新する。
        layoutBottomSeparator(); // インターフェース用セパレータ線の状態を更新する。
    }

    /** ノードのボックスフィギュアのレイアウトを更新する。 */
    private void layoutFrame() {
        // The frame covers the presentation's full bounds; shape mode 3 is used for active
        // classifiers, 2 for all others.
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double h = presentation.getHeight();
        frame.setBounds(loc.x, loc.y, w, h);

        // アクティブクラスは枠線の種類を変える
        if (((UClassifier) this.presentation.getModel()).isActive()) {
            this.frame.setShapeMode(3);
        } else {
            this.frame.setShapeMode(2);
        }
    }

    /** 操作一覧のレイアウトを更新する。 */
    private void layoutOperations() {
        // Operations start 4 below the operations top, inset 10 on each side, one label height
        // each. Example: left 100, width 120, top 90, label height 16 put the first cell at (110,
        // 94) with width 100 and the next at y 110.
        Pnt2d loc = presentation.getLocation();
        double w = presentation.getWidth();
        double basey = getOperationsTop(); // 操作領域の上端位置を取得
        double height = basey + 4.0; // 最初の操作の Y 位置
        double bx = loc.x + 10.0; // 操作の左端
        double bw = w - 20.0; // 操作の幅
        double bh = presentation.getLabelHeight(); // ラベルの高さをbhに設定
        double y = height;

        IClassifierPresentation classifier = (IClassifierPresentation) presentation;

        // Operations are hidden when they are switched off or when the class type is 1.
        if (classifier.getAllOperationVisibility()
                && classifier.getClassType() != 1) {
            // セパレータの線の座標を設定
            Pnt2d[] points = separators[1].getPoints();
            points[0].set(loc.x, basey);
            points[1].set(loc.x + w, basey);
            separators[1].setPoints(points);
            separators[1].setVisible(true);

            // 表示する操作の情報を取得
            java.util.List list = ((IClassifierPresentation) presentation).getOperationInfos();
            // 操作のボックスがない場合はそのまま処理を終了
            if (operationBoxes.size() == 0) {
                // With no operation boxes the method stops after placing separator 1, which stays
                // visible.
                return;
            }

            // 操作数分ループ処理
            for (int i = 0; i < list.size(); i++) {
                java.util.List features = (List) list.get(i);
                ActiveFigure af = (ActiveFigure) operationBoxes.get(i);
                String str = ((IClassifierPresentation) presentation).getDummyDrawingMethodStr(features);

                // derived状態の場合はフォントを変更して描画する
                Boolean isDerived = (Boolean) features.get(5);
                Font font = IconLoader.toggleFontStyle(presentation, isDerived.booleanValue());

                af.setName(str);
                af.setTextValue(ModelTextFormatter.formatOperation(features));
                af.setFont(font);
                af.setVisible(true);
                af.setEnabled(true);
                af.setSelectable(true);
                af.setBounds(bx, height, bw, bh);

                height += bh;

                // 所有スコープが Classifier の操作は下線付きで表示する
                if (((String) features.get(4)).equals("Classifier")) {
                    af.setUnderline(true);
                } else {
                    af.setUnderline(false);
                }

                y += 0;
            }
        } else { // 操作が非表示となっている場合
            // Hidden operation cells are also disabled, made unselectable and deselected, so a
            // selection cannot remain on an invisible cell.
            separators[1].setVisible(false);

            // 各操作を非表示状態として整理する
            for (int i = 0; i < operationBoxes.size(); i++) {
                ExtensionPointFigure box = (ExtensionPointFigure) operationBoxes.get(i);

                box.setVisible(false);
                box.setEnabled(false);
                box.setSelectable(false);
                box.setSelected(false);
            }
        }
    }

    /**
     * 操作コンパートメントの上端位置を返す。
     *
     * @return 操作コンパートメントの上端位置。
     */
    private double getOperationsTop() {
        // With attributes shown, operations start 4 below the last attribute; otherwise right at
        // the header bottom. Example: header bottom 70 and 3 attributes of height 16 give an
        // attributes bottom of 122 and an operations top of 126.
        if (((IClassifierPresentation) presentation).getAllAttributeVisibility()) {
            return getAttributesBottom() + 4.0;
        }
        return getHeaderBottom();
    }

    /**
     * 属性の最下端位置を返す。
     *
     * @return 属性の最下端位置
     */
    private double getAttributesBottom() {
        // Adds one label height per attribute info, the same as size times label height, on top of
        // header bottom plus the 4-unit margin.
        double height = getHeaderBottom() + 4.0;
        if (((IClassifierPresentation) presentation).getAllAttributeVisibility()) {
            double labelHeight = presentation.getLabelHeight();
            java.util.List attributeInfos = ((IClassifierPresentation) presentation).getAttributeInfos();
            for (int i = 0; i < attributeInfos.size(); i++) {
                height += labelHeight;
            }
        }
        return height;
    }

    /**
     * 属性一覧のレイアウトを更新する。
     */
    private void layoutAttributes() {
        // Attributes start 4 below the header bottom, inset 10 on each side, one label height
        // each; separator 0 is drawn at the header bottom across the full width.
        Pnt2d location = presentation.getLocation();
        double w = presentation.getWidth();
        double headerBottom = getHeaderBottom();
        double adjustedTop = headerBottom + 4.0;
        double textX = location.x + 10.0;
        double textWidth = w - 20.0;
        double lineY = adjustedTop;

        IClassifierPresentation p = (IClassifierPresentation) presentation;

        // As with operations, attributes are hidden when switched off or when the class type is 1.
        if (p.getAllAttributeVisibility()
                && p.getClassType() != 1) {
            Pnt2d[] points = separators[0].getPoints();
            points[0].set(location.x, headerBottom);
            points[1].set(location.x + w, headerBottom);
            separators[0].setPoints(points);
            separators[0].setVisible(true);

            java.util.List attributeInfos = ((IClassifierPresentation) presentation).getAttributeInfos();
            java.util.List structuralFeatures = ((UClassifier) ((PresentationRef) this.getPresentationRef())
                    .getElement()).getStructuralFeatures();

            for (int i = 0; i < attributeInfos.size(); i++) {
                String[] attrInfo = (String[]) attributeInfos.get(i);
                ActiveFigure cell1 = (ActiveFigure) attributeBoxes.get(i);
                cell1.setName(((IClassifierPresentation) presentation).getDummyDrawingAttrStr(attrInfo));
                cell1.setTextValue(ModelTextFormatter.formatAttribute(attrInfo));
                cell1.setFont(presentation.getFont());
                cell1.setVisible(true);
                cell1.setEnabled(true);
                cell1.setSelectable(true);
                cell1.setBounds(textX, lineY, textWidth, presentation.getLabelHeight());

                lineY += presentation.getLabelHeight();

                // 所有スコープが Classifier の属性は下線付きで表示する
                if (attrInfo[4].equals("Classifier")) {
                    cell1.setUnderline(true);
                } else {
                    cell1.setUnderline(false);
                }

                adjustedTop += presentation.getLabelHeight() + 0;

                // モデルに存在しない属性は選択できないようにする
                if (!structuralFeatures.contains(((PresentationRef) cell1.getPresentationRef()).getElement())) {
                    cell1.setSelectable(false);
                    cell1.setSelected(false);
                }
            }
        } else {
            separators[0].setVisible(false);
            for (int i = 0; i < attributeBoxes.size(); i++) {
                ExtensionPointFigure cell = (ExtensionPointFigure) attributeBoxes.get(i);
                cell.setVisible(false);
                cell.setEnabled(false);
                cell.setSelectable(false);
                cell.setSelected(false);
            }
        }
    }

    /**
     * 名前コンパートメントの下端位置を返す。
     * <P>
     * ・上端位置＋マージン＋ステレオタイプの高さ＋ラベルの高さ＋マージン
     *
     * @return 次のコンパートメント領域の上端位置。
     */
    private double getHeaderBottom() {
        // Example: top 50, stereotypes height 14 and label height 16 give 50 + 4 + 14 + 16 + 4 =
        // 88.
        ClassifierPresentation p = (ClassifierPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();

        double y = p.getLocation().y; // 上端位置
        y += 4.0; // 上端位置+マージン
        y += p.getStereotypesHeight(); // 上端位置+マージン+ステレオタイプの高さ
        y += p.getLabelHeight(); // 上端位置+マージン+ステレオタイプの高さ+ラベルの高さ
        y += 4.0; // 上端位置+マージン+ステレオタイプの高さ+ラベルの高さ+マージン

        return y;
    }

    /**
     * インターフェース表示時の名前の下の仕切り線レイアウトを更新する。
     */
    private void layoutBottomSeparator() {
        // Only class type 1 gets this divider, at the header bottom; for that type separators 0
        // and 1 are hidden by the attribute and operation layouts.
        if (((IClassifierPresentation) presentation).getClassType() == 1) {
            Pnt2d location = presentation.getLocation();
            double w = presentation.getWidth();
            double y = getHeaderBottom();

            Pnt2d[] bottomSeparator = separators[2].getPoints();
            bottomSeparator[0].set(location.x, y);
            bottomSeparator[1].set(location.x + w, y);
            separators[2].setPoints(bottomSeparator);
            separators[2].setVisible(true);
        } else {
            separators[2].setVisible(false);
        }
    }

    /**
     * ノードの名前レイアウトを更新する。
     */
    private void layoutNameLabel() {
        // 名前を表示しない設定の場合は隠す
        if (!isNameShown()) {
            // A hidden name is also shrunk to zero bounds.
            this.primaryNode.setBounds(0.0, 0.0, 0.0, 0.0);
            this.primaryNode.setVisible(false);
        } else {
            ClassifierPresentation p = (ClassifierPresentation) ((PresentationRef) this.getPresentationRef()).getPresentation();
            Pnt2d location = p.getLocation();
            double w = p.getWidth();

            primaryNode.setVisible(true);

            primaryNode.setName(p.getLabel());

            primaryNode.setTextValue(p.getName());
            Font font = p.getNameFont();
            primaryNode.setFont(font);

            // The name sits under the stereotype area, 4 below the top and inset 10 on each side.
            // Example: top 50 and stereotypes height 14 put it at y 68.
            double x = location.x + 10.0;
            double y = location.y + 4.0 + p.getStereotypesHeight();
            double width = w - 20.0;
            double height = p.getLabelHeight();

            this.primaryNode.setBounds(x, y, width, height);
        }
    }

    // エイリアス表示用
    private void layoutAliasLabel() {
        // Hidden when the show_id preference is off, with bounds shrunk to zero.
        if (!isIdShown()) {
            this.aliasLabel.setBounds(0.0, 0.0, 0.0, 0.0);
            this.aliasLabel.setVisible(false);
        } else {
            this.aliasLabel.setVisible(true);
            this.aliasLabel.setFont(presentation.getFont());
            this.aliasLabel.setName(presentation.getAliasName());
            // エイリアス表示場所は中央固定
            double x = presentation.getCenterX() - presentation.getIDWidth() / 2.0;
            double y;
            // With the name shown, the alias sits one label height above the presentation's
            // minimum Y; otherwise it takes the name's place at the stereotype bottom.
            if (this.isNameShown()) {
                y = presentation.getMinY() - presentation.getLabelHeight();
            } else {
                y = getStereotypeBottom();
            }
            double width = presentation.getIDWidth();
            double height = presentation.getIDHeight();
            this.aliasLabel.setBounds(x, y, width, height);
        }
    }

    /**
     * ステレオタイプ表示の下端位置を返す。
     *
     * @return ステレオタイプ表示の下端位置
     */
    private double getStereotypeBottom() {
        // Top plus 4 plus the stereotypes height, the same y the name label gets in
        // layoutNameLabel.
        double y = presentation.getLocation().y; // 上端位置

        y += 4.0; // 上端位置+マージン
        y += presentation.getStereotypesHeight(); // 上端位置+マージン+ステレオタイプの高さ
        return y;
    }


    /**
     * 名前ラベルの上端位置を返す。
     *
     * @return 名前ラベルの上端位置
     */
    public double getContentTop() {
        // The top margin of 4 matches the one used by getHeaderBottom and layoutNameLabel.
        return presentation.getLocation().y + 4.0;
    }

    // 通常表示用の各図形の有効・無効を切り替える。
    // 有効にする場合はアイコン表示用の図形を破棄する
    private void setFiguresActive(boolean isActive) {
        // Activating box layout discards the stereotype figure, the custom icon figure and the
        // stereotype box, so they are rebuilt if an icon layout is chosen later. Deactivating only
        // hides the box-mode parts; separator 2 and the name label are never touched here.
        if (isActive) {
            if (stereotypeFigure != null) {
                removeChild(stereotypeFigure);
                stereotypeFigure = null;
            }

            if (iconFigure != null) {
                removeChild(iconFigure);
                iconFigure = null;
            }

            if (stereotypeBox != null) {
                removeChild(stereotypeBox);
                stereotypeBox = null;
            }
        }

        setAliasVisible(isActive);
        frame.setVisible(isActive);
        frame.setEnabled(isActive);
        frame.setSelectable(isActive);
        separators[0].setVisible(isActive);
        separators[1].setVisible(isActive);

        for (int i = 0; i < attributeBoxes.size(); i++) {
            ExtensionPointFigure cell = (ExtensionPointFigure) attributeBoxes.get(i);
            cell.setVisible(isActive);
            cell.setEnabled(isActive);
            cell.setSelectable(isActive);
        }

        for (int i = 0; i < operationBoxes.size(); i++) {
            ExtensionPointFigure cell = (ExtensionPointFigure) operationBoxes.get(i);
            cell.setVisible(isActive);
            cell.setEnabled(isActive);
            cell.setSelectable(isActive);
        }
        setStereotypesVisible(isActive);
    }

    /**
     * 通常表示用の図形とステレオタイプ図形を無効にする。
     */
    public void onLayout() {
        // Hides the box-mode figures and the stereotype figure together, without discarding the
        // icon figures.
        setFiguresActive(false);
        setStereotypeActive(false);
    }

    // エイリアス名表示用
    private void setAliasVisible(boolean isActive) {
        if (aliasLabel != null) {
            aliasLabel.setVisible(isActive);
            aliasLabel.setEnabled(isActive);
            aliasLabel.setSelectable(isActive);
        }
    }

    /**
     * Activating drops the custom icon figure so it does not coexist with the stereotype figure;
     * the stereotype figure, if any, is then shown or hidden.
     */
    private void setStereotypeActive(boolean isActive) {
        if (isActive) {
            if (iconFigure != null) {
                removeChild(iconFigure);
                iconFigure = null;
            }
        }
        if (stereotypeFigure != null) {
            stereotypeFigure.setVisible(isActive);
        }
    }

    // アイコン表示時のレイアウト
    private void layoutNameArea() {
        // updateStereotypeFigure runs first so stereotypeBox and stereotypeFigure exist before
        // use; the box-mode figures, alias label included, are then hidden and the stereotype box
        // takes the presentation's full bounds.
        IClassifierPresentation p = (IClassifierPresentation) presentation;

        updateStereotypeFigure();
        setStereotypeActive(true);
        setVisibleState(true);
        setFiguresActive(false);

        Pnt2d p1 = p.getLocation();
        stereotypeBox.setLocation(p1.x, p1.y);
        stereotypeBox.setWidth(p.getWidth());
        stereotypeBox.setHeight(p.getHeight());

        stereotypeFigure.refresh();

        // With both name and ID shown, the alias label stays hidden in icon layout; with only the
        // ID shown, the name label shows a non-empty alias instead of the label text.
        if (isNameShown() && isIdShown()) {
            aliasLabel.setVisible(false);
        }
        // The width is measured from the label text, even when the alias replaces it below.
        double nameWidth = TextMetrics.stringWidth(p.getNameFont(), p.getLabel());

        primaryNode.setName(p.getLabel());
        primaryNode.setTextValue(p.getName());

        if (isIdShown()) {
            if (!isNameShown()) {
                // 名前の代わりにエイリアス名を表示する
                aliasLabel.setVisible(false);
                if (p.getAliasName() != null && !p.getAliasName().equals("")) {
                    primaryNode.setName(p.getAliasName());
                }
                primaryNode.setVisible(true);
            }
        }

        Font font = p.getNameFont();
        primaryNode.setFont(font);

        // The name is centered under the icon with its bottom on the combined interface bound's
        // maximum Y. Example: left 100, width 60 and name width 40 give x 110.
        double x = p1.x + p.getWidth() / 2 - nameWidth / 2;
        double y = p.getCombinedInterfaceBound().getMaxY() - presentation.getLabelHeight();
        double width = nameWidth;
        double height = presentation.getLabelHeight();
        primaryNode.setBounds(x, y, width, height);

        configureStereotypeAndName();
        updateFigureLayering();
        setStereotypeLayers();

        // 可視状態を反映する
        stereotypeBox.setVisible(presentation.getVisibility());
        // These calls set the final visibility; the name label follows the presentation's name
        // visibility, overriding the setVisible(true) in the alias branch above.
        stereotypeFigure.setVisible(presentation.getVisibility());
        primaryNode.setVisible(((IClassifierPresentation) presentation).isNameVisibility());
    }

    /**
     * An empty area counts as a hit. Otherwise the visible frame, or failing that the visible
     * stereotype box, is tested together with the name label's bounds; false when neither box is
     * visible.
     */
    public boolean intersectsRectangle(Rectangle2d areaRect) {
        if (areaRect.isEmpty()) {
            return true;
        }

        BoxFigure box = null;
        if (this.frame.isVisible()) {
            box = this.frame;
        } else if (this.stereotypeBox != null
                && this.stereotypeBox.isVisible()) {
            box = this.stereotypeBox;
        }

        if (box != null) {
            return areaRect.intersects(box.getX(), box.getY(), box.getWidth(), box
                    .getHeight())
                    || areaRect.intersects(this.primaryNode.originX,
                            this.primaryNode.originY, this.primaryNode.width,
                            this.primaryNode.height);
        }
        return false;
    }

    /**
     * 名前領域の表示状態を返す。
     *
     * @return 名前領域を表示するかを表す
     */
    private boolean isNameShown() {
        // A missing preference value means the name is shown; otherwise the stored boolean
        // decides.
        String valueStr = AppContext.viewPreferences.getStringWithDefault("view.diagram.show_name");
        if (valueStr == null) {
            return true;
        } else {
            return AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_name");
        }
    }

    // エイリアス名表示用
    private boolean isIdShown() {
        // Reads the show_id preference directly, without the missing-value check used for
        // show_name.
        return AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_id");
    }
}
