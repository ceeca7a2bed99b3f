/*
 * Shows inherited supertypes by setting the diagram window's secondary view model to index 0.
 * Nothing happens when there is no secondary view model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.SecondaryViewModel;

/**
 * 継承するスーパータイプを表示
 */
public class SetInhiretanceSuperTypeCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     */
    public void execute() {
        SecondaryViewModel df = AppContext.sessionManager.getDiagramWindow().getSecondaryViewModel();
        if (df == null) {
            return;
        }
        // 継承するスーパータイプを表示
        df.setIndex(0);
    }

}
