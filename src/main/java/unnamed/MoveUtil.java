package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Helpers of the move modes: which state a vertex may be dropped into, snapping to the grid of
 * the diagram, and the mouse events that replay an arrow key as a press, drag and release.
 * Snapping is on while the grid of the current diagram is shown (its grid mode).
 */
public class MoveUtil {

    private MoveUtil() {
    }

    /**
     * A stub state stays in the submachine state that holds it; no other vertex may be dropped
     * into a submachine state. A null target is the diagram itself.
     *
     * @param presentation 移動する状態頂点
     * @param target 移動先の複合状態、または null
     * @return 移動できる場合 true
     */
    public static boolean canMoveInto(IStateVertexPresentation presentation,
            UCompositeState target) {
        // A stub may only stay in the container it already has, compared by identity, so a null
        // target (the diagram) is refused for it.
        if (presentation instanceof IStubStatePresentation) {
            UStateVertex vertex = (UStateVertex) presentation.getModel();
            return target != null && target == vertex.getContainer();
        }
        // Any other vertex may go anywhere except into a submachine state, including the diagram
        // (null).
        return !(target instanceof USubmachineState);
    }

    /**
     * @param e マウスイベント
     * @return 現在の図でグリッドにスナップする場合 true
     */
    public static boolean isSnapEnabled(MouseEvent e) {
        // The event is not read; snapping depends only on the grid mode of the active diagram
        // editor.
        return isGridMode();
    }

    /**
     * @param e キーイベント
     * @return 現在の図でグリッドにスナップする場合 true
     */
    public static boolean isSnapEnabledForKey(KeyEvent e) {
        return isGridMode();
    }

    private static boolean isGridMode() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // With no active diagram editor there is no grid, so snapping is off.
        if (editor == null) {
            return false;
        }
        return editor.getDiagramViewInfo().isGridMode();
    }

    /**
     * Returns the offset that moves the point onto the nearest grid point. For example, with a
     * spacing of 10 the point (23, 37) gives (-3, 3).
     *
     * @param point 基準点
     * @param grid 図のグリッド
     * @return グリッド上の点までの移動量
     */
    public static Vec2d getSnapOffset(Pnt2d point, GridLines grid) {
        // Math.round rounds halves up, so with a spacing of 10 the x 25 snaps to 30 and -25 snaps
        // to -20.
        double x = Math.round(point.x / grid.getXSpacing()) * grid.getXSpacing();
        double y = Math.round(point.y / grid.getYSpacing()) * grid.getYSpacing();
        return new Vec2d(x - point.x, y - point.y);
    }

    /**
     * Returns the offset that moves the point to the next grid line in the direction of the arrow
     * key. A point already on a grid line moves one full spacing. For example, with a spacing of
     * 10 the right key gives 7 from x 23 and 10 from x 20.
     *
     * @param e 矢印キーのイベント
     * @param point 基準点
     * @param grid 図のグリッド
     * @return 次のグリッド線までの移動量
     */
    public static Vec2d getKeySnapOffset(KeyEvent e, Pnt2d point, GridLines grid) {
        double xSpacing = grid.getXSpacing();
        double ySpacing = grid.getYSpacing();
        // Each axis is set only by its own keys, so the axis not named by the key keeps an offset
        // of 0.
        Vec2d offset = new Vec2d(0.0, 0.0);
        if (ArrowKeys.isUpKey(e)) {
            // ceil minus one gives the grid line strictly above: with a spacing of 10, y 23 gives
            // 20 (offset -3) and y 20 gives 10 (offset -10).
            offset.y = (Math.ceil(point.y / ySpacing) - 1) * ySpacing - point.y;
        }
        if (ArrowKeys.isDownKey(e)) {
            offset.y = (Math.floor(point.y / ySpacing) + 1) * ySpacing - point.y;
        }
        if (ArrowKeys.isLeftKey(e)) {
            offset.x = (Math.ceil(point.x / xSpacing) - 1) * xSpacing - point.x;
        }
        if (ArrowKeys.isRightKey(e)) {
            offset.x = (Math.floor(point.x / xSpacing) + 1) * xSpacing - point.x;
        }
        return offset;
    }

    /**
     * Makes a left-button mouse event at the screen position of the model point, with the
     * source, time and modifier keys of the key event.
     *
     * @param e キーイベント
     * @param mapper 図の座標変換
     * @param point モデル座標の点
     * @return マウスイベント
     */
    public static MouseEvent toMouseEvent(KeyEvent e, CoordinateMapper mapper, Pnt2d point) {
        // The event is sent as a drag with the left button held, so the move modes treat the key
        // like a mouse drag. The key event's source must be a Component or the cast fails.
        return new MouseEvent((Component) e.getSource(), MouseEvent.MOUSE_DRAGGED, e.getWhen(),
                e.getModifiersEx() | InputEvent.BUTTON1_DOWN_MASK,
                mapper.toScreenX(point.x), mapper.toScreenY(point.y), 1, false,
                MouseEvent.BUTTON1);
    }
}
