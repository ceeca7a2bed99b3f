/*
 * Supplies the element for a property view opened from the current property tab. findModelElement
 * returns the element of a BusinessPanel tab and null for any other tab.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenNewPropertyViewCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.BusinessPanel;
import unnamed.PropertyPanel;

/**
 * 業務イベント-役割レーン→業務エンティティのプロパティ画面を開くためのコマンドクラス。
 * 
 */
public class OpenBusinessPropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * プロパティ画面で選ばれている業務エンティティを返します。
     * @return プロパティ画面で選ばれている業務エンティティ
     */
    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (!(panel instanceof BusinessPanel)) {
            return null;
        }
        return ((BusinessPanel) panel).getElement();
    }

}
