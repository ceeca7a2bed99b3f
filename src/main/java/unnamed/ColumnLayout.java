package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A GridBagLayout filled row by row. Each component spans a number of columns and the last one of
 * a row takes the rest of it. Components stretch horizontally and keep to the left.
 */
public class ColumnLayout extends GridBagLayout {

    /**
     * This leaves one pixel above and below each cell and two pixels left and right.
     */
    private static final Insets CELL_INSETS = new Insets(1, 2, 1, 2);

    /**
     * Sets the constraints of a component that spans the given number of columns, with weight 1.
     * The caller then adds the component to its container.
     */
    public void addComponent(Component component, int columns, boolean endOfRow) {
        addWeightedComponent(component, columns, 1.0, endOfRow);
    }

    /**
     * Sets the constraints of a component that spans the given number of columns and takes the
     * given share of the extra width. When endOfRow is true the component ends its row.
     */
    public void addWeightedComponent(Component component, int columns, double weight,
            boolean endOfRow) {
        // A new constraints object is made per component, so no settings carry over from the
        // previous one.
        GridBagConstraints constraints = new GridBagConstraints();
        // When endOfRow is true, the column count is ignored and the component takes the rest of
        // the row.
        constraints.gridwidth = endOfRow ? GridBagConstraints.REMAINDER : columns;
        constraints.weightx = weight;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = CELL_INSETS;
        setConstraints(component, constraints);
    }

    /**
     * Adds the components to the container as one row, one column each; the last one ends the
     * row.
     */
    public void addRow(Container container, JComponent[] components) {
        for (int i = 0; i < components.length; i++) {
            // An empty array adds nothing and ends no row. A single component ends its row by
            // itself.
            addComponent(components[i], 1, i == components.length - 1);
            container.add(components[i]);
        }
    }

    /**
     * Adds a label and its field to the container as one row. The label keeps its width and the
     * field takes the rest of the row; with no field the label takes the whole row.
     */
    public void addPair(Container container, JLabel label, JComponent field) {
        // With weight 0 the label gets none of the extra width, so the field with weight 1 takes
        // all of it.
        addWeightedComponent(label, 1, 0.0, field == null);
        container.add(label);
        if (field != null) {
            addWeightedComponent(field, 1, 1.0, true);
            container.add(field);
        }
    }
}
