package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * 型を選ぶコンボボックスのレンダラです。
 * 各項目を getDisplayName の文字列で表示します。
 */
public class ClassifierRenderer extends DefaultListCellRenderer {

    /**
     * このレンダラを使うコンボボックス
     */
    private JComboBox combo;

    /**
     * @param combo このレンダラを使うコンボボックス
     */
    public ClassifierRenderer(JComboBox combo) {
        super();
        this.combo = combo;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The display string replaces the item before the default renderer sees it, so the combo
        // box may hold any objects and only their display strings are drawn.
        return super.getListCellRendererComponent(list, getDisplayName(value), index,
                isSelected, cellHasFocus);
    }

    /**
     * 項目の表示文字列を返します。
     * @param obj 項目
     * @return 表示文字列
     */
    public String getDisplayName(Object obj) {
        // Every item's text comes through this method, so overriding it changes the text of the
        // whole list.
        return IconLoader.toDisplayString(obj);
    }
}
