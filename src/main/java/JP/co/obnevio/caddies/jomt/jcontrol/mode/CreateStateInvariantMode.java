/*
 * Drawing mode that places a state invariant on a classifier role in an interaction diagram. Mouse
 * moves outline the classifier role under the cursor with a hover box. A left-button release over
 * a role builds a 60 by 10 StateInvariantPresentation and runs a CreateStateInvariantCommand for
 * it. A non-popup press must come first, because the release passes the press's y coordinate as
 * the command's threshold.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateStateInvariantCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateInvariantPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.BoxFigure;
import unnamed.CommandEvent;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * ステート不変条件種別の作図モードです。 
 */
public class CreateStateInvariantMode extends DiagramMode {

    /**
     * ホバー表示用の長方形です。
     */
    private BoxFigure hoverRect;

    /** 新たに作成された長方形です。 */
    private BoxFigure lastHoverRect;
    
    /** ドラッグ始点押下座標 */
    private Pnt2d pressPoint;
    
    /**
     * {@inheritDoc}
     */
	public void mouseClicked(MouseEvent e) {
        // Clicks are only consumed; the invariant is created on release.
        e.consume();
	}
	
	/**
	 * マウス リリースを処理します。
	 * <br>不変条件を作成し、ノードの作成イベントをファイアします。
	 * 
	 * @param e マウスイベント
	 */
	public void mouseReleased(MouseEvent e) {

        // Any release other than a left-button click returns without consuming the event.
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }

		// Only a classifier role under the cursor can receive an invariant; any other hit, or
		// none, ends here.
		IJomtPresentation jPreObj = findPresentationAt( e ) ;
        if( !( jPreObj instanceof IClassifierRolePresentation ) ){
            return;
        }
        
        // A figure still being edited is finished and deselected before the new invariant is
        // built.
        ActiveFigure afig = editor.getActiveFigure();
        if( afig != null ){
            editPresentation( e , afig );
            afig.onSelectChanged( false );
            diagramCanvas.resetItems();            
        }

        double width = 60.0;
        double height = 10.0;
        
        // The box is centered on the role's center x and placed at the click's y, pushed down to
        // getMaxY when the click lies above it. For example, center 200, click y 50 and maxY 80
        // give a location of (170, 80), while click y 120 gives (170, 120).
        double x = ( ( IClassifierRolePresentation ) jPreObj ).getCenterX();
        double y = coordinateConverter.toModelY( e.getY() );
        double maxY = ( ( IClassifierRolePresentation ) jPreObj ).getMaxY();
        if( y < maxY ){
            y = maxY;
        }

        Pnt2d loc = new Pnt2d( x - width / 2 , y );
        
        IStateInvariantPresentation sip = new StateInvariantPresentation();

        sip.setWidth( width );
        sip.setHeight( height );
        sip.setLocation( loc );
        // With auto-resize off, the fixed 60 by 10 size is kept.
        sip.setAutoResize(false);

        // Depth is the diagram's presentation count minus one.
        sip.setDepth( PresentationUtils.countPresentations( editor.getDiagram2() ) - 1 );

        diagramCanvas.activate();
        
        CreateStateInvariantCommand cmd = new CreateStateInvariantCommand();
        
        cmd.setLabelPresentation( sip );
        // Holding Shift is passed on as the command's shift flag.
        cmd.setShiftDown( e.isShiftDown() );
        cmd.setSelectedPresentations( wrapInList( ( IClassifierRolePresentation ) jPreObj ) );
        // pressPoint comes from the last non-popup mousePressed; before any such press it is null.
        cmd.setThreshold( pressPoint.y );
		cmd.setDiagram( ( UInteractionDiagram )editor.getDiagram2() );
        executeCommand( new CommandEvent( e.getSource(),
                e.getID(),
                "CreateStateInvariant",
                cmd,
                e.getModifiers() ) );
        
        e.consume();
	}

    /**
     * プレゼンテーションをリストに格納して返します。
     * @param ipresentation プレゼンテーション
     * @return リスト
     */
    private List wrapInList(IClassifierRolePresentation ipresentation) {
        // Starts with capacity zero and grows on add, so the list holds exactly the one role.
        List list = new ArrayList(0);
        list.add(ipresentation);
        return list;
    }
	
	/**
	 * このMouseListenerが扱う、プレゼンテーションの種類を決定します。
	 * @return プレゼンテーションの種類
	 */
	public int getPresentationKind() {
		// This kind value is passed to findElementsAt when looking up presentations under the
		// mouse.
		return 1;
	}

	/**
	 * マウス押下を処理します。
	 * @param e マウスイベント
	 */
    public void mousePressed( MouseEvent e ) {
        // A popup press leaves pressPoint as it was and is not consumed.
        if( MouseButtonUtil.isPopupClick( e ) ){
            return;
        }
     	e.consume();
		double ox = coordinateConverter.toModelX( e.getX() ) ;
		double oy = coordinateConverter.toModelY( e.getY() ) ;
        pressPoint = new Pnt2d( ox , oy );       
    }

    /**
     * マウスが Component に入った時のイベントを処理します。
     * @param e マウスイベント
     */
    public void mouseEntered( MouseEvent e ) {
     	e.consume() ;
    }

    /**
     * マウスが Component から出た時マウス退出イベントを処理します。
     * @param e マウスイベント
     */
    public void mouseExited( MouseEvent e ) {
		e.consume() ;
    }

    /**
     * マウスドラッグを処理します。
     * @param e マウスイベント
     */
	public void mouseDragged( MouseEvent e ) {
        if( MouseButtonUtil.isPopupClick( e ) ){
            return;
        }
		e.consume() ;
	}

    /**
     * マウス移動を処理します。
     * @param e マウスイベント
     */
	public void mouseMoved( MouseEvent e ) {
		updateHover( e ) ;
		e.consume() ;
	}
	
    /**
     * キー入力を処理します。
     * @param e キーイベント
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * キー押下を処理します。
     * @param e キーイベント
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * キー リリースを処理します。
     * @param e キーイベント
     */
    public void keyReleased(KeyEvent e) {
    }
    
    /**
     * Performs the lookup twice: once to test for a hit and once to pass it on.
     */
    private void updateHover( MouseEvent e ){
        if( findPresentationAt( e ) != null){
            showHover( ( IUPresentation ) findPresentationAt( e ) );        	
        }else{
            clearHover();
        }
    }
    
    /**
     * Only classifier roles that are rectangles get a hover box. The previous box is removed and
     * replaced by one with the role's bounds and line width 2.
     */
    private void showHover( IUPresentation ipre ){
		if( !isClassifierRole(ipre) ){
			return;
		}
		if( ipre instanceof IRectPresentation ){
    	
			IRectPresentation presentation = (IRectPresentation) ipre;
    
			Pnt2d location = presentation.getLocation();
			double width = presentation.getWidth();
			double height = presentation.getHeight();
    
			hoverRect = lastHoverRect;
			if (hoverRect != null) {
				selectionHolder.removeFigure( hoverRect);
				hoverRect = null;
			}
    
			hoverRect = new BoxFigure( location.x, location.y, width, height);
			hoverRect.setLineStyle(3);
			hoverRect.setFillStyle(0);
			hoverRect.setLineWidth( 2 );
			selectionHolder.addFigure( hoverRect );
    
			lastHoverRect = hoverRect;
    
			diagramCanvas.clearItems();
			diagramCanvas.refreshItems();
		}
	}
	
	/**
	 * マウス位置のプレゼンテーションを取得します。
	 * @param e マウスイベント
	 * @return プレゼンテーション(無い場合はnull)
	 */
	private IJomtPresentation findPresentationAt(MouseEvent e) {
        // Presentations matched by kind take priority, then the first role from findRolesAt, and
        // null when neither finds anything.
        IJomtPresentation jPreObj = null;
        List presentations = findElementsAt( e , getPresentationKind());
        List roles = findRolesAt( e );
        if ( ( presentations == null || presentations.isEmpty() ) &&
             ( roles == null || roles.isEmpty() ) ) {
            // 何もなし
			jPreObj = null;
        } else if( ( presentations != null ) && !presentations.isEmpty()) {
            jPreObj = findPresentation(presentations);
        } else {
            jPreObj = (IJomtPresentation) roles.get(0);
        }
		return jPreObj;
	}

    /**
     * マウス位置にあるクラシファイアロールのプレゼンテーションを取得します。
     * @param event イベント
     * @return プレゼンテーションのリスト
     */
    public List findRolesAt(MouseEvent event) {
        List list = new ArrayList();

        List presentations = editor.getDiagram2().getPresentations();
        double dx = coordinateConverter.toModelX(event.getX());
        double dy = coordinateConverter.toModelY(event.getY());
        Pnt2d loc = new Pnt2d(dx, dy);
        // At most one role is found, so the returned list has zero or one entry.
        IClassifierRolePresentation role = PresentationUtils.findClassifierRoleAt(presentations, loc);
        if (role != null) {
            list.add(role);
        }

        return list;
    }

    private boolean isClassifierRole( IUPresentation ipre ){
        return ipre instanceof IClassifierRolePresentation;
    }
    
    private void clearHover(){
	    // The hover box is removed only when both references are set. The last box is then
	    // forgotten and the canvas redrawn in every case.
	    if( lastHoverRect != null ){
		    if( hoverRect != null ){
		        selectionHolder.removeFigure( hoverRect );
		        hoverRect = null;
		    }
	    }
	    lastHoverRect = null;
	    
	    diagramCanvas.clearItems();
	    diagramCanvas.refreshItems();
	}
}
