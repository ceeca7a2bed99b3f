/*
 * Tiles every diagram editor of the session over the palette canvas in a grid whose side is the
 * whole square root of the editor count. execute resets the shared row and column cursor, then for
 * each editor chooses one of two placement methods; each reads the cursor, sets the editor's
 * bounds and advances the column, and execute moves to the next row when the column reaches side.
 * The editor field carries the current editor from execute into the placement methods, so they act
 * on whichever editor execute stored last.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DimensionProvider;

/**
 * 複数のエディタを並べるコマンドクラスです。
 */
public class GridLayoutEditorsCommand extends BaseCommand {

    /**
     * Read once, when the command is built, so the canvas sizes come from the palette present at
     * that moment.
     */
    private DimensionProvider layoutInfo = AppContext.sessionManager.getProjectPane().getPalette();

    private AbstractDiagramView editor;

    private int row = 0;

    private int column = 0;

    /**
     * 余りのある行にエディタを配置する。
     * @param width int
     * @param height int
     * @param count int
     * @param side int
     */
    public void placeInRowWithRemainder(int width, int height, int count, int side) {
        // Columns are counted from the right edge: height 900 and side 3 put column 0 at x 600 and
        // column 2 at x 0. Rows here number count / side + 1, so 5 editors with side 2 give 3
        // rows, each 300 high in a width of 900; the rounding calls work on results that are
        // already integers.
        editor.getEditor().setBounds(height - ((height / side) * (this.column + 1)),
                              Math.round(width / (Math.round(count / side) + 1)) * this.row,
                              height / side,
                              Math.round(width / (Math.round(count / side) + 1)));

        this.column++;
    }

    /**
     * 余りのない行にエディタを配置する。
     * @param width int
     * @param height int
     * @param count int
     * @param side int
     */
    public void placeInRow(int width, int height, int count, int side) {
        // Rows number count / side: 4 editors with side 2 give 2 rows, each 400 high in a width of
        // 800, and the row's y is that height times row.
        editor.getEditor().setBounds(height - ((height / side) * (this.column + 1)),
                              (width / (count / side)) * this.row,
                              height / side,
                              Math.round(width / (count / side)));

        this.column++;
    }

    public void execute() {

        List editors = AppContext.sessionManager.getDiagramEditors();

        // "width" is the pane's height, split into rows, and "height" its width, split into
        // columns.
        int width = layoutInfo.getCanvasHeight();
        int height = layoutInfo.getCanvasWidth();
        int count = editors.size();

        // Whole square root: 5 editors give side 2, 9 give 3.
        int side = (int) Math.sqrt(count);
        // This return comes before count % side below, which would divide by zero when count and
        // side are both 0.
        if (count == 0) {
            return;
        }

        // The cursor lives in fields, so it has to be reset before every run.
        this.row = 0;
        this.column = 0;
        for (int i = 0; i < count; i++) {
            editor = (AbstractDiagramView) editors.get(i);
            editor.setModified(false);

            // Wraps after side editors. With side 2, editors 0 and 1 fill row 0 and editor 2
            // starts row 1 at column 0.
            if (this.column == side) {
                this.row++;
                this.column = 0;
            }

            // The remainder sizing is used only when count is not a perfect square and not a
            // multiple of side. For 5 editors with side 2, 5 % 2 is 1, so column 0 of each row
            // takes placeInRowWithRemainder and column 1 takes placeInRow. For 6 editors every
            // editor takes placeInRow.
            if ((count % side != 0) && (Math.sqrt(count) != (int) Math.sqrt(count))) {
                if (this.column < count % side) {
                    placeInRowWithRemainder(width, height, count, side);
                } else {
                    placeInRow(width, height, count, side);
                }
            } else {
                placeInRow(width, height, count, side);
            }
        }
    }
}
