/*
 * Exports a diagram as an EMF file by filling in the format-specific steps of JudeToImageCommand.
 * A vector EMFGraphics2D takes the place of a raster image, which is why createImage returns null.
 * writeImage copies the bytes recorded by that graphics object to the output stream. Bounds get a
 * 10-unit margin, and file names get an .emf extension.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.emf.EMFGraphics2D;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.DiagramEditorView;
import unnamed.ImageFileFilter;
import unnamed.PrintableDiagram;

/**
 * JUDE to EMF出力コマンド
 */
public class JudeToEmfCommand extends JudeToImageCommand {

    /**
     * EMF形式の名前
     */
    public String getFormatName() {
        return "emf";
    }

    /**
     * EMFファイル用のフィルタを作成する
     */
    public ImageFileFilter createFileFilter() {
        return new ImageFileFilter(new String[] { "emf" }, "EMF image file");
    }

    public String appendExtension(String filePath) {
        // Either .emf or .EMF counts as present; a mixed case such as a.Emf becomes a.Emf.emf.
        if (!filePath.endsWith(".emf") && !filePath.endsWith(".EMF")) {
            filePath += ".emf";
        }
        return filePath;
    }

    public Graphics2D createGraphics(Rectangle2D bound, BufferedImage image) {
        // 図の周囲に10の余白を取る
        double locationX = bound.getX() - 10;
        double locationY = bound.getY() - 10;
        // Width and height add 10 on each side and are never below 10; a bound 100.4 wide and 0
        // high gives 120 by 20, with the origin 10 left of and above the bound.
        int width = Math.max(10, (int) (Math.round(bound.getWidth()) + 20.0));
        int height = Math.max(10, (int) (Math.round(bound.getHeight()) + 20.0));
        return new EMFGraphics2D(new Rectangle((int) Math.round(locationX),
                (int) Math.round(locationY), (int) Math.round((double) width),
                (int) Math.round((double) height)));
    }

    public UPresentation[] getPresentations2(DiagramEditorView editor,
            PrintableDiagram drawable) {
        UPresentation[] presentations = editor.getPresentations();
        // When the editor has no presentations, every presentation of its diagram is exported
        // instead.
        if (presentations == null || presentations.length == 0) {
            presentations = (UPresentation[]) editor.getDiagram2()
                    .getPresentations().toArray(new UPresentation[0]);
            drawable.setEmpty(drawable.isEmpty());
        }
        return presentations;
    }

    public boolean supportsTransparency() {
        return true;
    }

    public void writeImage(BufferedImage image, Graphics g, FileOutputStream fos)
            throws IOException {
        // g must be the EMFGraphics2D made by createGraphics. The stream is closed here after the
        // bytes are written, and write errors are printed rather than thrown.
        EMFGraphics2D emfGraphics = (EMFGraphics2D) g;

        byte[] emfRecord = emfGraphics.getEMFOutputStream().toByteArray();
        try {
            fos.write(emfRecord);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BufferedImage createImage(int width, int height) {
        return null;
    }

    public boolean isFormatSupported() {
        return true;
    }
}
