package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.emf.EMFGraphics2D;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewWrapper;
import unnamed.GraphicsAdapter;
import unnamed.PresentationUtils;
import unnamed.PrintableDiagram;

/**
 * Draws the copied presentations of the active diagram editor as an EMF picture for the
 * clipboard, with the margin of 10 that the image exports use.
 */
public class EMFCopyHelper {

    /**
     * @return the metafile of the area that the presentations cover, or null when no diagram
     *         editor is active or nothing is given
     */
    public InputStream createEMFStream(IUPresentation[] presentations) {
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (view == null || presentations == null || presentations.length == 0) {
            return null;
        }
        Rectangle2D region;
        // This preference picks which bounds are used: the union of all bounds, or unionBounds
        // with true.
        if (AppContext.viewPreferences.getBooleanWithDefault(
                "hyperlink.diagram_icon_image_visibility")) {
            region = PresentationUtils.unionAllBounds(presentations);
        } else {
            region = PresentationUtils.unionBounds(presentations, true);
        }
        // A margin of 10 is added on each side. A region at (30,40) of size 200.4×50 gives the
        // origin (20,30) and the size 220×70.
        double x = region.getX() - 10.0;
        double y = region.getY() - 10.0;
        int width = Math.max(10, (int) (Math.round(region.getWidth()) + 20.0));
        int height = Math.max(10, (int) (Math.round(region.getHeight()) + 20.0));
        // The frame uses rounded coordinates, while the page is drawn with the unrounded x and y.
        EMFGraphics2D g = new EMFGraphics2D(new Rectangle((int) Math.round(x),
                (int) Math.round(y), width, height));
        PrintableDiagram pd = (PrintableDiagram) ((DiagramViewWrapper) view.getSelectionModel())
                .getComponent();
        pd.drawPage(new GraphicsAdapter(g),
                PrintableDiagram.createUnscaledTransform(x, y, width, height),
                new Rectangle2d(x, y, width, height));
        // The whole metafile is held in memory.
        return new ByteArrayInputStream(g.getEMFOutputStream().toByteArray());
    }
}
