/*
 * Edits a constraint chosen in the property view through the subclass's editConstraint inside one
 * document transaction. The constraint comes from the constraint field if a caller set it.
 * Otherwise it is the first entry of the focused ConstraintContainer, which is kept in
 * constraintView so refreshConstraint can add the edited constraint back to it. The edit receives
 * the simple UML wrapper of the constraint's first constrained element.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ConstraintContainer;

/**
 * 要素に対する制約をプロパティビューから直接編集するコマンドの抽象クラス。
 *
 */
public abstract class EditConstraintFromPropViewCommand extends BaseCommand {

    // 編集コンポーネントのホルダ
    public ConstraintContainer constraintView;
    // 編集対象の制約要素を格納
    public UConstraint constraint = null;

    public EditConstraintFromPropViewCommand() {
    }

    // 実行処理
    public void execute() {

        try {
            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;

            // Once filled, the field is not cleared, so later calls on the same command reuse that
            // constraint without reading the selection again.
            if (constraint == null) {
                // 制約を取得する
                constraint = getSelectedConstraint();
            }
            if (constraint == null) {
                return;
            }
            // 制約に属する要素を取得する
            UModelElement modelElement = (UModelElement) constraint.getConstrainedElements().get(0);
            // transaction開始
            try {
                doc.startTransaction();

                // シンプルUML要素取得
                SimpleUmlUtil.setEntityStore(doc);
                SimpleModelElement constraintPackage =
                        (SimpleModelElement) SimpleUmlUtil.getSimpleUml(modelElement);

                editConstraint(constraint, constraintPackage);

                // transaction終了
                doc.commitTransaction();

                refreshConstraint(constraint);

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }

    }

    /*コマンド操作後にコンポーネントを更新する。*/
    public void refreshConstraint(UConstraint constraint) {

        if (constraintView != null) {
            constraintView.addConstraint(constraint);
        }
    }

    public abstract void editConstraint(UConstraint constraint, SimpleModelElement constraintPackage);

    /**
     * 選択されている制約要素を取得します。
     */
    public UConstraint getSelectedConstraint() {

        Component selectedComponent =
            AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();

        if (selectedComponent instanceof ConstraintContainer) {
            this.constraintView = (ConstraintContainer) selectedComponent;
            // 選択コンポーネントから UConstraint 要素を取得する
            Iterator itr = constraintView.constraintIterator();
            // Unlike the sibling getters, this one also accepts a null iterator and treats it as
            // nothing selected.
            if (itr != null && itr.hasNext()) {
                return (UConstraint)itr.next();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
