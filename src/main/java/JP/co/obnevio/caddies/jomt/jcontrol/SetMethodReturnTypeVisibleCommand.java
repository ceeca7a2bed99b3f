package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.ReturnTypeDisplayable;

/**
 * 戻り値の型表示・非表示を設定するコマンド。
 */
public class SetMethodReturnTypeVisibleCommand extends SetVisibleCommand {
    /**
     * 操作の戻り値型の表示設定を取得する。
     * @param p 操作のプレゼンテーション。
     * @return 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleCommand#getVisibility(IUPresentation)
     */
    public boolean getVisibility(IUPresentation p) {
        // Presentations that are not ReturnTypeDisplayable make this cast throw
        // ClassCastException.
        return ((ReturnTypeDisplayable)p).getReturnTypeVisibility();
    }
    
    /**
     * 操作の戻り値型の表示設定を行う。
     * @param p 操作のプレゼンテーション。
     * @param value 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleCommand#setVisibility(IUPresentation, boolean)
     */
    public void setVisibility(IUPresentation p, boolean value) {
        ((ReturnTypeDisplayable)p).setReturnTypeVisibility(value);
    }
    
    /**
     * This must match the cast type used in getVisibility and setVisibility, or those casts can
     * fail.
     */
    public boolean isApplicable(IUPresentation p) {
        return (p instanceof ReturnTypeDisplayable);
    }
}
