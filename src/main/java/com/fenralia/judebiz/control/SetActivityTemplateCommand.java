/*
 * Opens an editor view that GuiFactory builds for the project pane's ElementKey. Any exception is
 * printed and also reported through MessageView.
 */
package com.fenralia.judebiz.control;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.GuiFactory;
import unnamed.MessageView;

/**
 * フローチャートにアクティビティテンプレートを挿入するためのコマンドクラス。
 * 
 */
public class SetActivityTemplateCommand extends BaseCommand {

    /**
     * フローチャートに設定されたアクティビティテンプレートを初期化します。
     */
    public void execute() {
        try {
            ElementKey key = (ElementKey)AppContext.sessionManager
                    .getProjectPane().getWrapper();
            GuiFactory.getInstance().createEditorView(key).setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageView.reportException(ex);
        }
    }
}
