/*
 * Renders table cells as text fields that show a value's text, plus its namespace when that
 * namespace is not the current model. A single component is reused for every cell and reset on
 * each call.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class UModelElementCellRenderer
        extends JTextField implements TableCellRenderer {
    public UModelElementCellRenderer() {
        super();
        // Opaque so that the background colour set for each cell is actually painted.
        setOpaque(true);
    }

    /**
     * TableCellRendererの実装メソッド．
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        setText(toDisplayText(value));
        setBackground(isSelected ? new Color(153, 153, 255) : Color.white);
        setForeground(isSelected ? Color.white : Color.black);
        return this;
    }

    /**
     * Expects a non-null value; e.g. an element Foo inside a package shows as Foo - followed by
     * the package's full name joined with dots, while top-level elements of the current model and
     * values that are not model elements show just their text.
     */
    private String toDisplayText(Object initValue) {
        String text = initValue.toString();
        UModelElement me = toModelElement(initValue);
        if (me == null) {
            return text;
        }
        UModelElement container = me.getNamespace();
        if (container != null &&
                container != ElementUtil.getCurrentModel()) {
            String namespaceFullName =
                    container.getFullNameWithoutRoot(".");
            text += " - " + namespaceFullName;
        }
        return text;
    }

    /**
     * initValueからUModelElementオブジェクトを得る．
     * 戻り値が非nullであればUModelElementの取得に成功したこととする．
     */
    private UModelElement toModelElement(Object initValue) {
        UModelElement me = null;
        if (initValue instanceof TypeExpression) {
            me = ((TypeExpression) initValue).getClassifier();
        } else if (initValue instanceof UModelElement) {
            me = (UModelElement) initValue;
        }
        return me;
    }
}
