/*
 * Deletes every tagged value selected in the property panel's tagged value tab, all in one
 * transaction. The selection is read before the entity store is fetched. An empty selection, or a
 * panel that shows no element, ends the command without a transaction. Each value is removed
 * through its SimpleUML wrapper, and a BadTransactionException rolls back the whole batch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;
import unnamed.TaggedValuePanel;

/**
 * プロパティ・ビュー上で選択されているタグ付け値を削除するコマンドです。
 */
public class DeleteTaggedValueFromPropertyViewCommand extends BaseCommand {

    /**
     * 実行します。
     */
    @Override
    public void execute() {
        // This call is outside the try, so a failure here, such as a selected tab that is not a
        // TaggedValuePanel, is not reported through MessageView.
        List list = getSelectedTaggedValues();
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if (list.isEmpty()) {
                return;
            }
            // The element itself is not used below; this check only requires that the panel shows
            // something.
            if (getElement() != null) {
                try {
                    es.startTransaction();
                    // Values are removed in selection order, and a BadTransactionException rolls
                    // back the earlier removals as well.
                    for (Iterator ite = list.iterator(); ite.hasNext();) {
                        UTaggedValue tv = (UTaggedValue) ite.next();
                        SimpleUmlUtil.getSimpleUml(tv).remove();
                    }
                    es.commitTransaction();
                } catch (BadTransactionException ex) {
                    MessageView.reportException(ex);
                    es.rollbackTransaction();
                }
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        }
    }

    private UModelElement getElement() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        return pane.getModelElement();
    }

    private List getSelectedTaggedValues() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        TaggedValuePanel panel =
                (TaggedValuePanel) pane.getSelectedComponent();
        // The selected tab is cast to TaggedValuePanel, and any other tab type throws
        // ClassCastException here.
        return panel.getTaggedValues();
    }

}
