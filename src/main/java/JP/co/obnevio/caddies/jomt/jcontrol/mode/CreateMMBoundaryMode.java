/*
 * Hover-driven creation of a boundary around a mind-map topic. mouseMoved converts the pointer to
 * model coordinates and asks findRectUnder, together with the BoxFigure feedback, for the topic
 * under it, keeping the result in topic. A left release first commits any active figure edit. If a
 * topic is held, it then executes a boundary command and clears the selection figures. A Shift
 * release keeps the mode going by clearing topic and re-adding an empty feedback box. mouseEntered
 * and mouseExited add and remove the feedback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMBoundaryCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;

/**
 * TopicのBoundaryを生成するときの動作を定義する。
 * 
 *
 */
public class CreateMMBoundaryMode extends DiagramMode {
    
    /**
     * 新しく生成される <code>CreateMMBoundaryCommand</code> にセットされる
     * Topic プレゼンテーションのオブジェクト。
     */
    public IMMTopicPresentation topic;
    
    /** このモードで使用されるBoundaryの枠のFigure */
    public BoxFigure boundaryFeedback = new BoxFigure(0.0, 0.0, 0.0, 0.0);
    
    public CreateMMBoundaryMode() {
        boundaryFeedback.setStartPointIndex(3);
        boundaryFeedback.setLineWidth(2);
        boundaryFeedback.setFillStyle(0);
    }

    /**
     * @see
     * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        e.consume();
    }
    
    /**
     * @see
     * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        // Only left releases are handled; other releases are returned without being consumed.
        if (!MouseButtonUtil.isLeftButtonClick(e))
            return;
        // A pending edit on the active figure is applied and deselected before any boundary is
        // created.
        ActiveFigure active_fig = editor.getActiveFigure();
        if (active_fig != null) {
            editPresentation(e, active_fig);
            active_fig.onSelectChanged(false);
            diagramCanvas.resetItems();
        }
        // With no topic under the pointer the release is consumed and nothing is created.
        if (topic == null) {
            if (!MouseButtonUtil.isLeftButtonClick(e))
                return;
            e.consume();
            return;
        }

        CreateMMBoundaryCommand cmd = createCommand();
        diagramCanvas.activate();
        cmd.setTopic(this.topic);
        // The Shift state becomes the command's refresh flag.
        cmd.setRefresh(e.isShiftDown());
        CommandEvent cmdEvt = new CommandEvent(e.getSource(),
            e.getID(),
            getCommandName4(),
            cmd,
            e.getModifiers());
        executeCommand(cmdEvt);
        e.consume();
        // Clearing also removes the feedback box; without Shift it appears again only on the next
        // mouseEntered.
        selectionHolder.clearFigures();
        
        // With Shift the held topic is dropped and a zero-sized feedback box is shown again, ready
        // for the next boundary.
        if (e.isShiftDown()) {
            this.topic = null;
            boundaryFeedback.setBounds(0.0, 0.0, 0.0, 0.0);
            selectionHolder.addFigure(boundaryFeedback);
        }
    }
        
    /**
     * @see
     * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e))
            return;
        // Every press except a popup click is consumed here, and no state is changed.
        e.consume();
    }

    /**
     * @see
     * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
        selectionHolder.addFigure(boundaryFeedback);
        e.consume();
    }
    /**
     * @see
     * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
        selectionHolder.removeFigure(boundaryFeedback);
        e.consume();
    }
    /**
     * @see
     * java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e))
            return;
        mouseMoved(e);
    }

    /**
     * @see
     * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        Pnt2d corner = new Pnt2d(x, y);
        // The previous topic and the feedback box are passed in, and the result is cast to a topic
        // presentation.
        topic = (IMMTopicPresentation) this.findRectUnder(
            topic, boundaryFeedback, corner);
        e.consume();
    }
    /**
     * @see
     * java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {
    }
    /**
     * @see
     * java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {
    }
        
    public void keyReleased(KeyEvent e) {
    }
    
    /**
     * <code>CreateMMBoundaryCommand</code> インスタンスを生成する。
     * 
     * @return コマンドインスタンス
     */
    private CreateMMBoundaryCommand createCommand() {
        return new CreateMMBoundaryCommand();
    }
    
    /**
     * This name is passed as the CommandEvent's command name.
     */
    public String getCommandName4() {
        return "CreatePakcage";
    }
    
    /**
     * True only for a non-root topic whose boundary is absent or hidden; a root topic, a topic
     * with a visible boundary, or any non-topic presentation gives false.
     */
    public boolean isEditable(IJomtPresentation pres) {
        if (pres instanceof IMMTopicPresentation) {
            IMMTopicPresentation p = ((IMMTopicPresentation) pres);
            if (p.isRoot()) return false;
            if (p.getBoundary() == null || !p.getBoundary().isVisible()) return true;
        }
        return false;
    }
    
}
