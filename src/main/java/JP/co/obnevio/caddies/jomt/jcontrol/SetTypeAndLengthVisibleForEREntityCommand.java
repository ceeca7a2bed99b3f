/*
 * Entity visibility command whose read and write hooks use the type-and-length visibility of ER
 * entity presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

public class SetTypeAndLengthVisibleForEREntityCommand extends SetVisibleForEREntityCommand {

    public boolean isEREntityVisible(IEREntityPresentation target) {
        return target.getTypeAndLengthVisibility();
    }

    public void setEREntityVisible(IEREntityPresentation target, boolean visible) {
        target.setTypeAndLengthVisibility(visible);
    }
}
