package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;

/**
 * Converts the topics selected in the project view.
 */
public class ConvertToUMLFromPrjCommand extends ConvertToUMLCommand {

    public Object[] getSelectedObjects() {
        return AppContext.sessionManager.getProjectView().getSelectedElements();
    }
}
