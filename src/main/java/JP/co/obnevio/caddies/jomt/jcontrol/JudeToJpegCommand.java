/*
 * JPEG variant of the image export. It uses an RGB buffer without alpha, a JPEG filter and
 * extension, and encoding through the com.sun JPEGImageEncoder, while the base class still checks
 * ImageIO for a "jpg" writer first.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ImageFileFilter;

public class JudeToJpegCommand	 extends JudeToImageCommand {
	public String getFormatName() {
		return "jpg";
	}

	public int getImageType() {
		return BufferedImage.TYPE_INT_RGB;
	}

	/**
	 * @see JudeToImageCommand#writeImage(java.awt.image.BufferedImage, java.awt.Graphics, java.io.FileOutputStream)
	 */
	public void writeImage(BufferedImage img, Graphics g, FileOutputStream out)
		throws IOException {
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		encoder.encode(img);
	}

	public String appendExtension(String fileName){
		// Only the four listed endings count, so "a.Jpg" becomes "a.Jpg.jpg".
		if (!(fileName.endsWith(".jpeg") ||fileName.endsWith(".jpg") ||fileName.endsWith(".JPEG") ||fileName.endsWith(".JPG"))) {
			fileName = fileName + ".jpg";
		}
		return fileName;
	}

	/**
	 * True makes fillBackground paint white, since unpainted pixels of a TYPE_INT_RGB buffer stay
	 * black.
	 */
	public boolean supportsTransparency(){
		return true;
	}

	public ImageFileFilter createFileFilter(){
		return new ImageFileFilter(new String[] {"jpeg", "jpg"}, "JPEG image file");
	}

	public Graphics2D createGraphics(Rectangle2D bounds, BufferedImage img){
		return img.createGraphics();
	}

	public BufferedImage createImage(int width, int height){
		return new BufferedImage(width, height, getImageType());
	}
}
