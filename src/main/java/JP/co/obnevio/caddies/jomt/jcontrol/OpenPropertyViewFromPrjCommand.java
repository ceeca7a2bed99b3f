/*
 * Takes the stored model element, or else the diagram window's current selection, and hands it to
 * OpenPropertyViewCommand. With neither it does nothing, and any exception is reported through
 * MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;

/**
 * プロパティ画面を開くコマンドクラスです。
 */
public class OpenPropertyViewFromPrjCommand extends BaseCommand {

    private UModelElement element;

    public void execute() {

        try {
            if (element == null) {
                element = AppContext.sessionManager.getDiagramWindow().getSelectedModelElement();
                if (element == null) {
                    return;
                }
            }

            OpenPropertyViewCommand command = new OpenPropertyViewCommand();
            command.setElement(element);
            executeCommand(command);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

}
