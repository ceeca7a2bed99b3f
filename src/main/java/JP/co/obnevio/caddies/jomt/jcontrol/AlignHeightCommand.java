/*
 * Sets every selected label presentation to the tallest height in the selection with auto-resize
 * turned off; icon-stereotyped labels also get that value as their width, so they stay square.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.util.Collection;
import java.util.Iterator;

/**
 * モデル要素の高さをそろえるコマンドクラス
 */
public class AlignHeightCommand extends AlignSizeCommand {
	/**
	 * @see AlignSizeCommand#alignItems(java.util.Collection presentations)
	 */
	@Override
    public void alignItems(Collection presentations) {
		double maxH = maxHeight(presentations);
		for (Iterator iter = presentations.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof ILabelPresentation) {
				ILabelPresentation lpre = (ILabelPresentation) obj;
				// The bounds are taken before the size changes, so adjustLabelBounds receives the
				// rectangle from before the resize.
				Rectangle2d bounds = lpre.getBoundsRect();
				lpre.setAutoResize(false);
				if (isIconStereotyped(lpre)) {
					lpre.setWidth(maxH);
				}
				
				lpre.setHeight(maxH);
				lpre.resize();
				adjustLabelBounds(lpre, bounds);
			}
		}
	}
}
