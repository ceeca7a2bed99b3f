/*
 * Role-name visibility command for connectors: only IConnectorPresentation targets are accepted,
 * and both accessors cast to that type to read or write the role-name visibility.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * コネクタにロール名表示をセットするコマンド。
 * 
 */
public class SetRoleNameVisibleForConnectorCommand
        extends
            SetVisibleCommand {

    /**
     * {@inheritDoc}
     * 
     * IConnectorPresentation のみコマンドの対象とする。
     */
    public boolean isApplicable(IUPresentation target) {
        // Every other type, and null, gives false. The casts in getVisibility and setVisibility
        // need a target that passed this check; any other target throws ClassCastException.
        return (target instanceof IConnectorPresentation);
    }

    /**
     * ロール名表示状態を返す。
     * <p>
     * <dl>
     * <dt><b>戻り値</b></dt>
     * <dd>true:表示</dd>
     * <dd>false:非表示</dd>
     * </dl>
     * 
     */
    public boolean getVisibility(IUPresentation target) {
        return ((IConnectorPresentation)target).getRoleNameVisibility();
    }

    /**
     * ロール名表示状態を設定する。
     * <p>
     * <dl>
     * <dt><b>第二引数</b></dt>
     * <dd>true:表示</dd>
     * <dd>false:非表示</dd>
     * </dl>
     * 
     */
    public void setVisibility(IUPresentation target, boolean visible) {
        ((IConnectorPresentation)target).setRoleNameVisibility(visible);
    }

}
