/*
 * Deletes the elements selected in the project model view by handing them to a shared
 * DeleteFromModelCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;

/**
 * プロジェクトのモデル削除コマンド。
 * 
 *
 */

public class DeleteModelFromPrjCommand extends BaseCommand {
    
    /**
     * Shared by every instance, so it is reset on construction and after each execute to drop
     * elements left over from an earlier run.
     */
    public static DeleteFromModelCommand deleteCommand =
        new DeleteFromModelCommand();

    public DeleteModelFromPrjCommand() {
        super();
        deleteCommand.reset();
    }

    public void execute() {
        try {
            Set elements = ModelEditorUtils.getInstance()
                    .getSelectedElements();
            if (elements == null || elements.size() == 0) {
                return;
            }
            AppContext.modelEditorUtils.setActive(true);
            try {
                deleteCommand.setElements(elements);
                executeCommand(deleteCommand);
            } finally {
                AppContext.modelEditorUtils.setActive(false);
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
        deleteCommand.reset();
    }

}
