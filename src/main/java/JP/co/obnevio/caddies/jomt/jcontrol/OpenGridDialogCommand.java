/*
 * Copies the grid settings (visibility, X and Y spacing, color) of the first figure selected in
 * the active diagram editor into a template map from the figure factory, then writes the map's
 * values onto every selected diagram figure in every open diagram editor. execute drives the flow:
 * captureGridSettings fills the map, and applyGridSettings runs inside a transaction on the
 * current project's document. That transaction is committed on success and rolled back on a
 * runtime failure. Any exception from either stage is reported through MessageView instead of
 * propagating.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewPair;
import unnamed.ElementKey;
import unnamed.EntityStore;
import unnamed.FigureGroup;
import unnamed.GridLines;
import unnamed.MessageView;
import unnamed.Paint;
import unnamed.TemplateMap;
import unnamed.DrawingSettings;

/**
 * OpenGridDialogCommand
 */
public class OpenGridDialogCommand extends BaseCommand {

    /**
     * Constructor
     */
    public OpenGridDialogCommand() {
    }

    /**
     * 実行
     */
    public void execute() {
        try {
            ElementKey root = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
            DrawingSettings.setContext(AppContext.sessionManager.getProjectPane().getWrapper());
            // The template map is built for the project pane's root wrapper, the same wrapper
            // handed to DrawingSettings just before.
            TemplateMap m = AppContext.FigureFactory.createGridView(root);

            // When the active editor has no usable selection, the map keeps whatever the factory
            // put in it, since nothing here fills it.
            captureGridSettings(m);
            m.setConfirmed(true);
            // Only a map whose size is exactly one goes on to be applied; any other size ends the
            // command before a transaction is opened.
            if (m.size() != 1) {
                return;
            }

            Map map = m.getMap();

            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

            // start transaction
            doc.startTransaction();
            // Changes are made between startTransaction and commitTransaction. An exception
            // thrown here rolls the transaction back and goes on to the report below.
            try {
                applyGridSettings(map);
            } catch (RuntimeException e) {
                doc.rollbackTransaction();
                throw e;
            }
            // commit transaction
            doc.commitTransaction();
            // Reached only after a successful commit, so the mode manager is not updated when
            // applying fails.
            AppContext.modeManager.update(false);

        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * 全てのEditorに、マップで指定された設定値を適用する
     *
     * @param map Template化対象マップ
     */
    private void applyGridSettings(Map map) {
        // Null editors are skipped. Figures that are not DiagramViewPair are ignored.
        List editors = AppContext.sessionManager.getDiagramEditors();
        // Every open diagram editor is visited, not just the active one, and within each only its
        // selected figures are changed.
        for (Iterator i = editors.iterator(); i.hasNext();) {
            DiagramEditorView e = (DiagramEditorView) i.next();
            if (e == null) {
                continue;
            }
            FigureGroup[] figs = e.getSelectionModel().getChildren();
            for (int j = 0; j < figs.length; j++) {
                if (!(figs[j] instanceof DiagramViewPair)) {
                    continue;
                }
                DiagramViewPair fig = (DiagramViewPair) figs[j];
                DiagramViewElement vElem = fig.getViewElement();
                GridLines grid = vElem.getGrid();
                // A null map leaves every figure untouched; within a non-null map each key is
                // optional, and a missing key keeps the figure's current value.
                if (map != null) {
                    Boolean diagramVisibility = (Boolean) map.get("grid.diagram_visibility");
                    if (diagramVisibility != null) {
                        fig.getViewInfo().setGridMode(diagramVisibility);
                    }

                    // The spacing text is parsed as a double and clamped to at least 1, so "0.5"
                    // becomes 1.0 and "8" stays 8.0. Text that is not a number throws
                    // NumberFormatException, which execute turns into a rollback and a report.
                    String intervalX = (String) map.get("grid.interval_x");
                    if (intervalX != null) {
                        grid.setSpacing(
                                Math.max(
                                Double.valueOf(intervalX),
                                1d));
                    }

                    String intervalY = (String) map.get("grid.interval_y");
                    if (intervalY != null) {
                        grid.setSpacing(
                                Math.max(
                                Double.valueOf(intervalY),
                                1d));
                    }

                    Paint GColor = (Paint) map.get("grid.color");
                    if (GColor != null) {
                        grid.setColor(GColor);
                    }
                }
            }
        }
    }

    /**
     * Template化対象の設定値をマップ化し、引数のテンプレートマップに格納する
     *
     * @param m Template化対象マップ
     */
    private void captureGridSettings(TemplateMap m) {
        // Grid
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // Without an active diagram editor nothing is captured.
        if (editor == null) {
            return;
        }
        FigureGroup[] figs = editor.getSelectionModel().getChildren();
        // Only the first selected figure is read. An empty selection, or a first figure that is
        // not a DiagramViewPair, leaves the template map untouched.
        if (figs.length <= 0 || !(figs[0] instanceof DiagramViewPair)) {
            return;
        }
        DiagramViewPair fig = (DiagramViewPair) figs[0];
        DiagramViewElement vElem = fig.getViewElement();
        DiagramViewInfo vInfo = fig.getViewInfo();
        GridLines grid = vElem.getGrid();

        // Spacing is stored truncated to an int, so an X spacing of 12.7 is saved as 12;
        // visibility is stored as a Boolean and the color as the grid's own object.
        Map map = new HashMap();
        map.put("grid.diagram_visibility", Boolean.valueOf(vInfo.isGridMode()));
        map.put("grid.interval_x", new Integer((int) grid.getXSpacing()));
        map.put("grid.interval_y", new Integer((int) grid.getYSpacing()));
        map.put("grid.color", grid.getColor());
        m.setMap(map);

    }
}
