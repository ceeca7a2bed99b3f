package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;

/**
 * Figure drawing the subactivity marker of a subactivity state.
 */
public class SubactivityStateFigure extends ExtensionPointFigure {

    /** The left depencency line. */
    private DependencyLineFigure leftMarker;
    
    /** The right depencency line. */
    private DependencyLineFigure rightMarker;
    
    /** The decorated line between the markers. */
    private DecoratedLine connector;
    
    /** The upper separator line. */
    private PolylineFigure upperLine;
    
    /** The lower separator line. */
    private PolylineFigure lowerLine;
    
    /** Presentation. */
    private ISubactivityStatePresentation presentation;
    
    /**
     * In both notations the child lines start with the same settings; layoutMarkers and
     * updateVisibility choose which set is shown.
     */
    public SubactivityStateFigure(ISubactivityStatePresentation subactivityStatePresentation) {
        
        presentation = subactivityStatePresentation;
        
        upperLine = new PolylineFigure();
        upperLine.setPattern( -2 );
        upperLine.setLineStyle( 2 );
        addChild(upperLine);
        
        lowerLine = new PolylineFigure();
        lowerLine.setPattern( -2 );
        lowerLine.setLineStyle( 2 );
        addChild(lowerLine);
        
        leftMarker = new DependencyLineFigure();
        leftMarker.setPattern( -2 );
        leftMarker.setLineStyle( 1 );
        addChild(leftMarker);
        
        rightMarker = new DependencyLineFigure();
        rightMarker.setPattern( -2 );
        rightMarker.setLineStyle( 1 );
        addChild(rightMarker);
        
        connector = new DecoratedLine();
        // The connector needs exactly two points, because layoutMarkers moves them in place
        // through getPoints.
        connector.setPoints(new Pnt2d[] { new Pnt2d(), new Pnt2d() });
        connector.setPattern( -2 );
        connector.setLineStyle( 1 );
        connector.setBarbLength(5.0);
        addChild(connector);
        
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
    
        // Only the figures of the current notation get the color. The connector is not highlighted
        // in UML2 mode, where it is hidden.
        if( isUml2Notation() ) {
            upperLine.setHighlighted( color );
            lowerLine.setHighlighted( color );
        }else {
            leftMarker.setHighlighted( color );
            rightMarker.setHighlighted( color );
            connector.setHighlighted( color );
        }
    }

    
    /**
     * {@inheritDoc}
     */
    public void setLineStyle(LinePaint lineStyle) {

        // The connector's paint is not changed in either notation.
        if( isUml2Notation() ) {
	        upperLine.setPaint( lineStyle );
	        lowerLine.setPaint( lineStyle );
        }else {
	        leftMarker.setPaint( lineStyle );
	        rightMarker.setPaint( lineStyle );
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void setThickness(int thick) {
        
        super.setLineWidth(thick);
        
        if( isUml2Notation() ) {
	        // The thickness is passed to the child lines as their pattern.
	        upperLine.setPattern(thick);
	        lowerLine.setPattern(thick);
        }else{
	        leftMarker.setPattern(thick);
	        rightMarker.setPattern(thick);
	        connector.setPattern(thick);
        }
        
    }

    /**
     * Layout markers.
     */
    public void layoutMarkers() {
        // The marker is anchored at the bottom-right corner of the presentation, inset by offset
        // and bottomMargin. For example, location (100,50) with size 80×40 gives x = 168 and y =
        // 87.
        Pnt2d pos = presentation.getLocation();
        double x = pos.x + presentation.getWidth();
        double y = pos.y + presentation.getHeight();
        double offset = 12;
        double bottomMargin = 3;
        if( isUml2Notation() ) {
	        // width = 15 − 3 − 3 = 9. The upper line forms a fork 11 wide and 4.5 high; the lower
	        // line is a stem 9 high at its center.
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
	        leftMarker.setBounds( x - width * 2 - 7 - offset, y - height - bottomMargin, width, height );
	        // The right marker sits 4 units higher than the left marker, with a 7-unit gap between
	        // them, which the connector spans.
	        rightMarker.setBounds( x - width - offset, y - height - bottomMargin - 4, width, height );
	        
	        Pnt2d[] pnt = connector.getPoints();
	        pnt[0].set( x - offset - width - 7, y - bottomMargin - height/2 );
	        pnt[1].set( x - offset - width, y - bottomMargin - height/2 - 4 );
	        connector.setPoints(pnt);
	        connector.setDecoration( 1, 1 );
        }

        // Visibility is reset on every layout, so a change of notation setting takes effect at the
        // next layout.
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
        
        // UML2 notation is used only when the target is "P" and the setting is enabled; every
        // other target uses the marker notation.
        if( ResourceManager.getEdition().equals("P") ) {
	        if ( !AppContext.ResourceBundleHelper.getBooleanWithDefault( "basic.show_subactivity_with_uml2_notation" ) ) {
	            return false;
	        } else {
	            return true;
	        }
        }
        
        return false;
        
    }
}
