package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramRefresher;

/**
 * 継承するスーパータイプを表示
 */
public class SetInhiretanceSuperTypeCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     */
    public void execute() {
        // Does nothing without a refresher. The subtype command passes 1 instead of 0.
        DiagramRefresher df = AppContext.sessionManager.getEditorManager().getDiagramRefresher();
        if (df == null) {
            return;
        }
        // 継承するスーパータイプを表示
        df.setInheritanceDirection(0);
    }

}
