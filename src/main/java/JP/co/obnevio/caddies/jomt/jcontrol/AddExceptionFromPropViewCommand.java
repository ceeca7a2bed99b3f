/*
 * Adds java.lang.Exception as a raised signal of the operation shown in the property view.
 * getExceptionClass looks up the package java, its subpackage lang and the classifier Exception
 * under the model root by name, creating each missing level, so repeated runs reuse the same
 * elements. The lookups, any creations and the addition all run in one store transaction; when the
 * property view's element is not an operation the command returns before starting one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ElementUtil;

public class AddExceptionFromPropViewCommand extends BaseCommand {

    public void execute() {
        try {
            EntityStore entityStore = AppContext.recentHistory.getCurrentProject().doc;
            // The target comes from the property view's current model handle, not from a diagram
            // selection.
            UModelElement element = AppContext.sessionManager
                    .getPropertyView().getModelHandle().getPresentation()
                    .getModelElement();
            if (!(element instanceof UOperation)) {
                return;
            }

            try {
                entityStore.startTransaction();

                {
                    // The store is set on SimpleUmlUtil before wrapping, so the wrapper edits the
                    // current project's store; the cast requires the wrapper of an operation to be
                    // a SimpleOperation.
                    SimpleUmlUtil.setEntityStore(entityStore);
                    SimpleOperation simpleOperation = (SimpleOperation) SimpleUmlUtil
                            .getSimpleUml(element);
                    // getExceptionClass runs inside the open transaction, so any packages or class
                    // it creates commit or roll back together with the raised signal.
                    simpleOperation.addRaisedSignal(getExceptionClass(entityStore));
                }

                entityStore.commitTransaction();

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                entityStore.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Example: a model that has package java but no lang finds java, creates lang inside it, and
     * then creates Exception in lang, because a new empty package holds no classifier.
     */
    private UClassifier getExceptionClass(EntityStore entityStore) {
        UModel model = ElementUtil.getModel(entityStore);
        String packageName = "java";
        String subpackageName = "lang";
        String classifierName = "Exception";
        UPackage packageConcrete = findPackage((UNamespace) model, packageName);
        if (packageConcrete == null) {
            packageConcrete = createPackage(entityStore, model, packageName);
        }
        UPackage subpackageConcrete = findPackage((UNamespace) packageConcrete,
                subpackageName);
        if (subpackageConcrete == null) {
            subpackageConcrete = createPackage(entityStore, packageConcrete,
                    subpackageName);
        }
        UClassifier classifierConcrete = findClassifier(subpackageConcrete,
                classifierName);
        if (classifierConcrete == null) {
            classifierConcrete = createClassifier(entityStore,
                    subpackageConcrete, classifierName);
        }
        return classifierConcrete;
    }

    /**
     * Searches only the direct owned elements of parent and returns the first package whose name
     * matches exactly, case-sensitively; nested packages are not searched.
     */
    private UPackage findPackage(UNamespace parent, String name) {
        List elementOwnerships = parent.getOwnedElementOwnerships();
        Iterator itr = elementOwnerships.iterator();
        while (itr.hasNext()) {
            UElementOwnership ownership = (UElementOwnership) itr.next();
            UModelElement concreteElement = ownership.getOwnedElement();
            if (concreteElement instanceof UPackage
                    && concreteElement.getNameString().equals(name)) {
                return (UPackage) concreteElement;
            }
        }
        return null;
    }

    /**
     * Both create helpers use SimpleUML wrappers bound to the given store and place the new
     * element under parent with the given name.
     */
    private UPackage createPackage(EntityStore store, UPackage parent,
            String name) {
        SimplePackage nsuml = new SimplePackage(store);
        return nsuml.createPackage(parent, name);
    }

    private UClassifier createClassifier(EntityStore store, UPackage parent,
            String name) {
        SimpleClassifier classifier = new SimpleClassifier(store);
        return classifier.createClassifier(parent, name);
    }

    /**
     * Returns the first classifier directly owned by parent whose name matches exactly, or null.
     */
    private UClassifier findClassifier(UPackage parent, String name) {
        List elementOwnerships = parent.getOwnedElementOwnerships();
        Iterator itr = elementOwnerships.iterator();
        while (itr.hasNext()) {
            UElementOwnership ownership = (UElementOwnership) itr.next();
            UModelElement element = ownership.getOwnedElement();
            if (element instanceof UClassifier
                    && element.getNameString().equals(name)) {
                return (UClassifier) element;
            }
        }
        return null;
    }
}
