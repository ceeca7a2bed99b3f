/*
 * Moves a group of features next to a target feature within their shared owner. After setTarget
 * and setElements, execute first requires every element to share the target's namespace. It then
 * classifies the group as all structural or all behavioral, together with the target, and reorders
 * inside one transaction. Structural features move through SimpleClassifier.moveStructuralFeature
 * and behavioral ones through the classifier's moveBehavioralFeature. Semantic errors show a UML
 * error message and roll back; other failures are reported and rolled back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 要素の順番を変更するコマンドです。
 * 
 * 
 */
public class ChangeOrderCommand extends BaseCommand {

    /**
     * Features to move, processed in array order.
     */
    private UModelElement[] elements;

    /**
     * Feature the elements are moved relative to; it must be set before execute.
     */
    private UModelElement target;

    /**
     * ターゲット要素を設定します。
     * 
     * @param elem
     *            ターゲット要素
     */
    public void setTarget(UModelElement elem) {
        target = elem;
    }

    /**
     * Elements を設定します。
     * 
     * @param elements
     *            Elements
     */
    public void setElements(UModelElement[] elements) {
        this.elements = elements;
    }

    public void execute() {
        // A null or empty array is ignored.
        if (elements == null || elements.length == 0) {
            return;
        }

        UModelElement elem = null;
        // A single element from another namespace stops the command before any transaction starts.
        for (int i = 0; i < elements.length; i++) {
            elem = elements[i];
            if (elem.getNamespace() != target.getNamespace()) {
                return;
            }
        }

        // Both flags start true and any mismatch clears one. Example: two attributes and an
        // operation with an attribute target clear both flags, so the transaction commits with no
        // moves.
        boolean isStructural = true;
        boolean isBehavioral = true;
        for (int i = 0; i < elements.length; i++) {
            elem = elements[i];
            if (!(elem instanceof UStructuralFeature)
                    || !(target instanceof UStructuralFeature)) {
                isStructural = false;
            }
            if (!(elem instanceof UBehavioralFeature)
                    || !(target instanceof UBehavioralFeature)) {
                isBehavioral = false;
            }
        }

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

        // ----- ロック -----
        try {
            doc.startTransaction();
            // elem is the last element checked, and all elements share one namespace, so this
            // marks the common owner.
            EntityStore.markActiveModified ( elem.getNamespace() ) ;
            if (isStructural) {
                UStructuralFeature attr = (UStructuralFeature) target;

                // Each element is moved relative to the same target, one at a time in array order,
                // with a new SimpleClassifier wrapper each time.
                for (int i = 0; i < elements.length; i++) {
                    UStructuralFeature feature = (UStructuralFeature) elements[i];
                    // The shared namespace must be a classifier for the cast to succeed.
                    UClassifier classifier = (UClassifier) elem.getNamespace();
                    SimpleClassifier simpleClassifier = new SimpleClassifier(
                            doc, classifier);
                    // 構造的要素の順番を変更する。
                    simpleClassifier.moveStructuralFeature(feature, attr);
                }
            }

            if (isBehavioral) {
                UBehavioralFeature oper = (UBehavioralFeature) target;

                for (int i = 0; i < elements.length; i++) {
                    UBehavioralFeature feature = (UBehavioralFeature) elements[i];
                    UClassifier classifier = (UClassifier) elem.getNamespace();
                    // 振る舞い的要素の順番を変更する。
                    classifier.moveBehavioralFeature(feature, oper);
                }
            }

            // ----- アンロック -----
            doc.commitTransaction();
        } catch (UMLSemanticsException ex) {
            // ----- アンロック -----
            MessageView.showError("uml", ex.getMessage());
            doc.rollbackTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            // ----- アンロック -----
            doc.rollbackTransaction();
        } catch (Exception ex) {
            // Other exceptions are reported and abort the transaction.
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        }
    }

}
