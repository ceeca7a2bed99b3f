/*
 * A fixed-size character grid: each cell holds an int code and an optional label, and render turns
 * the grid into text rows by looking each code up in a caller-supplied string table. Cells are
 * indexed [row y][column x] throughout.
 */
package unnamed;

import java.awt.Point;

public class CellGrid {
    public int width;
    public int height;
    public int colors[][];
    public String labels[][];

    /**
     * The arrays are sized [h][w] and clear fills every code with 20 and every label with null, so
     * a new grid is fully initialized.
     */
    public CellGrid(int w, int h) {
        width = 0;
        height = 0;
        width = w;
        height = h;
        colors = new int[height][width];
        labels = new String[height][width];
        clear();
    }

    /**
     * Writes the layout's text angle as the cell code and its text as the label, at the layout's
     * position.
     */
    public void setCell(LabelLayout aLabelLayout) {
        colors[aLabelLayout.getPosition().y][aLabelLayout.getPosition().x] =
            aLabelLayout.getTextAngle();
        labels[aLabelLayout.getPosition().y][aLabelLayout.getPosition().x] =
            aLabelLayout.getText();
    }

    public int getColor(Point aPoint) {
        return colors[aPoint.y][aPoint.x];
    }

    public void clear() {
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                colors[i][j] = 20;
                labels[i][j] = null;
            }

    }

    /**
     * Mutates colors while rendering, so a second call can give different output.
     */
    public String render(String data[]) {
        String output = "";
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (colors[i][j] != 45) {
                    output = output + data[colors[i][j]];
                    continue;
                }
                // A label cell covers two columns per character pair; mark the covered cells
                String label = labels[i][j];
                // A label of length n marks (n-1)/2+1 cells from j on as 46, starting with cell j
                // itself; "abc" marks 2 cells, and its odd length adds one space, giving "abc ".
                if (label != null && label.length() > 0)
                    for (int k = 0; k < (label.length() - 1) / 2 + 1; k++)
                        colors[i][j + k] = 46;

                output = output + label;
                if (label.length() / 2 * 2 != label.length())
                    output = output + " ";
                if (label.length() == 0)
                    output = output + "  ";
            }

            output = output + "\n";
        }

        return output;
    }
}
