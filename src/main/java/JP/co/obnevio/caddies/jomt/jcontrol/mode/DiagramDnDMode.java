/*
 * Handles drag and drop onto a diagram canvas. It registers itself as the AWT drop listener for
 * the canvas component and, while dragging, keeps a highlight frame over the presentation under
 * the cursor. On drop it turns the dragged items into diagram content. During dragOver the cursor
 * point picks a target along one of three paths: external file lists, presentations dragged onto
 * an ER diagram, or selected model elements filtered by isDroppable for the current diagram type.
 * The chosen target is kept in dropPresentation, mirrored by presentationBounds and used at drop
 * time as the container for new presentations, until finishDrop completes the event and reset
 * clears that state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.AdvancedConvertToUMLCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.CommandEvent;
import unnamed.ViewCanvas;
import unnamed.ResourceManager;
import unnamed.ModelEditorUtils;
import unnamed.ElementKey;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.PresentationUtil;
import unnamed.AppContext;
import unnamed.CanvasPainter;
import unnamed.DiagramEditorView;
import unnamed.TopicConvertDialog;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.CommandDispatcher;
import unnamed.DiagramViewWrapper;
import unnamed.ContainerFigure;

/**
 * ダイアグラムキャンバスの D&D モード。
 */
public class DiagramDnDMode extends DiagramMode implements DropTargetListener {

    /**
     * ドロップターゲット.
     */
    public DropTarget dropTarget;

    /**
     * ドロップされるプレゼンテーション.
     */
    public IRectPresentation dropPresentation = null;

    /**
     * ドロップされる要素の境界. (論理座標系上の矩形)
     */
    public ContainerFigure presentationBounds;

    /**
     * 最新のドラッグ座標.
     */
    public Pnt2d lastLocation;

    /**
     * デフォルトコンストラクタ.
     */
    public DiagramDnDMode() {
        // presentationBounds の初期化
        presentationBounds = new ContainerFigure(0.0, 0.0, 0.0, 0.0);
        // The frame starts at zero size, so adding it to the selection holder in dragEnter shows
        // nothing until updateRect sizes it over a target.
        presentationBounds.setFlags(11);
        presentationBounds.setLineStyle(2);
        presentationBounds.setLayer(0);

        // Holds raw component coordinates of the drag, written in dragEnter and at the end of each
        // dragOver; it is never converted to logical coordinates.
        this.lastLocation = new Pnt2d();
    }

    /**
     * ドロップターゲットを初期化する。
     */
    public void initialize(DiagramEditorView viewElement) {
        // The drop target is created after the base initialization, with this mode as listener and
        // both copy and move accepted, so the drag and drop callbacks below begin arriving only
        // once initialize has run.
        super.initialize(viewElement);

        // ドロップターゲットの初期化
        ViewCanvas figureCanvas =
            (ViewCanvas) ((DiagramViewWrapper) diagramCanvas).getComponent();
        dropTarget =
            new DropTarget(
                figureCanvas,
                DnDConstants.ACTION_COPY_OR_MOVE,
                this);
    }

    /* (非 Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        // The entry point is stored raw, and the highlight frame is added to the selection holder
        // here so that later dragOver calls only need to resize it; dragExit and reset remove it
        // again.
        lastLocation.x = dtde.getLocation().getX();
        lastLocation.y = dtde.getLocation().getY();

        selectionHolder.addFigure(presentationBounds);
        CanvasPainter.show(diagramCanvas);
    }

    /* (非 Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent dte) {
        // presentationBounds のリセット
        selectionHolder.clearFigures();
    }

    /**
     * カーソル位置下のプレゼンテーションを取得し、ハイライトする。
     *
     * @param location 現在のカーソル位置
     */
    private void highlightAt(Pnt2d location) {
        // プレゼンテーションを取得
        List presentations = findPresentationsAt(location);
        // The candidates are figures whose presentation is a rectangle other than a frame; if no
        // presentation is picked, updateRect receives null and collapses the highlight.
        IRectPresentation presentation = findPresentation2(presentations);

        // プレゼンテーションをハイライト
        updateRect(presentation);
    }

    /* (非 Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent dtde) {
        // 現在のドラッグ情報のセット
        dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);

        // DragInfo の更新
        CanvasPainter.hide(diagramCanvas);
        // The painter is hidden here and shown again after scrolling; hit tests use this logical
        // point, while autoScroll below works on the raw component point.
        Pnt2d location = toLogicalPoint(dtde);

        // This selection is read on every dragOver but consulted only in the ER branch; the third
        // branch reads a separate selection from ModelEditorUtils.
        List selectedPresentations =
            AppContext.sessionManager
                .getDiagramWindow()
                .getSelectedPresentations();

        // The file-list flavor is tested first, so a drag carrying files takes this path even when
        // presentations are selected; the ER branch applies only to non-file drags onto an ER
        // Diagram with a non-empty presentation selection.
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // 外部依存ファイルのDnDの場合
            // カーソル位置の要素のプレゼンテーションのハイライト
            highlightAt(location);
        } else if (selectedPresentations != null
            && !(selectedPresentations.isEmpty())
            && editor.getDiagram2().getDiagramType().equals("ER Diagram")) {
            // ERDiagramへのドラッグの場合
            IRectPresentation rv =
                PresentationUtil.findPresentationAtPoint(
                    editor.getDiagram2(),
                    selectedPresentations,
                    location);
            // The frame is refreshed only when the target changes or none was set; when rv and
            // dropPresentation are both null the refresh still runs and zeroes the frame, while an
            // unchanged non-null target is left alone.
            if (dropPresentation == null || rv != dropPresentation) {
                dropPresentation = rv;
                refreshRect(dropPresentation);
            }
        } else {
            // 通常の要素のDnDの場合
            // 選択モデル要素を取得
            Set localSelection =
                ModelEditorUtils.getInstance().getSelectedPresentations();

            // droppable でない要素を除去
            localSelection = filterDroppable(localSelection);

            // droppable 要素がなければ即終了
            if (localSelection.isEmpty()) {
                // With nothing droppable the handler returns here, which skips autoScroll, the
                // final CanvasPainter.show and the lastLocation update for this event.
                return;
            }

            // カーソル位置の要素のプレゼンテーションのハイライト
            List selection = new ArrayList(localSelection);
            // The set is copied into a list because the highlight method and the subclass hook
            // take a List; highlighting runs first, so onListDragOver sees dropPresentation
            // already updated for this location.
            dragListAt(selection, location);
            onListDragOver(selection, location);
        }

        // A new point is built from the unconverted event location because autoScroll compares it
        // with the view width and height from the selection model.
        Pnt2d temp = new Pnt2d(
                dtde.getLocation().getX(), dtde.getLocation().getY());

        autoScroll(temp);
        CanvasPainter.show(diagramCanvas);

        //prevロケーションの更新
        lastLocation.x = dtde.getLocation().getX();
        lastLocation.y = dtde.getLocation().getY();
    }

    /**
     * カーソル位置下のプレゼンテーションを取得し、ハイライトする。
     *
     * @param selection 選択要素リスト
     * @param location 現在のカーソル位置
     */
    public void dragListAt(List selection, Pnt2d location) {
        // カーソル下のプレゼンテーションをハイライト
        highlightPresentationAt(selection, location);
    }

    /**
     * D&D中のオペレーション。
     */
    public void onListDragOver(List selection, Pnt2d location) {
    }

    /** スクロール量計算用. */
    private Vec2d scrollDelta;

    /**
     * カーソル位置に応じてビューをスクロールさせる。
     *
     * @param location カーソル位置
     */
    private void autoScroll(Pnt2d location) {
        // Scrolling starts when the raw point is within 35 of an edge. Each axis gets the
        // overshoot past that margin, capped at 55, then multiplied by 0.5 divided by the viewport
        // scale. Example: x = 10 gives 10 - 35 = -25; x = -40 gives -75, clamped to -55; at
        // viewport scale 2.0 that becomes -55 × 0.25 = -13.75.
        final double autoScrollMargin = 35;

        double minX = autoScrollMargin;
        double minY = autoScrollMargin;
        double maxX =
            editor.getSelectionModel().getViewWidth() - autoScrollMargin;

        double maxY =
            editor.getSelectionModel().getViewHeight() - autoScrollMargin;

        double x = location.getX();
        double y = location.getY();
        boolean scroll = false;

        // The vector is created once and reused, and it is zeroed on every call so that an axis
        // inside its margins contributes no movement.
        if (scrollDelta == null) {
            scrollDelta = new Vec2d();
        }
        scrollDelta.set(0.0, 0.0);

        // Taking the max with -55 caps a leftward or upward step and taking the min with 55 caps a
        // rightward or downward one; the else-if lets each axis move in only one direction per
        // call.
        if (x < minX) {
            scrollDelta.x = Math.max(x - minX, -55);
            scroll = true;
        } else if (x > maxX) {
            scrollDelta.x = Math.min(x - maxX, 55);
            scroll = true;
        }

        if (y < minY) {
            scrollDelta.y = Math.max(y - minY, -55);
            scroll = true;
        } else if (y > maxY) {
            scrollDelta.y = Math.min(y - maxY, 55);
            scroll = true;
        }

        if (scroll) {
            // Dividing by the viewport scale makes the step shrink as the scale grows; the view is
            // scrolled and repainted only when at least one axis crossed its margin.
            scrollDelta.scale((50 / 100.0) / editor.getViewport().getScale());
            editor.scrollBy(scrollDelta);
            editor.repaintView();
        }
    }

    /**
     * カーソル位置下のプレゼンテーションを取得し、ハイライトする。
     *
     * @param selection 選択要素リスト
     * @param location 現在のカーソル位置
     */
    public void highlightPresentationAt(List selection, Pnt2d location) {
        // モデルに含まれる場合
        if (containsModelElement(selection)
            && !hasPresentationInModel(selection)) {
            // カーソル下に存在しているプレゼンテーションのうち、最前面のものを取得
            IRectPresentation rv =
                PresentationUtil.findContainerAtPoint(
                    editor.getDiagram2(),
                    selection,
                    location);

            // プレゼンテーションをハイライト
            if (dropPresentation == null || rv != dropPresentation) {
                // This is reached only when the selection holds at least one classifier, package,
                // instance or property and does not hold the current model itself; otherwise
                // dropPresentation keeps whatever target it already had.
                dropPresentation = rv;
                refreshRect(dropPresentation);
            }
        }
    }

    /**
     * ハイライト枠をプレゼンテーションの位置及び寸法に合わせる。
     *
     * @param currentPresentation 対象のプレゼンテーション (null の場合は枠を消す)
     */
    public void updateRect(IRectPresentation currentPresentation) {

        //フィグの位置及び寸法を取得
        if (currentPresentation != null) {
            // Position and size come from the presentation's location and rect. For an ER entity
            // the top and height are replaced by its body values, so the frame covers only the
            // body while x and width stay those of the whole figure.
            double x =
                currentPresentation.getLocation().x;
            double y =
                currentPresentation.getLocation().y;
            double width =
                currentPresentation.getRect().width;
            double height =
                currentPresentation.getRect().height;

            if (currentPresentation instanceof IEREntityPresentation) {
                IEREntityPresentation entity =
                    (IEREntityPresentation) currentPresentation;
                y = entity.getBodyLocationY();
                height = entity.getBodyHeight();
            }

            // 移動枠の再設定
            presentationBounds.setBounds(x, y, width, height);
        } else {
            // A null target collapses the frame to a zero rectangle at the origin, which is how
            // the highlight is removed.
            presentationBounds.setBounds(0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * ハイライト枠を更新する。
     *
     * @param currentPresentation 対象のプレゼンテーション
     */
    public void refreshRect(IRectPresentation currentPresentation) {
        // Delegates straight to updateRect; the callers in this class use it whenever
        // dropPresentation changes.
        updateRect(currentPresentation);
    }

    /**
     * 選択要素に現在のモデル自身が含まれているかどうか
     *
     * @param selection 選択要素リスト
     * @return 現在のモデルが含まれている場合、true を返す。
     */
    public boolean hasPresentationInModel(List selection) {
        // The selection is compared by identity with the current model; when there is no current
        // model, or the selection is null, the result is false.
        UModel model = ElementUtil.getCurrentModel();
        if (model == null) {
            return false;
        }

        if (selection != null) {
            for (int i = 0; i < selection.size(); i++) {
                if (selection.get(i) == model) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 選択要素に、クラシファイア、パッケージ、インスタンスまたはプロパティが含まれているかどうか
     * @param selection 選択要素リスト
     * @return 該当する要素が含まれている場合 true
     */
    private boolean containsModelElement(List selection) {
        // Stops at the first element of one of the four kinds; an empty selection yields false, so
        // highlightPresentationAt leaves the target unchanged.
        Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            Object value = iterator.next();
            if ((value instanceof UClassifier)
                || (value instanceof UPackage)
                || (value instanceof UInstance)
                || (value instanceof UProperty)) {
                return true;
            }
        }
        return false;
    }

    /**
     * D&D処理を開始する。
     *
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent dtde) {
        // Transfers from outside this JVM are handled as file drops, which accept or reject the
        // drop themselves; local transfers are accepted for copy or move before they are
        // processed.
        if (!dtde.isLocalTransfer()) {
            dropExternalFile(dtde);
        } else {
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            dropLocalTransfer(dtde);
        }
    }

    /**
     * 使っている環境のドラッグ＆ドロップ
     *
     * @param dtde
     */
    public void dropLocalTransfer(DropTargetDropEvent dtde) {

        // The dropped content is read from the diagram window's selection rather than from the
        // Transferable: model elements first, with the selected presentations used only when no
        // model element is selected.
        DiagramViewPanel session = AppContext.sessionManager.getDiagramWindow();
        Set selection = session.getSelectedModelElements();
        List list = session.getSelectedPresentations();

        // Editing is finished and then disabled on the view element for the whole drop; every
        // return path below calls finishDrop and re-enables it, so any new exit path must do the
        // same.
        DiagramViewElement figure =
            editor.getDiagramElement().getViewElement();

        // 編集を修了
        finishEditing(null, true);

        // 一時的に編集禁止とする。
        figure.setEditEnabled(false);

        //まず要素が選択されているかチェックする。
        if (selection == null || selection.size() == 0) {
            // When neither model elements nor presentations are selected there is nothing to drop,
            // so the event is completed without creating anything.
            if (list == null || list.size() == 0) {
                // 何も選択されていない場合は終了する。
                finishDrop(dtde);
                figure.setEditEnabled(true);
                return;
            } else {
                //モデル或いは他のダイアグラムからのドラッグ＆ドロップを処理する。
                //ER Diagram 以外のダイアグラムだったらトピックをUML要素へ転換する。
                if (editor
                    .getDiagram2()
                    .getDiagramType()
                    .equals("ER Diagram")) {
                    //ER Diagramの時,そのままトピックをモデル要素とプレゼンよを作成する。
                    onListDropped(dtde, list);
                } else {
                    //モデル或いは他のダイアグラムからのドラッグ＆ドロップを処理する。
                    JFrame frame =
                        (JFrame) ((ElementKey) AppContext
                            .sessionManager
                            .getProjectPane()
                            .getWrapper())
                                .getComponent();
                    // Outside an ER Diagram the selected presentations go through
                    // TopicConvertDialog; convertToUml then reads the dialog's choices together
                    // with the logical drop point, while on an ER Diagram the list goes unchanged
                    // to onListDropped.
                    TopicConvertDialog convertDialog =
                        new TopicConvertDialog(frame, list);
                    convertDialog.setLocationRelativeTo(frame);
                    convertDialog.show();
                    convertToUml(toLogicalPoint(dtde), convertDialog);
                }
            }
        } else {
            // ドロップされた選択要素から不適切なものを除去し、残ったものを droppable elements とする
            Set elements = filterDroppable(selection);

            //J版のときはシーケンス図を除去する。
            elements = removeSequenceDiagrams(elements);

            // filterDroppable and removeSequenceDiagrams can leave an empty set, in which case the
            // drop ends without running any command.
            if (elements.size() == 0) {
                // ドロップできるものがなければ何もしない (外観も元に戻す)
                finishDrop(dtde);
                figure.setEditEnabled(true);
                return;
            }
            // 選択要素がすべてドメインクラスの場合の処理
            if (allDomainClassifiers(elements)) {
                // onSetDropped runs only when every remaining element is a domain classifier, and
                // createPresentations runs afterwards in both cases.
                onSetDropped(dtde, elements);
            }

            // ドロップ位置に drop された選択要素のプレゼンテーションを作成
            createPresentations(dtde, elements);
        }
        finishDrop(dtde);
        figure.setEditEnabled(true);
    }

    /**
     * Sequence diagrams are removed only in the J edition. The set is copied to an array first so
     * that elements can be removed while looping; the set passed in is modified and then returned.
     */
    private Set removeSequenceDiagrams(Set elements) {
        if (ResourceManager.getEdition().equals("J")) {
            Object[] droppedObj = elements.toArray();
            for (int i = 0; i < droppedObj.length; i++) {
                if (droppedObj[i] instanceof USequenceDiagram) {
                    elements.remove(droppedObj[i]);
                }
            }
        }
        return elements;
    }
    /**
     * D&D処理を完了する。
     */
    public void finishDrop(DropTargetDropEvent dtde) {
        // The editor is closed, the AWT event is marked complete with success, and the shared drag
        // state is cleared, all before the subclass hook runs, so onDropFinished already sees
        // dropPresentation as null.
        editor.onClose();

        // D&D完了処理
        dtde.dropComplete(true);

        // 状態のリセット
        reset();

        onDropFinished();
    }

    /**
     * 外部ファイルをドロップ。
     *
     * @param dtde
     */
    public void dropExternalFile(DropTargetDropEvent dtde) {
        // 依存ファイルのDnDの場合
        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // D&D受入れ可
            dtde.acceptDrop(DnDConstants.ACTION_COPY);

            // ファイルリストの取得
            List list = readFileList(dtde, fileListFlavor);

            // 適切なファイル以外はそのまま終了
            if (!isSingleFile(dtde, list)) {
                // A null, empty or multi-file list completes the event and returns here without
                // going through finishDrop.
                dtde.dropComplete(true);
                return;
            }

            // ファイルをプレゼンテーションとして配置
            dropFile(dtde, list);
        } else {
            // D&D受入れ不可
            dtde.rejectDrop();
        }
        // This is reached both after a single file is placed and after a rejected drop.
        finishDrop(dtde);
    }

    /**
     * D&D終了。
     */
    public void onDropFinished() {
    }

    /**
     * 　リストからドロップされた要素をモデル要素に変換する
     *
     * @param currentPoint ドロップ位置
     * @param dialog 変換ダイアログ
     */
    public void convertToUml(
        Pnt2d currentPoint,
        TopicConvertDialog dialog) {

        //転換するモデル要素であるトピックのリスト
        List modelList = dialog.getModelElements();
        // A null element list from the dialog means there is nothing to convert, so no command is
        // built.
        if (modelList == null) {
            return;
        }
        //ダイアログで選択されたトピックウィンドウ上にある全てのトピック。
        List notSelectedList = dialog.getTopics();
        //たいあぐらむ上にある全てのプレゼン。
        List modelAndPresentationList = dialog.getDiagramElements();
        //選択されたトピックが生成されたモデルへコピーするかのboolean
        boolean isChecked = dialog.isTopicToModel();
        //選択されたトピックがプレゼンよへセントするかのboolean
        boolean isSelectedToDiagram = dialog.isTopicToDiagram();
        //トピックとモデル要素の組み合わせをトピックへ戻す
        boolean isSetToTopic = dialog.isModelToTopic();
        //選択されたモデルをプレゼンへセントするかのboolean
        boolean isCheckedModel = dialog.isCopyToModel();

        //コマンドクラスインスタンスを生成
        AdvancedConvertToUMLCommand command = new AdvancedConvertToUMLCommand();
        // The four flags come straight from the dialog, and dropPresentation, the target
        // highlighted while dragging, is passed along with the logical drop point; the command
        // runs through the shared dispatcher.
        command.initialize(
            modelList,
            notSelectedList,
            modelAndPresentationList,
            isChecked,
            isSelectedToDiagram,
            isSetToTopic,
            editor.getDiagram2(),
            dropPresentation,
            currentPoint,
            isCheckedModel);

        //コマンドを実行
        CommandDispatcher.getInstance().execute(command);
    }

    /**
     * D&Dによってモデル要素のプレゼンテーションを作成する。
     *
     * @param dtde ドロップイベントのパラメータ
     * @param elements ドロップされたモデル要素
     */
    public void createPresentations(DropTargetDropEvent dtde, Set elements) {
        // An empty set returns before any command is built or editing is finished.
        if (elements.isEmpty()) {
            return;
        }

        // Class and Component diagrams use CreateDndPresentationCommand, which receives the raw
        // drop event and the diagram from getDiagram3. All other types use
        // CreateModelPresentationCommand with the logical drop point and the diagram from
        // getDiagram2. Both commands take dropPresentation as the target container.
        if (getDiagram3()
            .getDiagramType()
            .equals("Class Diagram")
            || getDiagram3().getDiagramType().equals(
                "Component Diagram")) {

            CreateDndPresentationCommand command =
                new CreateDndPresentationCommand();
            command.setDiagram(getDiagram3());
            command.setDropEvent(dtde);
            command.setDroppedElements(elements);
            command.setTargetPresentation(dropPresentation);
            executeCommand(
                new CommandEvent(
                    editor.getSelectionModel(),
                    0,
                    "CreateDndPresentation",
                    command,
                    0));
        } else {

            CreateModelPresentationCommand command =
                new CreateModelPresentationCommand();
            command.setElements(elements);
            command.setDiagram(editor.getDiagram2());
            command.setLocation(toLogicalPoint(dtde));
            command.setContainerPresentation(dropPresentation);
            executeCommand(
                new CommandEvent(
                    editor.getSelectionModel(),
                    0,
                    "CreateModelPresentation",
                    command,
                    0));
        }
        finishEditing(null, true);
    }

    /**
     * ドロップ位置の論理座標系を取得する。
     *
     * @param dtde ドロップイベントパラメータ
     * @return ドロップ位置の論理座標系
     */
    public Pnt2d toLogicalPoint(DropTargetDropEvent dtde) {
        // Two overloads exist because DropTargetDragEvent and DropTargetDropEvent each declare
        // getLocation while their common superclass DropTargetEvent does not; both convert
        // component pixels to model coordinates one axis at a time through coordinateConverter.
        Point pt = dtde.getLocation();

        double x = coordinateConverter.toModelX(pt.x);
        double y = coordinateConverter.toModelY(pt.y);

        return new Pnt2d(x, y);
    }

    /**
     * ドラッグ位置の論理座標系を取得する。
     *
     * @param dtde ドロップイベントパラメータ
     * @return ドロップ位置の論理座標系
     */
    public Pnt2d toLogicalPoint(DropTargetDragEvent dtde) {
        Point pt = dtde.getLocation();

        double x = coordinateConverter.toModelX(pt.x);
        double y = coordinateConverter.toModelY(pt.y);

        return new Pnt2d(x, y);
    }

    /**
     * ドロップアクション変更時の処理。何もしない。
     *
     * @param dtde ドロップアクションパラメータ
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * ドロップ可能な要素だけを残す。
     *
     * @param selection ドロップされた複数の要素
     * @return droppable な要素のみが格納されたセット
     */
    public Set filterDroppable(Set selection) {
        // Entries that are not UModelElement are dropped silently; the result is a new HashSet, so
        // the caller's set stays unchanged and removeSequenceDiagrams may modify the returned one.
        Set droppable = new HashSet();
        Iterator it = selection.iterator();
        while (it.hasNext()) {
            Object oj = it.next();

            if (oj instanceof UModelElement) {
                UModelElement element = (UModelElement) oj;
                if (isDroppable(element)) {
                    droppable.add(element);
                }
            }
        }
        return droppable;
    }

    /**
     * 1つのモデル要素 o が現在のダイアグラムでドロップ可能かどうかを調べる。
     */
    public boolean isDroppable(Object o) {
        // モデル自身のドラッグ＆ドロップは無効
        if (o == ElementUtil.getCurrentModel()) {
            // The current model is compared by identity and is never droppable, whatever the
            // diagram type.
            return false;
        }

        //ドロップ先ダイアグラムの種類
        String type = editor.getDiagram2().getDiagramType();

        // ERAttribute properties skip this branch and fall through to the later tests. For other
        // properties, one typed by a JUPrimitive is refused on every diagram, and one typed by
        // anything else is accepted only on CompositeStructure and Component diagrams.
        if (o instanceof UProperty && !(o instanceof ERAttribute)) {
            Object od = ((UProperty) o).getType();

            if (od instanceof JUPrimitive
                || (!type.equals("CompositeStructure Diagram")
                    && !type.equals("Component Diagram"))) {

                return false;
            }
            return true;
        } else if (o instanceof UNode) {
            // Nodes drop only on Deployment diagrams, components on Deployment or Component
            // diagrams, and artifacts only on Component diagrams.
            if (!type.equals("Deployment Diagram")) {
                return false;
            }
            return true;
        } else if (o instanceof UComponent) {
            if (type.equals("Deployment Diagram")) {
                return true;
            } else if (type.equals("Component Diagram")) {
                return true;
            }

            return false;
        } else if (o instanceof UArtifact) {
            if (!type.equals("Component Diagram")) {
                return false;
            }
            return true;
        } else if (o instanceof UModel) {
            // A model whose simple form is an ER model is refused everywhere; any other model is
            // accepted on UseCase and Class diagrams.
            if (((SimpleModel) SimpleUmlUtil.getSimpleUml((UModel) o))
                .isERModel()) {
                return false;
            }
            if (type.equals("UseCase Diagram") || type.equals("Class Diagram")) {
                return true;
            }
            return false;
        } else if (o instanceof UPackage) {
            // Subsystems follow the same diagram rule as other packages, but the schema check
            // below is not applied to them.
            if (o instanceof USubsystem) {
                if (type.equals("Class Diagram")
                    || type.equals("UseCase Diagram")) {
                    return true;
                }
                return false;
            }
            if (type.equals("Class Diagram") || type.equals("UseCase Diagram")) {
                if (((SimplePackage) SimpleUmlUtil.getSimpleUml((UPackage) o))
                    .isSchema()) {
                    return false;
                }

                return true;
            }
            return false;
        } else if (o instanceof UClassifier) {
            // Entities are allowed only on ER and Class diagrams, and they return here before the
            // domain check below.
            if (o instanceof EREntity) {
                if (type.equals("ER Diagram")) {
                    return true;
                } else if (type.equals("Class Diagram")) {
                    return true;
                }
                return false;
            }
            // Domain classifiers are refused on these five diagram types; for example, a domain
            // class dragged to a Class Diagram returns false, while on a Deployment Diagram it
            // goes on to the interface-stereotype test.
            if ((type.equals("Class Diagram")
                || type.equals("UseCase Diagram")
                || type.equals("Component Diagram")
                || type.equals("CompositeStructure Diagram")
                || type.equals("ER Diagram"))
                && SimpleClassifier.isDomain((UClassifier) o)) {
                return false;
            }
            // On a Deployment Diagram only classifiers with the interface stereotype pass; on any
            // diagram type not listed above, a classifier that was not excluded ends at true.
            if (type.equals("Deployment Diagram")) {
                if (hasInterfaceStereotype(o)) {
                    return true;
                }
                return false;
            }
            return true;
        }

        // Anything that is not a property, node, component, artifact, model, package or classifier
        // is not droppable.
        return false;
    }

    /**
     * モデル要素に付与されているステレオタイプが <code>interface</code> かどうかを判別する。<br>
     * <br>
     * Deployment Diagram ではインタフェースだけはクラスが Drop 可能にする。
     *
     * @param object モデル要素
     * @return UModelElement に付与されたステレオタイプが <code>interface</code> の場合、
     *          true を返す。但し、UModelElement でない場合もfalseを返す。
     */
    private boolean hasInterfaceStereotype(Object object) {
        // The stereotype name must equal interface exactly; a missing stereotype or an object that
        // is not a model element gives false.
        if (object instanceof UModelElement) {

            // ステレオタイプ interface 付与のモデル要素はドラッグ可能とする
            UStereotype stereo = ((UModelElement) object).getStereotype();
            if (stereo != null && stereo.getNameString().equals("interface")) {
                return true;
            }
        }
        return false;
    }

    /**
     * D&D に使う枠やプレゼンテーションを初期化する。
     */
    public void reset() {
        // Clears both the frame and dropPresentation and removes the frame from the selection
        // holder, undoing dragEnter; the canvas is then activated, deactivated and repainted in
        // that order.
        presentationBounds.setBounds(0.0, 0.0, 0.0, 0.0);
        dropPresentation = null;

        selectionHolder.clearFigures();

        diagramCanvas.activate();
        diagramCanvas.deactivate();

        diagramCanvas.repaintView();
    }

    // ファイルのD&D用

    /** ファイルリストのデータフレーバー. */
    private DataFlavor fileListFlavor = DataFlavor.javaFileListFlavor;

    /**
     * DataFlavor の一覧に、指定したフレーバが存在するかを検索する。
     * @param fromFlavors DataFlavor の一覧
     * @param toFlavor 検索対象
     * @return フレーバが存在すれば true
     */
    private boolean containsFlavor(DataFlavor[] fromFlavors, DataFlavor toFlavor) {
        // Flavors are matched with equals rather than identity, so an equal flavor object from the
        // Transferable counts as present.
        for (int i = 0; i < fromFlavors.length; i++) {
            if (toFlavor.equals(fromFlavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 外部ファイルリストをTransferableから読み取る。
     * @param dtde DropTargetDropEvent
     * @param dataFlavor ファイルリスト
     * @return ファイルリスト: ArrayList of java.io.File
     */
    private List readFileList(DropTargetDropEvent dtde, DataFlavor dataFlavor) {
        // ファイルリスト
        List files = null;

        // D&D用Transferable
        Transferable trans = dtde.getTransferable();

        // ファイルリストの取得
        if (containsFlavor(trans.getTransferDataFlavors(), dataFlavor)) {
            // Any failure while reading, including the two checked exceptions, is printed and
            // leaves files null; a missing flavor also returns null, and isSingleFile treats null
            // as not a single file.
            try {
                files = (List) trans.getTransferData(dataFlavor);
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * ファイルリストが単一ファイル、すなわち size == 1 のとき true を返す。
     * @param dtde DropTargetDropEvent
     * @param files ファイルリスト: ArrayList of java.io.File
     * @return 単一ファイルの場合のみ true
     */
    private boolean isSingleFile(DropTargetDropEvent dtde, List files) {
        // Exactly one entry passes; for example, a two-file drop returns false and the drop ends
        // without placing anything. The event parameter is not consulted.
        if (files == null) {
            return false;
        } else if (files.isEmpty()) {
            return false;
        } else if (files.size() > 1) {
            return false;
        }
        return true;
    }

    /**
     * 単一のファイルをドロップ。
     * @param dtde DropTargetDropEvent
     * @param files ファイルリスト: ArrayList of java.io.File
     */
    private void dropFile(DropTargetDropEvent dtde, List files) {
        // The single entry is cast to File, and the presentation found under the logical drop
        // point, with frames excluded, is passed as the container to a new FileDnDMode, which
        // carries out the placement.
        FileDnDMode fileMode = new FileDnDMode();

        // ファイルリストからファイル(ディレクトリ)を取得
        File file = (File) files.get(0);
        // ドロップ操作の位置を取得
        Pnt2d location = toLogicalPoint(dtde);

        // カーソル位置の要素のプレゼンテーションの取得
        List presentations = findPresentationsAt(location);

        // カーソル位置のプレゼンテーションをコンテナとして扱う
        IRectPresentation container = findPresentation2(presentations);
        fileMode.dispatchFileDropCommand(dtde, file, container, location);
    }

    /**
     * カーソル位置の要素のプレゼンテーションを取得する。
     * @param selection カーソル位置の要素リスト
     * @return 取得したプレゼンテーション
     */
    private IRectPresentation findPresentation2(List selection) {
        return (IRectPresentation) findPresentation(selection);
    }

    /**
     * カーソル位置に存在する矩形プレゼンテーションの要素のリストを取得する。
     * @param location カーソル位置
     * @return フレーム以外の矩形プレゼンテーションを持つ要素のリスト
     */
    private List findPresentationsAt(Pnt2d location) {
        // カーソル位置の要素を取得
        List selection = findElementsAt(location, 1, false);
        // Keeps the figures themselves, not their presentations, in the order findElementsAt
        // returns them; only figures whose presentation is a rectangle and not a frame are kept,
        // so a frame never becomes the container for a dropped file or the file highlight.
        List presentations = new ArrayList();
        Iterator it = selection.iterator();

        // プレゼンテーションをフィルタリング
        while (it.hasNext()) {
            // This assumes every hit is a ExtensionPointFigure whose user object is an PresentationRef;
            // anything else throws ClassCastException.
            ExtensionPointFigure element = (ExtensionPointFigure) it.next();
            PresentationRef ev = (PresentationRef) element.getPresentationRef();
            IUPresentation presentation = ev.getPresentation();

            // プレゼンテーションがフレームの場合はスキップ
            if (presentation instanceof IFramePresentation) {
                continue;
            }
            if (presentation instanceof IRectPresentation) {
                presentations.add(element);
            }
        }
        return presentations;
    }

    /**
     * ドロップされた複数の選択要素がすべてドメインである場合、trueを返す。
     * @param selection 選択要素のリスト
     * @return 選択要素がすべてドメインモデルの場合、true
     */
    private boolean allDomainClassifiers(Set selection) {
        // An element that is not a classifier, or whose simple form is not a domain
        // SimpleClassifier, ends the loop with false; an empty set would return true, but
        // dropLocalTransfer calls this only with at least one element.
        for(Iterator it = selection.iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof UClassifier) {
                SimpleNamespace e =
                    (SimpleNamespace) SimpleUmlUtil.getSimpleUml((UClassifier) o);
                if (e instanceof SimpleClassifier
                    && ((SimpleClassifier) e).isDomain()) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * ドメインクラスのみがドロップされたときの処理。既定では何もしない。
     */
    public void onSetDropped(DropTargetDropEvent dtde, Set elements) {
    }
    /**
     * ER Diagram にリストがドロップされたときの処理。既定では何もしない。
     */
    public void onListDropped(DropTargetDropEvent dtde, List list) {
    }
}
