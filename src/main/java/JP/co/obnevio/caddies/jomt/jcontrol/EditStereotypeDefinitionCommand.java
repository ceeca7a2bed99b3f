/*
 * Edits a stereotype definition in a view, then stores the result in the document through the UML
 * profile manager in one transaction. The constructor captures the focused property-view component
 * and its definition, so the command must be created while a StereotypeSelectionComponent is
 * focused. After storing, it notifies the observers of the definition and of the current model,
 * and records a history entry before commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import unnamed.ElementKey;
import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.GuiFactory;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.Visibility;
import unnamed.StereotypeSelectionComponent;

/**
 * ステレオタイプ定義を行うコマンドです。
 *
 *
 */
public class EditStereotypeDefinitionCommand extends BaseCommand {

    /** 編集対象ステレオタイプ(コンポーネント) */
    private StereotypeSelectionComponent stereotypeView;

    /** 編集対象ステレオタイプ */
    private StereotypeDefinition stereotype;

    /**
     * デフォルトコンストラクタです。
     */
    public EditStereotypeDefinitionCommand() {
        // The cast runs at construction. Any other focused component makes the constructor throw
        // ClassCastException, and a null one leaves stereotypeView null, so the next line throws
        // NullPointerException.
        stereotypeView =
            (StereotypeSelectionComponent)
             AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getSelectedComponent();
        stereotype = stereotypeView.getStereotypeDefinition();
    }

    /**
     * 各種アクションの実行メソッドです。
     */
    public void execute() {
        try {
            EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
            // When the component had no definition, execute does nothing.
            if (stereotype == null) {
                return;
            }
            // ステレオタイプの編集
            ElementKey root = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
            Visibility visibility =
                GuiFactory.getInstance().createStereotypeView(root, stereotype);
            visibility.setVisible(true);
            // Storing happens only if, once setVisible returns, the view is still showing and
            // enabled. Otherwise no transaction starts and nothing is written.
            if (!visibility.isShowing()) {
                return;
            }
            if (!visibility.isEnabled()) {
                return;
            }
            // Transaction開始
            try {
                doc.startTransaction();

                UMLProfileManager pm = UMLProfileManager.instance();
                // store runs after startTransaction. A BadTransactionException from it or from the
                // notifications below is reported and rolled back.
                pm.store(doc);

                // プロファイルが変化したことを知らせる
                stereotype.notifyObservers();
                // 現在のモデルを変更済みにする
                ElementUtil.getCurrentModel().setChanged();
                // 現在のモデルの監視者に通知
                ElementUtil.getCurrentModel().notifyObservers();

                // 履歴登録
                ModifyHistoryManager.getManager().addHistory(ElementUtil.getCurrentModel(), 1);

                // transaction終了
                doc.commitTransaction();

            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        } finally {
        }
    }
}
