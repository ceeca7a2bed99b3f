/*
 * Resizes every selected label presentation to one width and height that the user picks in an
 * AlignSizeDialog; AlignSizeCommand calls alignItems with the presentations. For each label,
 * auto-resize is turned off and the requested size is raised to the label's minimum size and to a
 * floor taken from its resize limits. The label's location may then shift before the size is set
 * and resize is called. Icon-stereotyped labels are kept square by using the larger of the two
 * values.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;

import unnamed.AlignSizeDialog;
import unnamed.AppContext;
import unnamed.InteractionContext;

/**
 * モデル要素の幅と高さをそろえるコマンドクラス
 */
public class AlignBothCommand extends AlignSizeCommand {

    /**
     * @see AlignSizeCommand#alignItems(java.util.Collection presentations)
     */
    @Override
    public void alignItems(Collection presentations) {
        // The dialog is parented to the frame that the project pane's wrapper component provides.
        InteractionContext context =
                (InteractionContext) AppContext.sessionManager.getProjectPane().getWrapper();
        AlignSizeDialog dialog = new AlignSizeDialog(presentations,
                (JFrame) context.getComponent());
        dialog.setVisible(true);
        Pnt2d pnt = dialog.getResult();
        // A null result means the dialog returned no size, so nothing is changed.
        if (pnt == null) {
            return;
        }

        for (
                Iterator iter = presentations.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof ILabelPresentation) {
                ILabelPresentation lpre = (ILabelPresentation) obj;
                // Labels already at exactly the requested size are skipped, so their auto-resize
                // setting is left as it was.
                if (lpre.getWidth() == pnt.x && lpre.getHeight() == pnt.y) {
                    continue;
                }
                double minW = pnt.x;
                double minH = pnt.y;
                // AutoResize は OFF にする
                lpre.setAutoResize(false);
                minW = (minW < lpre.getMinWidth()) ? lpre.getMinWidth() : minW;
                minH =
                        (minH < lpre.getMinHeight()) ? lpre.getMinHeight()
                                : minH;
                // Example: resize limits of 30 on the left and 50 on the right, on a label 60
                // wide, give 30 + 50 - 60 = 20; minW is raised to this floor if it is below it.
                double minAdjustBoundsW =
                        lpre.getMinResizeLeftWidth()
                                + lpre.getMinResizeRightWidth()
                                - lpre.getWidth();
                double minAdjustBoundsH =
                        lpre.getMinResizeUpHeight()
                                + lpre.getMinResizeDownHeight()
                                - lpre.getHeight();

                minW = (minW > minAdjustBoundsW) ? minW : minAdjustBoundsW;
                minH = (minH > minAdjustBoundsH) ? minH : minAdjustBoundsH;
                // When the label shrinks and its right-side limit exceeds the new width, x moves
                // right by the difference; a limit of 40 with a new width of 30 shifts x by 10.
                if (minW < lpre.getWidth()
                        && lpre.getMinResizeRightWidth() > minW) {
                    double x =
                            lpre.getLocation().x
                                    + lpre.getMinResizeRightWidth() - minW;
                    lpre.getLocation().set(x, lpre.getLocation().y);
                }
                if (minH < lpre.getHeight()
                        && lpre.getMinResizeDownHeight() > minH) {
                    double y =
                            lpre.getLocation().y
                                    + lpre.getMinResizeDownHeight() - minH;
                    lpre.getLocation().set(lpre.getLocation().x, y);
                }
                if (!isIconStereotyped(lpre)) {
                    lpre.setWidth(minW);
                    lpre.setHeight(minH);
                } else {
                    // For square icons, a target of 80 by 50 becomes 80 by 80.
                    if (minW > minH) {
                        lpre.setWidth(minW);
                        lpre.setHeight(minW);
                    } else {
                        lpre.setWidth(minH);
                        lpre.setHeight(minH);
                    }
                }
                lpre.resize();
            }
        }
    }
}
