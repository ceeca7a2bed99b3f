/*
 * Selects in the project tree the diagram chosen in the diagram list view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.AppContext;

/**
 * ダイアグラム一覧よりダイアグラム要素を選択して、プロジェクトツリー上で
 * 選択状態にするコマンド
 *
 */
public class ShowDgmOnStructureTreeFromDgmViewCommand extends ShowInStructTreeCommand {

    /** 表示対象のプレゼンテーションまたはモデル要素を返します。
     * @return 表示対象
     * @see JP.co.obnevio.caddies.jomt.jcontrol.ShowInStructTreeCommand#getTarget()
     */
    @Override
    public Object getTarget() {
        // A selection that is not a UDiagram fails the cast; a null selection passes through and
        // the inherited execute then does nothing.
        return (UDiagram) AppContext.sessionManager.getDiagramWindow().getListView().getSelectedObject();
    }
}
