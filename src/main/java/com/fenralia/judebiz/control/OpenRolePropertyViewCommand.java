/*
 * Supplies the role for a property view opened from the current property tab. findModelElement
 * checks three panel kinds in turn. A BusinessRoleTable gives its role, an ActionStateRolePanel
 * gives its selected role and a RolePanel gives its element; any other tab gives null.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenNewPropertyViewCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ActionStateRolePanel;
import unnamed.BusinessRoleTable;
import unnamed.PropertyPanel;
import unnamed.RolePanel;

/**
 * 業務イベント-役割レーン→役割のプロパティ画面を開くためのコマンドクラス。
 * 
 */
public class OpenRolePropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * プロパティ画面で選ばれている役割を返します。
     * @return プロパティ画面で選ばれている役割
     */
    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof BusinessRoleTable) {
            return ((BusinessRoleTable) panel).getRole();
        }
        if (panel instanceof ActionStateRolePanel) {
            return ((ActionStateRolePanel) panel).getSelectedRole();
        }
        if (panel instanceof RolePanel) {
            return ((RolePanel) panel).getElement();
        }
        return null;
    }

}
