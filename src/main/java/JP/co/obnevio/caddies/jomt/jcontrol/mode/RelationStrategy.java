/*
 * Handles the press that starts dragging part of a binary relation, and supplies the checks and
 * commands for reattaching a dragged end. A caller first stores the hit figure with setHitTest.
 * mousePressed then turns that hit into endpointIndex or segmentIndex; if neither was hit it
 * resets everything, otherwise it calls onBeginDrag as a hook. The canAttach and isNoteEndpoint
 * checks read endpointIndex and lastIndex. The two reconnect methods turn the same indices into a
 * ModRelationPntsCommand and run it through executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ModRelationPntsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;

import java.awt.event.MouseEvent;
import java.util.MissingResourceException;

import unnamed.BaseCommand;
import unnamed.CommandEvent;
import unnamed.CommandFactory;
import unnamed.ExtensionPointFigure;
import unnamed.GeometryUtils;
import unnamed.PresentationRef;
import unnamed.ResourceManager;

/**
 * 関係モード（ヒット判定処理）クラス
 *
 */
public class RelationStrategy extends DiagramMode {

    /**
     * mousePressed dereferences this figure, so setHitTest must store a non-null hit before a
     * press arrives; resetState clears it.
     */
    public ExtensionPointFigure hitTest = null;
    public Pnt2d startPoint = new Pnt2d();
    public Pnt2d anchorPoint = new Pnt2d();

    /**
     * isNoteEndpoint and both reconnect methods choose the target end only when endpointIndex
     * equals this value.
     */
    public int lastIndex;

    /**
     * Index of the hit segment, or -1. It is recomputed only when no point was hit, and it stays
     * -1 for mind-map links.
     */
    public int segmentIndex = -1;
    /**
     * Index of the hit point among the relation's points, or -1; the reconnect methods treat 0 as
     * the source end.
     */
    public int endpointIndex = -1;

    /**
     * ヒット結果をセットします。
     * @param result ヒット結果
     */
    public void setHitTest(ExtensionPointFigure result) {
        this.hitTest = result;
    }

    /**
     * マウスのクリックイベント。
     * @param event イベント
     */
    public void mouseClicked(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスボタンが押された時に呼ばれます。
     * @param event イベント
     */
    public void mousePressed(MouseEvent event) {
        // The press position is kept in model coordinates because both the point search and the
        // segment search take it in that form.
        startPoint.x = coordinateConverter.toModelX(event.getX());
        startPoint.y = coordinateConverter.toModelY(event.getY());

        // A press on anything other than a binary relation returns early, leaving the indices
        // untouched and the event unconsumed.
        PresentationRef test = (PresentationRef)hitTest.getPresentationRef();
        if (!(test.getPresentation() instanceof IBinaryRelationPresentation)) {
            return;
        }

        IBinaryRelationPresentation relation =
            (IBinaryRelationPresentation)test.getPresentation();

        endpointIndex = GeometryUtils.indexOfHitPoint(startPoint, relation);
        // A segment is looked up only when no point was hit. Mind-map links get no segment drag,
        // so a press off their points ends in resetState below.
        if (!this.isEndpointHit(relation)) {
            endpointIndex = -1;
            if (relation instanceof IMMLinkPresentation) {
                segmentIndex = -1;
            } else {
            segmentIndex =
                GeometryUtils.indexOfSegmentHit(startPoint, relation.getAllPoints());
            }
        }

        if (endpointIndex == -1 && segmentIndex == -1) {
            resetState();
            return;
        }

        Pnt2d[] points = relation.getAllPoints();
            // The ends are index 0 and points.length - 1. With 4 points, a hit at index 3 on an
            // association-class anchor resets state and returns, while a hit at index 1 or 2 still
            // goes on to the drag.
            if (endpointIndex == 0 || endpointIndex == points.length - 1) {
                if (relation instanceof IAssociationClassAnchorPresentation) {
                    resetState();
                    return;
                }
            }

        event.consume();

        // The hook is empty here and runs only after the event has been consumed and an index has
        // been fixed.
        onBeginDrag();
    }

    /**
     * The relation argument is not consulted; the result rests only on the index that mousePressed
     * set.
     */
    public boolean isEndpointHit(IBinaryRelationPresentation relation) {
        return endpointIndex != -1;
    }

    public void onBeginDrag() {
        // Nothing.
    }

    /**
     * マウスドラッグのイベント。
     * @param event イベント
     */
    public void mouseDragged(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスボタンが離された時に呼ばれます。
     * @param event イベント
     */
    public void mouseReleased(MouseEvent event) {
        // Nothing.
    }

    /**
     * ヒット状態をリセットします。
     */
    public void resetState() {
        hitTest = null;
        segmentIndex = -1;
        endpointIndex = -1;

        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
    }

    /**
     * マウスのEnterイベント。
     * @param event イベント
     */
    public void mouseEntered(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスのExitイベント。
     * @param event イベント
     */
    public void mouseExited(MouseEvent event) {
        // Nothing.
    }

    /**
     * マウスの移動イベント。
     * @param event イベント
     */
    public void mouseMoved(MouseEvent event) {
        // Nothing.
    }

    /**
     * モードを識別するIDを返します。
     *
     */
    public int getModeId() {
        return 1;
    }

    /**
     * A drop is allowed only on a label presentation. If the dragged relation is a note anchor and
     * the target is not itself a note, the drop needs isNoteEndpoint to hold; every other label
     * target is accepted.
     */
    public boolean canAttachLabel(IBinaryRelationPresentation relation,
                                   IJomtPresentation target) {

    if (!(target instanceof ILabelPresentation)) {
        return false;
    }

        if (!(target instanceof INotePresentation) &&
            relation instanceof INoteAnchorPresentation) {

            return isNoteEndpoint(relation);
    } // end if

    return true;
}

    /**
     * A note anchor may be attached to another binary relation only if isNoteEndpoint holds; every
     * other combination is refused.
     */
    public boolean canAttachNote(IBinaryRelationPresentation relation,
                                    IJomtPresentation target) {

        if (target instanceof IBinaryRelationPresentation &&
            relation instanceof INoteAnchorPresentation) {

            return isNoteEndpoint(relation);

        } // end if

        return false;
    }

    /**
     * Returns true when the end being moved lies opposite a note: the source end (index 0) while
     * the target is a note, or the end at lastIndex while the source is a note.
     */
    public boolean isNoteEndpoint(IBinaryRelationPresentation relation) {

        if (endpointIndex == 0 &&
            relation.getTargetPresentation() instanceof INotePresentation) {

            return true;
        }

        if (endpointIndex == lastIndex &&
            relation.getSourcePresentation() instanceof INotePresentation) {

            return true;
        }

        return false;
}

    /**
     * Moves the dragged end onto target at ratio (0.5, 0.5). If endpointIndex is neither 0 nor
     * lastIndex, the command carries only the relation.
     */
    public void reconnectToNote(MouseEvent event,
                                   IBinaryRelationPresentation relation,
                                   IJomtPresentation target)
{

        // This command is built directly rather than through createCommand, and the event below
        // uses a literal action name instead of the resource string.
        ModRelationPntsCommand cmd = new ModRelationPntsCommand();
    cmd.setRelationPresentation(relation);

    if (endpointIndex == 0) {
        cmd.setNewSourcePresentation(target);
        cmd.setSourceEnd(0.5d, 0.5d);

    } else if (endpointIndex == lastIndex) {
        cmd.setNewTargetPresentation(target);
        cmd.setTargetEnd(0.5d, 0.5d);
    }

    CommandEvent ce = new CommandEvent(event.getSource(),
                                       event.getID(),
                                       "ModRelationPnts",
                                       cmd,
                                       event.getModifiers());

    executeCommand(ce);
}

    /**
     * Reattaches the dragged end to target, either at its dropped spot or, in set-centre mode, at
     * a computed point. The dropped spot comes from points: points[0] for the source end and the
     * last element for the target end.
     */
    public void reconnectToTopic(MouseEvent event,
                                    IBinaryRelationPresentation relation,
                                    Pnt2d[] points,
                                    ILabelPresentation target)
    {
        // Dropping a mind-map link end back onto the topic it already joins issues no command.
        if (relation instanceof IMMLinkPresentation) {
            if ((endpointIndex == 0 &&
                 relation.getSourcePresentation() == target) ||
                (endpointIndex == lastIndex &&
                 relation.getTargetPresentation() == target)) {
                return;
            }
    }

    ModRelationPntsCommand cmd = createCommand();
    cmd.setRelationPresentation(relation);

    // The centred or computed end is used only when the view is in set-centre mode and the end
    // actually moves to a different presentation.
    boolean isSetCenterFlag =
        editor.getDiagramViewInfo().isSetCenterPntMode();

    if (endpointIndex == 0) {

        cmd.setNewSourcePresentation(target);

        if (isSetCenterFlag
            && relation.getSourcePresentation() != target) {

            // Both ends are recomputed, not just the moved one, from the new source topic and the
            // unchanged target topic. Target must then be a topic presentation, or the cast fails.
            if (relation instanceof IMMLinkPresentation) {
            Pnt2d sourcePnt = ((IMMLinkPresentation)relation).getNewSourceEndPoint(
                (IMMTopicPresentation)target,
                ((IMMLinkPresentation)relation).getTargetTopic());
            cmd.setSourceEnd(sourcePnt.x, sourcePnt.y);
            Pnt2d targetPnt = ((IMMLinkPresentation)relation).getNewTargetEndPoint(
                (IMMTopicPresentation)target,
                ((IMMLinkPresentation)relation).getTargetTopic());
            cmd.setTargetEnd(targetPnt.x, targetPnt.y);
            } else {
                cmd.setSourceEnd(0.5d, 0.5d);
            } // end if

        } else {
            // Otherwise the end keeps its dropped position, converted through target.getRatioX and
            // getRatioY from the first point.
            cmd.setSourceEnd(target.getRatioX(points[0].x),
                               target.getRatioY(points[0].y));
        } // end if/else

    } else if (endpointIndex == this.lastIndex) {
        cmd.setNewTargetPresentation(target);

        if (isSetCenterFlag &&
            relation.getTargetPresentation() != target) {

            // This mirrors the source case: the unchanged source topic and the new target topic
            // give both new end points.
            if (relation instanceof IMMLinkPresentation) {
                Pnt2d sourcePnt = ((IMMLinkPresentation)relation).getNewSourceEndPoint(
                    ((IMMLinkPresentation)relation).getSourceTopic(),
                    (IMMTopicPresentation)target);
                cmd.setSourceEnd(sourcePnt.x, sourcePnt.y);
                Pnt2d targetPnt = ((IMMLinkPresentation)relation).getNewTargetEndPoint(
                    ((IMMLinkPresentation)relation).getSourceTopic(),
                    (IMMTopicPresentation)target);
                cmd.setTargetEnd(targetPnt.x, targetPnt.y);
            } else {
                cmd.setTargetEnd(0.5d, 0.5d);
            } // end if

        } else {
            // The same ratio conversion is applied, this time to the last point.
            cmd.setTargetEnd(
                target.getRatioX(points[points.length - 1].x),
                target.getRatioY(points[points.length - 1].y));
        } // end if/else
    } // end if/else if

    CommandEvent ce = new CommandEvent(event.getSource(),
                                       event.getID(),
                                       getActionName(),
                                       cmd,
                                       event.getModifiers());

        executeCommand(ce);
    }

    /**
     * Uses the command the factory registers under the action name; a null or differently typed
     * result falls back to a plain ModRelationPntsCommand.
     */
    private ModRelationPntsCommand createCommand() {
        BaseCommand cmd =
            CommandFactory.createCommand(getActionName());

        if (cmd != null && cmd instanceof ModRelationPntsCommand) {
            return (ModRelationPntsCommand)cmd;
        }

    return new ModRelationPntsCommand();
}

    /**
     * Reads the action name from ResourceManager; if the key is missing, the literal used by
     * reconnectToNote is returned instead.
     */
    private String getActionName() {
        String actionName;
        try {
            actionName =
                ResourceManager.getInstance().getString("mod.connection_of_relation.action");
        } catch (MissingResourceException e) {
            actionName = "ModRelationPnts";

        }
        return actionName;
    }

}
