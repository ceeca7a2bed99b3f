/*
 * Implements DiagramGraphics by forwarding drawing, clipping, font and string-measuring calls to a
 * wrapped AWT Graphics. Color, font, clip and XOR mode therefore live in that Graphics and are
 * shared with any other code holding it.
 */
package unnamed;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;

/**
 * Adapter from DiagramGraphics to an AWT Graphics object. The paint and graphics arguments
 * must be ColorValue and GraphicsAdapter, otherwise a cast fails.
 */
public class GraphicsAdapter implements DiagramGraphics{
	
	private Graphics graphics;
	public GraphicsAdapter(Graphics g){
		graphics = g;
	}
	
	public Graphics getGraphics(){
		return graphics;
	}
	
	public void setPaint(Paint c) {
		graphics.setColor(((ColorValue)c).getColor());
	}

	public void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public Rectangle2D getStringBounds(String str) {
		return graphics.getFontMetrics()
			.getStringBounds(str, graphics);
	}

	public Rectangle2D getStringBounds(String str, Font font) {
		return graphics.getFontMetrics(font)
			.getStringBounds(str, graphics);
	}
	public void setFont(Font font){
		graphics.setFont(font);
	}
	
	public Font getFont(){
		return graphics.getFont();
	}
	
	public void drawString(String str, int x, int y){
		graphics.drawString(str, x, y);
	}
	public void drawImage(Image image, int x, int y, int width, int height, ImageObserver obs){
		graphics.drawImage(image, x, y, width, height, obs);
	}
		
	public void setClip(int x, int y, int width, int height){
		graphics.setClip(x,y,width, height);
	}
	
	public FigureEdgeContext getContext(){
		
		// A new FigureEdge is built on every call over the same object, and the cast requires the
		// wrapped Graphics to be a Graphics2D.
		return new FigureEdge((Graphics2D)graphics);
	}

	public void setBackground(Paint c1) {
		// This switches the wrapped Graphics into XOR mode with the given color; reset() returns
		// it to normal paint mode, so the two calls go in pairs.
		graphics.setXORMode(c1.getColor());
	}
	
	public void reset(){
		graphics.setPaintMode();
	}
	
	/**
	 * The wrapped Graphics is left undisposed here, so whoever created it still has to dispose it.
	 */
	public void dispose(){
		// NOP
	}
	
	public boolean sameAs(DiagramGraphics aGraphics){
		// This is an identity test: two adapters match only when they wrap the very same Graphics
		// instance.
		if (this.graphics == ((GraphicsAdapter)aGraphics).graphics){
			return true;
		}
		return false;
	}


}
