package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;
import unnamed.AppContext;

/**
 * ＪＯＭＴ専用ファイルを別名で保存するコマンドクラスです。
 *
 *
 */
public class SaveAsPrjByNewThreadCommand extends BaseCommand {

    /**
     * ＪＯＭＴ専用ファイルを別名で保存します。
     */
    public void execute() {
        // The progress bar setting also decides whether menus are locked during the save.
        boolean bar = AppContext.viewPreferences.getBooleanWithDefault("file.save_with_progress_bar");

        SaveAsPrjCommand command = new SaveAsPrjCommand();
        command.setLockMenus(bar);

        if (bar) {
            // With the progress bar the save runs through executeCommand; otherwise it runs
            // directly.
            executeCommand(command, 2);
        } else {
            executeCommand(command);
        }
    }

}
