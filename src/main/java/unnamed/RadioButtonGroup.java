/*
 * Component holding a ButtonGroup, so buttons added through addButton become mutually exclusive,
 * with at most one selected at a time.
 */
package unnamed;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * ラジオボタンの入ったグループ
 */
public class RadioButtonGroup extends JComponent {

    /**
     * ラジオボタングループ
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * ラジオボタングループを取得します。
     * @return ラジオボタングループ
     */
    public ButtonGroup getButtonGroup() {
        return buttonGroup;
    }

    /**
     * ラジオボタングループにボタンを追加します。
     * @param button ボタン
     */
    public void addButton(AbstractButton button) {
        buttonGroup.add(button);
    }
}
