/*
 * Opens a node's property dialog. When no element was set beforehand, findModelElement takes the
 * type selected in the active NodeInstanceEditor tab; any other tab gives null, so execute does
 * nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.PropertyPanel;
import unnamed.NodeInstanceEditor;

/**
 * ノード プロパティパネルを別パネルで開くコマンドクラスです。
 */
public class OpenNodePropertyViewCommand extends OpenNewPropertyViewCommand {

    /**
     * コンストラクタです。
     */
    public OpenNodePropertyViewCommand() {
        super();
    }

    /**
     * 新しく作られる要素を取得します。
     * @return 新しく作られる要素
     */
    public UModelElement findModelElement() {
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof NodeInstanceEditor) {
            NodeInstanceEditor eng = (NodeInstanceEditor) panel;
            return eng.getSelectedType();
        } else {
            return null;
        }
    }

}
