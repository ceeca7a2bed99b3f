/*
 * Moves several selected diagram figures together, by mouse drag or by arrow keys. A press filters
 * the canvas selection, records the press point in screen and model coordinates and the selection
 * bounds, and adds a preview box and highlight figures to the selection holder. Each drag moves
 * the preview, applies axis locks and snapping, and updates drop targets: composite states,
 * swimlanes, containers, mind-map topics and sibling insertion points. The release turns the total
 * offset into one move command chosen by diagram type and selection contents, then resetDragState
 * clears the shared fields. A press must therefore come before any drag or release, and keyPressed
 * replays that sequence with synthetic mouse events.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveCompositePatternCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveMMtopicCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveMultiMessagesCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveStateCommand;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.ArrowKeys;
import unnamed.MMTopicUtil;
import unnamed.PresentationUtils;
import unnamed.EntityStoreBase;
import unnamed.PresentationUtil;
import unnamed.MoveUtil;
import unnamed.AppContext;
import unnamed.PolylineFigure;
import unnamed.CanvasPainter;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;
import unnamed.MouseButtonUtil;
import unnamed.BoxFigure;
import unnamed.SwimlaneElement;
import unnamed.MindMapUtil;

/**
 * 複数要素移動モードです。
 */
public class PluralMoveMode extends DiagramMode {

    /**
     * mousePressed時のモデル座標です。
     * 移動量の計算に使用します。
     */
    public Pnt2d dragOrigin;
    /**
     * Screen-space point of the press. updateMoveDirection overwrites it on every drag, so during
     * a drag it holds the previous event's screen position and is used to tell which way the
     * pointer went.
     */
    public Pnt2d pressPoint;

    /**
     * Snapped model point of the previous drag event. Each drag moves the preview by its offset
     * from this point and then replaces it.
     */
    public Pnt2d lastDragPoint;

    /**
     * Preview box added to the selection holder on press. It stays null when the press was
     * rejected, and mouseDragged then does nothing.
     */
    public BoxFigure selectionFigure;

    /**
     * 選択範囲矩形の現在の左上位置です。
     */
    public Pnt2d totalMove;

    /**
     * 移動対象として選択された図形群です。
     */
    public List selectedPresentations;

    /**
     * Outlines the current drop target (composite state, vertical swimlane, container or topic).
     * It is collapsed to zero size whenever there is no target.
     */
    public BoxFigure highlightRect;

    /**
     * Outlines the horizontal swimlane under the pointer in activity diagrams, next to
     * highlightRect. It is collapsed when no such lane is found.
     */
    public BoxFigure secondaryRect;

    /**
     * Composite state under the pointer at the last drag in a statechart diagram. It is null when
     * none is found and is handed to MoveStateCommand on release.
     */
    public UCompositeState targetState = null;

    /**
     * Container or topic chosen by updateDropTarget or updateSiblingTarget. Null means the drop
     * lands on empty space, which the invalid-drop checks accept.
     */
    public IRectPresentation targetPresentation = null;

    /**
     * True while Shift is held during a drag. snapToAxis then keeps only the larger of the
     * horizontal and vertical displacements from dragOrigin.
     */
    public boolean constrainAxis = false;

    /**
     * Bounds of the movable selection, computed once on press. Its size is reused to centre the
     * preview on the pointer for mind-map parts.
     */
    public Rectangle2d selectionBounds = null;

    /**
     * Preview of where the dragged topic would be placed next to its new parent topic.
     */
    private BoxFigure connectorRect;

    /**
     * Line from the new parent topic to connectorRect. Setting it to a single point at the origin
     * hides it.
     */
    private PolylineFigure connectorLine;

    /**
     * Parent topic found by the sibling insertion search; updateConnector draws the preview
     * relative to it.
     */
    private IMMTopicPresentation targetTopic;

    /**
     * Top y of the insertion preview. NEGATIVE_INFINITY means no insertion position has been
     * found, and updateSiblingTarget tests against it to decide whether the search succeeded.
     */
    private double insertionY = Double.NEGATIVE_INFINITY;

    /**
     * Root of the tree that holds the first top-level topic, set by updateSiblingTarget. The x of
     * its centre decides whether the pointer is on the left or the right side.
     */
    private IMMTopicPresentation rootTopic;

    /**
     * Child index sent to MoveMMtopicCommand. It stays -1 unless the sibling search found a slot,
     * and in that case the release leaves the command without an index.
     */
    private int insertIndex = -1;

    /**
     * True when the pointer was left of the root's centre during the sibling search. It selects
     * the left children and is passed on as the reverse-side flag.
     */
    private boolean leftSide = false;

    /**
     * ER subtype relationship presentations gathered on a container release and passed along with
     * the composite move.
     */
    private List subtypeRelations = null;

    /**
     * コンストラクタです。
     */
    public PluralMoveMode() {
        // The four preview figures are created once and reused for every gesture. They start at
        // zero size, so they stay invisible until a drag gives them bounds, and resetDragState
        // collapses them again.
        highlightRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);
        highlightRect.setStartPointIndex(11);
        highlightRect.setLineWidth(2);
        highlightRect.setEndPointIndex(0);

        secondaryRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);
        secondaryRect.setStartPointIndex(11);
        secondaryRect.setLineWidth(2);
        secondaryRect.setEndPointIndex(0);

        connectorRect = new BoxFigure(0.0, 0.0, 0.0, 0.0);
        connectorRect.setStartPointIndex(4);
        connectorRect.setLineWidth(2);
        connectorRect.setEndPointIndex(0);

        // A one-point polyline at the origin is the hidden state that clearDropTarget and
        // resetDragState also restore.
        connectorLine = new PolylineFigure();
        Pnt2d[] points = new Pnt2d[1];
        points[0] = new Pnt2d(0.0, 0.0);
        connectorLine.setLineWidth(2);
        connectorLine.setPoints(points);
        connectorLine.setStartPointIndex(4);
        connectorLine.setEndPointIndex(0);
    }

    /**
     * Starts a gesture. If selectedPresentations is already set, as keyPressed does, the hit test
     * against the click point is skipped. Otherwise the press returns without consuming the event
     * for double clicks, non-left buttons, a selection that acceptsSelection rejects, or a click
     * that is not on a selected figure.
     */
    public void mousePressed(final MouseEvent event) {
        ExtensionPointFigure item;
        
        // Set before any early return, so it is true even for ignored presses until mouseReleased
        // clears it.
        dragging = true;

        if( event.getClickCount() > 1 || !MouseButtonUtil.isLeftButtonClick(event) ) {
            return;
        }
        
        // Any in-place edit in progress is finished before the selection is read.
        finishEditing(event, false);
        
        if( null == selectedPresentations ) {
            // 選択されている要素群のフィルタリング
            List selectedList = filterMovable(diagramCanvas.getItemsAt(1));
            // acceptsSelection decides whether this mode takes the movable selection (two or more
            // figures here, one in MoveMode). Otherwise the press is left for other handling.
            if( !acceptsSelection(selectedList) ) {
                return;
            }

            // クリック位置の要素群から、選択群と対応する要素を見つける
            List objList = findElementsAt(event, 4, true);
            // The figures at the click are looked up twice with different kinds. The first
            // non-empty list, object figures first, supplies the shallowest figure that must match
            // the selection.
            List nameList = findElementsAt(event, 256, true);
            
            if( (objList==null || objList.isEmpty()) && (nameList==null || nameList.isEmpty()) ) {
                return;
            }
            
            // デフォルトはnewにする
            item = new ExtensionPointFigure();
            if(objList.size()!=0){
                item = this.findShallowest(objList);
            }else if(nameList.size()!=0){
                item = this.findShallowest(nameList);
            }

            // 選択された図形群の中に、クリック点に一致した図形があるどうか
            if( !selectedList.contains(item)
            &&  !this.matchesEndPair(item, selectedList, "name", "object")
            &&  !this.matchesEndPair(item, selectedList, "name", "lifeline")
            &&  !this.matchesEndPair(item, selectedList, "lifeline", "object")
            &&  !this.matchesEndPair(item, selectedList, "object", "lifeline") ) {
                return;
            }

            // Reached only when the clicked figure is itself selected or is another part (name,
            // object or lifeline) of a selected presentation, so grabbing any part of a lifeline
            // starts the move.
            selectedPresentations = selectedList;
        }
        
        // Message lines, activations and swimlanes do not count toward the bounds. If nothing else
        // remains, the event is consumed without a preview, and selectedPresentations stays set.
        List selectedSList = excludeConnectors();
        if( selectedSList.size() == 0 ) {
            event.consume();
            return;
        }

        // Screen coordinates serve the direction checks in updateMoveDirection, and model
        // coordinates serve every movement calculation.
        pressPoint = new Pnt2d(event.getX(), event.getY());
        
        double orgX = coordinateConverter.toModelX(event
            .getX());
        double orgY = coordinateConverter.toModelY(event
            .getY());
        
        dragOrigin = new Pnt2d(orgX, orgY);
        lastDragPoint = new Pnt2d(dragOrigin.x, dragOrigin.y);

        // totalMove starts at the top-left of the bounds and each drag adds its delta, so it
        // always holds the preview's current position.
        selectionBounds = getSelectionBounds(selectedSList);
        totalMove = new Pnt2d(selectionBounds.x, selectionBounds.y);

        if (editor
            .getDiagram2() instanceof UMindMapDiagram
            && containsRootTopic()) {
            // When the diagram holds a root topic and every selected figure is a mind-map part, no
            // preview is created. The following drags then return early because selectionFigure is
            // null, and the release only resets the state.
            if(allMindMapParts()){
                return;
            }
        }
        
        // The preview for mind-map parts is centred on the pointer. For example, bounds of 100 by
        // 40 pressed at (300, 200) give a box at (250, 180).
        if( editor.getDiagram2() instanceof UMindMapDiagram && hasMindMapPart() ) {
            // 中央揃えとする
            double width = selectionBounds.getWidth();
            double height = selectionBounds.getHeight();
            
            Rectangle2d rc = new Rectangle2d(
                (int)(orgX - width / 2.0),
                (int)(orgY - height / 2.0),
                width, height);
            selectionFigure = new BoxFigure(rc);
        }
        else {
            selectionFigure = new BoxFigure(selectionBounds);
        }
        
        // The preview box is added first, then the two highlight boxes. Those stay at zero size
        // until a drag finds a target.
        selectionHolder.addFigure(selectionFigure);
        selectionFigure.setHandleStyle(3);
        
        selectionHolder.addFigure(highlightRect);
        selectionHolder.addFigure(secondaryRect);

        CanvasPainter.repaint(diagramCanvas);

        event.consume();

    }

    /**
     * A plural move needs at least two movable selected figures; a single one is left to
     * MoveMode.
     */
    public boolean acceptsSelection(List movable) {
        return movable.size() >= 2;
    }

    /**
     * Termination, message, frame and port figures are dropped before acceptsSelection is
     * applied.
     */
    public List filterMovable(List selected){
        List list = new ArrayList();
        for( Iterator i = selected.iterator(); i.hasNext(); ){
            ExtensionPointFigure figure = (ExtensionPointFigure)i.next();
            // Each item must be an ExtensionPointFigure whose reference is a PresentationRef. The
            // input order is kept, and an empty input gives an empty list.
            IUPresentation pre = ((PresentationRef)figure.getPresentationRef()).getPresentation();
            if(!(pre instanceof ITerminationPresentation)
            && !(pre instanceof IMessagePresentation)
            && !(pre instanceof IFramePresentation)
            && !(pre instanceof IPortPresentation)) {
                list.add(figure);
            }
        }

        return list;
    }

    /**
     * True when the clicked figure's part tag equals type1 and some selected figure with tag type2
     * refers to the same presentation, meaning two parts of one element. For example, clicking the
     * "name" part of an element whose "object" part is selected matches. Null arguments or a null
     * reference give false.
     */
    private boolean matchesEndPair(final ExtensionPointFigure figure, final List selected, final String type1, final String type2) {
        if( null == figure
        ||  null == selected
        ||  null == type1
        ||  null == type2 ) {
            return false;
        }
        
        PresentationRef ref = (PresentationRef)figure.getPresentationRef();
        if( null != ref ) {
            if( type1.equals(ref.getExtra()) ) {
                for( int i=0; i<selected.size(); i++ ) {
                    ExtensionPointFigure fig = (ExtensionPointFigure) selected.get(i);
                    PresentationRef figRef = (PresentationRef)fig.getPresentationRef();
                    
                    if( null != figRef
                    &&  type2.equals(figRef.getExtra())
                    &&  ref.getPresentation() == figRef.getPresentation() ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a copy of the selection without message CL, activation and swimlane figures.
     * selectedPresentations itself is not changed, and duplicates among the remaining figures are
     * kept.
     */
    public List excludeConnectors() {
        List exPres = new ArrayList();
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            IUPresentation o = ref.getPresentation();
            if( o instanceof IMessageCLPresentation
            || o instanceof IActivationPresentation
            || o instanceof ISwimlanePresentation) {
                exPres.add(selectedPresentations.get(i));
            }
        }
        List list = new ArrayList();
        list.addAll(selectedPresentations);
        list.removeAll(exPres);
        return list;
    }

    /**
     * Ends a gesture. It picks one command from the diagram type and the selection contents,
     * issues it with the total offset from dragOrigin, and then resets the state and clears the
     * preview figures.
     */
    public void mouseReleased(final MouseEvent event) {

        dragging = false;

        // keyConsumed is set only by the first drag, so a press followed by a release without
        // movement issues no command.
        if( !keyConsumed ) {
            resetDragState();
            // The preview figures that the press added are removed as after a drag.
            selectionHolder.clearFigures();
            return;
        }
        // canMove is a hook that returns true in this class. When it returns false, only the state
        // is reset.
        if( !canMove() ) {
            resetDragState();
            return;
        }

        // The UML helper's entity store is pointed at the current project's document before any
        // command runs.
        SimpleUmlUtil.setEntityStore(AppContext.recentHistory.getCurrentProject().doc);

        // Unlike the figure list, this holds each presentation once and leaves out activations,
        // frames, messages and right-angle relations.
        List selected = getMovablePresentations();
        UPresentation[] presentations = new UPresentation[selected.size()];
        selected.toArray(presentations);
        
        // The offset runs from the press origin to the snapped release point, not from the last
        // drag. For example, a press at (100, 50) and a release snapping to (130, 50) give a move
        // of (30, 0).
        Pnt2d pt = snapEventPoint(event);

        Vec2d move = new Vec2d(pt.x - dragOrigin.x, pt.y - dragOrigin.y);
        
        // In activity diagrams the swimlane checks can zero either component of the move. The
        // checks outside activity diagrams always pass.
        if( isXLocked(selected) ) {
            move.x = 0.0;
        }
        if( isYLocked(selected) ) {
            move.y = 0.0;
        }
        
        // インタラクションフラグメントを含む場合は、x座標を固定
        if( hasPartialFragment(selected) ) {
            move.x = 0.0;
        }

        // The branches are tested in order: statechart selections holding a state vertex or
        // partition, then classifier, package, instance or part containers, then mind maps, then
        // everything else.
        if (editor.getDiagram2() instanceof UStateChartDiagram
                && containsStateVertex(selected)){
            // Swimlanes are removed in activity diagrams before the validity check. An invalid
            // drop only repaints, so the figures stay where they were.
            List moveList = excludeSwimlanes(selected);
            if(!isValidStateDrop(moveList, targetState)) {
                diagramCanvas.repaintView();
            }
            else {
                dispatchMoveState(event, moveList, move);
            }
        }
        else if(containsContainerPresentation(selected)){
            // A model may only be dropped onto another model or onto empty space, and a component
            // may not be dropped onto a component instance. Both cases show a warning and move
            // nothing.
            if( isInvalidModelDrop(selected) ) {
                MessageView.showWarning("uml", "invalid_model.message");
                diagramCanvas.repaintView();
            }
            else if( isInvalidComponentDrop(selected) ) {
                MessageView.showWarning("uml", "ComponentInvalid");
                diagramCanvas.repaintView();
            }
            else {                
                // subtypeRelations is rebuilt on every container release and then pruned to the
                // relationships whose two entities are both moving.
                boolean contains = collectSubtypeRelations(selected);                
                if( contains ) {
                    pruneSubtypeRelations(selected);
                }
                
                dispatchCompositePatternMove(event, selected, pt, move);
            }
        }
        else if (MindMapUtil.isMindMap(editor.getDiagram2())) {

            // With a topic target, MoveMMtopicCommand receives the topics from
            // editor.getPresentations whose parent is not also among them, ordered by top edge,
            // together with the target and the offset.
            if (targetPresentation != null
                    && targetPresentation instanceof IMMTopicPresentation) {
                // MoveMMtopicCommand
                MoveMMtopicCommand cmd = new MoveMMtopicCommand();
                List topLevelTopics = this.getSortedTopLevelTopics();
                cmd.setPresentations(topLevelTopics);
                cmd.setTarget(((IMMTopicPresentation) targetPresentation));
                cmd.setDelta(move);
                // A child index and side are passed only when the sibling search found a slot.
                // Otherwise the target alone decides the placement.
                if (insertIndex != -1) {
                    cmd.setChildIndex(insertIndex);
                    cmd.setReverseSide(leftSide);
                }
                executeCommand(new CommandEvent(event.getSource(),
                        event.getID(), "MoveMMtopic", cmd, event
                                .getModifiers()));

            } else if( !hasMindMapPart() ) {
                // MoveCommand
                MoveCommand cmd = new MoveCommand();
                cmd.setPresentations(presentations);
                cmd.setMovement(move);
                executeCommand(new CommandEvent(event.getSource(), event.getID(),
                    "Move", cmd, event.getModifiers()));
            }

        }
        else {
            // メッセージ矢印が含まれている場合、メッセージも移動可能にする
            if (move.y != 0.0){
                // Vertical moves use collectMovableTargets, which keeps messages and adds every
                // message owned by a selected combined fragment. Purely horizontal moves use the
                // presentations from getMovablePresentations, which leave messages out.
                List cloned = collectMovableTargets();
                UPresentation[] messagePresentations = new UPresentation[cloned.size()];
                cloned.toArray(messagePresentations);

                MoveMultiMessagesCommand cmd = new MoveMultiMessagesCommand();
                cmd.setPresentations(messagePresentations);
                cmd.setMovement(move);
                executeCommand(new CommandEvent(event.getSource(), event.getID(),
                    "MoveMultiMessages", cmd, event.getModifiers()));

            } else{
                // MoveCommand
                MoveCommand cmd = new MoveCommand();
                cmd.setPresentations(presentations);
                cmd.setMovement(move);
                executeCommand(new CommandEvent(event.getSource(), event.getID(),
                    "Move", cmd, event.getModifiers()));
            }

        }
        
        // Redraws the active figure after the command, whatever branch ran.
        refreshView();

        // Presentations are dispatched and the event consumed only when something moved. A refused
        // drop, or a move zeroed by the locks, skips this.
        if( move.x != 0.0 || move.y != 0.0 ) {
            dispatchPresentations(presentations, event);
            event.consume();
        }

        resetDragState();

        // Removes the preview box, the highlight boxes and the connector figures that the press
        // and the first drag added.
        selectionHolder.clearFigures();

        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }

    /**
     * True as soon as one interaction fragment in the list covers an element whose first
     * presentation is not in the list. The callers then zero the horizontal move. An empty list
     * gives false.
     */
    private boolean hasPartialFragment(List selected) {
        boolean result = false;
        
        for( int i=0; i<selected.size(); i++ ) {
            IUPresentation pre = (IUPresentation) selected.get(i);
            UModelElement me = pre.getModel();
            if( me instanceof UInteractionFragment ) {
                UInteractionFragment fragment = (UInteractionFragment) me;
                List covers = fragment.getCovereds();
                List presentations = toPresentations(covers);
                if( !selected.containsAll(presentations) ) {
                    return true;
                }
                else {
                    result = false;
                }
            }
        }
        
        return result;
    }

    /**
     * Maps each covered element to its first presentation, so each element must have at least one.
     */
    private List toPresentations(List covers) {
        List list = new ArrayList(0);
        for( Iterator i = covers.iterator(); i.hasNext(); ) {
            UModelElement me = (UModelElement) i.next();
            list.add(me.getPresentations().get(0));
        }
        return list;
    }

    /**
     * True when any selected figure is a mind-map topic, edge, boundary or link.
     */
    private boolean hasMindMapPart(){
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            if (ref.getPresentation() instanceof IMMTopicPresentation
            ||  ref.getPresentation() instanceof IMMEdgePresentation
            ||  ref.getPresentation() instanceof IMMBoundaryPresentation
            ||  ref.getPresentation() instanceof IMMLinkPresentation) {
                return true;
            }

        }
        return false;
    }

    /**
     * True when every selected figure is one of those four mind-map kinds. An empty selection also
     * gives true.
     */
    private boolean allMindMapParts(){
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            if (!(ref.getPresentation() instanceof IMMTopicPresentation)
            && !(ref.getPresentation() instanceof IMMEdgePresentation)
            && !(ref.getPresentation() instanceof IMMBoundaryPresentation)
            && !(ref.getPresentation() instanceof IMMLinkPresentation)) {
                return false;
            }

        }
        return true;
    }

    /**
     * The snapped release point is recomputed here. The command gets both that absolute location
     * and the offset, along with targetState, which may be null.
     */
    public void dispatchMoveState(MouseEvent event, List list, Vec2d move) {
        Pnt2d pt = snapEventPoint(event);

        MoveStateCommand cmd = new MoveStateCommand();
        cmd.setPresentations(list);
        cmd.setCompositeState(targetState);
        cmd.setLocation(pt);
        cmd.setOffset(move);
        executeCommand(new CommandEvent(event.getSource(), event.getID(),
            "MoveState", cmd, event.getModifiers()));
    }

    /**
     * Checks a statechart drop after removing the substates of selected composites. More than one
     * initial state is refused only when the preference is on, more than one history state is
     * always refused, and each vertex must be allowed into the target by MoveUtil.canMoveInto. A
     * warning is shown only for the two count rules.
     */
    private boolean isValidStateDrop(List movable, UCompositeState target) {
        // 選択された複合状態の下位状態は除外する
        movable = excludeCompositeSubstates(movable);

        int initialState = countInitialStates(movable);
        if(initialState > 1) {
            String key = "basic.there_is_only_one_initalstate_in_an_activitydiagram";
            if(AppContext.viewPreferences.getBooleanWithDefault(key)){
                MessageView.showWarning("uml", "initial_exists.message");
                return false;
            }
        }

        int historyState = countHistoryStates(movable);
        if(historyState > 1) {
            MessageView.showWarning("uml", "history_exists.message");
            return false;
        }

        for (int j = 0; j < movable.size(); j++) {
            UPresentation pre = (UPresentation) movable.get(j);
            if (pre instanceof IStateVertexPresentation
                && !MoveUtil
                    .canMoveInto((IStateVertexPresentation) pre, target)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Works on a copy. Substates of a selected composite whose first presentation is also selected
     * are dropped, so they are neither counted nor checked on their own.
     */
    private List excludeCompositeSubstates(List movable) {
        List list = new ArrayList();
        list.addAll(movable);
        Iterator it = movable.iterator();
        while (it.hasNext()) {
            IJomtPresentation pre = (IJomtPresentation) it.next();
            if (pre instanceof ICompositeStatePresentation) {
                UCompositeState state = (UCompositeState) pre
                        .getModel();
                List sub = state.getAllSubSubvertexes(new ArrayList());
                List states = new ArrayList();
                for (int j = 0; j < sub.size(); j++) {
                    states.add(((UModelElement) sub.get(j))
                            .getPresentations().get(0));
                }
                for (int k = 0; k < states.size(); k++) {
                    if (list.contains(states.get(k))) {
                        list.remove(states.get(k));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Counts initial-state presentations. The list holds presentations, not figures.
     */
    private int countInitialStates(List  list){
        int result = 0;

        for (int i=0; i<list.size(); i++){
            if(list.get(i) instanceof IInitialStatePresentation){
                result++;
            }
        }

        return result;
    }

    /**
     * Shallow and deep history presentations both count toward the same total.
     */
    private int countHistoryStates(List  list){
        int result = 0;

        for (int i=0; i<list.size(); i++){
            if(list.get(i) instanceof IShallowHistoryPresentation || list.get(i) instanceof IDeepHistoryPresentation){
                result++;
            }
        }

        return result;
    }

    /**
     * Builds the presentation list for the move command from the figure selection. Each
     * presentation appears once, in first-seen order, because several figures can refer to the
     * same presentation.
     */
    private List getMovablePresentations(){
        List list = new ArrayList();
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            IUPresentation pre = ref.getPresentation();

            if( pre instanceof IActivationPresentation
            ||  pre instanceof IFramePresentation
            ||  pre instanceof IMessagePresentation
            ||  pre instanceof IMessageCLPresentation
            ||  (pre instanceof IBinaryRelationPresentation && ((IBinaryRelationPresentation)pre).isRightAngleConstraint()) ) {
                continue;
            }

            if( list.contains(pre) ) {
                continue;
            }
            
            list.add(pre);
        }
        return list;
    }

    /**
     * Differs from getMovablePresentations by keeping messages and frames. A combined fragment
     * adds its owned messages before itself, and duplicates are skipped throughout.
     */
    private List collectMovableTargets() {
        List list = new ArrayList();

        for (int j = 0; j < selectedPresentations.size(); j++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(j)).getPresentationRef();
            IUPresentation pre = ref.getPresentation();

            if( pre instanceof IActivationPresentation
            ||  pre instanceof IMessageCLPresentation
            ||  (pre instanceof IBinaryRelationPresentation && ((IBinaryRelationPresentation)pre).isRightAngleConstraint()) ){
                continue;
            }
            
            if( pre instanceof ICombinedFragmentPresentation ) {
                List all = ((ICombinedFragmentPresentation)pre).
                                getAllOwnedMessages();
                for( int i=0; i<all.size(); i++ ) {
                    if( !list.contains(all.get(i)) ) {
                        list.add(all.get(i));
                    }
                }
            }
            
            
            if( list.contains(pre) ) {
                continue;
            }
            
            list.add(pre);
        }

        return list;
    }

    /**
     * Looks at the model elements, so activity partitions count as well as state vertices.
     */
    private boolean containsStateVertex(List ary){
        for (int i = 0; i < ary.size(); i++) {
            UModelElement obj = ((UPresentation)ary.get(i)).getModel();
            if(obj instanceof UStateVertex || obj instanceof UPartition){
                return true;
            }
        }
        return false;
    }

    /**
     * 選択要素群の中にクラス、パッケージ、インスタンス、パートが含まれ
     * ているかを返します。
     * @param ary 選択されたプレゼンテーション群
     * @return boolean いずれかが含まれているか
     */
    private boolean containsContainerPresentation(final List ary) {

        for (Iterator i = ary.iterator(); i.hasNext(); ) {
            Object pre = i.next();
            if( pre instanceof IClassifierPresentation ||
            pre instanceof IPackagePresentation ||
            pre instanceof IInstancePresentation ||
            pre instanceof IPartPresentation  ) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any entry is a mind-map topic presentation; this opens the topic drop-target
     * search in updateDropTarget.
     */
    private boolean containsMindMapTopic(final List ary) {
        for (Iterator i = ary.iterator(); i.hasNext(); ) {
            Object pre = i.next();
            if( pre instanceof IMMTopicPresentation ) {
                return true;
            }
        }
        return false;

    }

    /**
     * 選択要素群の中にモデルが含まれているかを返します。
     * @param ary 選択されたプレゼンテーション群
     * @return boolean モデルが含まれているか
     */
    private boolean containsModelPresentation(final List ary) {
        for( final Iterator i = ary.iterator(); i.hasNext(); ) {
            final Object pre = i.next();
            if( pre instanceof IModelPresentation) {
                return true;
            }
        }
        return false;
    }
    
    
    private boolean containsComponent(final List ary) {
        for( Iterator i = ary.iterator(); i.hasNext(); ) {
            Object pre = i.next();
            if( pre instanceof IComponentPresentation) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Dropping onto empty space (null target) or onto another model is allowed. Only a non-model
     * target with a model in the selection is invalid.
     */
    private boolean isInvalidModelDrop(final List selected) {
        if( containsModelPresentation(selected) 
            && ( null != targetPresentation 
            && !(targetPresentation instanceof IModelPresentation)) ) { 
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Only a component instance target is refused for components. Any other target or empty space
     * is accepted.
     */
    private boolean isInvalidComponentDrop(final List selected) {
        if( containsComponent(selected)
        ) {
            if( null == targetPresentation ) {
                return false;
            }
            else if( targetPresentation instanceof IComponentInstancePresentation ) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 選択要素群の中に読み取り専用のモデルが含まれているかを返します。
     * 読み取り専用のモデルは所属を変更できないため、ドロップ先のコンテナを探しません。
     * @param selected 選択されたプレゼンテーション群
     * @return boolean 読み取り専用のモデルが含まれているか
     */
    private boolean isDropDisabled(final List selected) {
        for( final Iterator i = selected.iterator(); i.hasNext(); ) {
            final UModelElement model = ((IUPresentation) i.next()).getModel();
            if( model != null && model.isReadOnly() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Moves the preview one step. It sets the axis constraint from Shift, updates the direction
     * flags and drop targets, applies the locks to the per-step offset, and accumulates the offset
     * in totalMove.
     */
    public void mouseDragged(MouseEvent event) {

        if( !MouseButtonUtil.isLeftButtonClick(event) ) {
            return;
        }

        // No preview means the press was rejected or created no preview, so there is nothing to
        // move.
        if (null == selectionFigure) {
            return;
        }

        if (event.isShiftDown()) {
            this.constrainAxis = true;
        }
        else {
            this.constrainAxis = false;
        }

        // The canvas is erased before the figures change and repainted at the end, so the old
        // preview does not remain.
        CanvasPainter.erase(diagramCanvas);
        
        // On the first drag only, the connector figures join the holder and keyConsumed becomes
        // true, which marks the gesture as a real move for mouseReleased.
        if( !keyConsumed && null != selectionFigure ) {
            selectionHolder.addFigure(connectorRect);
            if( connectorLine!=null){
                selectionHolder.addFigure(connectorLine);
            }
        }
        keyConsumed = true;
        
        // Runs on raw screen coordinates against the previous pressPoint, before any snapping.
        updateMoveDirection(event);

        Pnt2d pt = snapEventPoint(event);

        // The full list drives the lock checks, while swimlanes and frames are left out of the
        // drop-target search.
        List list = new ArrayList();
        List validTargets = new ArrayList();
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            IUPresentation pre = ref.getPresentation();

            list.add(pre);
            
            if( pre instanceof ISwimlanePresentation
            ||	pre instanceof IFramePresentation	) {
                continue;
            }
            
            validTargets.add(pre);
        }

        updateTargets(validTargets, pt);

        // The offset is taken from the previous drag, not from the press. For example,
        // lastDragPoint (100, 100) and a snapped point (110, 95) give (10, -5), which totalMove
        // adds.
        Vec2d move = new Vec2d(pt.x - lastDragPoint.x, pt.y - lastDragPoint.y);

        if( isXLocked(list) ) {
            move.x = 0.0;
        }
        if( isYLocked(list) ) {
            move.y = 0.0;
        }
        
        // インタラクションフラグメントを含む場合は、x座標を固定
        if( hasPartialFragment(list) ) {
            move.x = 0.0;
        }

        totalMove.add(move);
        
        // Mind-map parts keep the preview centred on the pointer instead of following totalMove.
        if( editor.getDiagram2() instanceof UMindMapDiagram && hasMindMapPart() ) {
            double width = selectionBounds.getWidth();
            double height = selectionBounds.getHeight();
            int ox = (int)(pt.x - width / 2.0);
            int oy = (int)(pt.y - height / 2.0);
                    
            this.selectionFigure.moveTo(ox, oy);
        }
        else {
            this.selectionFigure.setPosition(totalMove);
        }
        
        // Hook called after the preview moves; it does nothing in this class.
        onDrag(event);

        CanvasPainter.repaint(diagramCanvas);

        // Storing the snapped point keeps the later offsets consistent with what the preview
        // shows.
        lastDragPoint = pt;

        event.consume();

    }
    
    /**
     * Applies the axis constraint, then object snapping when enabled. The top-left of the union
     * bounds is shifted by the pointer's offset from dragOrigin, and MoveUtil's snap offset for
     * that corner is added to the point. For example, bounds at (40, 60), origin (100, 100) and
     * pointer (113, 104) give a corner of (53, 64). A returned offset of (-3, -4) then yields
     * (110, 100). dragOrigin must already be set by a press.
     */
    public Pnt2d snapEventPoint(MouseEvent e) {
        Pnt2d pt = snapToAxis(toDiagramPoint(e));

        if( MoveUtil.isSnapEnabled(e) ) {
            Rectangle2d bounds = PresentationUtils.unionVisibleBounds(getMovablePresentations(), true);
            
            Pnt2d borderPoint = new Pnt2d(bounds.x, bounds.y);
            borderPoint.x += pt.x - dragOrigin.x;
            borderPoint.y += pt.y - dragOrigin.y;
            
            Vec2d offset = MoveUtil.getSnapOffset(borderPoint, getSelection());
            
            pt.x += offset.x;
            pt.y += offset.y;
        }
        
        return pt;
    }
    
    /**
     * Only activity diagrams can lock x; it locks when SwimlaneUtils reports mixed vertical
     * partitions in the list.
     */
    private boolean isXLocked(List list) {
        if( !(editor.getDiagram2() instanceof UActivityDiagram) ) {
            return false;
        }

        return SwimlaneUtils.hasMixedVerticalPartitions(list, 
            (UActivityDiagram)editor.getDiagram2());
    }
    
    /**
     * The same check for y, using horizontal partitions.
     */
    private boolean isYLocked(List list) {
        if( !(editor.getDiagram2() instanceof UActivityDiagram) ) {
            return false;
        }

        return SwimlaneUtils.hasMixedHorizontalPartitions(list, 
            (UActivityDiagram)editor.getDiagram2());
    }
    

    /**
     * Works out which directions stay enabled and passes them to dispatchMouseEvent. Messages
     * without classifier roles disable left and right, and classifier roles without messages
     * disable top and bottom. Swimlane locks add to that, and the side opposite the motion is
     * always disabled.
     */
    private void updateMoveDirection(final MouseEvent e) {
        boolean topEnabled = true, 
                bottomEnabled = true, 
                leftEnabled = true, 
                rightEnabled = true;

        final List list = new ArrayList();
        for (int i = 0; i < selectedPresentations.size(); i++) {
            final PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            final IUPresentation pre = ref.getPresentation();
            // Lifeline parts, activations, messages and right-angle relations do not count as
            // movable here. If nothing else is selected, the type and lock rules are skipped.
            if( (ref.getExtra() == null || !ref.getExtra().equals("lifeline"))
            &&  !(pre instanceof IActivationPresentation)
            &&  !(pre instanceof IMessagePresentation)
            &&  !(pre instanceof IMessageCLPresentation)
            &&  !(pre instanceof IBinaryRelationPresentation && ((IBinaryRelationPresentation)pre).isRightAngleConstraint()) ) {
                list.add(pre);
            }
        }
        
        if( !list.isEmpty() ) {
            // These two checks look at the whole selection, not at the filtered list, so selecting
            // both kinds lifts the restriction.
            if( !containsClassifierRole() || !containsMessage() ) {
                if( containsMessage() ) {
                    leftEnabled = false;
                    rightEnabled = false;
                }
                else if( containsClassifierRole() ) {
                    topEnabled = false;
                    bottomEnabled = false;
                }
            }
            
            if( isXLocked(list) ) {
                leftEnabled = false;
                rightEnabled = false;
            }
            if( isYLocked(list) ) {
                topEnabled = false;
                bottomEnabled = false;
            }
        }

        // The comparison is against the previous event. For example, a move from (200, 100) to
        // (210, 100) disables left, and the unchanged y counts as upward, so bottom is disabled.
        if( e.getX() > pressPoint.x ) {
            leftEnabled = false;
        }
        else {
            rightEnabled = false;
        }
        if( e.getY() > pressPoint.y ) {
            topEnabled = false;
        }
        else {
            bottomEnabled = false;
        }
        
        dispatchMouseEvent(e, 
            leftEnabled, rightEnabled, topEnabled, bottomEnabled);
            
        // pressPoint now holds this event's screen point for the next comparison.
        pressPoint.x = e.getX();
        pressPoint.y = e.getY();
    }
    
    /**
     * Classifier roles alone keep y at dragOrigin, and messages alone keep x. Both together, or
     * Shift, keep only the larger displacement. For example, origin (100, 100) and pointer (130,
     * 110) give (130, 100).
     */
    private Pnt2d snapToAxis(Pnt2d pt) {
        Pnt2d snapped = new Pnt2d(pt);
        
        int moveMode = 0;
        if( containsClassifierRole()
        && containsMessage() ) {
            moveMode = 1;
        }
        else if( containsClassifierRole() ) {
            snapped.y = dragOrigin.y;
        }
        else if( containsMessage() ) {
            snapped.x = dragOrigin.x;
        }
        
        if( constrainAxis 
        || moveMode != 0 ) {
            double xdiff = Math.abs(pt.x - dragOrigin.x);
            double ydiff = Math.abs(pt.y - dragOrigin.y);
    
            if( xdiff > ydiff ) {
                snapped.y = dragOrigin.y;
            }
            else {
                snapped.x = dragOrigin.x;
            }
        }
        
        return snapped;
    }

    /**
     * True when any selected figure's presentation is a message; snapToAxis and
     * updateMoveDirection both depend on it.
     */
    private boolean containsMessage() {
        for (int i = 0; i < selectedPresentations.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selectedPresentations
                .get(i)).getPresentationRef();
            if( ref.getPresentation() instanceof IMessagePresentation ) {
                return true;
            }
        }
        return false;
    }


    /**
     * State targets are updated before drop targets. Both may set highlightRect, so the
     * drop-target result wins when both apply.
     */
    private void updateTargets(List selected, Pnt2d pt) {
        updateStateTargets(selected, pt);
        updateDropTarget(selected, pt);
    }

    /**
     * Runs only for selections holding topics, or holding containers with no read-only model. The
     * target and the insertion state are rebuilt only when the found presentation differs from the
     * current one, so a steady pointer keeps the earlier insertion result.
     */
    private void updateDropTarget(final List selected, final Pnt2d pt) {
        if( containsMindMapTopic(selected)
        || (containsContainerPresentation(selected) && !isDropDisabled(selected)) ) {
            UDiagram diagram = editor.getDiagram2();
            IRectPresentation pre = findDropPresentation(selected, pt, diagram);
                
            boolean subTree = false;
            if( pre instanceof IMMTopicPresentation ) {
                // Dropping onto the topic that is already the parent of every selected topic would
                // change nothing, so the target is cleared.
                if( isSubtreeMove((IMMTopicPresentation) pre, selected) ) {
                    subTree = true;
                }
            }
            
            if( subTree ) {
                clearDropTarget();
                return;
            }
            
            if( null == targetPresentation 
            || pre != targetPresentation ) {
                
                this.targetPresentation = pre; 
                // A new target discards the previous sibling insertion index, the insertion y and
                // the side.
                insertIndex = -1;
                insertionY = Double.NEGATIVE_INFINITY;
                leftSide = false;
                
                if (targetPresentation != null) {
                    // The whole target is outlined first; ER entities are then narrowed to their
                    // body area.
                    highlightRect.setBounds(targetPresentation.getLocation().x,
                        targetPresentation.getLocation().y,
                        targetPresentation.getWidth(),
                        targetPresentation.getHeight());
            
                    if (targetPresentation instanceof IMMTopicPresentation) {
                        // 折りたたまれたトピックの配下にはドロップしない
                        if( hasFoldedAncestor((IMMTopicPresentation)targetPresentation) ) {
                            clearDropTarget();
                            return;
                        }
                        // A folded topic, or a topic under a folded non-root ancestor, is never a
                        // drop target.
                        updateConnectorForTopic();
                    }
                    else if( targetPresentation instanceof IEREntityPresentation ) {
                        IEREntityPresentation er = (IEREntityPresentation)targetPresentation;
                        highlightRect.setBounds(targetPresentation.getLocation().x,
                            er.getBodyLocationY(),
                            targetPresentation.getWidth(),
                            er.getBodyHeight());
                    }
                    else {
                        // コネクタ表示を消す
                        connectorRect.setBounds(0.0, 0.0, 0.0, 0.0);
                        Pnt2d[] points = new Pnt2d[1];
                        points[0] = new Pnt2d(0.0, 0.0);
                        connectorLine.setPoints(points);
                    }
                }
                else {
                    // ドロップ先がなければ兄弟間の挿入位置を探す
                    if( diagram instanceof UMindMapDiagram ) {
                        // When the pointer is over one of the moving topics, no sibling search
                        // runs and the target is cleared.
                        boolean hit = containsTopicAt(selected, pt);
                        if( !hit ) {
                            IRectPresentation rect = null;
                            
                            if( null != rect ) {
                                this.targetPresentation = rect;
                            }
                        
                            updateSiblingTarget(selected, pt);
                            return;
                        }
                    }
                    
                    // droptargetを見つからなくする（空白に対して）
                    clearDropTarget();
                }
            }
        }
    }
    
    /**
     * Walks up from the topic itself. It is true when the topic or any ancestor below the root is
     * folded; reaching the root or a missing parent gives false, so a folded root does not count.
     */
    private boolean hasFoldedAncestor(final IMMTopicPresentation pre) {
        IMMTopicPresentation cur = pre;
        while( !cur.isFolded() ) {
            cur = cur.getParent();
            if( null == cur ) {
                return false;
            }
            else if( cur.isRoot() ) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * True when the point lies inside the rectangle of any topic in the list. Other kinds of
     * presentation are ignored.
     */
    private boolean containsTopicAt(List presentations, Pnt2d pt) {
        boolean result = false;
        
        for( int i=0; i<presentations.size(); i++ ) {
            if( !(presentations.get(i) instanceof IMMTopicPresentation) ) {
                continue;
            }
            IMMTopicPresentation topic = (IMMTopicPresentation)presentations.get(i);
            if( topic.getRect().contains(pt) ) {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * True when the target is not a root and every selected topic's parent is the target.
     * Non-topic entries are ignored, so a selection without topics also gives true for a non-root
     * target.
     */
    private boolean isSubtreeMove(final IMMTopicPresentation target,
        final List selectedPresentations) {
        boolean subTree = true;
        
        if( target.isRoot() ) {
            subTree = false;
        }
        else {
            for (int i = 0; i < selectedPresentations.size(); i++) {
                if( !(selectedPresentations.get(i) instanceof IMMTopicPresentation ) ) {
                    continue;
                }
                IMMTopicPresentation topic = (IMMTopicPresentation)selectedPresentations.get(i);
                if( topic.getParent() != target ) {
                    subTree = false;
                    break;
                }
            }
        }
        
        return subTree;
    }

    /**
     * トピックへのドロップ時の接続先プレビューを更新します。
     */
    private void updateConnectorForTopic() {
        IMMTopicPresentation target = (IMMTopicPresentation)targetPresentation;
        IMMTopicPresentation firstTopic = this.getFirstTopLevelTopic();
        
        // 移動するトピックの子孫へのドロップ時は表示しない
        if( null != target && ancestor(target, firstTopic) ) {
            highlightRect.setBounds(0.0, 0.0, 0.0, 0.0);
            connectorRect.setBounds(0.0, 0.0, 0.0, 0.0);
            Pnt2d[] points = new Pnt2d[1];
            points[0] = new Pnt2d(0.0, 0.0);
            connectorLine.setPoints(points);                
                        
            return;
        }
        
        if( null == target ) {
            return;
        }
                        
        if( target.getPosition().equals("right")
        || ( target.getPosition().equals("center") 
        && firstTopic.getPosition().equals("right") ) ) {
            // 右側にリンク
            connectorRect.setBounds(
                target.getLocation().x
                    + target.getWidth()
                    + MMTopicUtil.getHorizontalSpace(target), 
                target.getLocation().y, 
                firstTopic.getWidth(), 
                firstTopic.getHeight());

            Pnt2d[] points = new Pnt2d[2];
            points[0] = new Pnt2d(
                target.getLocation().x + target.getWidth(),
                target.getLocation().y + target.getHeight() * 0.5);
            points[1] = new Pnt2d(connectorRect.getX(),
                connectorRect.getY() + firstTopic.getHeight() * 0.5);
            connectorLine.setPoints(points);
        }
        else if( target.getPosition().equals("left") 
        || ( target.getPosition().equals("center")
        && firstTopic.getPosition().equals("left") ) ) {
            // 左側にリンク
            connectorRect.setBounds(
                target.getLocation().x
                    - firstTopic.getWidth()
                    - MMTopicUtil.getHorizontalSpace(target), 
                target.getLocation().y, 
                firstTopic.getWidth(),
                firstTopic.getHeight());

            Pnt2d[] points = new Pnt2d[2];
            points[0] = new Pnt2d(
                target.getLocation().x,
                target.getLocation().y + target.getHeight() * 0.5);
            points[1] = new Pnt2d(
                connectorRect.getX() + connectorRect.getWidth(),
                connectorRect.getY() + firstTopic.getHeight() * 0.5);
            connectorLine.setPoints(points);           
        }
    }

    /**
     * Recurses up the parent chain. It is true when the second topic is any proper ancestor of the
     * first and false once the chain ends, and equals is used for the comparison.
     */
    private boolean ancestor(final IMMTopicPresentation child, 
        final IMMTopicPresentation ancestor) {
        
        IMMTopicPresentation parent = child.getParent();
        if( null == parent ) {
            return false;
        }
        
        if( parent.equals(ancestor) ) {
            return true;
        } else {
            return ancestor(parent, ancestor);
        }
    }
    
    /**
     * インデックス入れ替えに対応する。
     */
    private void updateSiblingTarget(final List selected, final Pnt2d point) {
        // Starts from the topmost top-level topic and returns when it has no parent. leftSide is
        // only ever set to true here; it is reset when updateDropTarget finds a new target.
        IMMTopicPresentation target = getFirstTopLevelTopic();
        
        IMMTopicPresentation parent = target.getParent();
        
        if (parent == null) {
            return;
        }

        rootTopic = getRootTopic(parent);

        // ドロップ位置がルートより左にあるかどうか
        if (point.getX() < rootTopic.getCenterX()) {
            leftSide = true;
        }
        
        findInsertionTarget(rootTopic, target, selected, point);

        // A raised insertionY means a slot was found. Its parent becomes the drop target and the
        // preview is drawn.
        if (insertionY > Double.NEGATIVE_INFINITY) {
            targetPresentation = targetTopic;
            updateConnector(point, target);
        }
        else {
            clearDropTarget();
        }
    }

    /**
     * Draws the insertion preview: the new parent is highlighted and a box of the dragged topic's
     * size is placed at insertionY beside it. changeDirection is true when the pointer has crossed
     * the root's centre to the side opposite the dragged topic. It only changes the drawing when
     * the parent is the centre topic.
     */
    private void updateConnector(final Pnt2d point, final IMMTopicPresentation target) {

        boolean changeDirection = false;

        if (target.getPosition().equals("right") && point.getX() < rootTopic.getCenterX()) {
            changeDirection = true;
        }
        else if (target.getPosition().equals("left") 
        && point.getX() > rootTopic.getCenterX()) {
            changeDirection = true;
        }

        highlightRect.setBounds(targetTopic.getLocation().x,
            targetTopic.getLocation().y,
            targetTopic.getWidth(),
            targetTopic.getHeight());

        double x = 0.0;
        
        Pnt2d[] points = new Pnt2d[2];

        if (targetTopic.getPosition().equals("right") || targetTopic.getPosition().equals("center")
                && target.getPosition().equals("right")) {
            // For a root parent, the box keeps the preview's x instead of a position derived from
            // the parent.
            if (targetTopic.isRoot()){
                x = selectionFigure.getX();
            }else{
                x = targetTopic.getLocation().x
                    + targetTopic.getWidth()
                    + MMTopicUtil.getHorizontalSpace(targetTopic);
            }
            if (changeDirection && targetTopic.getPosition().equals("center") ){    
                points[0] = new Pnt2d(
                    targetTopic.getLocation().x - MMTopicUtil.getHorizontalSpace(targetTopic),
                    insertionY + target.getHeight());
                points[1] = new Pnt2d(
                    targetTopic.getLocation().x,
                    targetTopic.getLocation().y + targetTopic.getHeight() * 0.5);
                connectorRect.setBounds(points[0].x - connectorRect.getWidth(), 
                    insertionY + target.getHeight() * 0.5,
                    target.getWidth(), target.getHeight());
            
            }else{
                // Normal right-side case: the line runs from the parent's right-middle to the
                // box's left-middle at insertionY plus half the dragged topic's height.
                points[0] = new Pnt2d(
                    targetTopic.getLocation().x + targetTopic.getWidth(),
                    targetTopic.getLocation().y + targetTopic.getHeight() * 0.5);
                points[1] = new Pnt2d(x, insertionY + target.getHeight() * 0.5);
                connectorRect.setBounds(x, insertionY, target.getWidth(), target.getHeight());
            }
        } else if (targetTopic.getPosition().equals("left") || targetTopic.getPosition().equals("center")
                && target.getPosition().equals("left")) {
            if (targetTopic.isRoot()) {
                x = selectionFigure.getX();
            } else {
                x = targetTopic.getLocation().x - target.getWidth()
                        - MMTopicUtil.getHorizontalSpace(targetTopic);
            }
            if (changeDirection && targetTopic.getPosition().equals("center") ){
                points[0] = new Pnt2d(
                    targetTopic.getLocation().x + targetTopic.getWidth(),
                    targetTopic.getLocation().y + targetTopic.getHeight() * 0.5);
                points[1] = new Pnt2d(points[0].x + MMTopicUtil.getHorizontalSpace(targetTopic) , 
                    insertionY + target.getHeight() * 0.5);
                connectorRect.setBounds(points[1].x  , 
                    insertionY, target.getWidth(), target.getHeight());
            }else{
                points[0] = new Pnt2d(targetTopic.getLocation().x,
                    targetTopic.getLocation().y + targetTopic.getHeight() * 0.5);
                points[1] = new Pnt2d(x + target.getWidth(), insertionY + target.getHeight() * 0.5);
                connectorRect.setBounds(x, insertionY, target.getWidth(), target.getHeight());
            }
        }

        connectorLine.setPoints(points);

    }
    
    /**
     * Clears the target and hides all previews. insertIndex and insertionY are left as they are.
     */
    private void clearDropTarget(){
        targetPresentation = null;
        highlightRect.setBounds(0.0, 0.0, 0.0, 0.0);
        secondaryRect.setBounds(0.0, 0.0, 0.0, 0.0);
        connectorRect.setBounds(0.0, 0.0, 0.0, 0.0);
        Pnt2d[] points = new Pnt2d[1];
        points[0] = new Pnt2d(0.0, 0.0);
        connectorLine.setPoints(points);
    }

    /**
     * Descends from a topic. If it has children on the chosen side, the pointer is matched against
     * them. Otherwise the topic itself becomes the parent, with the slot at its top y and an index
     * after all of its children. A folded topic counts as having no children.
     */
    private void findInsertionTarget(
        final IMMTopicPresentation current, 
        final IMMTopicPresentation target, 
        final List selectedPresentations, 
        final Pnt2d point) {

        List children = getChildrenOnSide(current);
        int size = 0;
        if( null != children ) {
            size = children.size();
        }
        if (size > 0) {
            searchInsertionSiblings(current, target, children, size, selectedPresentations, point);
        } else {
            insertionY = getTopY(current);
            insertIndex = current.getChildren().size();
            targetTopic = current;
        }
    }
    
    /**
     * Descends into each child on the free side whose subtree band holds the pointer and which is
     * not being moved. Only when no deeper slot was found are the siblings at this level tried, so
     * the deepest match wins.
     */
    private void searchInsertionSiblings(final IMMTopicPresentation current, 
        final IMMTopicPresentation target, 
        final List children,
        final int size,
        final List selectedPresentations,
        final Pnt2d point) {
        
        // 子要素を調べる
        for (int i = 0; i < size; i++) {
            IMMTopicPresentation child = (IMMTopicPresentation) children.get(i);
            if (isOnFreeSide(child, target, point)) {
                if(!selectedPresentations.contains(child)){
                    
                    // The band is widened by 5 units at each end. For example, a subtree spanning
                    // 100 to 180 accepts pointer y values strictly between 95 and 185.
                    double top = getSubtreeTop(child) - 5.0;
                    double bottom = getSubtreeBottom(child) + 5.0;
    
                    if (point.getY() > top && point.getY() < bottom) {
                        findInsertionTarget(child, target, selectedPresentations, point);
                    }
                }
            }
        }

        if (insertionY == Double.NEGATIVE_INFINITY) {
            findSiblingInsertion(current, target, point);
        }
    }

    /**
     * Only the last child is followed at each level. The result is the lower of the topic's own
     * bottom and that chain's bottom.
     */
    private double getSubtreeBottom(IMMTopicPresentation p) {
        double bottom = getTopY(p) + p.getHeight();

        // last child
        List list = p.getChildren();
        if (list.size() > 0) {
            IMMTopicPresentation last = (IMMTopicPresentation) list.get(list.size() - 1);

            double subTreeBottom = getSubtreeBottom(last);
            if (bottom < subTreeBottom) {
                bottom = subTreeBottom;
            }
        }

        return bottom;
    }

    /**
     * Mirrors getSubtreeBottom, following only the first child at each level.
     */
    private double getSubtreeTop(IMMTopicPresentation p) {
        double top = getTopY(p);

        // Check first child
        List children = p.getChildren();
        if (children.size() > 0) {
            IMMTopicPresentation first = (IMMTopicPresentation) children.get(0);
            double subTreeTop = getSubtreeTop(first);
            if (subTreeTop < top) {
                top = subTreeTop;
            }
        }

        return top;
    }

    /**
     * A right-side topic qualifies when the point is right of its centre, and a left-side one when
     * the point is left of it. Any other position, such as centre, never qualifies, and neither
     * does the dragged topic itself.
     */
    private boolean isOnFreeSide(IMMTopicPresentation target, 
        IMMTopicPresentation draggedTopic, 
        Pnt2d point) {
        
        boolean result = false;

        if( target.getPosition().equals("right") ) {
            result = point.getX() > target.getCenterX()
                     && !target.equals(draggedTopic);
        } else if( target.getPosition().equals("left") ){
            result = point.getX() < target.getCenterX()
                     && !target.equals(draggedTopic);        }

        return result;
    }

    /**
     * Null for a folded topic, which the callers treat as having no children.
     */
    private List getChildrenOnSide(IMMTopicPresentation target) {
        if( target.isFolded() ) {
            return null;
        }
        else if (leftSide) {
            return target.getChildren("left");
        } else {
            return target.getChildren("right");
        }
    }

    /**
     * 所属するRootTopicを返します。
     */
    private IMMTopicPresentation getRootTopic(final IMMTopicPresentation target) {
        IMMTopicPresentation root;
        if( !target.isRoot() ) {
            root = getRootTopic(target.getParent());
        }
        else {
            root = target;
        }
        return root;
    }

    /**
     * Chooses a slot among the children on the chosen side: before the first, after the last, or
     * between two whose centres bracket the pointer. Indexes come from the full child list. When
     * the dragged topic sits earlier in that list, the index is reduced by one to account for its
     * removal. For example, with children [A, B, C, D], dragging B below D gives 4, then 3.
     */
    private void findSiblingInsertion(IMMTopicPresentation current, IMMTopicPresentation draggedTopic, Pnt2d point) {

        List children = current.getChildren();

        List siblings = getChildrenOnSide(current);
        int size = 0;
        if(null != siblings){
            size = siblings.size();
        }

        if (size > 0) {
            IMMTopicPresentation topmostSibling = (IMMTopicPresentation) siblings.get(0);
            IMMTopicPresentation bottommostSibling = (IMMTopicPresentation) siblings
                    .get(size - 1);

            double topSiblingCy = topmostSibling.getCenterY();
            double bottomSiblingCy = bottommostSibling.getCenterY();

            if (point.getY() <= topSiblingCy) {
                // Insert before first sibling
                if (draggedTopic.equals(topmostSibling)) {
                    return;
                }

                // The box ends at the top of the first sibling's subtree, so its top is that y
                // minus the dragged topic's height.
                insertionY = getSubtreeTop(topmostSibling) - draggedTopic.getHeight();
                insertIndex = children.indexOf(topmostSibling);

                int index = children.indexOf(draggedTopic);
                if (index != -1 && index < insertIndex) {
                    insertIndex -= 1;
                }

                targetTopic = current;

            } else if (bottomSiblingCy < point.getY()) {
                // Insert after last sibling
                if (draggedTopic.equals(bottommostSibling)) {
                    return;
                }

                insertionY = getSubtreeBottom(bottommostSibling);
                insertIndex = children.indexOf(bottommostSibling) + 1;

                int index = children.indexOf(draggedTopic);
                if (index != -1 && index < insertIndex) {
                    insertIndex -= 1;
                }

                targetTopic = current;

            } else {
                for (int i = 0; i < siblings.size(); i++) {

                    IMMTopicPresentation m = (IMMTopicPresentation) siblings.get(i);

                    // Only siblings whose vertical center is above the point
                    if (point.getY() > m.getCenterY() && !draggedTopic.equals(m)) {
                        IMMTopicPresentation n;

                        // Get the next sibling
                        if (i < siblings.size() - 1) {
                            n = (IMMTopicPresentation) siblings.get(i + 1);
                        } else {
                            n = m;
                        }

                        if (point.getY() < n.getCenterY()) {

                            if (n.equals(draggedTopic)) {
                                return;
                            }

                            // The slot lies halfway between m's subtree bottom and n's subtree
                            // top. For example, 120 and 140 give 130.
                            double m_b = getSubtreeBottom(m);

                            insertionY = m_b + Math.abs(m_b - getSubtreeTop(n)) * 0.5;

                            int mIndex = children.indexOf(m);
                            int draggedIndex = children.indexOf(draggedTopic);

                            // For example, with children [A, B, C], dragging A between B and C
                            // gives index 1, the position after B once A is removed.
                            if (draggedIndex <= mIndex && draggedIndex != -1) {
                                insertIndex = mIndex;
                            } else {
                                insertIndex = mIndex + 1;
                            }

                            targetTopic = current;
                            break;
                        }
                    }
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * The top y is the y of the topic's location.
     */
    private double getTopY(IMMTopicPresentation p) {
        return p.getLocation().y;
    }

    /**
     * Takes the topics from editor.getPresentations whose parent is not also in that list and
     * sorts them by top edge. Collections.sort is stable, so topics with equal tops keep their
     * original order.
     */
    private List getSortedTopLevelTopics(){

        UPresentation[] pres = editor.getPresentations();

        List list = new ArrayList();

        for (int i = 0; i < pres.length; i++) {
            if( pres[i] instanceof IMMTopicPresentation ) {
                list.add(pres[i]);
            }
        }

        List l = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            IMMTopicPresentation p = (IMMTopicPresentation)list.get(i);

            if(list.contains(p.getParent()))
                continue;

            l.add(p);
        }

        Collections.sort(l, new Comparator() {
            public int compare(Object o1, Object o2) {

                IMMTopicPresentation p1 = (IMMTopicPresentation) o1;
                IMMTopicPresentation p2 = (IMMTopicPresentation) o2;

                if (p1.getMinY() < p2.getMinY()) {
                    return -1;
                }
                if (p1.getMinY() > p2.getMinY()) {
                    return 1;
                }

                return 0;
            }
        });

        return l;

    }

    /**
     * Checks every topic in the editor's presentations, not just the selected ones.
     */
    private boolean containsRootTopic(){

        UPresentation[] pres = editor.getPresentations();

        for (int i = 0; i < pres.length; i++) {
            if(pres[i] instanceof IMMTopicPresentation) {
                if( ((IMMTopicPresentation)pres[i]).isRoot()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the topmost top-level topic, or null when there are none.
     */
    private IMMTopicPresentation getFirstTopLevelTopic(){
        List l = getSortedTopLevelTopics();

        IMMTopicPresentation ret = null;
        if(l.size() > 0){
            ret = (IMMTopicPresentation)l.get(0);
        }

        return ret;
    }

    /**
     * Only in statechart diagrams. targetState is updated on every call, even when no state vertex
     * is moving. Swimlane-independent elements are then left out before highlightRect is set to
     * the hit composite, the swimlanes or nothing.
     */
    private void updateStateTargets(final List selected, final Pnt2d pt) {
        if (!(editor.getDiagram2() instanceof UStateChartDiagram)) {
            return;
        }

        UStateChartDiagram dgrm = (UStateChartDiagram) editor.getDiagram2();
        UState topState = dgrm.getStateMachine().getTop();

        UCompositeState hitState = EntityStoreBase.findCompositeStateAt(dgrm, selected, new Pnt2d(pt.x, pt.y));

        this.targetState = hitState;

        if( !containsStateVertex(selected) ) {
            return;
        }

        List list = new ArrayList();

        for (int i = 0; i < selected.size(); i++) {
            Object obj = selected.get(i);

            if (obj instanceof SwimlaneElement) {
                SwimlaneElement se = (SwimlaneElement) obj;
                if (se.isSwimlaneIndependent()) {
                    continue;
                }
            }
            list.add(obj);
        }

        if( !containsStateVertex(list) ) {
            return;
        }

        // The top state is never highlighted as a target.
        if (hitState != null && hitState != topState) {
            IStateVertexPresentation sub = (IStateVertexPresentation) hitState.getPresentations().get(0);
            highlightRect.setBounds(sub.getLocation().x, sub.getLocation().y, sub.getWidth(), sub.getHeight());
        }
        else if (editor.getDiagram2() instanceof UActivityDiagram) {

            // highlightRect shows the swimlane from verticalLaneBelowHeader and secondaryRect the one from
            // horizontalLaneAtPoint. Each is collapsed when its lookup finds nothing.
            ISwimlanePresentation pre = SwimlaneUtils.verticalLaneBelowHeader(
                    (UActivityDiagram) editor.getDiagram2(), new Pnt2d(pt.x,
                            pt.y));
            ISwimlanePresentation primary = SwimlaneUtils.horizontalLaneAtPoint(
                (UActivityDiagram) editor.getDiagram2(), new Pnt2d(pt.x,
                    pt.y));

            if (pre != null) {
                highlightRect.setBounds(pre.getLocation().x, pre.getLocation().y, pre.getWidth(), pre.getHeight());

                if (primary != null) {
                    secondaryRect.setBounds(primary.getLocation().x, primary.getLocation().y, primary.getWidth(), primary.getHeight());
                }
                else {
                    secondaryRect.setBounds(0.0, 0.0, 0.0, 0.0);
                }
            }
            else if( primary != null ) {
                secondaryRect.setBounds(primary.getLocation().x, primary.getLocation().y, primary.getWidth(), primary.getHeight());

                if (pre != null) {
                    highlightRect.setBounds(pre.getLocation().x, pre.getLocation().y, pre.getWidth(), pre.getHeight());
                }
                else {
                    highlightRect.setBounds(0.0, 0.0, 0.0, 0.0);
                }
            }
            else if( pre == null && primary == null ) {
                highlightRect.setBounds(0.0, 0.0, 0.0, 0.0);
                secondaryRect.setBounds(0.0, 0.0, 0.0, 0.0);
            }
        } else {
            highlightRect.setBounds(0.0, 0.0, 0.0, 0.0);
        }

    }

    /**
     * Returns the union of the rectangle presentations and of the boxes spanned by each line's
     * endpoints. Frames are skipped, and so are rectangle references to an association end unless
     * the presentation is a part. For example, a rectangle (10, 20, 30, 40) and a line from (50,
     * 5) to (45, 70) give (10, 5, 40, 65). With nothing measurable, the result is (0, 0, 0, 0).
     */
    public Rectangle2d getSelectionBounds(List selected) {

        Rectangle2d result;
        double x1 = 0.0;
        double y1 = 0.0;
        double x2 = 0.0;
        double y2 = 0.0;

        boolean isFirst = true;
        for (int i = 0; i < selected.size(); i++) {
            PresentationRef ref = (PresentationRef) ((ExtensionPointFigure) selected
                    .get(i)).getPresentationRef();
            IUPresentation presentation = ref.getPresentation();

            // フレームは対象外
            if (presentation instanceof IFramePresentation )
            {
                
            }
            else if ((presentation instanceof IRectPresentation && !(ref.getElement() instanceof UAssociationEnd))
            || presentation instanceof IPartPresentation ) {
                IRectPresentation rectangle = (IRectPresentation) presentation;
                Pnt2d loc = rectangle.getLocation();
                double xx1 = loc.x;
                double yy1 = loc.y;
                double xx2 = xx1 + rectangle.getWidth();
                double yy2 = yy1 + rectangle.getHeight();

                // ERエンティティは本体部分の範囲を使う
                if (rectangle instanceof IEREntityPresentation) {
                    IEREntityPresentation er = (IEREntityPresentation) rectangle;
                    yy1 = er.getBodyLocationY();
                    yy2 = yy1 + er.getBodyHeight();
                }

                if (isFirst) {
                    x1 = xx1;
                    y1 = yy1;
                    x2 = xx2;
                    y2 = yy2;
                    isFirst = false;
                }
                x1 = Math.min(x1, xx1);
                y1 = Math.min(y1, yy1);
                x2 = Math.max(x2, xx2);
                y2 = Math.max(y2, yy2);
            } else if (presentation instanceof ILinePresentation) {
                ILinePresentation line = (ILinePresentation) presentation;
                Pnt2d from = line.getStartLocation();
                Pnt2d to = line.getEndLocation();

                double xx1 = Math.min(from.x, to.x);
                double yy1 = Math.min(from.y, to.y);
                double xx2 = Math.max(from.x, to.x);
                double yy2 = Math.max(from.y, to.y);
                if (isFirst) {
                    x1 = xx1;
                    y1 = yy1;
                    x2 = xx2;
                    y2 = yy2;
                    isFirst = false;
                }
                x1 = Math.min(x1, xx1);
                y1 = Math.min(y1, yy1);
                x2 = Math.max(x2, xx2);
                y2 = Math.max(y2, yy2);
            }
        }
        result = new Rectangle2d(x1, y1, x2 - x1, y2 - y1);
        return result;
    }

    /**
     * Returns the mode to its idle state. The preview figures are collapsed but stay in the
     * holder, and mouseReleased clears the holder after calling this.
     */
    public void resetDragState() {
        keyConsumed = false;
        selectedPresentations = null;
        dragOrigin = null;
        pressPoint = null;
        lastDragPoint = null;
        totalMove = null;
        selectionFigure = null;
        selectedPresentations = null;
        targetState = null;
        targetPresentation = null;
        
        highlightRect.setBounds(0.0,0.0,0.0,0.0);
        secondaryRect.setBounds(0.0,0.0,0.0,0.0);
        connectorRect.setBounds(0.0,0.0,0.0,0.0);
        Pnt2d[] points = new Pnt2d[1];
        points[0] = new Pnt2d(0.0, 0.0);
        connectorLine.setPoints(points);
    }

    /**
     * Outside activity diagrams the same list object is returned unchanged.
     */
    public List excludeSwimlanes(List moveList) {
        if (!(editor.getDiagram2() instanceof UActivityDiagram)) {
            return moveList;
        }

        List newList = new ArrayList();
        for (int i = 0; i < moveList.size(); i++) {
            Object obj = moveList.get(i);
            if (obj instanceof ISwimlanePresentation) {
                continue;
            }
            newList.add(obj);
        }
        return newList;
    }

    /**
     * True when any selected figure's presentation is a classifier role.
     */
    private boolean containsClassifierRole() {
        for (int i = 0; i < selectedPresentations.size(); i++) {
            ExtensionPointFigure figure = (ExtensionPointFigure) selectedPresentations.get(i);
            PresentationRef ref = (PresentationRef) figure.getPresentationRef();
            IUPresentation pre = ref.getPresentation();
            if (pre instanceof IClassifierRolePresentation) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Turns an arrow key into a press, drag and release. It ignores Alt, a modifier held with
     * Shift, and Shift alone in mind maps. Setting selectedPresentations first makes mousePressed
     * skip its hit test. The drag sets keyConsumed, so the release issues a command.
     */
    public void keyPressed(final KeyEvent e) {
        if( !ArrowKeys.isArrowKey(e) ) {
            return;
        }
        else if( e.isAltDown() ) {
            return;
        }
        else if( MouseButtonUtil.isModifierHeld(e) && e.isShiftDown() ) {
            return;
        }
        
        if( editor.getDiagram2() instanceof UMindMapDiagram ) {
            // キーは使用しない
            if( e.getModifiers() == InputEvent.SHIFT_MASK ) {
                return;
            }
            
        }
        
        List list = filterMovable(diagramCanvas.getItemsAt(1));
        if( !acceptsSelection(list) ) {
            return;
        }

        // 移動するプレゼンテーションの抽出
        UPresentation[] anchors = getMindMapPresentations();
        if( anchors.length == 0 ) {
            return;
        }

        // 擬似選択要素を登録する
        this.selectedPresentations = list;

        // press
        MouseEvent event = MoveUtil.toMouseEvent(e, coordinateConverter, 
            getLabelAnchor(anchors));
        this.mousePressed(event);

        // drag
        event = MoveUtil.toMouseEvent(e, coordinateConverter,
            getKeyMoveTarget(e, anchors));
        this.mouseDragged(event);

        // release
        event = MoveUtil.toMouseEvent(e, coordinateConverter,
            getKeyMoveTarget(e, anchors));
        this.mouseReleased(event);

        e.consume();
    }

    /**
     * Collects every rectangle or line presentation from the editor, in the editor's order.
     */
    private UPresentation[] getMindMapPresentations(){
        // 矩形または線のプレゼンテーションのみを対象とする
        List list = new ArrayList();

        UPresentation[] ary = editor.getPresentations();
        for( int i=0; i<ary.length; i++ ){
            UPresentation pre = ary[i];
            if( pre instanceof IRectPresentation
                || pre instanceof ILinePresentation ){
                list.add(pre);
            }
        }

        UPresentation[] result =
            (UPresentation[]) list.toArray(new UPresentation[list.size()]);

        return result;

    }

    /**
     * Returns the centre of the first label if there is one. Otherwise it uses the first element:
     * a line's bounds centre, a rectangle's top-left, or the origin for anything else. The array
     * must not be empty.
     */
    private Pnt2d getLabelAnchor(final UPresentation[] presentations){
        // ラベルの場合は中央を基準点にする
        for( int i=0; i<presentations.length; i++ ){
            UPresentation pre = presentations[i];
            if( pre instanceof ILabelPresentation ){
                ILabelPresentation label = (ILabelPresentation) pre;
                Rectangle2d rect = label.getBoundsRect();
                return new Pnt2d(rect.getCenterX(), rect.getCenterY());
            }
        }

        if( presentations[0] instanceof ILinePresentation ){
            ILinePresentation line = (ILinePresentation) presentations[0];
            Rectangle2d rect = line.getBoundsRect();
            return new Pnt2d(rect.getCenterX(), rect.getCenterY());
        }else if( presentations[0] instanceof IRectPresentation ){
            IRectPresentation rect = (IRectPresentation) presentations[0];
            Rectangle2d bound = rect.getBoundsRect();
            return new Pnt2d(bound.getMinX(), bound.getMinY());
        } else{
            return new Pnt2d();
        }
    }

    /**
     * 矢印キーによる移動処理時の目標点を取得する。
     */
    private Pnt2d getKeyMoveTarget(
        final KeyEvent e, final UPresentation[] presentations) {
        // The anchor is recomputed from the same presentations, so the press and the target share
        // one base point.
        Pnt2d anchor = getLabelAnchor(presentations);
        
        double scale = 1.0;
        // Without snapping, each key moves one model unit. For example, anchor (40, 60) and Right
        // give (41, 60).
        if( !MoveUtil.isSnapEnabledForKey(e) ) {
            if( ArrowKeys.isUpKey(e) ) {
                anchor.y -= scale;
            }
            if( ArrowKeys.isDownKey(e) ) {
                anchor.y += scale;
            }
            if( ArrowKeys.isLeftKey(e) ) {
                anchor.x -= scale;
            }
            if( ArrowKeys.isRightKey(e) ) {
                anchor.x += scale;
            }
        }
        else {
            // With snapping, MoveUtil's key snap offset for the top-left of the union bounds is
            // added to the anchor.
            Rectangle2D bounds = PresentationUtils.unionBounds(presentations, true);
            Pnt2d borderPoint = new Pnt2d(bounds.getX(), bounds.getY());
            Vec2d offset = MoveUtil.getKeySnapOffset(e, borderPoint, getSelection());
            
            anchor.x += offset.x;
            anchor.y += offset.y;
        }
        
        return anchor;
    }
    
    /**
     * Gathers each subtype relationship attached to a moving ER entity, once each, and reports
     * whether any was found.
     */
    private boolean collectSubtypeRelations(final List selected) {
        subtypeRelations = new ArrayList();
        for( Iterator i = selected.iterator(); i.hasNext(); ) {
            IUPresentation pre = (IUPresentation) i.next();
            if( pre instanceof IEREntityPresentation ) {
                List clients = pre.getClients();
                for( Iterator j = clients.iterator(); j.hasNext(); ) {
                    IUPresentation client = (IUPresentation) j.next();
                    if( client instanceof IERSubtypeRelationshipPresentation 
                    && !subtypeRelations.contains(client) ) {
                        subtypeRelations.add(client);
                    }
                }
            }
        }
        
        if( subtypeRelations.isEmpty() ) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * 関連付く双方のエンティティが移動対象に含まれるサブタイプリレーションだけを残します。
     */
    private void pruneSubtypeRelations(final List selected) {
        List keepList = new ArrayList();
        for( Iterator i = subtypeRelations.iterator(); i.hasNext(); ) {
            IERSubtypeRelationshipPresentation pre = 
                (IERSubtypeRelationshipPresentation) i.next();
            // The first two servers are cast to entity presentations, so each relationship needs
            // at least two.
            List list = pre.getServers();
            
            EREntityPresentation entity0 = (EREntityPresentation) list.get(0);
            EREntityPresentation entity1 = (EREntityPresentation) list.get(1);
            
            if( selected.contains(entity0) 
            && selected.contains(entity1) ) {
                keepList.add(pre);
            }
        }
        subtypeRelations.clear();
        subtypeRelations = keepList;
    }
    
    public IRectPresentation findDropPresentation(
        final List selected, final Pnt2d pt, UDiagram diagram) {
        // The lookup receives a copy of the point, so the caller's point is not shared.
        return PresentationUtil.findPresentationAtPoint(diagram, selected, new Pnt2d(pt.x, pt.y));
    }

    public void dispatchCompositePatternMove(
        MouseEvent event, List selected,
            Pnt2d point, Vec2d move) {
        
        // The command carries the selection, the current drop target (null for empty space), the
        // release point and the offset.
        MoveCompositePatternCommand cmd = new MoveCompositePatternCommand();
        cmd.setSelectedPresentations(selected);
        cmd.setTargetContainer(targetPresentation);
        cmd.setAnchorPoint(point);
        cmd.setMovement(move);
        
        // subtypeRelations must already be built by collectSubtypeRelations, as mouseReleased does
        // before calling this.
        if( !subtypeRelations.isEmpty() ) {
            cmd.setSubtypeRelationships(subtypeRelations);
        }
        
        executeCommand(new CommandEvent(event.getSource(), event.getID(),
            "MoveCompositePatternCommand", cmd, event.getModifiers()));
    }
    
    /**
     * Empty hook run on every drag after the preview moves.
     */
    public void onDrag(MouseEvent e) {        
    }
    
    /**
     * Always true in this class; mouseReleased issues no command when it is false.
     */
    public boolean canMove() { return true; }
    
    /**
     * The active figure's fill flag is cleared and then set again, leaving it filled; nothing
     * happens when there is no active figure.
     */
    public void refreshView() {
        // ActiveFigureの表示を更新する
        final ActiveFigure activeFigure = editor.getActiveFigure();

        if (activeFigure != null) {
            activeFigure.setFilled(false);
            activeFigure.setFilled(true);
        }
    }
}
