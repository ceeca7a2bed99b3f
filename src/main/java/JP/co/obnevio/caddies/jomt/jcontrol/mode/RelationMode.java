/*
 * Handles left-button press, drag and release on relation lines of a diagram by handing each to
 * one of three strategies: normal, shared-style and right-angle. All three are created together on
 * the first accepted press and kept for the mode's life. Each press picks currentStrategy from the
 * figures under the pointer and gives it the hit figure, and drags and releases go to whichever
 * strategy was picked last. Press and release points are kept in model coordinates so a release
 * with no movement can be told apart from a drag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.MouseEvent;
import java.util.List;

import unnamed.GeometryUtils;
import unnamed.LinkLine;
import unnamed.PolylineFigure;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.MouseButtonUtil;

public class RelationMode extends DiagramMode {

	public ExtensionPointFigure selectedRelation = null;

	public Pnt2d pressPoint = new Pnt2d();

	public Pnt2d releasePoint = new Pnt2d();

	private RelationStrategy currentStrategy = null;

	private RelationStrategy normalStrategy = null;

	private RelationStrategy sharedStrategy = null;

	private RelationStrategy rightAngleStrategy = null;

	

	public void mouseClicked(MouseEvent e){
	}
	
    /**
	 * リレーションをプレスしたとき
	 * ・選択したリレーションをもとに戦略を決定し、
	 * 　マウスプレスを処理する
	 */
	public void mousePressed(MouseEvent e){

        if(!MouseButtonUtil.isLeftButtonClick(e)
	        || e.getClickCount() > 1){
			return;
		}
		 
        finishEditing(e,false);
        
		if(currentStrategy == null){
			normalStrategy = new NormalRelationMode();
			normalStrategy.initialize(editor);
			sharedStrategy = new SharedStyleRelationMode();
			sharedStrategy.initialize(editor);
			rightAngleStrategy = new RightAngleRelationMode();
			rightAngleStrategy.initialize(editor);
			currentStrategy = normalStrategy;
		}

		// Figures under the pointer of this mode's strategy type are collected, and the shallowest
		// of them is the target.
		List selectedFigures =
			findElementsAt(e,getStrategyType(),true);
		ExtensionPointFigure selectedFigure =
			findShallowest(selectedFigures);
		if(selectedFigure == null){
			return;
		}

		if(selectedFigure.hasFlag(8)){
			// A press on a line not yet selected clears the earlier selection, as a press of
			// DefaultSelectionMode does without shift or toggle: the press taken here goes no
			// further.
			if(!selectedFigure.isSelected() && !e.isShiftDown()
					&& !MouseButtonUtil.isModifierHeld(e)){
				editor.onClose();
			}
			// The press point is kept in model coordinates; it is compared at release and used to
			// find the nearest line point.
			pressPoint.x = coordinateConverter.toModelX(e.getX());
			pressPoint.y = coordinateConverter.toModelY(e.getY());

			//戦略設定
			if(allSharedGeneralizations(selectedFigures)){
				currentStrategy = sharedStrategy;
			}else if(isRightAngleRelation(selectedFigure)){
				currentStrategy = rightAngleStrategy;
				Pnt2d[] points = null;
				if(selectedFigure instanceof PolylineFigure)
					points = ((PolylineFigure)selectedFigure).getPoints();
				else if(selectedFigure instanceof LinkLine)
					points = ((LinkLine)selectedFigure).getPoints();
				// A press nearest an end point uses the normal strategy, so only inner points get
				// right-angle handling; with four points, indexes 0 and 3 pick normal, while 1 and
				// 2 keep right-angle.
				int index = GeometryUtils.indexOfNearPoint(pressPoint,points);
				if(index == 0 ||
					(points != null && index == (points.length - 1))){
					currentStrategy = normalStrategy;
				}
			}else{
				currentStrategy = normalStrategy;
			}

			//戦略に処理を委譲する
			currentStrategy.setHitTest(selectedFigure);
			currentStrategy.mousePressed(e);
		}
	 }
	 
	 /**
	 * リレーションをリリースしたとき
	 * ・戦略に応じてリリース時処理を実行する
	 */
	 public void mouseReleased(MouseEvent e){
		if(!MouseButtonUtil.isLeftButtonClick(e)
	        	|| e.getClickCount() > 1){
			return;
		}

		releasePoint.x = coordinateConverter.toModelX(e.getX());
		releasePoint.y = coordinateConverter.toModelY(e.getY());
		// currentStrategy is null only before the first press that passes the button check.
		if(pressPoint.x == releasePoint.x
			&& pressPoint.y == releasePoint.y){
			//クリック時処理中止
			if(currentStrategy != null)
				currentStrategy.resetState();
			return;
		}

		if(currentStrategy != null)
			currentStrategy.mouseReleased(e);
	 }
	 
	 public void mouseEntered(MouseEvent e){
	 }
	 
	 public void mouseExited(MouseEvent e){
	 }

	/**
	 * ドラッグ
	 * ・戦略に応じてドラッグ時処理を実行する。
	 */
	 public void mouseDragged(MouseEvent e){

		if(!MouseButtonUtil.isLeftButtonClick(e)){
			return;
		}

		if(currentStrategy != null)
			currentStrategy.mouseDragged(e);		
		
	 }
	
	 public void mouseMoved(MouseEvent e){

	 }

	/**
	 * Passed to findElementsAt to choose which figures can be hit.
	 */
	public int getStrategyType(){
		return 1;
	}
	
	/**
	 * False as soon as any figure's presentation is not a generalization or is not shared; an
	 * empty list gives true.
	 */
	private boolean allSharedGeneralizations(List selectedFigures){
		for(int i = 0;i < selectedFigures.size(); ++i){
			ExtensionPointFigure figure = (ExtensionPointFigure)selectedFigures.get(i);
			PresentationRef ref = (PresentationRef)figure.getPresentationRef();
			IUPresentation p = ref.getPresentation();
			if(p instanceof IGeneralizationPresentation){
				if(!((IGeneralizationPresentation)p).isShared())
					return false;
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * True only for binary relations that carry the right-angle constraint.
	 */
	private boolean isRightAngleRelation(ExtensionPointFigure fig){
		PresentationRef ref = (PresentationRef)fig.getPresentationRef();
		if(ref.getPresentation() instanceof IBinaryRelationPresentation){
			IBinaryRelationPresentation r = 
				(IBinaryRelationPresentation)ref.getPresentation();
    	
        	return r.isRightAngleConstraint();
		}
		return false;
	}
}
