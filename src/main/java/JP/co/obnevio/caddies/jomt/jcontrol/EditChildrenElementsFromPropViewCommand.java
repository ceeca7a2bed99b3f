/*
 * Edits the children of a classifier or package picked in the property view, running the
 * subclass's editChildElements inside one document transaction. execute asks getSelectedClassifier
 * and getSelectedPackage for the first element of the focused component. Each getter also stores
 * that component in classifierView or packageView, and the refresh methods later use those fields
 * to show the edited element again. A classifier is edited when it has a namespace and is not a
 * subsystem; otherwise a package with a namespace is edited. In both cases the edit receives a
 * SimplePackage that wraps the element's parent namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.ClassifierList;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PackageView;

/**
 * 子を持つ要素をプロパティビューから編集するコマンド。
 *
 */
public abstract class EditChildrenElementsFromPropViewCommand extends BaseCommand {

    // クラス子要素選択コンポーネント
    public ClassifierList classifierView;
    //パッケージ子要素選択コンポーネント
    public PackageView packageView;

    public EditChildrenElementsFromPropViewCommand() {
    }

    /**
     * 実行処理
     */
    public void execute() {
        // クラスを編集したかどうか
        boolean isClassifier = false;
        try {
            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;

            // Both lookups read the same focused component. A ClassifierList yields a classifier
            // and a PackageView yields a package; when neither yields anything, execute stops
            // before any transaction starts.
            UClassifier actor = getSelectedClassifier();   // クラス
            UPackage packages = getSelectedPackage();         // パッケージ
            if (actor == null && packages == null) {
                return;
            }
            // Transaction開始
            try {
                doc.startTransaction();

                if (actor != null && actor.getNamespace() != null
                                && !(actor instanceof USubsystem)) {
                    // クラスの編集
                    UPackage namespace = (UPackage) actor.getNamespace();
                    // The parent namespace is cast to UPackage. A parent of another type throws
                    // ClassCastException, which the RuntimeException handler below rolls back
                    // before rethrowing.
                    editChildElements(actor, new SimplePackage(doc, namespace));
                    isClassifier = true;
                }else if ( packages != null && packages.getNamespace() != null ) {
                    // パッケージの編集
                    UPackage namespace = (UPackage) packages.getNamespace();
                    editChildElements(packages, new SimplePackage(doc, namespace));
                }
                // transaction終了
                doc.commitTransaction();

                // isClassifier is set only on the classifier branch. The package refresh therefore
                // also runs when neither branch edited anything, for example a classifier whose
                // namespace is null with no package selected.
                if (isClassifier) {
                    refreshClassifier(actor);
                } else {
                    refreshPackage(packages);
                }
            } catch (BadTransactionException ex) {
                // A transaction failure is reported and rolled back here. Any other runtime
                // exception is rolled back and then reported by the outer handler.
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (RuntimeException ex) {
                doc.rollbackTransaction();
                throw ex;
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }

    /*コマンド操作後にコンポーネントを更新する・*/
    public void refreshClassifier(UClassifier classifier) {
        if (classifierView != null) {
            classifierView.addClassifier(classifier);
        }
    }

    public void refreshPackage(UPackage pkg){
        if ( packageView != null ){
            packageView.addPackage(pkg);
        }
    }
    /**
     * クラス要素を取得する。
     */
    public UClassifier getSelectedClassifier() {
        Component selectedComponent =
            AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        // Only the first element the list's iterator yields is edited. An empty list returns null,
        // and the component is still kept in classifierView.
        if (selectedComponent instanceof ClassifierList) {
            classifierView = (ClassifierList) selectedComponent;
            Iterator itr = classifierView.elementIterator();
            if (itr.hasNext()) {
                return (UClassifier)itr.next();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * パッケージ要素を取得する。
     */
    public UPackage getSelectedPackage() {
        Component selectedComponent =
            AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        if (selectedComponent instanceof PackageView) {
            packageView = (PackageView) selectedComponent;
            // As with classifiers, only the first selected package is used, and an empty selection
            // returns null.
            Iterator itr = packageView.getSelectedElements();
            if (itr.hasNext()) {
                return (UPackage)itr.next();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 親パッケージのシンプルUML要素を用いて選択要素を編集する。
     *
     * @param modelElement
     */
    public abstract void editChildElements(UModelElement modelElement, SimplePackage packages);
}
