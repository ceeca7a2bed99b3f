package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.ParameterVisibilityHolder;

/**
 * パラメータの表示・非表示を設定するコマンド。
 */
public class SetMethodParameterVisibleCommand extends SetVisibleCommand {
    /**
     * 操作のパラメータの表示設定を取得する。
     * @param p 操作のプレゼンテーション。
     * @return 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleCommand#getVisibility(IUPresentation)
     */
    public boolean getVisibility(IUPresentation p) {
        // This reads the parameter flag, which is separate from the parameter type flag on the
        // same holder.
        return ((ParameterVisibilityHolder)p).getParameterVisibility();
    }
    
    /**
     * 操作のパラメータの表示設定を行う。
     * @param p 操作のプレゼンテーション。
     * @param value 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleCommand#setVisibility(IUPresentation, boolean)
     */
    public void setVisibility(IUPresentation p, boolean value) {
        ((ParameterVisibilityHolder)p).setParameterVisibility(value);
    }
    
    /**
     * Presentations failing this test would make the casts in getVisibility and setVisibility
     * throw ClassCastException.
     */
    public boolean isApplicable(IUPresentation p) {
        return (p instanceof ParameterVisibilityHolder);
    }
}
