package unnamed;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JDialog;

/**
 * JDialog を保持する Descriptor の AWT 実装です。
 */
public class DialogWrapper extends WindowDialogBase implements Descriptor {

    /**
     * @param dialog 保持するダイアログ
     */
    public DialogWrapper(JDialog dialog) {
        // The base class keeps the dialog as its window; setText and setComponent cast it back to
        // JDialog.
        super(dialog);
    }

    /**
     * ダイアログのタイトルを設定します。
     */
    public void setText(String text) {
        ((JDialog) this.window).setTitle(text);
    }

    public void setLocation(Point point) {
        this.window.setLocation(point);
    }

    public void setSize(int w, int h) {
        // The size of the whole window, frame included.
        this.window.setSize(w, h);
    }

    /**
     * コンポーネントをダイアログの中央に置きます。
     */
    public void setComponent(Component comp) {
        ((JDialog) this.window).getContentPane().add(comp);
    }
}
