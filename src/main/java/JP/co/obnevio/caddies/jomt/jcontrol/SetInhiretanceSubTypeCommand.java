package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramRefresher;

/**
 * 継承するサブタイプを表示
 */
public class SetInhiretanceSubTypeCommand extends BaseCommand {
    /**
     * {@inheritDoc}
     */
    public void execute() {
        // Does nothing without a refresher. The supertype command passes 0 instead of 1.
        DiagramRefresher df = AppContext.sessionManager.getEditorManager().getDiagramRefresher();
        if (df == null) {
            return;
        }
        // 継承するサブタイプを表示
        df.setInheritanceDirection(1);
    }
}
