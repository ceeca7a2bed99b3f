/*
 * Sets or toggles whether use case names sit inside the oval. Targets come from the presentations
 * field, or from the active editor when that field is null. With forceValue true, each target is
 * set to withinOvalNameValue; otherwise each one is flipped. All changes share one transaction.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * ユースケース名のオーバル内配置有無プロパティの値をセットするコマンド。
 * 
 */
public class SetUseCaseNameInOvalCommand extends BaseCommand {

    /**
     * 対象プレゼンテーション。<br>
     * デフォルトは{@code null}。
     * 
     */
    public IUPresentation[] presentations = null;

    /**
     * ユースケース名のオーバル内配置有無プロパティの値。<br>
     * デフォルトは{@code true}。
     * 
     */
    public boolean withinOvalNameValue = true;

    /**
     * ユースケース名のオーバル内配置有無プロパティの値が指定されているかどうかを示す。<br>
     * デフォルトは{@code false}(指定なし、現在の値を反転する)。
     * 
     */
    public boolean forceValue = false;

    public void execute() {
        EntityStore ddm = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // An array assigned before execute takes priority, and a filled array stays in the
            // field.
            if (presentations == null) {
                DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
                if (view != null) {
                    presentations = view.getPresentations();
                }
            }

            // The command returns before any transaction when there is nothing to change.
            if (presentations == null || presentations.length == 0) {
                return;
            }

            try {
                ddm.startTransaction();

                for (int i = 0; i < presentations.length; i++) {
                    // Only use case presentations pass this check, so the cast to
                    // IUseCasePresentation below always holds.
                    if (presentations[i] instanceof IUseCasePresentation) {
                        IUseCasePresentation pr =
                            (IUseCasePresentation)presentations[i];
                        boolean currentValue = pr.isWithinOvalName();
                        // 値の指定がある場合
                        if (forceValue) {
                            // Only differing targets are written: with value true and current
                            // true, nothing is set.
                            if (currentValue != withinOvalNameValue) {
                                pr.setWithinOvalName(withinOvalNameValue);
                            }
                        }
                        // 指定が無い場合 toggle
                        else {
                            // Each target flips on its own, so a mixed selection of true and false
                            // becomes false and true.
                            pr.setWithinOvalName(!currentValue);
                        }
                    }
                }

                // A BadTransactionException reports and rolls back; any other exception is only
                // reported by the outer catch.
                ddm.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                ddm.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

}
