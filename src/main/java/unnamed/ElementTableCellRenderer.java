/*
 * Renders table cells with zebra-striped backgrounds and, in the column whose header matches the
 * localized "kind" label, an icon for the element behind the row. The element comes from column 1
 * of the table model and is resolved through the CompareItem's left or right object by
 * resolveElement. translate falls back to the raw key when the resource is missing, so the header
 * lookup still runs.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;

import java.awt.Color;
import java.awt.Component;
import java.util.MissingResourceException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 文字列ラベルフォーマット
 * 背景をしま表示する
 * アイコンを追加する
 */
public class ElementTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean isFocus,
        int row, int column) {

        // 背景色の設定
        super.getTableCellRendererComponent(table, value, isSelected, isFocus, row, column);
        // Selected cells keep the selection colors set by the superclass call; only unselected
        // cells get striped.
        if (!isSelected) {
            Color c = table.getBackground();
            int r = c.getRed();
            int g = c.getGreen();
            int b = c.getBlue();
            // Even rows are darkened by 20 per channel only when every channel exceeds 20, so
            // white (255,255,255) becomes (235,235,235); darker backgrounds keep the plain color,
            // which keeps components non-negative.
            boolean zebra = row % 2 == 0;
            if (zebra && r > 20 && g > 20 && b > 20) {
                setBackground(new Color(r - 20, g - 20, b - 20));
            } else {
                setBackground(c);
            }
        }

        // アイコンを追加
        try {
            TableColumnModel columnModel = table.getColumnModel();
            // getColumnIndex throws IllegalArgumentException when no column carries this header;
            // the catch below then leaves the icon as it is.
            int kindColumn = columnModel.getColumnIndex(
                translate("projectview.table.header.kind.label"));
            // Column 1 of the model is always read as the row's object, whichever column is being
            // painted.
            int objectColumn = 1;
            if (column == kindColumn) {
                TableModel model = table.getModel();
                Object object = model.getValueAt(row, objectColumn);
                UElement element = resolveElement(object);
                setIcon(ProjectViewIcons.getElementIcon(element));
            } else {
                // The renderer component is reused for every cell, so the icon must be cleared for
                // other columns or it would carry over.
                setIcon(null);
            }
        } catch (IllegalArgumentException e) {
            // 種別カラムが無い場合はアイコンを変更しない
        }

        return this;
    }

    private String translate(String key) {
        try{
            return ResourceManager.getInstance().getString(key);
        }catch(MissingResourceException ex){
            return key;
        }
    }

    /**
     * Returns null unless the value is a CompareItem. The left object is preferred, and the right
     * one is used when the left is null or a String. Ownerships resolve to their owned element and
     * presentations to their model.
     */
    private UElement resolveElement(Object object) {
        UElement element = null;
        if (object instanceof CompareItem) {
            CompareItem item = (CompareItem) object;
            object = item.getLeftObject();
            if (object == null || object instanceof String) {
                object = item.getRightObject();
            }
            if (object instanceof PresentationRef) {
                element = ((PresentationRef) object).getElement();
            } else if (object instanceof UElement) {
                if (object instanceof UElementOwnership) {
                    element = ((UElementOwnership) object).getOwnedElement();
                } else {
                    element = (UElement) object;
                }
            } else if (object instanceof IUPresentation) {
                element = ((IUPresentation) object).getModel();
            }
        }
        return element;
    }
}
