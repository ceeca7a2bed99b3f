/*
 * A drag-and-drop mode for mind maps that previews where a dropped element will become a new
 * topic, then creates it. On dragEnter it adds three preview figures to the selection holder: the
 * bounds of the topic under the cursor, a fixed-size new-topic box and a connector line.
 * highlightPresentationAt moves these figures whenever the topic under the cursor changes. For a
 * root topic, it also records which side the child goes on. A local drop filters the selected
 * presentations and disables editing on the diagram's view element while it runs. It then issues
 * CreateMMTopicDnDCommand with the chosen parent topic and side.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMTopicDnDCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BoxFigure;
import unnamed.CanvasPainter;
import unnamed.CommandEvent;
import unnamed.MMTopicUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationUtil;
import unnamed.ElementUtil;

public class MindMapDnDMode extends DiagramDnDMode {

    /**
     * Preview of the new topic, drawn at the fixed topicWidth by topicHeight beside the target
     * topic.
     */
    private BoxFigure topicRect;

    /**
     * Line from the target topic's edge to the preview box.
     */
    private PolylineFigure connectorLine;

    /**
     * Side, "left" or "right", sent to the create command. It is assigned only when the target is
     * a root topic, so for other targets it keeps its previous value and stays null until a root
     * has been targeted.
     */
    private String side;

    /**
     * Fixed preview size in diagram units. Half of topicHeight also sets the connector's vertical
     * offset from the topic's top.
     */
    public final double topicWidth = 57.0;

    public final double topicHeight = 23.09375; 

    public MindMapDnDMode() {
        // The preview figures start at zero size, so nothing is visible until a topic is targeted.
        topicRect = new BoxFigure(0D, 0D, 0D, 0D);
        topicRect.setStartPointIndex(4);
        topicRect.setLineWidth(2);
        topicRect.setLineStyle(0);

        connectorLine = new PolylineFigure();
        connectorLine.setLineWidth(2);
        connectorLine.setPoints(new Pnt2d[] {new Pnt2d(0D, 0D)});
        connectorLine.setStartPointIndex(4);
        connectorLine.setLineStyle(0);
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#filterDroppable(Set)
     */
    public Set filterDroppable(Set elements) {
        // Topic presentations are checked only with isDroppable here. The base class filter is
        // then run on the same input and its results are merged in, with the set dropping
        // duplicates.
        Set droppables = new HashSet();
        for (Object o : elements) {
            if (o instanceof IMMTopicPresentation) {
                IMMTopicPresentation p = (IMMTopicPresentation) o;
                if (isDroppable(p)) {
                    droppables.add(p);
                }
            }
        }
        droppables.addAll(super.filterDroppable(elements));
        return droppables;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#isDroppable(java.lang.Object)
     */
    public boolean isDroppable(Object o) {
        // Only the current model itself is rejected; every other object counts as droppable.
        if (o == ElementUtil.getCurrentModel()) {
            return false;
        }
        return true;
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#createPresentations(DropTargetDropEvent,
     *      Set)
     */
    public void createPresentations(DropTargetDropEvent e, Set rects) {
        CreateMMTopicDnDCommand command = new CreateMMTopicDnDCommand();
        command.setElements(rects);
        command.setDiagram(editor.getDiagram2());

        command.setPosition(side);
        // A parent topic is set only when the presentation under the cursor is a topic; otherwise
        // the command gets no parent.
        if (dropPresentation != null
                && dropPresentation instanceof IMMTopicPresentation) {
            command.setParentTopic((IMMTopicPresentation) dropPresentation);
        }

        // The command is wrapped in a CommandEvent whose source is the editor's selection model,
        // and it runs through the inherited executeCommand.
        executeCommand(new CommandEvent(
                editor.getSelectionModel(),
                0,
                "CreateMMTopicDnDCommand",
                command, 0));
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent e) {
        // Records the entry point and registers the three preview figures with the selection
        // holder, so they are drawn during the drag.
        lastLocation.x = e.getLocation().getX();
        lastLocation.y = e.getLocation().getY();

        selectionHolder.addFigure(presentationBounds);
        selectionHolder.addFigure(topicRect);
        selectionHolder.addFigure(connectorLine);
        CanvasPainter.setup(diagramCanvas);
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#highlightPresentationAt(java.util.List,
     *      Pnt2d)
     */
    public void highlightPresentationAt(List rects, Pnt2d location) {
        IRectPresentation target = PresentationUtil
                .findPresentationAtPoint(
                        editor.getDiagram2(),
                        new ArrayList(), location);

        // When the mindmap.add_topic_same_side preference is on, every new topic is previewed on
        // the right, regardless of the parent's side or the cursor position.
        boolean applyNewRule = AppContext.viewPreferences
        .getBooleanWithDefault("mindmap.add_topic_same_side");

        // Previews are recomputed only when the target changes, so moving within one topic keeps
        // the previews and side as they were. Crossing a root topic's center therefore does not
        // switch sides until the cursor leaves the topic and re-enters it.
        if (dropPresentation == null
                || target != dropPresentation) {
            dropPresentation = target;
            if (dropPresentation != null
                    && dropPresentation instanceof IMMTopicPresentation) {
                presentationBounds.setBounds(dropPresentation
                        .getLocation().x, dropPresentation
                        .getLocation().y,
                        dropPresentation.getRect().width, dropPresentation
                        .getRect().height);

                IMMTopicPresentation topic = (IMMTopicPresentation) dropPresentation;
                if (!topic.isRoot()) {
                    // A non-root topic keeps its children on its own side: a topic positioned
                    // "left" gets the preview on its left, and any other topic gets it on its
                    // right.
                    if (topic.getPosition().equals("left") && !applyNewRule) {
                        placeLeftOf(topic);
                    } else {
                        placeRightOf(topic);
                    }
                } else {
                    // For a root topic, the cursor's position relative to the horizontal center
                    // decides the side. For example, x 150 over a root spanning 100 to 180 (center
                    // 140) puts the child on the right.
                    double center = topic.getRect().x + topic.getRect().width / 2.0;
                    if (location.x > center || applyNewRule) {
                        placeRightOf(topic);
                        side = "right";
                    } else {
                        placeLeftOf(topic);
                        side = "left";
                    }
                }
            } else {
                // With no topic under the cursor, all three previews collapse to zero size at the
                // origin.
                presentationBounds.setBounds(0, 0, 0, 0);
                topicRect.setBounds(0D, 0D, 0D, 0D);
                connectorLine.setPoints(new Pnt2d[] {new Pnt2d(0, 0)} );
            }
        }
    }

    private void placeRightOf(IMMTopicPresentation topic) {
        // Example: a topic at (100, 50) with width 80 and horizontal space h gives a box at (180 +
        // h, 50). The connector runs from (180, 61.546875) to (180 + h, 61.546875), half of
        // topicHeight below the top.
        topicRect.setBounds(topic.getLocation().x + topic.getRect().width
                + MMTopicUtil.getHorizontalSpace(topic),
                topic.getLocation().y, topicWidth, topicHeight);

        connectorLine
        .setPoints(new Pnt2d[] {
                new Pnt2d(topic.getLocation().x + topic.getRect().width,
                        topic.getLocation().y + topicHeight / 2),
                        new Pnt2d(topicRect.getX(), topicRect.getY()
                                + topicHeight / 2)});
    }

    private void placeLeftOf(IMMTopicPresentation topic) {
        // This mirrors placeRightOf: the box ends h units left of the topic's x, and the line
        // joins the topic's left edge to the box's right edge.
        topicRect.setBounds(topic.getLocation().x - topicWidth
                - MMTopicUtil.getHorizontalSpace(topic),
                topic.getLocation().y, topicWidth, topicHeight);

        connectorLine
        .setPoints(new Pnt2d[] {
                new Pnt2d(topic.getLocation().x,
                        topic.getLocation().y + topicHeight / 2),
                        new Pnt2d(topicRect.getX() + topicWidth, topicRect
                                .getY()
                                + topicHeight / 2)});
    }

    /**
     * @see JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode#dropLocalTransfer(java.awt.dnd.DropTargetDropEvent)
     */
    public void dropLocalTransfer(DropTargetDropEvent e) {
        // The dropped elements are the currently selected presentations, not data read from the
        // transferable.
        Set rects = AppContext.modelEditorUtils.getSelectedPresentations();
        DiagramViewElement element = editor.getDiagramElement().getViewElement();

        // Editing is finished and the view element's editing is switched off before anything is
        // created. Every return path below calls finishDrop and then re-enables editing.
        finishEditing(null, true);
        element.setEditEnabled(false);
        if (rects == null || rects.size() == 0) {
            finishDrop(e);
            element.setEditEnabled(true);
            return;
        }

        // If nothing remains after filtering, the drop also ends without creating any topic.
        rects = filterDroppable(rects);
        if (rects.size() == 0) {
            finishDrop(e);
            element.setEditEnabled(true);
            return;
        }

        createPresentations(e, rects);
        finishDrop(e);
        element.setEditEnabled(true);
    }
}
