/*
 * Opens the style view for the project pane's wrapper, but only while an ER datatype is current;
 * otherwise it does nothing. The drawing settings context is set to the same wrapper before the
 * view is created. Any exception is printed and then reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DrawingSettings;
import unnamed.ElementKey;
import unnamed.GuiFactory;
import unnamed.MessageView;
import unnamed.ElementUtil;

/**
 * ERのデータ型を編集するコマンド。
 *
 */
public class SetERDataTypeCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() {
        try {
            if (ElementUtil.getCurrentERDatatype() != null) {
                ElementKey context = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
                DrawingSettings.setContext(
                    AppContext.sessionManager.getProjectPane().getWrapper());
                GuiFactory.getInstance().createStyleView(context).display(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageView.reportException(e);
        } finally {}
    }
}
