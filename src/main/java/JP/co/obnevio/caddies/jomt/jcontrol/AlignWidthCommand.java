/*
 * Gives every label in the filtered selection the width of the widest rectangle in it.
 * Icon-stereotyped action states also get that value as their height. Ports are then adjusted from
 * each label's old bounds.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.util.Collection;
import java.util.Iterator;

/**
 * Description:  同幅の Command.<br>
 */
public class AlignWidthCommand extends AlignSizeCommand {

    public AlignWidthCommand() {
    }




    public void alignItems(Collection selectItems) {

        double maxWidth = maxWidth(selectItems);
        Iterator itr = selectItems.iterator();
        while (itr.hasNext()) {
            Object item = itr.next();
            if (item instanceof ILabelPresentation) {
                ILabelPresentation pre = (ILabelPresentation) item;
                // The bounds are captured before any change, so adjustLabelBounds can map ports
                // from the old rectangle to the new one.
                Rectangle2d oldBounds = pre.getBoundsRect();

                pre.setAutoResize(false);
                if (isIconStereotyped(pre)) {
                    // Only action states with an icon stereotype also get their height set, to the
                    // width value.
                    pre.setHeight(maxWidth);
                }
                pre.setWidth(maxWidth);
                pre.resize();
                adjustLabelBounds(pre, oldBounds);

            }
        }
    }



}
