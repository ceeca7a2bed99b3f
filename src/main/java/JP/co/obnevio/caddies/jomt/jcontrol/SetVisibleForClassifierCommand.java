package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 分類子の可視性用可視性コマンド
 */
public abstract class SetVisibleForClassifierCommand extends SetVisibleCommand {

    /**
     * 適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // Keeps non-classifier presentations out of apply, which the casts below rely on.
        return presentation instanceof IClassifierPresentation;
    }

    /**
     * 可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean getVisibility(IUPresentation presentation) {
        // The cast is valid only after isApplicable has returned true.
        return isClassifierVisible((IClassifierPresentation)presentation);
    }

    /**
     * 可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public void setVisibility(IUPresentation presentation, boolean visible) {
        setClassifierVisible((IClassifierPresentation)presentation, visible);
    }

    /**
     * （抽象）可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public abstract boolean isClassifierVisible(IClassifierPresentation presentation);

    /**
     * （抽象）可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public abstract void setClassifierVisible(IClassifierPresentation presentation, boolean visible);
}
