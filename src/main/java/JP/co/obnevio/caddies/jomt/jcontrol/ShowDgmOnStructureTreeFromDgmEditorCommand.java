/*
 * Selects in the project tree the diagram open in the active diagram editor.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.AppContext;

/**
 * ダイアグラムエディタ内でプレゼンテーションまたはモデル要素を選択し、プロジェクトツリーの
 * 選択項目を変更するコマンド
 *
 */
public class ShowDgmOnStructureTreeFromDgmEditorCommand extends ShowInStructTreeCommand {

    /** 表示対象のプレゼンテーションまたはモデル要素を返します。
     * @return 表示対象
     * @see JP.co.obnevio.caddies.jomt.jcontrol.ShowInStructTreeCommand#getTarget()
     */
    @Override
    public Object getTarget() {
        // The diagram itself, not any selected element, becomes the target handed to
        // showInStructTree.
        return AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    }
}
