/*
 * Opens the external tool manager's editing dialog on each execution; the command keeps no state
 * of its own.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;

/**
 * 外部ツールを編集するためのコマンドクラスです。
 * 
 */
public class CustomizeExternalToolCommand extends BaseCommand {
    /**
     * 外部ツールの編集ダイアログを開きます。
     */
    public void execute() {
        AppContext.externalToolManager.getDialog().open();
    }
}
