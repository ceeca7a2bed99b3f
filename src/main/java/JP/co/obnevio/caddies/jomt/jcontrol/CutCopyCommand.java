/*
 * Builds the clipboard contents for a diagram cut or copy: a raster image of the selected
 * presentations, and a list of presentations expanded so that they can be pasted on their own. A
 * caller first hands over the selection with setPresentations, which fills the shared
 * presentations field. prepareCopy then tags the clipboard with a diagram type and runs the
 * selection through generic expansion steps and then a collector picked by the diagram's class. It
 * rejects mixed swimlane selections that fail a count check, applies the subclass hooks
 * filterPresentations and finishCopy, and fills the clipboard. createTransferable and
 * createIconImage render the bounds of the same selection into an image, and subclasses supply
 * execute and finishCopy.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AbstractDiagramView;
import unnamed.ActivityDiagramUtil;
import unnamed.IconLoader;
import unnamed.PresentationUtils;
import unnamed.PrintableDiagram;
import unnamed.AtlieTags;
import unnamed.StereotypeUtils;
import unnamed.BaseCommand;
import unnamed.PlainImageTransferable;
import unnamed.AppContext;
import unnamed.PresentationContainer;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.GraphicsAdapter;
import unnamed.SwimlaneUtils;
import unnamed.DiagramViewWrapper;
import unnamed.MMTopicUtil;

/**
 * Base command for cut and copy of presentations.
 */
public abstract class CutCopyCommand extends BaseCommand {

    /**
     * Selection to be cut or copied, shared by createIconImage and prepareCopy; both read it
     * without a null check, so setPresentations must be called before either of them.
     */
    public IUPresentation[] presentations = null;

    /**
     * @param presentations the presentations to cut or copy
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    /**
     * @return Transferable
     */
	public Transferable createTransferable() {
        // The transferable carries only the rendered image; the presentation list reaches the
        // clipboard separately through prepareCopy.
        Image image = createIconImage();

        return new PlainImageTransferable(image);
    }

    public Image createIconImage() {
		DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        // The viewport scale sets the size of the image; the origin is handed unscaled, together
        // with this scale, to createScaledTransform.
        double scale = view.getViewport().getScale();

        Rectangle2D region = null;
        boolean hasTopic =
            AppContext.viewPreferences.getBooleanWithDefault(
                "hyperlink.diagram_icon_image_visibility");
        // When the preference is on, the bounds of every collected presentation are united;
        // otherwise unionBounds is used with its flag set to true.
        if (hasTopic) {
            region = PresentationUtils.unionAllBounds(collectWithTopics(presentations, view));
        } else {
            region = PresentationUtils.unionBounds(collectWithTopics(presentations, view), true);
        }
        // Only the width and height are multiplied by the scale here, while x and y keep their
        // model values.
        region.setRect(region.getX(), region.getY(), region.getWidth() * scale, region.getHeight() * scale);
        double margin = 10;
        double x = region.getX() - margin;
        double y = region.getY() - margin; // - 領域の周りにマージンを取る
        // The margin is subtracted unscaled from the origin but added scaled to the size; for
        // example, a region at (30, 40) of 100 by 50 at scale 2 becomes 200 by 100, and then x =
        // 20, y = 30, width = 240, height = 140.
        double width = region.getWidth() + 2 * margin * scale;
        double height = region.getHeight() + 2 * margin * scale;
        // The casts to int truncate any fractional width or height, and the indexed byte type
        // limits the image to a palette of colors.
        BufferedImage bimage =
            new BufferedImage(
                (int) width,
                (int) height,
                BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D g = bimage.createGraphics();
        // The white fill gives every pixel that the drawing leaves untouched a white background
        // instead of the image's default.
        g.setColor(Color.WHITE); // 画像の背景色を設定
        g.fillRect(0, 0, (int) width, (int) height);
        // The flagged layer figures are hidden for the rendering only when topics are excluded
        // from the image.
        if (!hasTopic) {
            setLayerVisibility(view, false);
        }
        ((PrintableDiagram)((DiagramViewWrapper)view.getSelectionModel()).getComponent())
    		.drawPage(new GraphicsAdapter(g),
                PrintableDiagram.createScaledTransform(x, y, width, height, scale),
                new Rectangle2d(x, y, width, height)); // 作成中の画像へ描画
        g.dispose();
        // After drawing, visibility is set from the icon-visibility preference rather than back to
        // its state before the call.
        setLayerVisibility(
            view,
            AppContext
            	.viewPreferences
                .getBooleanWithDefault("hyperlink.diagram_icon_visibility"));
        return bimage;
    }

    /**
     * 指定したビューのレイヤ図形の可視/不可視を設定
     */
    public void setLayerVisibility(AbstractDiagramView view, boolean isVisible) {
        // Views that are not DiagramEditorView are ignored.
        if (view instanceof DiagramEditorView) {
			// The descendants list is cast unchecked to figures, and only figures whose flag value
			// equals exactly 512 are changed; this is an equality test, not a bit test.
			for (ExtensionPointFigure f : (List<ExtensionPointFigure>) ((DiagramEditorView) view).getDiagramElement().getAllDescendants()) {
				if (f.getFlags() == 512) {
					f.setVisible(isVisible);
                }
            }
        }
    }

    /**
     * A HashSet removes presentations that appear both in the selection and in a topic tree, so
     * the order of the returned array is not defined.
     */
    private IUPresentation[] collectWithTopics(IUPresentation[] presentations, DiagramEditorView view) {
        Set set = new HashSet();
        set.addAll(Arrays.asList(presentations));
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                set.addAll(collectTopicTree((IMMTopicPresentation) presentations[i]));
            }
        }
        return (IUPresentation[]) set.toArray(new IUPresentation[0]);
    }

	/**
	 * A topic with a visible boundary contributes only its boundary and stops the recursion;
	 * otherwise the topic itself is added and each child is visited depth first.
	 */
	private List collectTopicTree(IMMTopicPresentation p) {
        List list = new ArrayList();
        if (MMTopicUtil.isBoundaryVisible(p)) {
            list.add(p.getBoundary());
        } else {
            list.add(p);
			for (IMMTopicPresentation element : (List<IMMTopicPresentation>) p.getChildren()) {
                list.addAll(collectTopicTree(element));
            }
        }
        return list;
    }

    public abstract void execute();

    /**
     * @param clipboardService
     * @param messageKey
     */
	public void setClipboardText(PresentationContainer clipboardService, String messageKey) {
        // The text comes from the "app" message set under the given key and replaces the clipboard
        // contents as a plain string selection.
        String propText = MessageView.getMessage("app", messageKey);
        clipboardService.setContents(new StringSelection(propText));
    }

    /**
     * コピーを準備する。
     *
     * @param clipboardService
     * @param diagram
     * @return copyObjects
     */
    public IUPresentation[] prepareCopy(
        PresentationContainer clipboardService,
        UDiagram diagram) {
        // ダイアグラムのタイプ毎に処理を行う
        if (AtlieTags.isActivityClassDiagram(diagram)) {
        	// The two tag checks come before the flow chart test, so a diagram matching several of
        	// them gets the first matching type; all other diagrams use their own type string.
        	clipboardService.setDiagramType("jude.atlie.activity_class_diagram");
        } else if (AtlieTags.isProcessDiagram(diagram)) {
        	clipboardService.setDiagramType("jude.atlie.process_diagram");
        } else if (ActivityDiagramUtil.isFlowChart(diagram)) {
        	clipboardService.setDiagramType("FlowChart Diagram");
        } else {
        	clipboardService.setDiagramType(diagram.getDiagramType());
        }

        // The generic steps run in this order: dangling paths are dropped first, then association
        // class parts and generalization groups are added, and only after that does the
        // diagram-specific collector see the set.
        IUPresentation[] copyObjects;
        // ダングリングリンクは除外する
        copyObjects = PresentationUtils.excludeDanglingPaths(presentations);
        // ClassDisgramのAssociationClassModelの場合その部分を含める
        copyObjects = PresentationUtils.withAssociationClassParts(copyObjects);
        copyObjects = PresentationUtils.withGeneralizationGroups(copyObjects);
        // ダイアグラム毎の処理
        copyObjects = collectByDiagramType(diagram, copyObjects);

        // 変なスイムレーンが含まれていないかチェックする
        if (isInvalidCopy(diagram, copyObjects)) {
        	// The diagram type is already set at this point, but the clipboard has not been
        	// cleared yet, so a rejected copy leaves the previous contents in place; callers must
        	// handle the null return.
        	MessageView.showError("uml", "invalid_copy.message");
            return null;
        }

        // The subclass filter runs first and finishCopy second; the clipboard receives the result
        // of finishCopy.
        IUPresentation[] clipObjects = finishCopy(filterPresentations(diagram, copyObjects));

        // Clipboardに、対象となる要素を登録
        clipboardService.clear();
        for (int i = 0; i < clipObjects.length; i++) {
            IUPresentation p = clipObjects[i];
            // The editable flag is the same for every element, the inverse of the diagram's
            // read-only state, and it is set again on each iteration.
            clipboardService.setEditable(!diagram.isReadOnly());
            clipboardService.add(p);
        }

        // The array returned is the expanded selection from before filterPresentations and
        // finishCopy, not the array that was placed on the clipboard.
        return copyObjects;
    }

    private boolean isInvalidCopy(UDiagram diagram, IUPresentation[] copyObjects) {
        // Only activity diagrams can be rejected; every other diagram type passes.
        if (diagram instanceof UActivityDiagram) {
            UActivityDiagram ad = (UActivityDiagram) diagram;
            // The lane totals come from the whole diagram, while the counts vn and hn below come
            // only from the selection.
            int v = SwimlaneUtils.countVerticalLanes(ad); // 垂直スイムレーンの 数
            int h = SwimlaneUtils.countHorizontalLanes(ad); // 水平スイムレーンの 数
            if (hasMixedSwimlanes(copyObjects)) {
                int vn = countVerticalSwimlanes(copyObjects);
                int hn = countHorizontalSwimlanes(copyObjects);
                // A selection with both orientations must hold exactly one lane fewer than the
                // diagram in each direction; for example, with 4 vertical and 3 horizontal lanes
                // in the diagram it needs 3 vertical and 2 horizontal lanes. A selection with
                // lanes of only one orientation is never rejected.
                if ((v - 1) != vn || (h - 1) != hn) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Returns true once at least one horizontal and one vertical swimlane are found; an empty
	 * array or an array without swimlanes yields false.
	 */
	private boolean hasMixedSwimlanes(IUPresentation[] copyObjects) {
        boolean vFlag = false;
        boolean hFlag = false;
        for (int i = 0; i < copyObjects.length; ++i) {
            IUPresentation p = copyObjects[i];
            if (p instanceof ISwimlanePresentation) {
                if (((ISwimlanePresentation) p).isHorizontal()) {
                    hFlag = true;
                } else {
                    vFlag = true;
                }
                // The scan stops at the first point where both orientations have been seen.
                if (vFlag && hFlag) {
                    return true;
                }
            }
        }
        if (vFlag && hFlag) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the swimlane presentations whose isHorizontal is true; other presentations are
     * ignored.
     */
    private int countHorizontalSwimlanes(IUPresentation[] copyObjects) {
        int count = 0;
        for (int i = 0; i < copyObjects.length; ++i) {
            IUPresentation p = copyObjects[i];
            if (p instanceof ISwimlanePresentation) {
                if (((ISwimlanePresentation) p).isHorizontal()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Counts the swimlane presentations whose isHorizontal is false; it is the complement of the
     * horizontal count among swimlanes.
     */
    private int countVerticalSwimlanes(IUPresentation[] copyObjects) {
        int count = 0;
        for (int i = 0; i < copyObjects.length; ++i) {
            IUPresentation p = copyObjects[i];
            if (p instanceof ISwimlanePresentation) {
                if (!((ISwimlanePresentation) p).isHorizontal()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
	 * 対象となる要素を設定する。
	 * 適宜対応するクラスでオーバライドする。
	 * @param diagram
	 * @param copyObjects
	 */
	public IUPresentation[] filterPresentations(UDiagram diagram,
			IUPresentation[] copyObjects) {
		// The default keeps every element unchanged; subclasses can override it to drop or replace
		// elements before finishCopy.
		return copyObjects;
	}

	/**
	 * Receives the filtered presentations and returns the array that prepareCopy puts on the
	 * clipboard.
	 */
	public abstract IUPresentation[] finishCopy(IUPresentation[] copyObjects);

    private IUPresentation[] collectByDiagramType(
        UDiagram diagram,
        IUPresentation[] copyObjects) {
        IUPresentation[] result = null;
        // Composite children are removed and topic dependencies added before the dispatch, so
        // every branch below works on the adjusted set.
        copyObjects = PresentationUtils.withoutCompositeChildren(copyObjects);
        // Topic Line は選択したトピックのモデル要素とコピーする
        copyObjects = PresentationUtils.withTopicDependencies(copyObjects);
        if (diagram instanceof UStateChartDiagram) {
            // The activity test is nested inside the state chart test, so an activity diagram
            // reaches this collector only if it is also a state chart diagram; diagram elements
            // are removed before the model closure.
            if (diagram instanceof UActivityDiagram) {
                copyObjects = PresentationUtils.withoutDiagramElements(copyObjects, (UActivityDiagram) diagram);
                result = collectModelClosure(copyObjects);
            } else {
                result = collectStateChartItems(copyObjects);
            }
        } else if (diagram instanceof UCollaborationDiagram) {
            result = removeDanglingMessages(copyObjects);
        } else if (diagram instanceof USequenceDiagram) {
            result = collectSequenceItems(copyObjects);
        } else {
            // Composite structure diagrams are recognized by their type string and have redundant
            // interface classifiers removed before the general collection.
            if (diagram.getDiagramType().equals("CompositeStructure Diagram")) {
                copyObjects = this.filterClassifiers(copyObjects);
            }
            result = collectGeneralItems(copyObjects);
        }
        return result;
    }

    /**
     * 　アクティビティ図のモデル要素をコピーする場合、選択されたモデル要素に関わるすべての
     * モデル要素もコピーする必要がある。
     * 例: スイムレーンのコピーに内側にある遷移及びアクションもコピーする等
     * @param presentations
     * @return
     */
    private IUPresentation[] collectModelClosure(IUPresentation[] presentations) {
        // モデル要素を格納するリスト（重複をチェックするために使う）
        List mlist = new ArrayList();
        // mlist drives the partition expansion, moblist records every model element that will be
        // copied, and plist accumulates presentations; each add is guarded by contains, so none of
        // the three lists holds a duplicate after this loop.
        List moblist = new ArrayList();
        List plist = new ArrayList();

        for (int i = 0; i < presentations.length; i++) {
            if (!plist.contains(presentations[i])) {
                plist.add(presentations[i]);
            }
            UModelElement mObj = presentations[i].getModel();
            if (mObj != null) {
                if (!mlist.contains(mObj)) {
                    mlist.add(mObj);
                }
                if (!moblist.contains(mObj)) {
                    moblist.add(mObj);
                }
            }
        }
        // Partitions are expanded before contents are added, so the contents of nested
        // subpartitions are included as well.
        addPartitions(mlist, moblist, plist);
        addPartitionContents(mlist, moblist, plist);

        // コピーするモデル要素をまだすべて詮索していない場合
        for (int i = 0; i < moblist.size(); i++) {
            // Each state vertex in moblist, including the partition contents added above,
            // contributes its outgoing transitions.
            UModelElement temp = (UModelElement) moblist.get(i);
            if (temp != null) {
                if (temp instanceof UStateVertex) {
                    addVertexTransitions(moblist, plist, temp);
                }
            }
        }
        // addVertexTransitions appends without checking plist, so duplicates are removed before
        // the array is built.
        return PresentationUtils.toPresentationArray(IconLoader.removeDuplicates(plist));
    }

    private void addPartitions(List mlist, List moblist, List plist) {
        // The loop rereads size on each pass, so subpartitions appended during the walk are also
        // visited; the contains guards stop them from being added twice.
        for (int i = 0; i < mlist.size(); i++) {
            UModelElement temp = (UModelElement) mlist.get(i);
            if (temp != null) {
				if (temp instanceof UPartition) {
					addSubPartitions(mlist, moblist, plist, (UPartition) temp);
                }
            }
        }
    }

	private void addSubPartitions(List mlist, List moblist, List plist, UPartition obj) {
        List subGroups = obj.getSubGroup();
        for (int i = 0; i < subGroups.size(); i++) {
            UPartition temp = (UPartition) subGroups.get(i);
            if (!moblist.contains(temp)) {
                moblist.add(temp);
            }
            // Each subpartition must have at least one presentation, and the first one must be a
            // SwimlanePresentation, or get(0) or the cast throws.
            SwimlanePresentation swp =
                (SwimlanePresentation) temp.getPresentations().get(0);
            if (!plist.contains(swp)) {
                plist.add(swp);
            }
            if (!mlist.contains(temp)) {
                mlist.add(temp);
            }
            // Recursion covers every nesting depth; the guards above keep repeated visits from
            // adding entries again.
            addSubPartitions(mlist, moblist, plist, temp);
        }
    }

    private void addPartitionContents(List mlist, List moblist, List plist) {
        for (int i = 0; i < mlist.size(); i++) {
            UModelElement temp = (UModelElement) mlist.get(i);
            if (temp != null) {
				if (temp instanceof UPartition) {
					// Only partitions found in mlist contribute contents, and only the first
					// presentation of each new content element is copied.
					List contents = ((UPartition) temp).getContents();
                    for (int j = 0; j < contents.size(); j++) {
                        UModelElement obj = (UModelElement) contents.get(j);
                        if (!moblist.contains(obj)) {
                            moblist.add(obj);
                            plist.add(obj.getPresentations().get(0));
                        }
                    }
                }
            }
        }
    }

	private void addVertexTransitions(List moblist, List plist, UModelElement temp) {
        List outgoings = ((UStateVertex) temp).getOutgoings();
        for (int j = 0; j < outgoings.size(); j++) {
            UTransition t = (UTransition) outgoings.get(j);
            // A transition is copied only if it is not internal, its target is also being copied,
            // and its own model is not already in moblist; the last check skips transitions that
            // were selected directly, whose presentation is already present.
            if (t.getInternalTransitionInv() == null && moblist.contains(t.getTarget()) && !moblist.contains(t)) {
                plist.add(t.getPresentations().get(0));
            }
        }
    }

    private IUPresentation[] collectStateChartItems(IUPresentation[] presentations) {
        // モデル要素を格納するリスト（重複をチェックするために使う）
        List mlist = new ArrayList(); // 参照モデル要素
        List moblist = new ArrayList(); // 参照モデル要素
        // plist starts from the whole selection, and mlist and moblist start from the non-null
        // models of the selected presentations.
        List plist = new ArrayList(Arrays.asList(presentations));
        for (int i = 0; i < presentations.length; i++) {
            UModelElement mObj = presentations[i].getModel();
            if (mObj != null) {
                mlist.add(mObj);
                moblist.add(mObj);
            }
        }

        // Every vertex nested at any depth inside a selected composite state joins the copy before
        // the transition scan, so transitions between nested states are included too.
        addCompositeSubvertexes(mlist, moblist, plist);

        // コピーするモデル要素をまだすべて詮索していない場合
        for (int i = 0; i < moblist.size(); i++) {
            UModelElement temp = (UModelElement) moblist.get(i);
            if (temp != null) {
                if (temp instanceof UStateVertex) {
                    addVertexTransitions(moblist, plist, temp);
                }
            }
        }

        // No duplicate removal happens here; new vertices are guarded through moblist, and
        // transitions are guarded by their target and model checks.
        return PresentationUtils.toPresentationArray(plist);
    }

    private void addCompositeSubvertexes(List mlist, List moblist, List plist) {
        for (int i = 0; i < mlist.size(); i++) {
            UModelElement temp = (UModelElement) mlist.get(i);
            if (temp != null) {
				if (temp instanceof UCompositeState) {
					// getAllSubSubvertexes is passed a fresh list to collect into, so a new list
					// is used for each composite state.
					List sub = ((UCompositeState) temp).getAllSubSubvertexes(new ArrayList());
                    for (int j = 0; j < sub.size(); j++) {
                        UStateVertex obj = (UStateVertex) sub.get(j);
                        if (!moblist.contains(obj)) {
                            moblist.add(obj);
                            plist.add(obj.getPresentations().get(0));
                        }
                    }
                }
            }
        }
    }

    private IUPresentation[] removeDanglingMessages(IUPresentation[] copyObjects) {
        // Dangling links and the messages attached to them are both removed from a copy of the
        // selection.
        List retList = new ArrayList(Arrays.asList(copyObjects));
        retList.removeAll(collectDanglingPresentations(copyObjects));
        return PresentationUtils.toPresentationArray(retList);
    }

    private List collectDanglingPresentations(IUPresentation[] copyObjects) {
        List dpList = new ArrayList();
        dpList.addAll(collectDanglingLinks(copyObjects));
        dpList.addAll(collectDanglingMessageLinks(copyObjects));

        return dpList;
    }

    /**
     * Returns the collaboration messages whose link presentation is absent from the selection or
     * is itself a dangling link.
     */
    private List collectDanglingMessageLinks(IUPresentation[] copyObjects) {
        List dpList = new ArrayList();
        List list = new ArrayList();
        list.addAll(Arrays.asList(copyObjects));
        for (int l = 0; l < list.size(); l++) {
            IUPresentation p = (IUPresentation) list.get(l);

            if (p instanceof IMessageCLPresentation) {
                ILinkPresentation linkPres =
                    ((IMessageCLPresentation) p).getLinkPresentation();

                // The message is dangling when its link is not copied or is itself dangling
                if (list.contains(linkPres)) {
                    // The dangling link list is recomputed for every message that has a copied
                    // link.
                    if (collectDanglingLinks(copyObjects).contains(linkPres)) {
                        dpList.add(p);
                    }
                } else {
                    dpList.add(p);
                }
            }
        }

        return dpList;
    }

    private List collectDanglingLinks(IUPresentation[] copyObjects) {
        List dpList = new ArrayList();
        List list = new ArrayList();
        list.addAll(Arrays.asList(copyObjects));
        for (int l = 0; l < list.size(); l++) {
            IUPresentation p = (IUPresentation) list.get(l);
            // Check if p is dangling link
            if (p instanceof ILinkPresentation) {
                ILinkPresentation lp = (ILinkPresentation) p;
                IUPresentation sp = lp.getSourcePresentation();
                IUPresentation tp = lp.getTargetPresentation();
                // A link is dangling when either of its end presentations is not in the selection.
                if (!list.contains(sp) || !list.contains(tp)) {
                    dpList.add(p);
                }
            }
        }

        return dpList;
    }

    private IUPresentation[] collectSequenceItems(IUPresentation[] presentations) {
        // Despite its name, addition collects presentations to remove from plist, while deletiones
        // collects presentations to add back at the end.
        List plist = new ArrayList(Arrays.asList(presentations));
        List addition = new ArrayList();
        List deletiones = new ArrayList();

        // models holds the model elements of the original selection, and every collector uses it
        // to decide whether a related role, activator or covered element is part of the copy.
        List models = collectModels(presentations);
        // All five collectors read plist before anything is removed, so each one judges the
        // unmodified selection; activations are always dropped here and can return only through
        // collectDestroyItems.
        collectActivations(plist, addition);
        collectMessagesToRoles(plist, addition, models);
        collectFrameActivationMessages(plist, addition, models);
        collectCoveredFragments(plist, addition, models);
        collectMessageContainers(plist, addition, models);
        for (int i = 0; i < addition.size(); i++) {
            plist.remove(addition.get(i));
        }
        // The models are recomputed from the same original array, so the return message check sees
        // the same models as the collectors above.
        models = collectModels(presentations);
        addition.clear();
        // Return messages whose activator is not among the selected models are removed in a second
        // pass, after the first removals.
        collectReturnMessages(plist, addition, models);
        for (int i = 0; i < addition.size(); i++) {
            plist.remove(addition.get(i));
        }
        // Message ends and destroy items are gathered from the reduced plist and appended, so the
        // activations of the remaining messages come back.
        collectDestroyItems(plist, deletiones);
        for (int i = 0; i < deletiones.size(); i++) {
            plist.add(deletiones.get(i));
        }

        // 重複を削除
        plist = IconLoader.removeDuplicates(plist);

        // Duplicates have already been removed, so each presentation appears once in the returned
        // array.
        return PresentationUtils.toPresentationArray(plist);
    }

    /**
     * Filter classifiers.
     * 
     * @param os
     *            original objects
     * @return the objects without the interface classifiers whose partner is among them.
     */
    private IUPresentation[] filterClassifiers(IUPresentation[] os) {
        // The outer element is skipped only when it is null, or when it is an interface classifier
        // whose interface type is nonzero; the && operators bind tighter than ||.
        for (int i = 0; i < os.length; i++) {
            if (os[i] == null
                || os[i] instanceof IClassifierPresentation
                    && StereotypeUtils.isInterfaceClassifier(os[i]
                        .getModel())
                    && ((IClassifierPresentation) os[i])
                        .getInterfaceType() != 0) {
                continue;
            }
            for (int j = 0; j < os.length; j++) {
                if (os[j] == null
                    || !(os[j] instanceof IClassifierPresentation)
                    || !StereotypeUtils.isInterfaceClassifier(os[j]
                        .getModel())
                    || !((IClassifierPresentation) os[j]).getPartner()
                        .contains(os[i])) {
                    continue;
                }
                // The caller's array is changed in place; cleared slots are also skipped as outer
                // elements in later passes.
                os[j] = null;
            }
        }
        // The nulls are compacted out in their original order.
        List list = new ArrayList();
        for (int i = 0; i < os.length; i++) {
            if (os[i] != null) {
                list.add(os[i]);
            }
        }

        return (PresentationUtils.toPresentationArray(list));
    }

    /**
     * @param presentations
     * @return
     */
    private List collectModels(IUPresentation[] presentations) {
        // Presentations without a model contribute nothing, so the result can be shorter than the
        // input.
        List rets = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            UModelElement m = presentations[i].getModel();
            if (m != null) {
                rets.add(m);
            }
        }
        return rets;
    }

    /**
     * @param plist
     * @param rets
     */
    private void collectActivations(List plist, List rets) {
        // Every activation presentation is marked, regardless of what it is connected to.
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            if (p instanceof IActivationPresentation) {
                rets.add(p);
            }
        }
    }

    /**
     * @param plist
     * @param deletes
     * @param models
     */
    private void collectReturnMessages(
        List plist,
        List deletes,
        List models) {
        // Every message presentation in plist must have a UMessage model, or the cast throws.
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            if (p instanceof IMessagePresentation) {
                UMessage m = (UMessage) p.getModel();
                // A return message is dropped when its activator is not among the selected models.
                if (m.isReturnMsg()
                    && !models.contains(m.getActivator())) {
                    deletes.add(p);
                }
            }
        }
    }

    /**
     * @param plist
     * @param additions
     * @param models
     */
    private void collectMessageContainers(
        List plist,
        List additions,
        List models) {
        // Every element of plist is cast to IJomtPresentation, so the sequence selection must
        // contain only such presentations.
        for (int i = 0; i < plist.size(); i++) {
            IJomtPresentation p = (IJomtPresentation) plist.get(i);
            if ((p instanceof IMessagePresentation
                || p.getModel() instanceof UInteractionFragment)
                && p.getContainer() != null) {
                // A message or interaction fragment is marked when its container exists but is not
                // in the copy; elements with no container are kept.
                if (!plist.contains(p.getContainer())) {
                    additions.add(p);
                }
            }
        }
    }

    /**
     * @param plist
     * @param addition
     * @param models
     */
    private void collectMessagesToRoles(
        List plist,
        List addition,
        List models) {

        // Terminations are treated as messages too, and their model is cast to UMessage.
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            if (p instanceof IMessagePresentation
                || p instanceof ITerminationPresentation) {
                UMessage msg = (UMessage) p.getModel();

                UMessageEnd sender = msg.getSender();
                UMessageEnd receiver = msg.getReceiver();

                // The element is marked if either end is a classifier role that is not among the
                // selected models; ends of other kinds never cause removal.
                if ((sender instanceof UClassifierRole
                    && !models.contains(sender))
                    || (receiver instanceof UClassifierRole
                        && !models.contains(receiver))) {
                    addition.add(p);
                }
            }
        }
    }

    /**
     * Collect all messages
     * <ul>
     * <li>which are connected to the activation on frame</li>
     * </ul>
     *
     * @param plist
     * @param additions
     * @param models
     */
    private void collectFrameActivationMessages(
        List plist,
        List additions,
        List models) {
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            if (p instanceof IMessagePresentation) {
                // A message is marked for each server activation that belongs to a frame, so it
                // can be added to additions more than once; the later removal loop handles each
                // entry.
                for (int k = 0; k < p.getServerNum(); k++) {
                    if (p.getServer(k)
                        instanceof IActivationPresentation
                        && ((IActivationPresentation) p
                            .getServer(k)).getFather()
                            instanceof IFramePresentation) {
                        additions.add(p);
                    }
                }

            }
        }
    }

    /**
     * @param plist
     * @param additions
     * @param models
     */
    private void collectCoveredFragments(
        List plist,
        List additions,
        List models) {
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            // A fragment is kept only if all of its covered elements are among the selected
            // models; a fragment that covers nothing is therefore kept.
            if (p.getModel() instanceof UInteractionFragment) {
                if (!models.containsAll(
                    ((UInteractionFragment) p
                        .getModel()).getCovereds())) {
                    additions.add(p);
                }
            }
        }
    }

    /**
     * @param plist
     * @param addition
     */
    private void collectDestroyItems(List plist, List addition) {
        // Messages contribute their ends, and terminations contribute their destroy message; all
        // of these are appended to plist later, and duplicates are removed afterwards.
        for (int i = 0; i < plist.size(); i++) {
            IUPresentation p = (IUPresentation) plist.get(i);
            if (p instanceof IMessagePresentation) {
                addMessageEnds(plist, addition, p);
            } else if (p instanceof ITerminationPresentation) {
                addDestroyMessage(plist, addition, p);
            }
        }
    }

    /**
     * @param plist
     * @param addition
     * @param p
     */
    private void addDestroyMessage(
        List plist,
        List addition,
        IUPresentation p) {
        // A termination without a related activation, or whose activation has no incoming destroy
        // message, adds nothing.
        IActivationPresentation actPresentation =
            ((ITerminationPresentation) p).getRelatedAp();
        if (actPresentation != null) {
            IMessagePresentation incomeMessage =
                actPresentation.getDestroyIncomeMessage();
            if (incomeMessage != null) {
                // The destroy message is added without a duplicate check, while its ends are added
                // only if they are in neither list.
                addition.add(incomeMessage);
                IUPresentation source = incomeMessage.getSourcePresentation();
                if (!addition.contains(source)
                    && !plist.contains(source)) {
                    addition.add(source);
                }
                IUPresentation target = incomeMessage.getTargetPresentation();
                if (!addition.contains(target)
                    && !plist.contains(target)) {
                    addition.add(target);
                }
            }
        }
    }

    /**
     * @param plist
     * @param addition
     * @param p
     */
    private void addMessageEnds(
        List plist,
        List addition,
        IUPresentation p) {
        // Both ends are added unconditionally, and the target must be an activation presentation,
        // or the cast throws.
        IMessagePresentation mp = (IMessagePresentation) p;
        addition.add(mp.getSourcePresentation());

        IActivationPresentation actPresentation =
            (IActivationPresentation) mp
                .getTargetPresentation();
        addition.add(actPresentation);
        // For a destroy message, the termination of its target activation is added when it is not
        // already in plist.
        if (mp.isDestroyMsgPresentation()) {
            if (!plist.contains(actPresentation.getRelatedTp())) {
                addition.add(actPresentation.getRelatedTp());
            }
        }
    }

    private IUPresentation[] collectGeneralItems(IUPresentation[] copyObjects) {
        // Each collector reads plist after the previous additions, so ports and parts brought in
        // as sub elements or clients also supply their connectors; partners are added last and are
        // not expanded further.
        List plist = new ArrayList(Arrays.asList(copyObjects));
        addMissing(plist, collectSubElements(plist));
        addMissing(plist, collectClients(plist));
        addMissing(plist, collectPortConnectors(plist));
        addMissing(plist, collectPartners(plist));
        return PresentationUtils.toPresentationArray(plist);
    }

    /**
     * @param plist
     */
	private List collectPartners(List plist) {
        // Only interface classifiers contribute partners, and a partner is returned once and only
        // if it is not already in plist.
        List rets = new ArrayList();
		for (IUPresentation p : (List<IUPresentation>) plist) {
			if (p instanceof IClassifierPresentation) {
                if (StereotypeUtils.isInterfaceClassifier(p.getModel())) {
                    for (Object pt : ((IClassifierPresentation) p).getPartner()) {
						if (!plist.contains(pt) && !rets.contains(pt)) {
                            rets.add(pt);
                        }
                    }
                }
            }
        }
        return rets;
    }

    /**
     * @param plist
     */
	private List collectSubElements(List plist) {
		// Classifiers and instances collect their nested elements into a fresh list, and packages
		// use the variant without an argument; other presentations contribute nothing.
		List subs = new ArrayList();
		for (IUPresentation p : (List<IUPresentation>) plist) {
            if (p instanceof IClassifierPresentation) {
				subs.addAll(((IClassifierPresentation) p).getAllSubSubElements(new ArrayList()));
            } else if (p instanceof IInstancePresentation) {
				subs.addAll(((IInstancePresentation) p).getAllSubSubElements(new ArrayList()));
            } else if (p instanceof IPackagePresentation) {
                subs.addAll(
                    ((IPackagePresentation) p).getAllSubSubElements());
            }
        }
        return subs;
    }

    /**
     * @param plist
     */
	private List collectClients(List plist) {
		// The clients of each classifier are gathered together with the clients of its parts;
		// repeated entries are filtered later by addMissing.
		List others = new ArrayList();
		for (IUPresentation p : (List<IUPresentation>) plist) {
            if (p instanceof IClassifierPresentation) {
				IClassifierPresentation cls = (IClassifierPresentation) p;
                others.addAll(cls.getClients());
                others.addAll(collectPartClients(cls));
            }
        }
        return others;
    }

    /**
     * Only the connector clients of ports are returned, each at most once.
     */
    private List collectPortConnectors(List plist) {
        List others = new ArrayList();
		for (IUPresentation p : (List<IUPresentation>) plist) {
            if (!(p instanceof IPortPresentation)) {
                continue;
            }
            IPortPresentation port = (IPortPresentation) p;
            for (int i = 0; i < port.getClients().size(); i++) {
                Object c = port.getClients().get(i);
                if (c instanceof IConnectorPresentation) {
                    if (!others.contains(c)) {
                        others.add(c);
                    }
                }
            }
        }
        return others;
    }

    /**
     * Port clients are appended without the duplicate check; repeats are dropped later by
     * addMissing, which tests plist before each add.
     */
    private List collectPartClients(IClassifierPresentation classifierPres) {
        List list = new ArrayList(0);
		for (Object elem : classifierPres.getAllSubElements()) {
            if (!(elem instanceof IPartPresentation)) {
                continue;
            }
			for (Object obj : ((IPartPresentation) elem).getClients()) {
                if ((obj instanceof IPortPresentation)
                    || !list.contains(obj)) {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    /**
     * @param plist
     * @param addition
     */
    private void addMissing(List plist, List addition) {
        // plist grows as items are appended, so an entry that repeats within addition is added
        // only once, and the order of first appearance is kept.
        for (Iterator i = addition.iterator(); i.hasNext();) {
            IUPresentation p = (IUPresentation) i.next();
            if (!plist.contains(p)) {
                plist.add(p);
            }
        }
    }
}
