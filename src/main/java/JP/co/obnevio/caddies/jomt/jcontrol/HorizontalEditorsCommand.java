/*
 * Stacks every diagram editor as a full-width band on the palette canvas, from top to bottom.
 * execute copies the editor list into an array and sorts it by each editor component's current y
 * position, which keeps their on-screen order. It then gives every band an equal share of the
 * canvas height.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ComponentWrapper;
import unnamed.DimensionProvider;

/**
 * 複数のエディタを横に並べるコマンドクラスです。
 */
public class HorizontalEditorsCommand extends BaseCommand {
    public void execute() {
        final DimensionProvider layoutInfo = AppContext.sessionManager.getProjectPane().getPalette();

        List editors = AppContext.sessionManager.getDiagramEditors();

        if (editors.size() == 0) {
            return;
        }
        // Only this array is reordered, and only it decides the bands; the session's list is left
        // in its own order.
        AbstractDiagramView[] views = (AbstractDiagramView[]) editors.toArray(new AbstractDiagramView[0]);

        // Each editor gets an equal share of the pane's height. 3 editors in 900 give 300 each,
        // and any remainder is dropped.
        int sizeY = layoutInfo.getCanvasHeight() / editors.size();

        sortByY(editors.size(), views);

        for (int i = 0; i < editors.size(); ++i) {
            AbstractDiagramView editor = views[i];
            editor.setModified(false);

            editor.getEditor().setBounds(
                               0,
                               i * sizeY,
                               layoutInfo.getCanvasWidth(),
                               sizeY);
        }
    }

    /**
     * エディタを画面上のY座標順に並べ替える。
     * @param count int
     * @param views AbstractDiagramView[]
     */
    private void sortByY(int count, AbstractDiagramView[] views) {
        // Bubble sort by ascending y over count passes. Swaps happen only on a strictly smaller y,
        // so editors at the same y keep their list order.
        AbstractDiagramView temp;

        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count - i - 1; j++) {

                if (getY2(views[j + 1]) < getY2(views[j])) {
                    temp = views[j];
                    views[j] = views[j + 1];
                    views[j + 1] = temp;
                }
            }
        }
    }

    /**
     * 
     * @param view AbstractDiagramView
     * @return double
     */
    private double getY2(AbstractDiagramView view) {
        // The editor must be a ComponentWrapper, or this cast throws.
        return ((ComponentWrapper) view.getEditor()).getComponent().getLocation().getY();
    }
}
