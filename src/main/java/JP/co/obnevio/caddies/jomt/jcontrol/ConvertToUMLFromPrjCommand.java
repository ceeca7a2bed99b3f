package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;

/**
 * Converts the topics selected in the project view (the Structure tree), as references to their
 * presentations.
 */
public class ConvertToUMLFromPrjCommand extends ConvertToUMLCommand {

    public Object[] getSelectedObjects() {
        return AppContext.sessionManager.getDiagramWindow().getSelectedObjects();
    }
}
