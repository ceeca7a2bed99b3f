/*
 * Selects in the project tree the value currently held by the diagram window's selection handler,
 * as long as it is a model element or mind-map topic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;

/**
 * 要素表示からプロジェクトツリー上のノードを選択状態にするコマンド
 *
 */
public class ShowInStructTreeFromSearchPanelCommand extends ShowInStructTreeCommand {
    /** 表示対象のプレゼンテーションまたはモデル要素を返します。
     * @return 表示対象
     * @see JP.co.obnevio.caddies.jomt.jcontrol.ShowInStructTreeCommand#getTarget()
     */
    @Override
    public Object getTarget() {
        return findSearchTarget();
    }

    private Object findSearchTarget() {
        Object result = AppContext.sessionManager.getDiagramWindow()
                .createSelectionHandler().getValue();
        // Only model elements and mind-map topic presentations are passed on; any other value
        // gives null, and the inherited execute then does nothing.
        if (result instanceof UModelElement) {
            return result;
        } else if (result instanceof IMMTopicPresentation) {
            return result;
        }
        return null;
    }
}
