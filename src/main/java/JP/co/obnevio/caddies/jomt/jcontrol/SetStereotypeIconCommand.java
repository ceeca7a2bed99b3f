/*
 * Opens the property view inherited from OpenNewPropertyViewCommand, using the current model from
 * ElementUtil as the element it shows.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ElementUtil;

/**
 * ステレオタイプ単位でのアイコン表示状態変更コマンド。
 * 
 */
public class SetStereotypeIconCommand extends OpenNewPropertyViewCommand {

    /**
     * ダイアログ表示対象のモデル要素を返す。<br>
     * 対象モデル要素は、カレントモデルである。
     * 
     * @return カレントモデル
     */
    public UModelElement findModelElement() {
        return ElementUtil.getCurrentModel();
    }
}
