/*
 * Edits an include relationship chosen in the property view through the subclass's editInclude
 * inside one document transaction. The include is the first entry of the focused IncludeHolder,
 * which is kept in includeView for refreshInclude. The use case is the model element the property
 * view is showing. The edit runs only when that shown use case is the same object as the include's
 * addition, and it receives a SimpleUseCase that wraps that addition.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import java.awt.Component;
import java.util.Iterator;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.IncludeHolder;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * <含んでいる>関係をプロパティビューから編集するコマンドの抽象クラス。
 *
 */
public abstract class EditIncludeFromPropViewCommand extends BaseCommand {

    // <含んでる>プロパティビューの対象選択コンポーネント
    public IncludeHolder includeView;

    public EditIncludeFromPropViewCommand() {
    }

    /**
     * 実行処理
     */
    public void execute() {

        try {
            EntityStore doc =
                    AppContext.recentHistory.getCurrentProject().doc;
            //ユースケース要素選択取得
            UInclude include = getSelectedInclude();//選択されたインクルード要素取得
            // Both selections are read before any check. A shown element that is not a use case
            // throws ClassCastException in getSelectedUseCase, and the outer handler reports it.
            UUseCase extend = getSelectedUseCase();//選択されたユースケース要素取得
            if (include == null) {
                return;
            }

            UUseCase addition = include.getAddition();
            if (addition == null) {
                return;
            }

            SimpleUseCase simple =
                    new SimpleUseCase(doc, addition);
            if (extend == null) {
                return;
            }
            // The comparison is by reference. The edit proceeds only when the property view shows
            // the include's addition itself, not merely an equal use case.
            if (extend != addition) {
                return;
            }
            // transaction開始

            try {
                doc.startTransaction();

                // 編集処理
                editInclude(include, simple);
                // transaction終了
                doc.commitTransaction();
                refreshInclude(include);
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }

    }

    /**
     * 選択されたインクルードを取得する。
     */
    public UInclude getSelectedInclude() {
        Component selectedComponent =
            AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        if (selectedComponent instanceof IncludeHolder) {
            includeView = (IncludeHolder) selectedComponent;
            Iterator itr = includeView.getIncludes();
            if (itr.hasNext()) {
                return (UInclude)itr.next();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Called between start and commit, so a BadTransactionException it throws rolls back the whole
     * edit.
     */
    public abstract void editInclude(UInclude include, SimpleUseCase addition);

    public void refreshInclude(UInclude include) {
        if (includeView != null) {
            includeView.addInclude(include);
        }
    }

    /**
     * 選択されたユースケース要素を取得する
     */
    public UUseCase getSelectedUseCase() {
        UModelElement modelElement =
        	AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getModelElement();
        // A null model element returns null, which makes execute stop before the transaction.
        if (modelElement == null) {
            return null;
        }
        return (UUseCase) modelElement;
    }
}
