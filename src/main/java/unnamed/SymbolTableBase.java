package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.util.Iterator;
import java.util.List;

/**
 * Base class for rendering elements as text.
 */
public abstract class SymbolTableBase {

	/**
	 * Characters used for the rendered lines.
	 */
	public String[] lineChars;

	/**
	 * This is called from the constructor, so a subclass override runs before the subclass's own
	 * field initializers.
	 */
	public SymbolTableBase() {
		initSymbols();
	}

	/**
     * Fills lineChars.
     */
    public abstract void initSymbols();

	/**
	 * Renders the elements as text.
	 */
	public String render(List elems) {

        // Bounds are taken before translation. Translation keeps width and height, so the same
        // bounds can size the canvas.
        Rectangle2d logicalBounds = computeBounds(elems);

        // move the elements next to the origin
        translateToOrigin(elems, logicalBounds);
		
		CellGrid canvas = createCanvas(logicalBounds);

		// put every handle into the grid, merging crossings with what is already there
		for (MovableElement elem : (List<MovableElement>) elems) {
			for (Iterator it = elem.getHandles(); it.hasNext();) {
				LabelLayout h = (LabelLayout) it.next();
				// A new handle is merged with the symbol already in its cell, so crossings are
				// kept.
				int current = canvas.getColor(h.getPosition());
				int merged = mergeJunction(current, h.getTextAngle());

				h.setTextAngle(merged);
				canvas.setCell(h);
			}
		}

		return canvas.render(lineChars);
	}
	
	/**
	 * Returns the union of the bounds of all elements.
	 */
	public Rectangle2d computeBounds(List elems) {		
		Rectangle2d r = new Rectangle2d();
		for (int i = 0; i < elems.size(); i++){
			MovableElement elem = (MovableElement) elems.get(i);
			// The first element sets the rectangle, so the union does not include the default
			// empty rectangle. An empty list returns that default.
			if (i == 0)
				r.setRect(elem.getBounds());
			else
				r.add(elem.getBounds());
		}
		return r;
	}

	/**
	 * Creates a grid large enough for the bounds plus a margin.
	 */
	public CellGrid createCanvas(Rectangle2d bounds) {		        
		// Six extra columns and four extra rows leave room for the two-cell offset. A width of 10
		// gives 16 columns, with elements at columns 2 to 12.
		int textWidth = (int)Math.round(bounds.getWidth())+ 6;
		int textHeight = (int)Math.round(bounds.getHeight())+ 4;
        return new CellGrid(textWidth, textHeight);
	}

    /**
     * Moves the elements so that the bounds start at (2, 2).
     */
	public void translateToOrigin(List elems, Rectangle2d logicalBounds) {        
		// Example: minX 5 gives dx -3, so the left edge moves to 2.
		int dx = - (int) Math.round(logicalBounds.getMinX())+2;
		int dy = - (int) Math.round(logicalBounds.getMinY())+2;
		for (MovableElement elem : (List<MovableElement>) elems)
			elem.translate(dx, dy);
	}
	
	/**
	 * Returns the symbol for two symbols meeting in one cell.
	 */
	public int mergeJunction(int current, int add) {
		// Only the listed pairs merge, in either order; any other pair lets the new symbol
		// overwrite the cell.
		int merged = add;
		if (current == 1 &&
			add	 == 9) {
			merged = 18;
		} else if (add	== 1 &&
				   current == 9) {
			merged = 18;
		} else if ( current == 2 &&
					add == 9) {
			merged = 19;
		} else if ( add == 2 &&
					current == 9) {
			merged = 19;
		} else if ( current == 4 &&
					add	 == 10)  {
			merged = 15;
		} else if ( add == 4 &&
					current == 10) {
			merged = 15;
		} else if ( current == 3 &&
					add	 == 10) {
			merged = 16;
		} else if ( add == 3 &&
					current == 10) {
			merged = 16;
		}
		return merged;
	}			
}
