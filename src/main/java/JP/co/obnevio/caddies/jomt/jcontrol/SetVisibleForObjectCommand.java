package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * オブジェクトクラスの可視性用可視性コマンド
 */
public abstract class SetVisibleForObjectCommand extends SetVisibleCommand {

    /**
     * 適用可能かどうかを判定する。
     *
     * @param presentation 判定対象
     * @return true:適用可能 false:適用不可能
     */
    public boolean isApplicable(IUPresentation presentation) {
        // Keeps presentations that are not object classes out of apply, so the casts below are
        // safe to reach.
        return presentation instanceof IObjectClassPresentation;
    }

    /**
     * 可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean getVisibility(IUPresentation presentation) {
        // The cast holds only after isApplicable has returned true for this presentation.
        return isObjectClassVisible((IObjectClassPresentation)presentation);
    }

    /**
     * 可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public void setVisibility(IUPresentation presentation, boolean visible) {
        setObjectClassVisible((IObjectClassPresentation)presentation, visible);
    }

    /**
     * （抽象）可視性を取得する。
     *
     * @param presentation 取得対象
     * @return 可視性(true:可視 false:不可視)
     */
    public abstract boolean isObjectClassVisible(IObjectClassPresentation presentation);

    /**
     * （抽象）可視性を設定する。
     *
     * @param presentation 設定対象
     * @param visible      可視性(true:可視 false:不可視)
     */
    public abstract void setObjectClassVisible(IObjectClassPresentation presentation, boolean visible);
}
