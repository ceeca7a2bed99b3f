/*
 * Type visibility command for ports: only IPortPresentation targets are accepted, and both
 * accessors cast to that type to read or write type visibility.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * プレゼンテーションにタイプ表示状態をセットするコマンド。
 * 
 */
public class SetTypeVisibleForPortCommand extends SetVisibleCommand {

    /**
     * {@inheritDoc}
     * 
     * IPortPresentation のみコマンドの対象とする。
     */
    public boolean isApplicable(IUPresentation target) {
        // Every other type gives false. The casts in getVisibility and setVisibility need a target
        // that passed this check.
        return (target instanceof IPortPresentation);
    }

    /**
     * タイプ表示状態を返す。
     * <p>
     * <dl>
     * <dt><b>戻り値</b></dt>
     * <dd>true:表示</dd>
     * <dd>false:非表示</dd>
     * </dl>
     * 
     */
    public boolean getVisibility(IUPresentation target) {
        return ((IPortPresentation)target).getTypeVisibility();
    }

    /**
     * タイプ表示状態を設定する。
     * <p>
     * <dl>
     * <dt><b>第二引数</b></dt>
     * <dd>true:表示</dd>
     * <dd>false:非表示</dd>
     * </dl>
     * 
     */
    public void setVisibility(IUPresentation target, boolean visible) {
        ((IPortPresentation)target).setTypeVisibility(visible);
    }

}
