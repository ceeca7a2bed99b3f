/*
 * Reads and sets whether parameter types are shown, for presentations implementing
 * ParameterVisibilityHolder, through SetVisibleCommand's visibility hooks.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.ParameterVisibilityHolder;

/**
 * パラメータの型表示・非表示を設定するコマンド。
 */
public class SetMethodParameterTypeVisibleCommand extends SetVisibleCommand {

    /**
     * The cast assumes p passed isApplicable.
     */
    public boolean getVisibility(IUPresentation p) {
        return ((ParameterVisibilityHolder)p).getParameterTypeVisibility();
    }

    public void setVisibility(IUPresentation p, boolean value) {
        ((ParameterVisibilityHolder)p).setParameterTypeVisibility(value);
    }

    /**
     * Only ParameterVisibilityHolder presentations qualify.
     */
    public boolean isApplicable(IUPresentation p) {
        return (p instanceof ParameterVisibilityHolder);
    }
}
