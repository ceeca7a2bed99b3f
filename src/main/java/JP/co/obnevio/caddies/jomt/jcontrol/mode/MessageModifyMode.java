package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveMessageTerminalPointCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.CanvasPainter;
import unnamed.CommandDispatcher;
import unnamed.CommandEvent;
import unnamed.ExtensionPointFigure;
import unnamed.GeometryUtils;
import unnamed.MouseButtonUtil;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;

/**
 * メッセージ変更モードです。
 * On a sequence diagram a press on the first or last point of a message picks up that end. While
 * the mouse is dragged a line runs from the other end to the pointer, and the release hands the
 * end over to the lifeline, activation, frame or interaction use under the pointer through
 * MoveMessageTerminalPointCommand. The other relation modes leave messages to this mode.
 */
public class MessageModifyMode extends DiagramMode {

    /**
     * 端点を移動中のメッセージです。 Null while no end is picked up.
     */
    private IMessagePresentation message = null;

    /**
     * True when the source end (the first point) is moved, false for the target end.
     */
    private boolean reverse = false;

    /**
     * 移動中の端点のプレビュー線です。
     */
    private PolylineFigure previewLine = null;

    /**
     * コンストラクタです。
     */
    public MessageModifyMode() {
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * A left press on the first or last point of a message picks up that end; any other press is
     * left to the other modes.
     */
    public void mousePressed(MouseEvent e) {
        // While the dispatcher is busy with a command, a press picks up nothing, so an end is
        // never taken from a diagram that is being changed.
        if (CommandDispatcher.busy) {
            return;
        }
        // Double clicks and presses of other buttons are left to the other modes.
        if (e.getClickCount() > 1 || !MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }
        if (!(editor.getDiagram2() instanceof USequenceDiagram)) {
            return;
        }
        ExtensionPointFigure figure = findShallowest(findElementsAt(e, 1, true));
        if (figure == null || !figure.hasFlag(8)) {
            return;
        }
        IUPresentation hit = ((PresentationRef) figure.getPresentationRef()).getPresentation();
        if (!(hit instanceof IMessagePresentation)) {
            return;
        }
        IMessagePresentation mp = (IMessagePresentation) hit;
        Pnt2d[] points = mp.getAllPoints();
        int index = GeometryUtils.indexOfHitPoint(toDiagramPoint(e), mp);
        // Only the two ends can be moved; a press on a bend point or a segment picks up nothing.
        if (index == 0) {
            reverse = true;
        } else if (index == points.length - 1) {
            reverse = false;
        } else {
            return;
        }
        finishEditing(e, false);
        message = mp;

        // The preview starts at the end that stays: the last point when the first end is moved,
        // the first point otherwise. A new Pnt2d is made so the preview does not share the
        // message's own point object.
        Pnt2d fixed = reverse ? points[points.length - 1] : points[0];
        previewLine = new PolylineFigure(new Pnt2d[] {
            new Pnt2d(fixed), toDiagramPoint(e)
        });
        previewLine.setLineWidth(2);
        selectionHolder.addFigure(previewLine);
        CanvasPainter.repaint(diagramCanvas);
        e.consume();
    }

    /**
     * The preview line follows the pointer from the end that stays in place.
     */
    public void mouseDragged(MouseEvent e) {
        if (message == null) {
            return;
        }
        CanvasPainter.beginPaint(diagramCanvas);
        dispatchMouseEvent(e);
        // line[0] is the fixed end set in mousePressed; only the second point follows the pointer.
        Pnt2d[] line = previewLine.getPoints();
        previewLine.setPoints(new Pnt2d[] {
            line[0], toDiagramPoint(e)
        });
        CanvasPainter.endPaint(diagramCanvas);
        e.consume();
    }

    /**
     * A release on a lifeline, activation, frame or interaction use moves the picked-up end there;
     * a release on nothing only drops the preview.
     */
    public void mouseReleased(MouseEvent e) {
        if (message == null) {
            return;
        }
        // The message and the direction are read before clear() resets the fields. Clearing first
        // drops the preview even when the release lands on nothing.
        IMessagePresentation mp = message;
        boolean source = reverse;
        clear();

        List figures = findElementsAt(e, 4, true);
        IJomtPresentation target = findPresentationIn(figures, mp);
        // With no target under the pointer, no command is made and the message keeps its ends.
        if (target != null) {
            MoveMessageTerminalPointCommand command = new MoveMessageTerminalPointCommand();
            command.setDiagram(editor.getDiagram2());
            command.setMessagePresentation(mp);
            command.setReverse(source);
            command.setPoint(toDiagramPoint(e));
            command.setHitPresentation(target);
            command.setFragment(findFragment(figures));
            executeCommand(new CommandEvent(e.getSource(), e.getID(),
                    "MoveMessageTerminalPoint", command, e.getModifiers()));
        }
        e.consume();
    }

    /**
     * The innermost combined fragment among the figures under the pointer, or null.
     */
    private ICombinedFragmentPresentation findFragment(List figures) {
        ICombinedFragmentPresentation fragment = null;
        for (int i = 0; i < figures.size(); i++) {
            Object ref = ((ExtensionPointFigure) figures.get(i)).getPresentationRef();
            IUPresentation p = ((PresentationRef) ref).getPresentation();
            // The fragment with the smallest getDepth is kept; of two with equal depth, the first
            // in the list wins.
            if (p instanceof ICombinedFragmentPresentation
                    && (fragment == null
                        || ((ICombinedFragmentPresentation) p).getDepth() < fragment.getDepth())) {
                fragment = (ICombinedFragmentPresentation) p;
            }
        }
        return fragment;
    }

    /**
     * Drops the preview and forgets the picked-up end.
     */
    private void clear() {
        if (previewLine != null) {
            selectionHolder.removeFigure(previewLine);
            CanvasPainter.repaint(diagramCanvas);
        }
        // The fields are reset even when there was no preview, so later drags and releases are
        // ignored until the next press picks up an end.
        previewLine = null;
        message = null;
        reverse = false;
    }
}
