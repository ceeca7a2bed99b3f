package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * サブシステムの可視性用可視性コマンド
 */
public abstract class SetVisibleForSubsystemCommand extends SetVisibleCommand {

    /**
     * 適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // Other presentation types are skipped by apply, which the casts below depend on.
        return presentation instanceof ISubsystemPresentation;
    }

    /**
     * 可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean getVisibility(IUPresentation presentation) {
        // The cast is valid only after isApplicable has accepted the presentation.
        return isSubsystemVisible((ISubsystemPresentation)presentation);
    }

    /**
     * 可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public void setVisibility(IUPresentation presentation, boolean visible) {
        setSubsystemVisible((ISubsystemPresentation)presentation, visible);
    }

    /**
     * （抽象）可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public abstract boolean isSubsystemVisible(ISubsystemPresentation presentation);

    /**
     * （抽象）可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public abstract void setSubsystemVisible(ISubsystemPresentation presentation, boolean visible);
}
