package unnamed;

import java.awt.Frame;

/**
 * 外部ツールの設定を管理します。編集ダイアログは最初に求められたときに作り、以後は同じものを使います。
 */
public class ExternalToolManager {

    private ExternalToolDialog dialog;

    /**
     * 外部ツールの編集ダイアログを返します。オーナーはメインウィンドウです。
     */
    public ExternalToolDialog getDialog() {
        if (dialog == null) {
            // The owner is the frame of the project pane's wrapper, so that pane must exist on the
            // first call.
            ElementKey root = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
            dialog = new ExternalToolDialog((Frame) root.getComponent());
        }
        return dialog;
    }
}
