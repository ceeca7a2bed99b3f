/*
 * Opens the diagram holding a presentation found by element ID, selects only that presentation and
 * scrolls it to the middle of the view. execute looks the ID up in the current project's document
 * and finds the first diagram whose presentations contain it. It opens that diagram through the
 * command dispatcher and takes the then-active diagram editor as the opened one. That editor goes
 * to selectOnly and then to centerOnPresentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.CanvasView;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.ExtensionPointFigure;
import unnamed.PresentationRef;
import unnamed.PresentationUtils;
import unnamed.CommandDispatcher;
import unnamed.ElementUtil;
import unnamed.BaseCommand;

/**
 * OpenModelFromPrjCommand
 */
public class OpenModelFromPrjCommand  extends BaseCommand {

    /** エレメントID */
    public String elementId = null;

    /**
     * エレメントIDを設定する。
     *
     * @param s エレメントID
     */
    public void setElementId(String s) {
        this.elementId = s;
    }
    /**
     * 実行
     */
    public void execute() {
        // An unset ID, an unknown ID, or an element that is not a presentation ends the command
        // without effect.
        if (elementId == null) {
            return;
        }
        IExObservable obj = ElementUtil.findElementById(AppContext.recentHistory.getCurrentProject().doc.getRoot(), elementId);
        if (obj == null) {
            return;
        }
        if (obj instanceof IUPresentation) {
            IUPresentation pre = (IUPresentation) obj;
            UDiagram targetDiagram = findDiagramOf(pre);
            openDiagram(targetDiagram);
            DiagramEditorView newEditor = AppContext.sessionManager.getActiveDiagramEditor();
            CanvasView selectionModel = newEditor.getSelectionModel();
            selectOnly(selectionModel, pre, newEditor);
            centerOnPresentation(selectionModel.getVisibleRect(), pre, newEditor);
        }
    }

    /**
     * 提示部の所有する図を獲得する。
     *
     * @param p 提示部
     */
    private static UDiagram findDiagramOf(IUPresentation p) {
        // Diagrams are scanned in the order ElementUtil returns them, and null is returned when
        // none holds the presentation.
        List allDiagram = ElementUtil.getDiagrams(AppContext.recentHistory.getCurrentProject().doc);
        for (int i = 0; i < allDiagram.size(); ++i) {
            UDiagram diagram = (UDiagram) allDiagram.get(i);
            if (diagram.getPresentations().contains(p)) {
                return diagram;
            }
        }
        return null;
    }

    /**
     * 図を開く。
     *
     * @param dgm 図要素
     */
    private static void openDiagram(UDiagram dgm) {
        OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
        // Each call builds a new view info with a fresh coordinate mapper for the diagram.
        DiagramViewInfo vInfo = new DiagramViewInfo(dgm, new CoordinateMapper());
        cmd.setViewInfo(vInfo);
        CommandDispatcher.getInstance().execute(cmd);
    }

    /**
     * 図中で提示部のみを選択する。
     *
     * @param canvasView 図ビュー
     * @param p 要素
     * @param e 図エディタ
     */
    private static void selectOnly(CanvasView canvasView, IUPresentation p, DiagramEditorView e) {
        // Every figure is selected, and then every selected figure but the presentation's is
        // deselected, so the presentation's figure is left alone selected.
        SelectAllCommand.selectAll(e);
        List selected = canvasView.getSelectedItems();

        for (Iterator i = selected.iterator(); i.hasNext();) {
            // Each selected item must be an ExtensionPointFigure; items with no presentation
            // reference stay selected.
            ExtensionPointFigure fig = (ExtensionPointFigure) i.next();
            PresentationRef ref = (PresentationRef) fig.getPresentationRef();
            if (ref == null) {
                continue;
            }
            // Presentations are compared by identity.
            if (ref.getPresentation() != p) {
            	fig.setSelected(false);
            }
        }
    }

    /**
     * 提示部を中心とする表示域を設定する。
     *
     * @param viewport 表示域
     * @param p 要素
     * @param e 図エディタ
     */
    private static void centerOnPresentation(Rectangle viewport, IUPresentation p, DiagramEditorView e) {
        List presentations = new ArrayList();
        presentations.add(p);

        Rectangle2D visibleBounds = PresentationUtils.unionVisibleBounds(presentations, true);
        // Without bounds, or with empty bounds, the view is left where it is.
        if (visibleBounds == null) {
            return;
        }
        if (visibleBounds.isEmpty()) {
            return;
        }

        double worldX = e.getViewport().getOffsetX();
        double worldY = e.getViewport().getOffsetY();
        double zoom = e.getViewport().getScale();
        // The view's world center is its offset plus half the viewport size divided by zoom:
        // offset (100, 50), viewport 800 by 600 and zoom 2 give (300, 200).
        double worldCenterX = worldX + viewport.getWidth() / 2.0 / zoom;
        double worldCenterY = worldY + viewport.getHeight() / 2.0 / zoom;

        double centerX = visibleBounds.getX() + visibleBounds.getWidth() / 2.0;
        double centerY = visibleBounds.getY() + visibleBounds.getHeight() / 2.0;
        // A presentation at (400, 300) sized 100 by 40 has center (450, 320), so with the center
        // above the view scrolls by (150, 120).
        double deltaX = centerX - worldCenterX;
        double deltaY = centerY - worldCenterY;
        e.scrollBy(new Vec2d(deltaX, deltaY));
        e.repaintView();
    }
}
