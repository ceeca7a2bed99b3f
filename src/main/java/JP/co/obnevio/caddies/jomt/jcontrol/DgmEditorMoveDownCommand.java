/*
 * Moves the single attribute or operation selected in the active diagram editor one position down
 * within its owner. execute chooses the owning wrapper by element type. An ER attribute goes
 * through its EREntity, and any other attribute goes through its owning classifier, or through its
 * association end when it has no namespace. An operation goes through its owning classifier. Every
 * move runs in one transaction, which a BadTransactionException rolls back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * ダイアグラム・エディター上の要素の属性、操作をひとつ下へ移動するコマンドです。
 */
public class DgmEditorMoveDownCommand extends BaseCommand {

    /**
     * 実行します。
     */
    @Override
    public void execute() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        try {
            UModelElement element =
                    getSelectedElement(editor.getSelectedObjects());
            // Anything other than a feature, including the null returned for a multiple selection,
            // ends the command before a transaction starts.
            if (!(element instanceof UFeature)) {
                return;
            }
            es.startTransaction();
            if (element instanceof UAttribute) {
                // ERAttribute is tested before the general attribute branches, so an ER attribute
                // is always moved by its entity wrapper.
                if (element instanceof ERAttribute) {
                    ERAttribute attr = (ERAttribute) element;
                    EREntity erEntity = (EREntity) attr.getNamespace();
                    SimpleEREntity simEnt = new SimpleEREntity(es, erEntity);
                    simEnt.downAttribute((ERAttribute) element);
                } else if (((UAttribute) element).getNamespace() != null) {
                    UClassifier model =
                            (UClassifier) ((UAttribute) element).getNamespace();
                    SimpleClassifier classifier =
                            new SimpleClassifier(es, model);
                    classifier.downAttribute((UAttribute) element);
                } else if (((UAttribute) element).getAssociationEnd() != null) {
                    UAssociationEnd structual =
                            ((UAttribute) element).getAssociationEnd();
                    SimpleAssociationEnd assocEnd =
                            new SimpleAssociationEnd(es, structual);
                    // An attribute with neither a namespace nor an association end falls through
                    // every branch, and the transaction still commits with no change.
                    assocEnd.downAttribute((UAttribute) element);
                }
            } else if (element instanceof UOperation) {
                UClassifier model =
                        (UClassifier) ((UOperation) element).getNamespace();
                SimpleClassifier classifier = new SimpleClassifier(es, model);
                classifier.downOperation((UOperation) element);
            }
            es.commitTransaction();
        } catch (final BadTransactionException ex) {
            MessageView.reportException(ex);
            es.rollbackTransaction();
        }
    }

    private UModelElement getSelectedElement(Object[] objs) {
        // Only a selection of exactly one object yields an element; zero or several objects give
        // null.
        if (objs.length == 1) {
            // The selected object is cast to PresentationRef, and its element is cast to
            // UModelElement.
            return (UModelElement) ((PresentationRef) objs[0]).getElement();
        }
        return null;
    }

}
