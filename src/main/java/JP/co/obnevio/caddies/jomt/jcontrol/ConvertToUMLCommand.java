/*
 * Turns selected mind-map topics into UML classifiers of one kind, each named after its topic's
 * text and placed in the namespace of the topic's diagram. execute takes the selection from the
 * subclass's getSelectedObjects and opens one transaction. It passes each topic presentation to
 * convertPresentation, which creates the classifier and links topic and classifier by hyperlinks
 * in both directions. setParameter must set the kind before execute runs, and any failure rolls
 * back every conversion in the batch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;
import unnamed.HyperlinkUtil;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.PresentationRef;

public abstract class ConvertToUMLCommand extends BaseCommand {

    /**
     * Kind chosen by setParameter: "Class", "Interface", "Actor" or "Usecase", compared exactly
     * and case-sensitively; any other value makes convertPresentation skip the topic.
     */
    private String targetType;

    /**
     * A null argument keeps the kind set earlier.
     */
    public void setParameter( String targetType ) {
        if ( targetType != null ) {
            this.targetType = targetType;
        }
    }

    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            Object[] os = getSelectedObjects();
            // An empty selection ends here, before a transaction is opened, so there is nothing to
            // roll back.
            if ( os == null || os.length == 0 ) {
                return;
            }
            try {
                doc.startTransaction();
                for ( int i = 0; i < os.length; i++ ) {
                    // Each selected object is cast to PresentationRef; a ClassCastException lands
                    // in the general catch below and rolls the batch back.
                    IUPresentation presentation =
                        ( ( PresentationRef )os[i] ).getPresentation();
                    if ( presentation instanceof IMMTopicPresentation ) {
                        convertPresentation( ( IMMTopicPresentation )presentation );
                    }
                }
                doc.commitTransaction();
            } catch ( UMLSemanticsException e ) {
                // A UML semantics failure, reported with the unique-name error message, undoes the
                // whole batch and not just the failing topic.
                doc.rollbackTransaction();
                MessageView.showError( "uml",
                    "classifier_unique_name_error.message" );
            } catch ( BadTransactionException e ) {
                MessageView.reportException( e );
                doc.rollbackTransaction();
            } catch ( Exception e ) {
                MessageView.reportException( e );
                doc.rollbackTransaction();
            }
        } catch ( Exception e ) {
            // Catches failures raised before the transaction starts, such as reading the project
            // or the selection, where no rollback is needed.
            MessageView.reportException( e );
        }
    }

    private void convertPresentation( IMMTopicPresentation presentation ) {
        UClassifier classifier = null;
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        UNamespace namespace = presentation.getDiagram().getNamespace();
        if ( targetType.equals( "Class" ) ) {
            classifier = ClassifierFactory.createClass( doc, namespace,
                presentation.getText() );
        } else if ( targetType.equals( "Interface" ) ) {
            classifier = ClassifierFactory.createInterface( doc, namespace,
                presentation.getText() );
        } else if ( targetType.equals( "Actor" ) ) {
            classifier = ClassifierFactory.createActor( doc, namespace,
                presentation.getText() );
        } else if ( targetType.equals( "Usecase" ) ) {
            classifier = ClassifierFactory.createUseCase( doc, namespace,
                presentation.getText() );
        } else {
            return;
        }

        namespace.ensureWellFormed();
        // These checks run inside execute's transaction, so an exception from them rolls back
        // every classifier created so far.
        classifier.ensureWellFormed();

        // Forward link from the topic, named by the new classifier's id; the reverse link below is
        // owned by the classifier and named by the topic's id.
        Hyperlink hyperlink = HyperlinkUtil.createHyperlink( presentation );
        hyperlink.setType( "model" );
        hyperlink.setName( classifier.getId() );

        Hyperlink reverseHyperlink = new Hyperlink();
        reverseHyperlink.setOwner( classifier );
        reverseHyperlink.setType( "model" );
        reverseHyperlink.setName( presentation.getId() );

        HyperlinkUtil.saveHyperlink( reverseHyperlink );
        AppContext.modelEditorUtils.refresh();
    }

    /**
     * Supplies the objects to convert; each element must be a PresentationRef, and null or empty
     * makes execute do nothing.
     */
    public abstract Object[] getSelectedObjects();
}
