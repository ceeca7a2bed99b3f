/*
 * Deletes one tagged value, named through setParameter, from the element shown in the property
 * panel. execute does nothing until a name is set. It then fetches the element, looks up the
 * tagged value by that name and removes it through a SimpleTaggedValue wrapper inside a
 * transaction. A BadTransactionException rolls back, and other exceptions are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * プロパティ・ビュー上で選択されているタグ付き値を削除します。
 */
public class DeleteTaggedValueFromPropViewCommand extends BaseCommand {

    /**
     * Set through setParameter. While it is null, execute does nothing.
     */
    private String taggedValueName;

    /**
     * プロパティ パネルで選択されているタグ付き値を削除します。
     */
    public void execute() {
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // The name is checked before getElement runs, so without a name the active editor is
            // not touched.
            if (taggedValueName == null) {
                return;
            }
            // getElement also calls onClose on the active diagram editor, if there is one, before
            // it reads the panel.
            UModelElement element = getElement();
            if (element != null) {
                try {
                    es.startTransaction();
                    // The tagged value is found on the element by name only, and the wrapper
                    // removes it inside the open transaction.
                    UTaggedValue tv = SimpleModelElement.getTaggedValue(
                            element, taggedValueName);
                    SimpleTaggedValue simple = new SimpleTaggedValue(es, tv);
                    simple.remove();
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

    /**
     * プロパティ パネルに表示されている要素を取得します。
     *
     * @return プロパティ パネルに表示されている要素
     */
    private UModelElement getElement() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor != null) {
            editor.onClose();
        }
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        return pane.getModelElement();
    }

    /**
     * タグ付き値の名前を設定します。
     *
     * @param name
     *            タグ付き値の名前
     */
    public void setParameter(String name) {
        // A null name is ignored, so a name set earlier stays in effect.
        if (name != null) {
            taggedValueName = name;
        }
    }

}
