/*
 * Creates a part for the UClassifier selected in the model browser, using
 * SimpleAssociationEnd.createPart inside one transaction. UML semantic errors are shown as a
 * message and transaction errors are reported, and each is followed by a rollback.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * プロジェクト・ブラウザからパートを作成するコマンドを実装したクラスです。
 * 
 */
public class CreatePropertyWithAssociationFromPrjCommand extends BaseCommand {

    /**
     * パート作成コマンドを実行します。
     */
    public void execute() {
        EntityStore factory = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // These checks run before startTransaction, so an empty or non-classifier selection
            // opens no transaction.
            if (selectedClassifier() == null || factory == null) {
                return;
            }
            factory.startTransaction();

            SimpleAssociationEnd simpleAsso =
                new SimpleAssociationEnd(factory);
            // selectedClassifier is read again here, so whatever is selected at this moment
            // receives the part.
            simpleAsso.createPart(selectedClassifier());
            factory.commitTransaction();

        } catch (UMLSemanticsException e) {
        	// Only these two exception types are caught here; semantic errors show only their
        	// message under the uml category.
        	MessageView.showError("uml",e.getMessage());
            factory.rollbackTransaction();
        } catch (BadTransactionException e) {
            MessageView.reportException(e);
            factory.rollbackTransaction();
        }
    }

    /**
     * モデル一覧での選択要素がUML:Classifierかどうかチェックします。
     * 
     * @return 選択中のUML:Classifier
     */
    public UClassifier selectedClassifier() {
        UModelElement selectedModel = 
            AppContext.modelEditorUtils.getCurrentModel();
        // Returns null both when nothing is selected and when the selection is not a UClassifier,
        // and execute treats both cases alike.
        if (selectedModel == null
            || !(selectedModel instanceof UClassifier)) {
            return null;
        }
        return (UClassifier) selectedModel;
    }

}
