package unnamed;

import javax.swing.JTextArea;

/**
 * メッセージを表示するテキスト領域のビュー。<br>
 * Messages are appended at the end of the text area.
 */
public class ViewContainer extends ComponentView {

    /**
     * @param textArea メッセージを表示するテキスト領域
     */
    public ViewContainer(JTextArea textArea) {
        // The casts below rely on component being this text area.
        super(textArea);
    }

    /**
     * 文字列を末尾に追加する。
     *
     * @param text 追加する文字列
     */
    public void appendText(String text) {
        ((JTextArea) component).append(text);
    }

    /**
     * @return 表示している文字列
     */
    public String getCurrentText() {
        // This returns all the text, including everything appended so far.
        return ((JTextArea) component).getText();
    }
}
