/*
 * Creates a sub-activity state where the left button is released. It keeps the hover feedback
 * inherited from CreateSubmachineStateMode and replaces only its empty mouseReleased. The click
 * point is converted to model coordinates and, on an activity diagram, checked against the
 * swimlanes. It is then handed, with one new action-state element, to a
 * CreateSubactivityStateFromDgm command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSubactivityStateFromDgmCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;

import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActiveFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.SwimlaneUtils;

/**
 * 
 * @see CreateSubactivityStateFromDgmCommand
 * <br>
 */
public class CreateSubActivityStateMode extends CreateSubmachineStateMode {

	/**
	 * サブアクティビティステート(CD-subActivity)を生成する。<br>
	 * 
	 * @param e 
	 *            マウスリリースイベント
	 */
	public void mouseReleased(MouseEvent e) {
		if(!MouseButtonUtil.isLeftButtonClick(e)) return;
    	final ActiveFigure af = editor.getActiveFigure();
		if(af != null) {
			editPresentation(e, af);
			af.setActive(false);
			diagramCanvas.resetItems();
		}
		diagramCanvas.activate();
        
        // 描画座標位置計算
        double adjustedX =
        		coordinateConverter.toModelX(e.getX());
        double adjustedY =
        		coordinateConverter.toModelY(e.getY());

        Pnt2d loc = new Pnt2d(adjustedX, adjustedY);

		// The diagram is cast to UStateChartDiagram; only when it is also a UActivityDiagram must
		// the click fall inside a lane, otherwise the event returns unconsumed.
		UStateChartDiagram dg = (UStateChartDiagram)editor.getDiagram2();
		if(dg instanceof UActivityDiagram) {
			if (!SwimlaneUtils.isInsideLanes(loc, (UActivityDiagram)dg)) {
				return;
			}
		}
		
		// The element set carries a single new UActionStateImp for the command.
		Set states = new HashSet();
		states.add(new UActionStateImp());
    	CreateSubactivityStateFromDgmCommand fcommand = 
    		new CreateSubactivityStateFromDgmCommand();
    	fcommand.setElements(states);
	    fcommand.setDiagram(dg);
        // The command gets its own Pnt2d built from loc's coordinates.
        fcommand.setLocation(new Pnt2d(loc.getX(),loc.getY()));
        // The Shift state decides whether the command asks for a refresh.
        fcommand.setRefreshRequired(e.isShiftDown());
		
   		// イベント発行
    	executeCommand(
                new CommandEvent(
                		e.getSource(),
                        e.getID(),
                        "CreateSubactivityStateFromDgm",
                        fcommand,
                        e.getModifiers()));
    	e.consume();
	}
}
