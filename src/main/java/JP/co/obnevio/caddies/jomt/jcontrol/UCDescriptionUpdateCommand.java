/*
 * Copies the attribute map of the active use case editor into tagged values on its use case. Each
 * map entry is a tag and its body: a tagged value is created for a new non-empty body, or updated
 * when its stored body differs. The work joins the document's open transaction if there is one.
 * Otherwise it runs in its own transaction, which is committed only when something changed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Map;
import java.util.Set;

import unnamed.AbstractDiagramView;
import unnamed.BaseCommand;
import unnamed.UseCasePresenter;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * ユースケース詳細を更新します。
 */
public class UCDescriptionUpdateCommand extends BaseCommand {

    /**
     * 実行します。
     */
    public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        if (doc == null) return;

        // Set only when this method opened the transaction itself, so that only then does it
        // commit or roll back; a transaction the caller opened is left to the caller.
        boolean isLocal = false;

        try {
            AbstractDiagramView view = AppContext.sessionManager.getActiveEditor();
            if (view instanceof UseCasePresenter) {
                if (!doc.isInTransaction()) {
                    isLocal = true;
                    doc.startTransaction();
                }

                UUseCase useCase = ((UseCasePresenter)view).getUseCase();
                SimpleUmlUtil.setEntityStore(doc);
                Map map = ((UseCasePresenter)view).getAttributeMap();
                boolean isValueChanged = false;
                for (String tag : (Set<String>) map.keySet()) {
                    String body = (String) map.get(tag);
                    UTaggedValue value = SimpleModelElement.getTaggedValue(useCase, tag);
                    // An empty body with no existing tagged value is skipped, so no empty tag is
                    // created, but an empty body for an existing tag overwrites its value with the
                    // empty string.
                    if (!body.equals("") || value != null) {
                        if (value == null) {
                            SimpleTaggedValue simValue = new SimpleTaggedValue(doc);
                            simValue.createTaggedValue(useCase);
                            simValue.setTag(tag);
                            simValue.setValue(body);
                            isValueChanged = true;
                        } else if (!value.getValue().getBody().equals(body)) {
                            ((SimpleTaggedValue)SimpleUmlUtil.getSimpleUml(value)).setValue(body);
                            isValueChanged = true;
                        }
                    }

                }

                // When nothing changed, the transaction opened here is discarded instead of
                // committed.
                if (isLocal) {
                    if (isValueChanged) {
                        doc.commitTransaction();
                    } else {
                        doc.rollbackTransaction();
                    }
                }
            }

        } catch (UMLSemanticsException umlex) {
            // A semantics error is not reported; only a transaction opened here is rolled back.
            if (isLocal) doc.rollbackTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            if (isLocal) doc.rollbackTransaction();
        } catch (Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }


}
