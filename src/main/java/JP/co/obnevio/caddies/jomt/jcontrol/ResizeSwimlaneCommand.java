/*
 * Resizes one swimlane presentation inside a transaction on the current project's document, then
 * has SwimlaneUtils realign the sibling lanes and the diagram's lanes. Callers set the
 * presentation, size and optional location through the setters before execute runs. When no
 * presentation was set, execute takes it from the active editor, but only if that editor holds
 * exactly one presentation. A zero width or height, a missing document or a missing editor makes
 * execute return without changes, and a BadTransactionException rolls the transaction back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;
import unnamed.ErrorReporter;

/**
 * スイムレーンのリサイズをするコマンドです。
 */
public class ResizeSwimlaneCommand extends BaseCommand {

    /** リサイズする swimlanePresentation。 */
    private ISwimlanePresentation swimlanePresentation = null;
    /** サイズ。 */
    public double width = 0.0,height = 0.0;

    /** リサイズした場合に変更する位置。 */
    public Pnt2d location = null;
    /** デルタ。 */
    public Vec2d delta = null;

    /**
     * swimlanePresentation をセットします。
     *
     * @param swimlanePresentation swimlanePresentation
     */
    public void setSwimlanePresentation(ISwimlanePresentation swimlanePresentation) {
        this.swimlanePresentation = swimlanePresentation;
    }

    /**
     * サイズをセットします。
     *
     * @param width 幅
     * @param height 高さ
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 位置をセットします。
     *
     * @param location 位置
     */
    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    /**
     * デルタをセットします。
     *
     * @param delta デルタ
     */
    public void setDelta(Vec2d delta) {
        this.delta = delta;
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        if (doc == null) {
            return;
        }

        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();

            // The editor's presentations are used only when there is exactly one of them. Zero or
            // several presentations end the command with nothing changed.
            if (swimlanePresentation == null && editor != null) {
                final UPresentation[] ps = editor.getPresentations();
                if (ps.length == 1 && (ps[0] instanceof IRectPresentation)) {
                    swimlanePresentation = (ISwimlanePresentation)ps[0];
                } else {
                    return;
                }
            }

            if (editor == null) {
                return;
            }

            UActivityDiagram diagram = (UActivityDiagram) editor.getDiagram2();

            // Both dimensions start at 0.0, so zero acts as the "not set" value. A request to
            // resize to a zero dimension is therefore never applied.
            if (swimlanePresentation == null || width == 0.0 || height == 0.0) {
                return;
            }

            try {
                // The size, the location and the lane realignment share one transaction, so a
                // BadTransactionException in any of these steps is undone by the rollback below.
                doc.startTransaction();
                swimlanePresentation.setSize(width, height);
                if (location != null) {
                    swimlanePresentation.setLocation(location);
                }

                // Sibling lanes are synchronised before the diagram-wide adjustment, and resize()
                // on the presentation runs last, on the adjusted layout.
                SwimlaneUtils.syncSiblingLanes(diagram, swimlanePresentation);
                SwimlaneUtils.adjustDiagramLanes((UDiagram) diagram);
                swimlanePresentation.resize();

                doc.commitTransaction();
            } catch (BadTransactionException e) {
                ErrorReporter.debugPrint("ResizeCommand#execute() : bad transaction");
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

    }

}
