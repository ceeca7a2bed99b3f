/*
 * Lets the user choose, in a dialog, which attributes and operations of a classifier stay visible
 * on its presentation, then applies the choice in one transaction. execute uses the first selected
 * presentation, opens FeatureVisibilityDialog, and uses the two hasChanged methods to compare the
 * chosen lists with the current visibility. Only if something differs does it clear all hidden
 * marks and then hide each structural or behavioral feature missing from the chosen lists. The
 * editor's selection is saved before the dialog and restored afterward, except on the early
 * returns after the dialog closes.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JFrame;

import unnamed.FeatureVisibilityDialog;
import unnamed.ResourceManager;
import unnamed.ElementKey;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 属性／操作の表示設定を実行するコマンド。</p>
 *
 *
 */
public class SetFeatureVisibilityCommand extends BaseCommand {

    /**
     * 選択されたプレゼンテーション。
     */
    public IUPresentation[] selectedPresentations = null;

    /**
     * {@inheritDoc}。</p>
     * 対象のプレゼンテーションが分類子のプレゼンテーションでない場合は
     * コマンドを実行しません。
     */
    public void execute() {
        // The document is fetched outside the try, so a failure here is not reported by this
        // method's catch.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
            if (view == null) {
                return;
            }
            // Once filled from the editor, the field keeps those presentations for any later
            // execute on the same instance.
            if (selectedPresentations == null) {
                selectedPresentations = view.getPresentations();
            }
            if (selectedPresentations == null
                    || selectedPresentations.length == 0) {
                return;
            }
            // Only the first presentation is checked and used; any others are ignored.
            if (!(selectedPresentations[0] instanceof IClassifierPresentation)) {
                return;
            }

            IClassifierPresentation presentation =
                (IClassifierPresentation) selectedPresentations[0];
            // The selection is saved before validateView so that it can be put back at the end.
            List oldRef = view.getSelectionModel().getSelectedItems();
            view.getSelectionModel().validateView();
            try {
                // The dialog's owner frame comes from the project pane's wrapper, cast through
                // ElementKey to a JFrame.
                JFrame owner = (JFrame)
                    ((ElementKey)
                    	AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
                FeatureVisibilityDialog dialog
                    = createChooserDialog(
                        owner,
                        (ClassifierPresentation) selectedPresentations[0]);
                // The dialog gets a fixed 500 by 400 size and is centered on the owner.
                dialog.setSize(500, 400);
                dialog.setLocationRelativeTo(owner);
                dialog.setVisible(true);
                // Cancelling returns without restoring the saved selection.
                if (!dialog.isApproved()) {
                    return;
                }
                List structs = dialog.getSelectedStructuralFeatures();
                List behaves = dialog.getSelectedBehavioralFeatures();
                // No transaction is opened when both lists match the current visibility.
                if (!hasChangedStructuralFeatures(presentation, structs)
                        && !hasChangedBehavioralFeatures(presentation, behaves)) {
                    return;
                }

                doc.startTransaction();
                // Clearing every hidden mark first means the final state matches the dialog
                // exactly: the chosen features are visible and all others are hidden.
                presentation.removeAllInvlisibleFeatures();
                for (UFeature feature
                        : (List<UFeature>) ((UClassifier) presentation.getModel()).getStructuralFeatures()) {
                    if (!structs.contains(feature)) {
                        presentation.setFeatureVisibility(
                            feature, false);
                    }
                }
                for (UFeature feature
                        : (List<UFeature>) ((UClassifier) presentation.getModel()).getBehavioralFeatures()) {
                    if (!behaves.contains(feature)) {
                        presentation.setFeatureVisibility(
                            feature, false);
                    }
                }
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                // After a rollback, execution continues, so the saved selection is still restored.
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
            view.getSelectionModel().setItems(oldRef);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 本質的な構造的要素の再設定か判定します。
     *
     * @param pre 分類子プレゼンテーション
     * @param structs 新しい構造的要素のリスト
     * @return 変更したとみなす場合は {@code true}
     */
    private boolean hasChangedStructuralFeatures(IClassifierPresentation pre,
            List structs) {
        // Reports a change if any chosen feature is hidden now, or if any feature left out is
        // visible now. Example: with attributes a, b and c, where only c is hidden, choosing a and
        // b returns false, while choosing a and c returns true.
        for (int ite = 0; ite < structs.size(); ite++) {
            if (!pre.isFeatureVisible((UFeature) structs.get(ite))) {
                return true;
            }
        }

        for (UFeature feature
                : (List<UFeature>) ((UClassifier) pre.getModel()).getStructuralFeatures()) {
            if (!structs.contains(feature)) {
                if (pre.isFeatureVisible(feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本質的な振る舞い的要素の再設定か判定します。
     *
     * @param pre 分類子プレゼンテーション
     * @param behaves 新しい振る舞い的要素のリスト
     * @return 変更したとみなす場合は {@code true}
     */
    private boolean hasChangedBehavioralFeatures(IClassifierPresentation pre,
            List behaves) {
        // Same two checks as for structural features, applied to the classifier's behavioral
        // features.
        for (int ite = 0; ite < behaves.size(); ite++) {
            if (!pre.isFeatureVisible((UFeature) behaves.get(ite))) {
                return true;
            }
        }
        for (UFeature feature
                : (List<UFeature>) ((UClassifier) pre.getModel()).getBehavioralFeatures()) {
            if (!behaves.contains(feature)) {
                if (pre.isFeatureVisible(feature)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 設定ダイアログを作成します。
     *
     * @param owner 親フレーム
     * @param presentation 選択されたクラス・プレゼンテーション
     * @return 設定ダイアログ
     */
    private FeatureVisibilityDialog createChooserDialog(JFrame owner,
            ClassifierPresentation presentation) {
        FeatureVisibilityDialog dialog =
            new FeatureVisibilityDialog(owner, presentation);
        // Falls back to the key itself when the resource bundle lacks it.
        dialog.setTitle(getResourceString(
            "ui.dialog.multi_feature_visibility_chooser.title")); // NOI18N
        return dialog;
    }

    /**
     * リソースバンドルから指定されたキーに対するの文字列を獲得します。
     *
     * @param key キー
     * @return 指定されたキーに対応する文字列
     */
    private String getResourceString(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            // A missing resource yields the key string, so the dialog title is never null.
            return key;
        }
    }
}
