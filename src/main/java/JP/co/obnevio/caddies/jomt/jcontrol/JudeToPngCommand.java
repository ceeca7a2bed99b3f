/*
 * PNG variant of the image export, using an ARGB buffer, a PNG filter and extension, and writing
 * through ImageIO under the name "png".
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import unnamed.ImageFileFilter;

public class JudeToPngCommand extends JudeToImageCommand{
	public String getFormatName() {
		return "png";
	}

	public int getImageType() {
		return BufferedImage.TYPE_INT_ARGB;
	}

	public void writeImage(BufferedImage img, Graphics g, FileOutputStream out)
		throws IOException{
		ImageIO.write(img, getFormatName(), out);
	}

	public String appendExtension(String fileName){
		// Only ".png" and ".PNG" count as present, so "a.Png" becomes "a.Png.png".
		if (!(fileName.endsWith(".png") ||fileName.endsWith(".PNG"))) {
			fileName = fileName + ".png";
		}
		return fileName;
	}

	public ImageFileFilter createFileFilter(){
		return new ImageFileFilter(new String[] {"png"}, "PNG image file");
	}

	/**
	 * True makes fillBackground paint a white rectangle over the whole ARGB buffer before drawing.
	 */
	public boolean supportsTransparency(){
		return true;
	}

	public Graphics2D createGraphics(Rectangle2D bounds, BufferedImage img){
		return img.createGraphics();
	}

	public BufferedImage createImage(int width, int height){
		return new BufferedImage(width, height, getImageType());
	}
}
