/*
 * Adds a small marker near the bottom-right corner of a submachine state figure, drawn in one of
 * two styles. One style uses two separator polylines; the other uses two small rounded boxes
 * joined by a decorated line. isUml2Notation chooses the style and is re-read on every call, so a
 * changed preference shows on the next layout or style change. The constructor creates all five
 * children and lays them out. update repeats the layout after the inherited update, and
 * layoutMarkers ends by switching visibility to the active style. The style setters pass their
 * values only to the children of the active style.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;

import java.util.Observable;

/**
 * Figure of a subactivity state: the submachine state figure with the subactivity marker at its
 * bottom-right corner.
 */
public class SubactivityStateFigure extends SubmachineStateFigure {

    /** The left state box of the marker. */
    private BoxFigure leftMarker;
    
    /** The right state box of the marker. */
    private BoxFigure rightMarker;
    
    /** The decorated line between the markers. */
    private DecoratedLine connector;
    
    /** The upper separator line. */
    private PolylineFigure upperLine;
    
    /** The lower separator line. */
    private PolylineFigure lowerLine;
    
    /** Presentation. */
    private ISubactivityStatePresentation presentation;
    
    public SubactivityStateFigure(ICompositeStatePresentation subactivityStatePresentation) {
        super(subactivityStatePresentation);
        
        // The presentation must also be an ISubactivityStatePresentation, or this cast throws
        // ClassCastException.
        presentation = (ISubactivityStatePresentation) subactivityStatePresentation;
        
        upperLine = new PolylineFigure();
        upperLine.setDepth( -2 );
        upperLine.setLineStyle( 2 );
        addChild(upperLine);
        
        lowerLine = new PolylineFigure();
        lowerLine.setDepth( -2 );
        lowerLine.setLineStyle( 2 );
        addChild(lowerLine);
        
        leftMarker = new BoxFigure();
        leftMarker.setCornerRadius( 2 );
        leftMarker.setDepth( -2 );
        leftMarker.setLineStyle( 1 );
        addChild(leftMarker);
        
        rightMarker = new BoxFigure();
        rightMarker.setCornerRadius( 2 );
        rightMarker.setDepth( -2 );
        rightMarker.setLineStyle( 1 );
        addChild(rightMarker);
        
        connector = new DecoratedLine();
        // Two points are created here because layoutMarkers later moves them in place through
        // getPoints instead of building new ones.
        connector.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
        connector.setDepth( -2 );
        connector.setLineStyle( 1 );
        connector.setBarbLength(5.0);
        addChild(connector);
        
        // Runs before any update, so the presentation must already report a location and size.
        layoutMarkers();
    }
    
    /**
     * The markers follow the state's corner, so they are laid out again after every update.
     */
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        layoutMarkers();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setLayer(int layer) {
        
        super.setLayer(layer);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setFillColor(int color) {
    
        // Only the active style's children get the value; the hidden style's children keep their
        // old value until set again.
        if( isUml2Notation() ) {
            upperLine.setEndPointIndex( color );
            lowerLine.setEndPointIndex( color );
        }else {
            leftMarker.setEndPointIndex( color );
            rightMarker.setEndPointIndex( color );
            connector.setEndPointIndex( color );
        }
    }

    
    /**
     * {@inheritDoc}
     */
    public void setLineStyle(Paint lineStyle) {

        if( isUml2Notation() ) {
	        upperLine.setLineColor( lineStyle );
	        lowerLine.setLineColor( lineStyle );
        }else {
	        leftMarker.setLineColor( lineStyle );
	        rightMarker.setLineColor( lineStyle );
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void setThickness(int thick) {
        
        // The figure's own width is set first, then copied to the children of the active style.
        super.setLineWidth(thick);
        
        if( isUml2Notation() ) {
	        // The thickness is passed on to the child lines.
	        upperLine.setLineWidth(thick);
	        lowerLine.setLineWidth(thick);
        }else{
	        leftMarker.setLineWidth(thick);
	        rightMarker.setLineWidth(thick);
	        connector.setStrokeWidth(thick);
        }
        
    }

    /**
     * Layout markers.
     */
    public void layoutMarkers() {
        // Anchored at the bottom-right corner, location plus width and height; e.g. a corner at
        // (100,50) is the starting point for the cases below.
        Pnt2d pos = presentation.getLocation();
        double x = pos.x + presentation.getWidth();
        double y = pos.y + presentation.getHeight();
        double offset = 12;
        double bottomMargin = 3;
        if( isUml2Notation() ) {
	        // Gives 9, so with the corner (100,50) the bracket runs from (88,47) up to 42.5 and
	        // across to x 77, and the stem runs from (82.5,47) up to 38.
	        double width = 15 - bottomMargin - 3;
	        x -= offset;
	        y -= bottomMargin;
	        
	        upperLine.setPoints(new Pnt2d[] {
	                new Pnt2d( x, y ),
	                new Pnt2d( x, y - width/2 ),
	                new Pnt2d( x - 11, y - width/2 ),
	                new Pnt2d( x - 11 , y) });
	        lowerLine.setPoints(new Pnt2d[] {
	                new Pnt2d( x - 11/2.0 , y),
	                new Pnt2d( x - 11/2.0, y - width ) });
	        
	        leftMarker.setVisible(false);
	        rightMarker.setVisible(false);
	        connector.setVisible(false);
        }else{
	        double height = 5;
	        double width = 6;
	        // With the corner (100,50), the left box sits at (69,42) and the right box at (82,38),
	        // each 6 by 5, so the right one is raised 4 units.
	        leftMarker.setBounds( x - width * 2 - 7 - offset, y - height - bottomMargin, width, height );
	        rightMarker.setBounds( x - width - offset, y - height - bottomMargin - 4, width, height );
	        
	        Pnt2d[] pnt = connector.getPoints();
	        // Joins the left box's right edge at x 75, y 44.5 to the right box's left edge at x
	        // 82, y 40.5, the midpoint of each box's height.
	        pnt[0].set( x - offset - width - 7, y - bottomMargin - height/2 );
	        pnt[1].set( x - offset - width, y - bottomMargin - height/2 - 4 );
	        connector.setPoints(pnt);
	        connector.setDecoration( 1, 1 );
        }

        // Called at the end so every layout also refreshes which style's children are shown.
        updateVisibility();
   }
    
    
    private void updateVisibility() {
        
        if( isUml2Notation() ) {
            leftMarker.setVisible(false);
            rightMarker.setVisible(false);
            connector.setVisible(false);
            upperLine.setVisible(true);
            lowerLine.setVisible(true);
        }else {
            leftMarker.setVisible(true);
            rightMarker.setVisible(true);
            connector.setVisible(true);
            upperLine.setVisible(false);
            lowerLine.setVisible(false);
        }
        
    }

    private boolean isUml2Notation() {
        
        // True only when the edition equals "P" and the preference is set; any other edition gives
        // false whatever the preference.
        if( ResourceManager.getEdition().equals("P") ) {
	        if ( !AppContext.viewPreferences.getBooleanWithDefault( "basic.show_subactivity_with_uml2_notation" ) ) {
	            return false;
	        } else {
	            return true;
	        }
        }
        
        return false;
        
    }
}
