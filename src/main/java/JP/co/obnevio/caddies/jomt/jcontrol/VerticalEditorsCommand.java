/*
 * Lays out all open diagram editors side by side as full-height columns across the project pane,
 * ordered left to right by their current x position.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ComponentWrapper;
import unnamed.AbstractDiagramView;
import unnamed.DimensionProvider;

/**
 * アプリケーションの現在のエディタを縦位置にリサイズして並べるためのコマンド.
 */
public class VerticalEditorsCommand extends BaseCommand {
    /**
     * コンストラクタ.
     * なにもしない
     */
    public VerticalEditorsCommand() {
    }
    
    /**
     * アプリケーションの現在のエディタを縦位置にリサイズして並べるためのコマンドを実行
     */
    public void execute() {
        // ペインのサイズを取得する.
        DimensionProvider dim = AppContext.sessionManager.getProjectPane().getPalette();
        List diagramViews =
                AppContext.sessionManager.getDiagramEditors();
        // With no editors there is nothing to lay out, and returning here also avoids dividing by
        // zero.
        if (diagramViews.size() == 0) {
            return;
        }
        // Column width uses integer division: a 1000-pixel canvas with 3 editors gives columns of
        // 333, leaving 1 pixel unused.
        int w = (dim.getCanvasWidth() / diagramViews.size());
        
        AbstractDiagramView[] targetArray =
                (AbstractDiagramView[]) diagramViews.toArray(new AbstractDiagramView[0]);
        // Sorting keeps the editors in their current left-to-right order.
        this.sortByLocationX(diagramViews.size(), targetArray);
        
        for (int i = 0; i < diagramViews.size(); i++) {
            AbstractDiagramView view = targetArray[i];
            view.setModified(false);
            
            // ビューを移動する。
            view.getEditor().setBounds(i * w, 0, w, dim.getCanvasHeight());
        }
    }
    
    /**
     * Bubble sort in ascending order of x; the strict less-than leaves editors with equal x in
     * their original order.
     */
    private void sortByLocationX(int size, AbstractDiagramView[] targetArray) {
        /*
         * bubble sort!!
         */
        AbstractDiagramView tmp = null;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size - i - 1; j++) {
                if (this.getLocationX(targetArray[j + 1])
                        < this.getLocationX(targetArray[j])) {
                    tmp = targetArray[j];
                    targetArray[j] = targetArray[j + 1];
                    targetArray[j + 1] = tmp;
                }
            }
        }
    }
    
    private double getLocationX(AbstractDiagramView view) {
        // Assumes every view's editor is a ComponentWrapper.
        ComponentWrapper editor = (ComponentWrapper) view.getEditor();
        return editor.getComponent().getLocation().getX();
    }
}
