package com.fenralia.judebiz.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;

import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar UI that remembers the container it was first taken from, docks back only into that
 * container, and always floats horizontally.
 */
public class BasicCustomizeToolBarUI extends BasicToolBarUI {

    /**
     * Set on the first float or drag and then kept, so later docking goes back into the same
     * container.
     */
    private Container parentContainer;
    /**
     * Recomputed on every dock-side lookup from the toolbar's current thickness.
     */
    private int edgeThickness = 0;
    
    private boolean floating;
    private int floatingX;
    private int floatingY;
    private RootPaneContainer floatingWindow;   
	
	public BasicCustomizeToolBarUI(){
		super();
	} 
	
	/**
     * Set floating (whether we should be in floating 
     * state or not and the window handling that). 
     * When floating, the toolbar is moved into the floating window,
     * which is created once and reused; otherwise the toolbar is
     * docked back into its parent container at the side given by
     * the point.
     */
    public void setFloating(boolean b, Point p) {

        // Does nothing for toolbars that are not floatable.
        if (!toolBar.isFloatable())
            return;
        if (dragWindow != null)
            dragWindow.setVisible(false);
        floating = b;
        if (b) {
            // Only the first float takes the toolbar out of its parent; later calls reuse the
            // stored container.
            boolean docked = parentContainer == null || toolBar.getParent() == parentContainer;
            if (parentContainer == null) {
                parentContainer =  toolBar.getParent();
                parentContainer.remove(toolBar);
            }

            // calculate the constraint before floating
            if (docked) {
                Point dockingPos = new Point();
                toolBar.getLocation(dockingPos);
                // Remembers the side the toolbar occupied, so a later null docking point falls back to
                // it.
                constraintBeforeFloating = getDockSide(parentContainer, dockingPos);
            }

            if (propertyListener != null)
                UIManager.addPropertyChangeListener(propertyListener);
            // The floating window is created once and reused.
            if (floatingWindow == null) {
                floatingWindow = createFloatingWindow(toolBar);
            }
            floatingWindow.getContentPane().add(toolBar, BorderLayout.CENTER);
            setOrientation(SwingConstants.HORIZONTAL);
            if (floatingWindow instanceof Window) {
                ((Window)floatingWindow).pack();
            }
            if (floatingWindow instanceof Window) {
                ((Window)floatingWindow).setLocation(getFloatingX(), getFloatingY());
            }
            if (floatingWindow instanceof Window) {
                ((Window)floatingWindow).show();
            }
        } else {
            // Created even when docking, so the toolbar can be removed from its content pane
            // without a null check.
            if (floatingWindow == null) {
                floatingWindow = createFloatingWindow(toolBar);
            }
            if (floatingWindow instanceof Window) {
                ((Window)floatingWindow).setVisible(false);
            }
            floatingWindow.getContentPane().remove(toolBar);
            // A null point docks back to the side recorded before floating; the orientation then
            // follows the side.
            String constraints = getDockSideStrict(parentContainer, p);
            setOrientation(getOrientationForSide(constraints));
            if (parentContainer == null)
                parentContainer = toolBar.getParent();
            if (propertyListener != null)
                UIManager.removePropertyChangeListener(propertyListener);
            parentContainer.add(constraints, toolBar);
        }
        // The container's parent is validated as well, since docking or undocking can change the
        // container's size.
        parentContainer.invalidate();
        Container parent = parentContainer.getParent();
        if (parent != null) {
            parent.validate();
        }
        parentContainer.repaint();
    }
    
    /**
     * Drag (or dock) the toolbar at the given location. This method may be 
     * called to process a MOUSE_DRAGGED event even if 
     * the JToolBar is currently floating. 
     * The given position is a point in the current coordinate 
     * system of the toolbar, in pixels.
     */
    public void dragTo(Point position, Point origin) {
        // Does nothing for toolbars that are not floatable.
        if (!toolBar.isFloatable())
            return;
        Point absPos;
        try {
            if (dragWindow == null) {
                dragWindow = createDragWindow(toolBar);
            }
            // The offset is the grab point inside the toolbar. The first drag uses the centre,
            // e.g. a 200x30 toolbar gives (100,15).
            Point dragOffset = dragWindow.getOffset();
            if (dragOffset == null) {
                Dimension size = toolBar.getPreferredSize();

                dragOffset = new Point(size.width/2, size.height/2);
                dragWindow.setOffset(dragOffset);
            }
            // Note that position is in view coordinates which is what we
            // need for dockable testing but not for dragged but undocked
            // stage.
            absPos = new Point(origin.x+position.x, origin.y+position.y);
            Point current = new Point(absPos.x - dragOffset.x, absPos.y - dragOffset.y);
            
            if (this.parentContainer == null) {
                this.parentContainer = toolBar.getParent();
            }
            if (toolBar.getParent() == this.parentContainer) {
                Point dockingPos = new Point(origin);
                // The side is recorded again on every docked drag, from the toolbar origin in its
                // parent's coordinates.
                SwingUtilities.convertPointFromScreen(dockingPos, toolBar.getParent());                 
                
                // calculate the constraint before floating
                constraintBeforeFloating = getDockSide(parentContainer, dockingPos);
            }
            
            // getLocationOnScreen throws IllegalComponentStateException when the container is not
            // showing; the catch then skips this drag step.
            Point location = parentContainer.getLocationOnScreen();
            Point containerDraggingPos = new Point(absPos.x - location.x, absPos.y - location.y);
            // The drag outline's colour, border and orientation preview the result of a drop:
            // docked at a side, or floating.
            if (canDock(parentContainer, containerDraggingPos)) { 
                dragWindow.setBackground(getDockingColor());
                String constraints = getDockSideStrict(parentContainer, containerDraggingPos);
                int orientation = getOrientationForSide(constraints);                
                dragWindow.setOrientation(orientation);
                dragWindow.setBorderColor(dockingBorderColor);
            } else {
                dragWindow.setBackground(getFloatingColor());               
                dragWindow.setOrientation(getFloatingOrientation());
                dragWindow.setBorderColor(floatingBorderColor);
            }
            
            dragWindow.setLocation(current.x, current.y);
            
            // Sized and shown only once per drag; later calls only move it.
            if (!dragWindow.isVisible()) {
                Dimension size = toolBar.getPreferredSize();
                dragWindow.setSize(size.width, size.height);
                dragWindow.show();
            }
        } catch (IllegalComponentStateException e) {
        }
    }
    
    /** 
     * Returns the docking side (NORTH, SOUTH, WEST, EAST) for the given
     * location. WEST and EAST are only returned while the toolbar
     * is vertical.
     * 
     * @param container - The parent container
     * @param location - Location of the toolbar (Point(0,0) is an upper
     * left corner of the container)
     * @return The constraint for the docking side
     */
    private String getDockSide(final Component container, final Point location) {
        // A null location returns the recorded side. A point outside the container gives NORTH.
        // Checks run in order: south, west and east only while vertical, then north; e.g. a
        // horizontal bar 30 high in a 500 high container docks south for y >= 470.
        if (location == null) {
        	return constraintBeforeFloating;
        }
        String constraint = BorderLayout.NORTH;
        if (container.contains(location)) {
        	// we use the sensitivity that is the size of the toolbar
            edgeThickness = (toolBar.getOrientation() == SwingConstants.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;
        	// south area
            if (location.y >= parentContainer.getSize().height - edgeThickness) { 
                constraint = BorderLayout.SOUTH;
            }
            // west area
            else if (location.x < edgeThickness && toolBar.getOrientation() == SwingConstants.VERTICAL) {
                constraint = BorderLayout.WEST;
            }
            // east area
            else if (location.x >= parentContainer.getSize().width - edgeThickness && toolBar.getOrientation() == SwingConstants.VERTICAL) {
                constraint = BorderLayout.EAST;
            }
            // north area
            else if (location.y < edgeThickness) {
                constraint = BorderLayout.NORTH;
            }
        }
        return constraint;
    }    
    
    /**
     * Return the strict orientation of the container, 
     * that is: EAST, WEST, NORTH or SOUTH
     */
    private String getDockSideStrict(final Component container, final Point location) {
        // Every check runs and later ones override earlier ones, so north wins over east, east
        // over west, west over south; e.g. a top-left corner point gives NORTH. West and east
        // apply in any orientation.
        if (location == null) {
        	return constraintBeforeFloating;
        }
        String constraint = BorderLayout.NORTH;
        if (container.contains(location)) {
        	edgeThickness = (toolBar.getOrientation() == SwingConstants.HORIZONTAL) ? toolBar.getSize().height : toolBar.getSize().width;
        	// south area
            if (location.y >= parentContainer.getSize().height - edgeThickness) { 
                constraint = BorderLayout.SOUTH;
            }
            // west area
            if (location.x < edgeThickness) {
                constraint = BorderLayout.WEST;
            }
            // east area
            if (location.x >= parentContainer.getSize().width - edgeThickness) { 
                constraint = BorderLayout.EAST;
            }
            // north area
            if (location.y < edgeThickness) {
                constraint = BorderLayout.NORTH;
            }
        }
        return constraint;
    }    
      
    /**
     * Calculate the orientation from the side
     */
    private int getOrientationForSide(String side) {
        // A null or unknown side keeps the current orientation.
        int orientation = toolBar.getOrientation();
        if (side != null)
            if (side.equals(BorderLayout.EAST) || side.equals(BorderLayout.WEST))
                orientation = SwingConstants.VERTICAL;
            else if (side.equals(BorderLayout.NORTH) || side.equals(BorderLayout.SOUTH))
                orientation = SwingConstants.HORIZONTAL;
        return orientation;
    }
    
    /**
     * Floating presentation the toolbar at the given 
     * location. This method may be called to process a MOUSE_DRAGGED event 
     * even if the JToolBar is currently floating. (The 
     * given position is a point in the current coordinate 
     * system of the toolbar, in pixels.
     */
    public void floatAt(Point position, Point origin) {
        // Does nothing for toolbars that are not floatable.
        if (!toolBar.isFloatable())
            return;
        try {
            Point dragOffset = dragWindow.getOffset();
            // With no drag offset, the release point itself becomes the offset, so the floating
            // window's origin lands on origin.
            if (dragOffset == null) {
                // not dragging, so use where we are released as the input point 
                dragOffset = position;
                dragWindow.setOffset(dragOffset);
            }
            Point absPos = new Point(origin.x+position.x, origin.y+position.y);
            setFloatingLocation(absPos.x - dragOffset.x, absPos.y - dragOffset.y);
            // Docks only into the remembered container; without one the toolbar always floats.
            if (this.parentContainer != null) {
                Point location = this.parentContainer.getLocationOnScreen();
                Point containerDraggingPos = new Point(absPos.x - location.x, absPos.y - location.y);
                if (canDock(this.parentContainer, containerDraggingPos)) {
                    setFloating(false,containerDraggingPos);
                } else {                    
                    setFloating(true,null);
                }
            } else {
                setFloating(true,null);
            }
            // Cleared so the next drag starts again from the toolbar centre.
            dragWindow.setOffset(null);
        } catch (IllegalComponentStateException e) {
        }
    }
    
    /**
     * Only stored; setFloating applies it when it shows the window.
     */
    public void setFloatingLocation(int x, int y) {
        floatingX = x;
        floatingY = y;
    }
    
    public boolean isFloating() {
        return floating;
    }
    
    public int getFloatingX() {
        return floatingX;
    }
    
    public int getFloatingY() {
        return floatingY;
    }
    
    public int getFloatingOrientation(){
    	return SwingConstants.HORIZONTAL;
    }
	
}
