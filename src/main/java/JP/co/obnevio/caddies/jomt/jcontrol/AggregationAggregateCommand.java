/*
 * Sets the aggregation kind of the selected association end to aggregate. It runs only when
 * exactly one object is selected, converts the click point to model coordinates, and passes both
 * to a ModifyAggregationCommand on the current project's document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.awt.Point;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * 選択した関連端の集約種別を集約に変更するコマンドです。
 */
public class AggregationAggregateCommand extends BaseCommand {

    /**
     * 集約種別を変更します。
     */
    public void execute() {
        try {
            //最小限のチェック
            DiagramEditorView ed = AppContext.sessionManager.getActiveDiagramEditor();
            Object[] objects = ed.getSelectedObjects();
            if (objects.length != 1) {
                return;
            }

            IUPresentation apres =
                    ((PresentationRef) objects[0]).getPresentation();

            Point mlocation = getClickPoint();
            CoordinateMapper vp = ed.getViewport();
            // The viewport converts view pixels to model coordinates before the point is handed
            // on.
            double x = vp.toModelX(mlocation.x);
            double y = vp.toModelY(mlocation.y);

            ModifyAggregationCommand smc = new ModifyAggregationCommand();
            smc.setPresentation(apres);
            smc.setAggregationKind(UAggregationKind.AGGREGATE);
            Pnt2d location = new Pnt2d(x, y);
            smc.setPoint(location);
            smc.setDocument(AppContext.recentHistory.getCurrentProject().doc);
            executeCommand(smc);

        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
