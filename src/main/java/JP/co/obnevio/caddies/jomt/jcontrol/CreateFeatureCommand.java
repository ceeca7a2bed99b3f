/*
 * Base command that adds an attribute or operation to a classifier inside a model transaction.
 * execute resolves the target classifier once through the subclass's selectClassifier and rejects
 * null and use cases. It then runs createFeature between start and commit, shows the new element
 * and calls afterCreate. Semantic errors roll back and retry with the same classifier. Subclasses
 * supply createFeature, which may build on createAttribute or createOperation, and
 * selectClassifier, which may use the lookup helpers.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceManager;
import unnamed.IconLoader;
import unnamed.ModelEditorUtils;
import unnamed.BaseCommand;
import unnamed.ViewManager;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.EntityStore;
import unnamed.MessageView;

public abstract class CreateFeatureCommand extends BaseCommand {

    /**
     * When set, new attributes and operations are created as siblings of this feature rather than
     * added directly to the classifier; it must be a UAttribute or UOperation to match the builder
     * used.
     */
    public UFeature feature;
    /**
     * Passed to setActive while the new element is shown; setActive is set back to false after
     * commit.
     */
    private boolean transactional = false;
    /**
     * When false, execute runs with no start, commit or rollback, so the caller owns the
     * transaction.
     */
    private boolean useTransaction = true;
    /**
     * Result of the last createFeature call, readable after execute.
     */
    public UFeature newFeature;
    /**
     * Cached across retries, so selectClassifier runs at most once per command;
     * setTargetClassifier presets it and skips the selection.
     */
    private UClassifier targetClassifier = null;

    public void setFeature(UFeature feature) {
        this.feature = feature;
    }

    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // Bounds the retries: each UMLSemanticsException or ERException rolls back and loops, so
        // at most 100 attempts are made before the method ends with nothing created.
        int retryCount = 100;
        while (retryCount-- > 0) {
            try {
                if (targetClassifier == null) {
                    targetClassifier = selectClassifier();
                }
                // A null or invalid classifier falls through to return with no change.
                if (isValidClassifier(targetClassifier)) {
                    ModelUpdateCommand command = new ModelUpdateCommand();
                    executeCommand(command);

                    // Runs before the transaction starts, so this edit is not part of the new
                    // feature's transaction.
                    ViewManager.getInstance().getPropertyView().finishEditing();

                    try {
                        if (useTransaction) {
                            doc.startTransaction();
                        }

                        newFeature = createFeature(doc, targetClassifier);
                        // Runs inside the transaction, so any exception it throws is handled by
                        // the catches below together with the new feature.
                        targetClassifier.ensureWellFormed();

                        AppContext.modelEditorUtils.setActive(transactional);
                        AppContext.sessionManager.showElement(newFeature);

                        if (useTransaction) {
                            doc.commitTransaction();
                        }

                        AppContext.modelEditorUtils.setActive(false);
                    } catch (UMLSemanticsException err) {
                        if (useTransaction) {
                            doc.rollbackTransaction();
                        }
                        // Retries the loop with the cached classifier, creating a fresh feature
                        // under a new transaction.
                        continue;
                    } catch (ERException err) {
                        if (useTransaction) {
                            doc.rollbackTransaction();
                        }
                        continue;
                    } catch (BadTransactionException err) {
                        MessageView.reportException(err);
                        if (useTransaction) {
                            doc.rollbackTransaction();
                        }
                    } catch (RuntimeException err) {
                        if (useTransaction) {
                            doc.rollbackTransaction();
                        }
                        // The rethrown exception is caught by the outer handler, reported, and
                        // ends the command.
                        throw err;
                    }
                    afterCreate();
                }
                return;
            } catch (Exception err) {
                MessageView.reportException(err);
                return;
            }
        }
    }

    /**
     * Accepts any non-null classifier except a use case; subclasses can override this to narrow
     * the targets.
     */
    public boolean isValidClassifier(UClassifier classifier) {

        //UseCaseは除外
        if (classifier != null && !(classifier instanceof UUseCase)) {
            return true;
        }
        return false;
    }

    /**
     * Hook run after an attempt that was not retried, including one ended by
     * BadTransactionException; empty here.
     */
    public void afterCreate() {
    }

    public abstract UFeature createFeature(EntityStore doc, UClassifier classifier);

    public UFeature createAttribute(EntityStore doc, UClassifier classifier) {
        return buildAttribute(doc, classifier, feature);
    }

    /**
     * Builds a private int attribute named from the attribute label and the project's attribute
     * counter, so counter 3 gives the label followed by 3 and leaves the counter at 4; with a
     * feature it is placed as a sibling, otherwise in classifier.
     */
    private UFeature buildAttribute(EntityStore doc, UClassifier classifier, UFeature feature) {
        SimpleAttribute ssa = new SimpleAttribute(doc);

        String name = new StringBuffer().append(
                ResourceManager.getInstance().getString("uml.attribute.label")).append(
                AppContext.recentHistory.getCurrentProject().attributeNum++).toString();

        UAttribute newAttribute = null;
        if (feature == null) {
            newAttribute = ssa.createAttribute(classifier, JUPrimitive.INT, name);
        } else {
            newAttribute = ssa.createBrotherAttribute((UAttribute) feature, JUPrimitive.INT, name);
        }
        ssa.setVisibility(UVisibilityKind.PRIVATE);

        return newAttribute;
    }

    public UFeature createOperation(EntityStore doc, UClassifier classifier) {
        return buildOperation(doc, classifier, feature);
    }

    /**
     * Creates an operation in classifier or beside feature and names it from the operation label
     * and the project's method counter. It is made abstract when the classifier carries the
     * interface stereotype, and it gets a void return parameter so each new operation has a return
     * type.
     */
    private UFeature buildOperation(EntityStore doc, UClassifier classifier, UFeature feature) {
        SimpleOperation sso = new SimpleOperation(doc);
        UOperation newOperation = null;
        if (feature == null) {
            newOperation = sso.createOperation(classifier);
        } else {
            newOperation = sso.createBrotherOperation((UOperation) feature);
        }

        sso.setName(new StringBuffer().append(
                ResourceManager.getInstance().getString("uml.operation.label")).append(
                AppContext.recentHistory.getCurrentProject().methodNum++).toString());

        if (SimpleModelElement.containsSpecifiedStereotype(classifier, "interface")) {

            sso.setAbstract(true);
        }

        JSimpleParameter param = new JSimpleParameter(doc);
        param.createParameter(newOperation, JUPrimitive.VOID);
        param.setDirection(UParameterDirectionKind.RETURN);

        return newOperation;
    }

    public abstract UClassifier selectClassifier();

    /**
     * Returns the one classifier the diagram selection refers to: a class plus some of its
     * attributes returns that class. Two different selected classifiers, any element that is
     * neither feature nor classifier, or a feature owned by another classifier give null. A
     * feature's classifier is read from the model of its presentation.
     */
    public UClassifier findSelectedClassifier() {
        Object[] selections = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();

        if (selections == null || selections.length == 0
                || !(selections[0] instanceof PresentationRef)) {

            return null;
        }

        UClassifier classifier = null;
        List<UFeature> features = new ArrayList<UFeature>();

        for (int i = 0; i < selections.length; i++) {
            UElement element = ((PresentationRef) selections[i]).getElement();
            if (element instanceof UFeature) {

                features.add((UFeature) element);
                classifier = (UClassifier) ((PresentationRef) selections[i]).getPresentation().getModel();

            } else if (element instanceof UClassifier) {

                if (classifier == null) {
                    classifier = (UClassifier) element;

                } else if (classifier != (UClassifier) element) {
                    return null;
                }
            } else {
                return null;
            }
        }

        if (classifier != null) {
            for (UFeature feature : features) {
                if (feature.getOwner() != classifier) {
                    return null;
                }
            }
        }

        return classifier;
    }

    /**
     * Returns the model held as current by ModelEditorUtils when it is a classifier, otherwise
     * null.
     */
    public UClassifier getCurrentClassifier() {
        ModelEditorUtils util = ModelEditorUtils.getInstance();

        UModelElement me = util.getCurrentModel();
        UClassifier owner =
                (me != null && me instanceof UClassifier)
                        ? (UClassifier) me
                        : null;

        return owner;
    }

    public UClassifier getActiveClassifier() {
        // Uses the model shown in the property view's current tab. The diagram editor is closed
        // only when that model is a classifier.
        UModelElement element = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab().getModelElement();
        UClassifier owner =
                (element instanceof UClassifier)
                        ? (UClassifier) element
                        : null;
        // Returning here leaves the diagram editor open.
        if (owner == null) {
            return null;
        }

        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor != null) {
            editor.onClose();
        }

        return owner;
    }

    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

    public void setUseTransaction(boolean useTransaction) {
        this.useTransaction = useTransaction;
    }

    public boolean getTransactional() {
        return transactional;
    }

    public void setTargetClassifier(UClassifier targetClassifier) {
        this.targetClassifier = targetClassifier;
    }
}
