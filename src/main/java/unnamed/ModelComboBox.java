/*
 * Combo box whose constructors all register one shared ToolAction as action listener and narrow
 * the preferred width, and which shows the selected item's display text as a tooltip only when the
 * text does not fit the box's current width.
 */
package unnamed;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ModelComboBox extends JComboBox {
    /**
     * Static, so every instance shares this one listener, and getModelUpdateListener hands out the
     * same object.
     */
    private static ToolAction modelUpdateListener = new ToolAction(
            "ModelUpdate");

    public ModelComboBox(ComboBoxModel model) {
        super(model);
        initComponent();
    }

    public ModelComboBox(Object[] elements) {
        super(elements);
        initComponent();
    }

    public ModelComboBox(Vector elements) {
        super(elements);
        initComponent();
    }

    public ModelComboBox() {
        super();
        initComponent();
    }

    private void initComponent() {
        addActionListener(modelUpdateListener);
        // Keeps the preferred height but fixes the preferred width at 30 pixels.
        Dimension d = getPreferredSize();
        d.width = 30;
        setPreferredSize(d);
    }

    /**
     * コンボボックスのモデルアップデートリスナーを返します。
     */
    public static ToolAction getModelUpdateListener() {
        return modelUpdateListener;
    }

    public void setSelectedItem(Object anObject) {
        super.setSelectedItem(anObject);
        // The text is measured with the default font, not the box's own font; before layout
        // getWidth is 0, so any text with a width above 0 gets the tooltip.
        String text = IconLoader.toDisplayString(getSelectedItem());
        // 表示幅に収まらない場合のみツールチップを表示
        if ((int) TextMetrics.getStringWidth(TextMetrics.getDefaultFont(),
                text) > getWidth()) {
            setToolTipText(text);
        } else {
            setToolTipText(null);
        }
    }
}
