package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * ＥＲエンティティの可視性用可視性コマンド
 */
public abstract class SetVisibleForEREntityCommand extends SetVisibleCommand {

    /**
     * 適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // The check is on the concrete EREntityPresentation class, not the interface, so other
        // implementations of IEREntityPresentation are skipped.
        return presentation instanceof EREntityPresentation;
    }

    /**
     * 可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean getVisibility(IUPresentation presentation) {
        // The cast depends on isApplicable having accepted this presentation first.
        return isEREntityVisible((EREntityPresentation)presentation);
    }

    /**
     * 可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public void setVisibility(IUPresentation presentation, boolean visible) {
        setEREntityVisible((EREntityPresentation)presentation, visible);
    }

    /**
     * （抽象）可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public abstract boolean isEREntityVisible(IEREntityPresentation presentation);

    /**
     * （抽象）可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public abstract void setEREntityVisible(IEREntityPresentation presentation, boolean visible);
}
