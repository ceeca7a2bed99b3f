/*
 * Draws a UML subsystem as a tree of child figures kept in step with an ISubsystemPresentation.
 * The children are a body container, a header strip with a small split-rectangle icon, an area
 * below the header, a name label, specification and realization divider lines with their captions,
 * one label per behavioral feature, underlines for operations marked "Classifier", and an optional
 * hyperlink marker. Each refresh, whether from the constructor or from an Observable update, runs
 * createFigures, then updateGeometry, then updateHyperlinkGeometry. createFigures makes each
 * missing fixed part once and resyncs the variable-length lists. updateGeometry recomputes every
 * bound from the presentation's location, size and block lines. The body must exist before the
 * other parts, because each of them is registered as a listener on it.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

/**
 * サブシステム Figure オブジェクトクラス。
 */
public class SubsystemFigure extends FigureBase
    {
        /**
         * 操作ラベルの更新時に使用する文字列バッファ。
         */
        public StringBuffer drawBuffer = new StringBuffer();

        /**
         * The outer container spans the whole presentation rectangle. It is created first so that
         * every other part can be added as its figure listener.
         */
        private ContainerFigure bodyFigure;
        /**
         * A strip at the top-left, 40% of the full width and 15 high.
         */
        private ContainerFigure headerFigure;
        /**
         * Covers everything below the 15-high header: full width, starting 15 below the top.
         */
        private ContainerFigure attributeFigure;
        /**
         * A small icon drawn inside the header, 5 units left of the header's right edge.
         */
        private SplitRectangle iconFigure;

        private ActiveFigure specificationLabel;
        private ActiveFigure realizationLabel;

        /**
         * Holds one underline per operation marked "Classifier". syncStaticOpLines keeps the count
         * at getNumOfStaticOp while details are visible and at zero otherwise, and
         * updateOperationLabels consumes the lines in order.
         */
        private List staticOpLines = new ArrayList();
        /**
         * Holds one label per behavioral feature of the subsystem, in the order of
         * getBehavioralFeatures(). Each label is bound to its feature by its own PresentationRef.
         */
        private List operationLabels = new ArrayList();
        /**
         * A two-point divider whose points are copied from getSpecificationBlockLine() on each
         * geometry pass.
         */
        private PolylineFigure specificationLine;
        /**
         * A two-point divider whose points are copied from getRealizationBlockLine() on each
         * geometry pass.
         */
        private PolylineFigure realizationLine;
        
        /**
         * ハイパーリンクアイコン
         */
        private GraphicImageFigure hyperlinkIcon;
        
        /**
         * ハイパーリンクFigure
         */
        private ContainerFigure hyperlinkFigure;

        /**
         * プリザンテーションを関連づけて初期化を行う
         */
        public SubsystemFigure(IUPresentation presentation)
        {
            //  変数の初期設定
            setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
            setDepth(((IJomtPresentation) presentation).getDepth());
            // The figure's own shape stays hidden; the body child turns its own shape on in
            // updateBodyBounds.
            setShapeVisible(false);

            // Builds and positions all children immediately, so a new figure can be drawn before
            // any change notification arrives.
            this.refresh();
        }

        /**
         * 表示性質情報モデルの再取得
         */
        public void refresh()
        {
            // The depth is re-read on each refresh, so a changed depth reaches every child through
            // the adjustDepths call at the end of createFigures.
            setDepth(((ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation()).getDepth());
            // This call order is required. The geometry methods dereference the figures created
            // here and index operationLabels and staticOpLines by position. Hyperlink geometry
            // runs last because updateHyperlinkIcon may just have replaced those figures.
            createFigures();
            updateGeometry();
            updateHyperlinkGeometry();

        }

        /**
         * Observer callback. Apart from the deletion check, every notification rebuilds and lays
         * out the whole figure, whatever arg carries.
         */
        public void update(Observable o, Object arg)
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            //  削除されていたら通知処理しない
            if (!presentation.isValid())
                return;

            refresh();
        }


        /**
         * この図形を構成する個々の Figure の深度を親の  getDepth()  を元に設定する。
         */
        public void adjustDepths()
        {
            // Every depth is an offset from this figure's depth k: the header gets k, the body and
            // the area below the header get k-1, and all other parts get k-2. For example, k = 10
            // gives 10, 9 and 8. This replaces the provisional -3 to -1 depths set at creation,
            // and it needs every child to exist.
            int k = getDepth();
            primaryNode.setDepth(k - 2);
            setNodeOffset(k - 2);
            specificationLabel.setDepth(k - 2);
            realizationLabel.setDepth(k - 2);
            bodyFigure.setDepth(k - 1);
            attributeFigure.setDepth(k - 1);
            iconFigure.setDepth(k - 2);

            specificationLine.setDepth(k - 2);
            realizationLine.setDepth(k - 2);

            headerFigure.setDepth(k);

            // Feature labels follow the same k-2 rule as the other labels.
            for(int i=0; i<operationLabels.size(); i++)
            {
                ((ActiveFigure)operationLabels.get(i)).setDepth(k-2);
            }

            //ハイパーリンク用のFigureの深度を設定
            setHyperlinkDepth(k);
        }

        /**
         * ハイパーリンク用のFigureの深度を設定します。
         * もし、ハイパーリンク用のFigureがnullの場合は何もしません。
         * @param depth 深度
         */
        private void setHyperlinkDepth(int depth)
        {
            // Both hyperlink figures are created together in updateHyperlinkIcon, so their depths
            // are set only as a pair.
            if (hyperlinkIcon != null && hyperlinkFigure != null)
            {
                hyperlinkIcon.setDepth(depth);
                hyperlinkFigure.setDepth(depth);
            }
        }

        public void createFigures()
        {

            // The body comes first: each later create method calls bodyFigure.addFigureListener
            // and would fail while bodyFigure is null.
            createBodyFigure();
            createHeaderFigure();
            createIconFigure();
            createAttributeFigure();
            createNameLabel();
            rebuildStereotypes();
            createSpecificationLine();
            createRealizationLine();
            createSpecificationLabel();
            createRealizationLabel();

            // The variable-length lists are synced after the fixed parts, because new feature
            // labels check bodyFigure's selection state.
            syncOperationLabels();
            syncStaticOpLines();
            updateHyperlinkIcon();

            // Styling and depths are applied only once all children exist, since these methods
            // dereference each of them.
            layoutFigures();
            finishLayout();
            adjustDepths();

        }


        /**
         * ハイパーリンクアイコンを準備します。
         */
        private void updateHyperlinkIcon()
        {
            
            // The previous hyperlink figures are detached on every call, so repeated refreshes
            // never leave stacked copies as children.
            if (hyperlinkIcon != null)
            {
                removeChild(hyperlinkIcon);
            }
            
            if (hyperlinkFigure != null)
            {
                removeChild(hyperlinkFigure);
            }
            
            List hyperlinks =
                HyperlinkUtil.getHyperlinks(
                    ((ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation()));

            //  アイコンの表示・非表示の設定を読み込み。
            boolean isShowHyperlinkIcon = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");

            // New figures are created only when the presentation has at least one hyperlink and
            // the view preference allows the icon.
            if (hyperlinks.size() > 0 && isShowHyperlinkIcon)
            {
                IconHolder holder =
                    new IconHolder((ImageIcon)ProjectViewIcons.getHyperlinkIcon());
                hyperlinkIcon = new GraphicImageFigure(holder);
                addChild(hyperlinkIcon);

                hyperlinkFigure = new ContainerFigure();
                addChild(hyperlinkFigure);
            }
        }

        /**
         * 操作ラベルの数と並びをサブシステムの振る舞い特性に合わせる。
         *
         */
        private void syncOperationLabels()
        {
            // ref points at the subsystem itself; it becomes the initial reference for each new
            // label until the rebinding loop at the end.
            PresentationRef ref = (PresentationRef) getPresentationRef();
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ref.getPresentation();
            List opes = ((USubsystem)((PresentationRef) getPresentationRef()).getElement()).getBehavioralFeatures();

            // size1 is the label count to reach (one per feature); size2 is the label count before
            // any change.
            int size1 = opes.size();
            int size2 = operationLabels.size();

            //  選択中のラベルがあれば、対応する操作の位置へ移動する。
            int index = indexOfSelected(operationLabels);
            if(index > -1)
            {
                ActiveFigure workFig = (ActiveFigure) operationLabels.get(index);
                // The current position of the selected label's feature, or -1 if that feature is
                // gone.
                int workSize2 = opes.indexOf(((PresentationRef)workFig.getPresentationRef()).getElement());
                // The label moves only when its feature now sits at a different index that is
                // still a valid label slot. For example, a selected label at index 0 whose feature
                // is now third of three is moved to index 2, so the selection stays with its
                // feature.
                if(index != workSize2 && workSize2 > -1 && workSize2 < operationLabels.size())
                {
                    //  move operation
                    operationLabels.remove(index);
                    operationLabels.add(workSize2, workFig);
                }
            }

            if (size1 < size2)
            {
                // Labels are removed from the end so that the remaining indices stay valid. With 5
                // labels and 3 features, indices 4 and then 3 are dropped.
                for (int i = 0; i < size2 - size1; i++)
                {
                    removeChild((ExtensionPointFigure) operationLabels.get(size2 - 1 - i));
                    operationLabels.remove(size2 - 1 - i);
                }
            }
            else if (size1 > size2)
            {
                // Each new label is inserted at the first feature that has no label. A feature
                // inserted mid-list therefore gets its label at the matching position, not at the
                // end.
                final int addedCount = size1 - size2;
                int flags = 0 | 0x40;
                for (int i = 0; i < addedCount; i++)
                {
                    ActiveFigure label = AppContext.FigureFactory.createLabel(ref);

                    // The selected index is looked up again on each pass, because the previous
                    // insertion may have shifted it.
                    index = indexOfSelected(operationLabels);

                    int workIndex = findMissingIndex(operationLabels, opes);
                    if(workIndex >= 0)
                    {
                        operationLabels.add(workIndex, label);
                    }


                    addChild(label);
                    label.setLineWidth(0.0F);
                    label.setResizeMode(1);
                    label.setStartPointIndex(2);
                    label.setHandleStyle(2);
                    label.setFlags(flags);
                    // While editable, when either the body or a label is selected,
                    // the selection moves to the newly added label.
                    if( isEditable() && (bodyFigure.isSelected() || index >= 0))
                    {
                        //  clear selection
                        if(index >= 0)
                        {
                            ((ExtensionPointFigure)operationLabels.get(index)).setSelected(false);
                        }

                        label.setSelected(true);
                        label.onSelectChanged(true);
                    }
                }
            }

            // Rebinds each label to the feature at the same index, so after moving, trimming and
            // inserting, label i refers to feature i. This assumes the two lists now have equal
            // length.
            for (int i = 0; i < operationLabels.size(); i++)
            {
                ActiveFigure text = (ActiveFigure) operationLabels.get(i);
                text.setEnabled(presentation.getDetailVisibility());

                UModelElement modelElement= (UModelElement)opes.get(i);
                // A fresh PresentationRef pairs the feature with the subsystem's presentation, so
                // each label edits its own feature.
                PresentationRef ref2 = new PresentationRef(modelElement, presentation);
                text.setPresentationRef(ref2);
                text.setEnabled(presentation.getDetailVisibility());
            }
        }

        /**
         * operations に含まれるUFeatureがgetBehavioralFeatures()で置き換え
         * を受けたときに追加された要素を特定します。
         * @param operations 操作ラベルのリスト
         * @param currentBehavioralfeatures 現在の振る舞い特性のリスト
         * @return ラベルの無い最初の振る舞い特性のインデックス
         */
        private int findMissingIndex(List operations, List currentBehavioralfeatures)
        {
            // temp collects the features that some label already refers to. Labels whose element
            // is not a current feature, including new ones still bound to the subsystem, add
            // nothing.
            List temp = new ArrayList(0);
            for(Iterator ite = operations.iterator(); ite.hasNext();)
            {
                ExtensionPointFigure point = (ExtensionPointFigure)ite.next();
                PresentationRef ref = (PresentationRef)point.getPresentationRef();
                UElement modelElement = ref.getElement();
                if(currentBehavioralfeatures.contains(modelElement))
                {
                    temp.add(modelElement);
                }
            }

            // Returns the index of the first feature not in temp. For example, labels bound to A
            // and C with features [A, B, C] give 1.
            for(Iterator ite=currentBehavioralfeatures.iterator(); ite.hasNext();)
            {
                UFeature feature = (UFeature)ite.next();
                if(!temp.contains(feature))
                {
                    return currentBehavioralfeatures.indexOf(feature);
                }
            }

            //  見つからなければ-1を返す。
            return -1;

        }

        /**
         * 選択中のFigureのインデックスを返す。
         *
         * @param operationLabels 対象のFigureのリスト
         * @return 選択中のFigureのインデックス。無ければ-1
         */
        private int indexOfSelected(List operationLabels)
        {
            // Only the first selected label counts; any later selected ones are ignored.
            for(int i=0; i < operationLabels.size(); i++)
            {
                ExtensionPointFigure figure = (ExtensionPointFigure)operationLabels.get(i);
                if(figure.isSelected())
                {
                	return i;
                }
            }
            return -1;
        }

        /**
         * 静的操作の下線Figureの数を表示する静的操作の数に合わせる。
         */
        private void syncStaticOpLines()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            // The target is getNumOfStaticOp while details are shown and zero otherwise, so hiding
            // details removes every underline.
            int size = 0;
            if (presentation.getDetailVisibility())
                size = presentation.getNumOfStaticOp();

            int current = staticOpLines.size();

            if (size < current)
            {
                // Lines are removed from the end, as with the feature labels, so that the
                // remaining indices stay valid.
                for (int i = 0; i < current - size; i++)
                {
                    removeChild((ExtensionPointFigure) staticOpLines.get(current - 1 - i));
                    staticOpLines.remove(current - 1 - i);
                }
            }
            else if (size > current)
            {
                for (int i = 0; i < size - current; i++)
                {
                    PolylineFigure line = new PolylineFigure();
                    staticOpLines.add(line);
                    addChild(line);

                    line.setStartPointIndex(2);
                }
            }
        }

        /**
         * 実現要素ラベルを準備する。
         *
         */
        private void createRealizationLabel()
        {
            PresentationRef ref = (PresentationRef) getPresentationRef();

            // Created once. Every later call only refreshes the enabled state from the detail
            // visibility, so hiding details disables the caption without removing it.
            if (realizationLabel == null)
            {
                realizationLabel = AppContext.FigureFactory.createLabel();

                realizationLabel.setAlignment(1);
                realizationLabel.setPresentationRef(ref);
                realizationLabel.setDepth(-3);
                realizationLabel.setLineWidth(0.0F);

                int flags = 0 | 0x40 | 0x80;

                realizationLabel.setFlags(flags);

                // The caption listens to the body, as the other fixed parts do.
                bodyFigure.addFigureListener((FigureListener) realizationLabel);

                addChild(realizationLabel);

                realizationLabel.setVisible(false);
            }


            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ref.getPresentation();
            realizationLabel.setEnabled(presentation.getDetailVisibility());
        }



        /**
         * 仕様要素ラベルを準備する。
         *
         */
        private void createSpecificationLabel()
        {
            PresentationRef ref = (PresentationRef) getPresentationRef();



            // Same create-once rule as the realization caption; only the enabled state is updated
            // on later calls.
            if (specificationLabel == null)
            {
                specificationLabel = AppContext.FigureFactory.createLabel();

                specificationLabel.setAlignment(1);
                specificationLabel.setPresentationRef(ref);
                specificationLabel.setDepth(-3);
                specificationLabel.setLineWidth(0.0F);

                int flags = 0 | 0x40 | 0x80;

                specificationLabel.setFlags(flags);

                bodyFigure.addFigureListener((FigureListener) specificationLabel);

                addChild(specificationLabel);

                specificationLabel.setVisible(false);
            }

            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ref.getPresentation();
            specificationLabel.setEnabled(presentation.getDetailVisibility());
        }

        /**
         * 実現ブロックの区切り線を準備する。
         */
        private void createRealizationLine()
        {
            // Created once, with placeholder points. Later calls only follow the detail
            // visibility.
            if (realizationLine == null)
            {
                realizationLine = new PolylineFigure();

                realizationLine.setDepth(-3);
                realizationLine.setShapeMode(1);

                // Two default points act as placeholders. updateRealizationLine overwrites them on
                // each geometry pass and reads exactly two entries.
                Pnt2d[] pnt2ds = { new Pnt2d(), new Pnt2d()};
                realizationLine.setPoints(pnt2ds);

                addChild(realizationLine);
            }

            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
            realizationLine.setEnabled(presentation.getDetailVisibility());
        }

        /**
         * 仕様ブロックの区切り線を準備する。
         */
        private void createSpecificationLine()
        {
            if (specificationLine == null)
            {
                specificationLine = new PolylineFigure();

                specificationLine.setDepth(-3);
                specificationLine.setShapeMode(1);

                // Two placeholder points, overwritten by updateSpecificationLine, which reads
                // exactly two entries.
                Pnt2d[] pnt2ds = { new Pnt2d(), new Pnt2d()};
                specificationLine.setPoints(pnt2ds);

                addChild(specificationLine);
            }

            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
            specificationLine.setEnabled(presentation.getDetailVisibility());
        }

        /**
         * ラベルフィギュアを生成する
         */
        private void createNameLabel()
        {
            PresentationRef ref = (PresentationRef) getPresentationRef();

            // primaryNode is made once. Unlike the captions and dividers, it is neither hidden at
            // creation nor tied to the detail visibility.
            if (primaryNode == null)
            {
                primaryNode = AppContext.FigureFactory.createLabel();

                primaryNode.setAlignment(1);
                primaryNode.setPresentationRef(ref);
                primaryNode.setDepth(-3);
                primaryNode.setLineWidth(0.0F);

                int flags = 0 | 0x40 | 0x80;

                primaryNode.setFlags(flags);

                bodyFigure.addFigureListener((FigureListener) primaryNode);

                addChild(primaryNode);
            }
        }

        /**
         * 属性ラベルフィギュアを作成し、基底クラスフィギュアの追加メソッドを使用して追加する
         */
        private void createAttributeFigure()
        {
            PresentationRef ref = (PresentationRef) getPresentationRef();

            // Created once and selectable. Its bounds come from updateAttributeBounds.
            if (attributeFigure == null)
            {
                attributeFigure = new ContainerFigure();
                attributeFigure.setPresentationRef(ref);
                attributeFigure.setSelectable(true);
                attributeFigure.setFillStyle(2);
                attributeFigure.setDepth(-2);

                bodyFigure.addFigureListener((FigureListener) attributeFigure);

                addChild(attributeFigure);
            }
        }

        /**
         * アイコンフィギュアを準備する。
         *
         */
        private void createIconFigure()
        {
            // Created once. updateIconBounds sets its origin and size and then calls layout on it.
            if (iconFigure == null)
            {
                iconFigure = new SplitRectangle();

                iconFigure.setThickness(1);
                iconFigure.setDepth(-2);

                bodyFigure.addFigureListener((FigureListener) iconFigure);

                addChild(iconFigure);
            }
        }

        /**
         * ヘッダフィギュアを準備する。
         *
         */
        private void createHeaderFigure()
        {
            PresentationRef ref = (PresentationRef) getPresentationRef();

            // Created once and selectable. Its bounds come from updateHeaderBounds.
            if (headerFigure == null)
            {
                headerFigure = new ContainerFigure();
                headerFigure.setPresentationRef(ref);
                headerFigure.setSelectable(true);
                headerFigure.setDepth(-1);
                headerFigure.setFillStyle(2);

                bodyFigure.addFigureListener((FigureListener) headerFigure);

                addChild(headerFigure);
            }
        }

        /**
         * 本体のコンテナを準備する。
         */
        private void createBodyFigure()
        {

            PresentationRef ref = (PresentationRef) getPresentationRef();

            if (bodyFigure == null)
            {
                int flags = 0 | 4 | 1;

                bodyFigure = new ContainerFigure();
                bodyFigure.setFlags(flags);
                // The body is what a click inside selects and a drag moves (flags 4 and 1), as a
                // package's body is.
                bodyFigure.setSelectable(true);
                bodyFigure.setLineWidth(0.0F);
                bodyFigure.setPresentationRef(ref);
                bodyFigure.setDepth(-1);
                bodyFigure.setFillStyle(0);
                // The body is registered as a listener on itself, and this figure also listens to
                // the body's events.
                bodyFigure.addFigureListener((FigureListener) bodyFigure);
                bodyFigure.addFigureListener((FigureListener) this);

                addChild(bodyFigure);
            }
        }

        /**
         * サブ フィギュアのジオメトリを管理する
         */
        public void layoutFigures()
        {
            // The header and the area below it take their fill color from the presentation on
            // every refresh, so a color change shows on the next update.
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            primaryNode.setStartPointIndex(2);
            primaryNode.setHandleStyle(2);

            attributeFigure.setHandleStyle(7);
            attributeFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
            attributeFigure.setStartPointIndex(2);

            headerFigure.setHandleStyle(7);
            headerFigure.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
            headerFigure.setStartPointIndex(2);

            bodyFigure.setHandleStyle(2);
            bodyFigure.setHandleSize(7);
            // An odd z-order lets the body be resized by its handles (ResizeMode).
            bodyFigure.setZOrder(1);

            specificationLine.setStartPointIndex(2);
            realizationLine.setStartPointIndex(2);

            specificationLine.setHandleStyle(2);
            specificationLine.setHandleStyle(7);

            setNodeSize(2, 2);

            specificationLabel.setStartPointIndex(2);
            specificationLabel.setHandleStyle(2);

            realizationLabel.setStartPointIndex(2);
            realizationLabel.setHandleStyle(2);

            iconFigure.setStartPointIndex(2);
        }

        /**
         * Figure オブジェクトの各種制御のための設定を行う
         */
        public void finishLayout()
        {

            // The header and the area below it are drawn with width 2; the body and the name label
            // with width 1.
            primaryNode.setLineWidth(1);
            headerFigure.setLineWidth(2);
            attributeFigure.setLineWidth(2);
            bodyFigure.setLineWidth(1);
            setNodeStyle(1);

        }

        /**
         * 各 Figure の位置と大きさを更新する。
         */
        public void updateGeometry()
        {
            // The realization line must be updated before the realization caption, because
            // updateRealizationLabel reads the points that updateRealizationLine has just written.
            updateBodyBounds();
            updateHeaderBounds();
            updateIconBounds();
            updateAttributeBounds();
            updateLayout();
            updateNameLabel();
            updateSpecificationLine();
            updateSpecificationLabel();
            updateRealizationLine();
            updateRealizationLabel();

            updateOperationLabels();
        }

        /**
         * 実現ブロックの区切り線を更新する。
         */
        private void updateRealizationLine()
        {
            ISubsystemPresentation presentation = (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            // Writes the block line's end points into the array returned by getPoints and passes
            // it back with setPoints.
            Pnt2d[] pnt2ds = realizationLine.getPoints();

            Line2d blockLine = presentation.getRealizationBlockLine();
            pnt2ds[0].setLocation(blockLine.getP1());
            pnt2ds[1].setLocation(blockLine.getP2());

            realizationLine.setPoints(pnt2ds);
        }

        /**
         * 仕様要素ラベルを更新する。
         */
        private void updateSpecificationLabel()
        {
            ISubsystemPresentation presentation = (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();

            specificationLabel.setTextValue("Specification Elements");
            specificationLabel.setFont(presentation.getFont());

            // The caption is inset 10 from the left edge and sits 4 below the specification line.
            // For example, location.x 100 with the line at y 150 puts it at (110, 154).
            double x = location.x + 10;
            double y = presentation.getSpecificationBlockLine().getP1().getY() + 4;
            double width = specificationWidth();
            double height = presentation.getLabelHeight();

            specificationLabel.setRect(new Rectangle2d(x, y, width, height));
        }

        /**
         * @return 仕様ブロックに表示するラベルの幅
         */
        private double specificationWidth()
        {
            ISubsystemPresentation presentation = (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
            // The line length minus 20. A line from x 100 to x 300 gives 180. The same width is
            // reused for the feature labels.
            return presentation.getSpecificationBlockLine().getP2().getX() - presentation.getSpecificationBlockLine().getP1().getX() - 20;
        }

        /**
         * 仕様ブロックの区切り線を更新する。
         */
        private void updateSpecificationLine()
        {
            ISubsystemPresentation presentation = (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d[] pnt2ds = specificationLine.getPoints();

            Line2d blockLine = presentation.getSpecificationBlockLine();
            pnt2ds[0].setLocation(blockLine.getP1());
            pnt2ds[1].setLocation(blockLine.getP2());

            specificationLine.setPoints(pnt2ds);
        }

        /**
         * 名前ラベルを更新する。
         */
        private void updateNameLabel()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();

            primaryNode.setTextValue(presentation.getLabel());
            primaryNode.setName(presentation.getName());

            //フォントを設定
            boolean isBoldFont = AppContext.viewPreferences.getBooleanWithDefault("basic.class.set_font_bold");
            // Bold or plain, depending on the "basic.class.set_font_bold" preference.
            Font font = IconLoader.getBoldFont(presentation, isBoldFont);
            primaryNode.setFont(font);

            // The label is inset 10 on each side: width 200 gives a 180-wide label starting at
            // location.x + 10, with its top at labelTop().
            double x = location.x + 10;
            double y = labelTop();
            double maxWidth = width - 20;
            double height = presentation.getLabelHeight();

            primaryNode.setRect(new Rectangle2d(x, y, maxWidth, height));
        }

        /**
         * @return 名前ラベルの上端のY座標
         */
        private double labelTop()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();

            double s = 15;
            double t = 4;

            // The 15-high header, a 4 gap, then the stereotype block. For example, location.y 100
            // with a stereotype height of 12 gives 131; with a stereotype height of 0 it equals
            // getStereotypeY().
            double y = location.y + s + t + presentation.getStereotypesHeight();

            return y;
        }

        /**
         * 属性ブロックの境界を更新する
         */
        private void updateAttributeBounds()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();
            double height = presentation.getHeight();

            // Starts 15 below the top and is 15 shorter, so it fills the body below the header
            // strip.
            attributeFigure.setPosition(location.x, location.y + 15);
            attributeFigure.setWidth(width);
            attributeFigure.setHeight(height - 15);
        }

        /**
         * アイコンブロックの境界を更新する
         */
        private void updateIconBounds()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();

            //アイコンFigure作成
            int t = 5;
            // With t = 5 the icon is 7 by 7. With width 200 its origin is (location.x + 80 - 12,
            // location.y + 4), which places it 5 units inside the header's right edge at
            // location.x + 80.
            double figWidth = t + 2;
            double figHeight = 15 - 2 * (t - 1); //アイコンの高さ
            Pnt2d pivot = new Pnt2d(location.x + width * 0.4 - figWidth - t, location.y + t - 1);

            iconFigure.setOrigin(pivot);
            iconFigure.setWidth(figWidth);
            iconFigure.setHeight(figHeight);
            iconFigure.layout();
        }

        /**
         * ヘッダブロックの境界を更新する
         */
        private void updateHeaderBounds()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();

            headerFigure.setPosition(location.x, location.y);
            // 40% of the full width and a fixed height of 15. The area below the header and
            // labelTop both offset by this same 15.
            headerFigure.setWidth(width * 0.4);
            headerFigure.setHeight(15);
        }

        /**
         * 本体フィギュアの境界を更新する
         */
        private void updateBodyBounds()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            Pnt2d location = presentation.getLocation();
            double width = presentation.getWidth();
            double height = presentation.getHeight();

            // The body is re-enabled and its text and shape shown on every pass, whatever the
            // detail visibility.
            bodyFigure.setEnabled(true);
            bodyFigure.setTextVisible(true);

            bodyFigure.setBounds(location.x, location.y, width, height);
            bodyFigure.setShapeVisible(true);
        }

        /**
         * 操作ラベルと静的操作の下線を更新する。
         */
        private void updateOperationLabels()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            // When details are hidden, the labels keep their last geometry; syncOperationLabels
            // has already disabled them.
            if (!presentation.getDetailVisibility())
                return;

            Pnt2d location = presentation.getLocation();
            double labelHeight = presentation.getLabelHeight();

            double nameBottom = labelTop() + labelHeight;
            int index = 0;
            // The first row starts 8 below the name label. labelTop 131 with a label height of 16
            // puts it at y 155, and the rows after it at 171, 187, and so on.
            double rowTop = labelTop() + labelHeight + 4 + 4;
            double x = location.x + 10;
            double width2 = specificationWidth();
            double height2 = labelHeight;
            double y = rowTop;

            List ops = presentation.getOperationInfos();

            // Labels are taken by operation position, and underlines by a separate counter. This
            // relies on getOperationInfos matching getBehavioralFeatures in length, and on
            // getNumOfStaticOp counting exactly the entries that isClassifierOperation accepts.
            for (int i = 0; i < ops.size(); i++)
            {
                List operationInfos = (List) ops.get(i);
                ActiveFigure text = (ActiveFigure) operationLabels.get(i);
                PolylineFigure line;

                int len = drawBuffer.length();
                if (len != 0) drawBuffer.delete(0, len);
                String dsc = presentation.getDummyDrawingMethodStr(operationInfos);

                text.setTextValue(dsc);
                text.setName(ModelTextFormatter.formatOperation(operationInfos));
                text.setFont(operationFont(operationInfos));
                text.setTextVisible(true);
                text.setShapeVisible(true);
                text.setBounds(x, y, width2, height2);
                // y is advanced before the underline is placed, so the line lies along the bottom
                // of the row just drawn: a row at 155 with height 16 is underlined at 171.
                y += height2;

                if(isClassifierOperation(operationInfos))
                {

                    Pnt2d[] pnt2ds = new Pnt2d[2];
                    pnt2ds[0] = new Pnt2d();
                    pnt2ds[1] = new Pnt2d();

                    pnt2ds[0].set(location.x + 10, y);
                    // The underline is as long as dsc measured with the presentation's font, not
                    // with the font from operationFont.
                    pnt2ds[1].set(location.x + 10 + TextMetrics.measureWidth(presentation.getFont(), dsc), y);

                    line = (PolylineFigure) staticOpLines.get(index);
                    line.setPoints(pnt2ds);
                    line.setEnabled(true);

                    index++;
                }
                rowTop += presentation.getLabelHeight() + 0;
            }
        }

        /**
         * @param ops 操作情報
         * @return 静的操作であれば true
         */
        private boolean isClassifierOperation(List ops)
        {
            // The info list is positional. Element 4 must be a String and is compared with
            // "Classifier".
            return ((String)ops.get(4)).equals("Classifier");
        }

        /**
         * 対応するStyleのFontを返却します。
         * @param operationInfos 操作情報
         * @return 操作ラベルのフォント
         */
        private Font operationFont(List operationInfos)
        {
            // Element 5 of the info list must be a Boolean. It selects the style through
            // toggleFontStyle.
            boolean isStatic = ((Boolean)operationInfos.get(5)).booleanValue();

            return IconLoader.toggleFontStyle((ISubsystemPresentation)((PresentationRef) getPresentationRef()).getPresentation(), isStatic);
        }

        /**
         * 実現要素ラベルを更新する。
         *
         */
        private void updateRealizationLabel()
        {
            ISubsystemPresentation presentation = (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();

            realizationLabel.setTextValue("Realization Elements");
            realizationLabel.setFont(presentation.getFont());

            // The caption starts 10 right of the specification line's end and 4 below the
            // realization line's first point. Its width runs to getMaxX() minus 20: maxX 400 with
            // the line starting at x 250 gives 130.
            double x = presentation.getSpecificationBlockLine().getP2().getX() + 10;
            double y = realizationLine.getPoints()[0].y + 4;

            double maxWidth = presentation.getMaxX() - realizationLine.getPoints()[0].x - 20;
            double height = presentation.getLabelHeight();

            realizationLabel.setRect(new Rectangle2d(x, y, maxWidth, height));
        }

        /**
         * @return ステレオタイプ表示の上端のY座標
         */
        public double getStereotypeY()
        {
            ISubsystemPresentation presentation =
                (ISubsystemPresentation) ((PresentationRef) getPresentationRef()).getPresentation();
            Pnt2d location = presentation.getLocation();
            double s = 15;
            double t = 4;
            // The header's 15 plus a gap of 4: location.y 100 gives 119. labelTop adds the
            // stereotype height on top of this value.
            double y = location.y + s + t;
            return y;
        }

        /**
         * ハイパーリンク用Figureの位置とサイズを設定する。
         */
        private void updateHyperlinkGeometry()
        {
            // Both hyperlink figures are placed on the same 15-by-15 square at (x + width - 5, y -
            // 10), overlapping the top-right corner of the body. Location (100, 100) with width
            // 200 gives (295, 90). Nothing happens unless both figures exist.
            ISubsystemPresentation presentation =
                (ISubsystemPresentation)((PresentationRef) getPresentationRef()).getPresentation();

            //ハイパーリンク有りFigureならばサイズ、位置を設定
            if (hyperlinkIcon != null && hyperlinkFigure != null)
            {
                //アイコンの位置を設定
                hyperlinkIcon.setPosition(presentation.getLocation().x + presentation.getWidth() - 5,
                    presentation.getLocation().y - 15 + 5);

                //アイコンのサイズを設定
                hyperlinkIcon.setWidth(15);
                hyperlinkIcon.setHeight(15);

                //フラグを設定
                hyperlinkIcon.setFlags(512);

                //ハイパーリンクFigureの位置を設定
                hyperlinkFigure.setPosition(presentation.getLocation().x + presentation.getWidth() - 5,
                    presentation.getLocation().y - 15 + 5);

                //ハイパーリンクFigureのサイズを設定
                hyperlinkFigure.setWidth(15);
                hyperlinkFigure.setHeight(15);

                //線幅を０に設定
                hyperlinkFigure.setLineWidth(0.0F);

                //フラグを設定
                hyperlinkFigure.setFlags(512);

                //テキストを表示
                hyperlinkFigure.setTextVisible(true);

                // The shape is drawn along with the text for the hyperlink area.
                hyperlinkFigure.setShapeVisible(true);

                //Owner(=Presentation)を設定
                hyperlinkFigure.setPresentationRef(getPresentation());
            }
        }

    }
