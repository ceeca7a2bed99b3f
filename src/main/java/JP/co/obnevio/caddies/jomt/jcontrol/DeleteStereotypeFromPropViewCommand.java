/*
 * Removes the stereotypes selected in the property panel from the element shown there, within one
 * transaction. A caller may preset stereotypes and element; otherwise execute reads them from the
 * panel. If the element is a classifier stereotyped "interface" with a class-notation
 * presentation, an UnCombinedInterfaceCommand first runs inside the same transaction. Each
 * stereotype is then removed through its SimpleUML wrapper and the element's presentations are
 * refreshed. A BadTransactionException rolls back, and other exceptions are only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementPanelTwo;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRefresher;
import unnamed.PropertyTabPane;

/**
 * プロパティ パネルで選択されているステレオタイプを要素から削除するコマンドクラスです。
 */
public class DeleteStereotypeFromPropViewCommand extends BaseCommand {

    /**
     * 要素のステレオタイプ
     */
    public Iterator stereotypes = null;

    /**
     * 要素
     */
    public UModelElement element = null;

    @Override
    public void execute() {
        try {
            EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
            if (stereotypes == null) {
                stereotypes = getSelectedStereotypes();
            }
            // An empty iterator ends the command before any transaction is started.
            if (stereotypes == null || !stereotypes.hasNext()) {
                return;
            }
            try {
                es.startTransaction();
                SimpleUmlUtil.setEntityStore(es);
                // The element is looked up only after the transaction has started, and a preset
                // element is used as it is.
                if (element == null) {
                    element = getElement();
                }
                // インターフェースの場合はクラス表記との結合を解除する。
                // Only an element with a class-notation presentation has one to uncombine; a null
                // presentation would make the sub-command take the editor's selection instead.
                if (isInterfaceClassifier() && getClassifierPresentation() != null) {
                    IClassifierPresentation pre = getClassifierPresentation();
                    UnCombinedInterfaceCommand command = new UnCombinedInterfaceCommand();
                    command.setClassifierPresentation(pre);
                    // The sub-command joins this transaction instead of opening its own, so its
                    // changes commit or roll back together with the stereotype removal.
                    command.setUseTransaction(false);
                    executeCommand(command);
                }
                // ステレオタイプを削除する。
                while (stereotypes.hasNext()) {
                    UStereotype uStereotype = (UStereotype) stereotypes.next();
                    SimpleUmlUtil.getSimpleUml(uStereotype).remove();
                }
                // The element's presentations are refreshed inside the transaction, before the
                // commit.
                PresentationRefresher.refresh(element);
                es.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                es.rollbackTransaction();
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
    public UModelElement getElement() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        return pane.getModelElement();
    }

    /**
     * プロパティ パネルで選択されているステレオタイプを取得します。
     *
     * @return 選択されているステレオタイプ
     */
    public Iterator getSelectedStereotypes() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        ElementPanelTwo panel =
                (ElementPanelTwo) pane.getSelectedComponent();
        // With any other tab selected, this cast throws ClassCastException, which execute catches
        // and reports.
        return panel.getStereotypes();
    }

    /**
     * プロパティ パネルに表示されている要素がインターフェースであるかを返します。
     *
     * @return 要素がインターフェースである場合true そうでない場合false
     */
    private boolean isInterfaceClassifier() {
        // An element that is not a classifier, including null, is never treated as an interface.
        if (element instanceof UClassifier) {
            return SimpleModelElement.containsSpecifiedStereotype(
                    (UClassifier) element, "interface");
        }
        return false;
    }

    /**
     * プロパティ パネルに表示されている要素のクラス表記を取得します。
     * @return プロパティ パネルに表示されている要素のクラス表記
     */
    private IClassifierPresentation getClassifierPresentation() {
        // execute calls this only after isInterfaceClassifier returned true, which ensures element
        // is not null. The first presentation implementing IClassifierPresentation, in collection
        // order, is returned; if there is none, null is returned.
        Object[] presentations = element.getPresentations().toArray();
        for (int i = 0; i < presentations.length; i++) {
            IUPresentation pre = (IUPresentation) presentations[i];
            if (pre instanceof IClassifierPresentation) {
                return (IClassifierPresentation) pre;
            }
        }
        return null;
    }

}
