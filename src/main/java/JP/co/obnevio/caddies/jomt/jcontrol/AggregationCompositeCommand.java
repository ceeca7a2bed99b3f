/*
 * Changes the aggregation kind of one selected presentation to composite by filling in a
 * ModifyAggregationCommand and running it through executeCommand. Any exception is reported
 * through MessageView instead of propagating.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.awt.Point;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;

/**
 * 選択された関連の集約種別をコンポジットに変更するコマンドクラス
 */
public class AggregationCompositeCommand extends BaseCommand {
	public void execute() {
		try {
			DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
			Object[] selection = view.getSelectedObjects();
			// Any selection size other than exactly one ends the command with no change and no
			// message.
			if (selection.length != 1) {
				return;
			}
			IUPresentation pre = ((PresentationRef) selection[0]).getPresentation();
			// The click point is in screen pixels, so the viewport maps each axis into model
			// coordinates before the point is handed to the modify command.
			Point displayed = getClickPoint();
			CoordinateMapper vp = view.getViewport();
			double mx = vp.toModelX(displayed.x);
			double my = vp.toModelY(displayed.y);
			final ModifyAggregationCommand command = new ModifyAggregationCommand();
			command.setPresentation(pre);
			command.setAggregationKind(UAggregationKind.COMPOSITE);
			command.setPoint(new Pnt2d(mx, my));
			command.setDocument(AppContext.recentHistory.getCurrentProject().doc);
			executeCommand(command);
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
