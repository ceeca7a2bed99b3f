package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 可視性コマンド
 */
public class SetVisibilityVisibleCommand extends SetVisibleCommand {

    /**
     * 適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // Any other presentation type is skipped by apply, so the cast in the methods below is
        // only reached for classifier presentations.
        return presentation instanceof IClassifierPresentation;
    }

    /**
     * 可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean getVisibility(IUPresentation presentation) {
        // The cast holds only because apply calls isApplicable first; direct callers must keep
        // that precondition.
        return ((IClassifierPresentation)presentation).
                getVisibilityKindVisibility();
    }

    /**
     * 可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public void setVisibility(IUPresentation presentation, boolean visible) {
        ((IClassifierPresentation)presentation).
                setVisibilityKindVisibility(visible);
    }
}
