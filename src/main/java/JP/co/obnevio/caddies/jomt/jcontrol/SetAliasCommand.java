/*
 * Writes one alias string onto the model element or presentation behind a tree node, inside a
 * transaction on the current project's store. Callers set it up with setAlias, setAliasKind and
 * setTarget before calling execute; kind 2 writes alias 1, kind 3 writes alias 2, and any other
 * kind does nothing. ER attributes are updated through a SimpleERAttribute wrapper, and other
 * model elements and presentations are updated through LanguageAliasUtil.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ConflictTreeNode;
import unnamed.LanguageAliasUtil;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.EntityStore;

/**
 * 異言語表示のエイリアス名設定を行うコマンドクラス。
 *
 *
 */
public class SetAliasCommand extends BaseCommand {
    /**
     * エイリアス。
     */
    private String alias = "";
    /**
     * エイリアスの種類。
     */
    private int aliasKind;
    /**
     * 対象ノード
     */
    private ConflictTreeNode target;

    /**
     * Replaces the empty-string default; whatever value is passed, null included, is written as
     * given by the next execute.
     */
    public void setAlias(String aliasName) {
        this.alias = aliasName;
    }

    /**
     * エイリアスの設定を行う。
     */
    public void execute() {
        try {
            EntityStore doc =
                AppContext.sessionManager.getCurrentProject().doc;

            Object element = null;
            // The instanceof test is false when no target was set, so element stays null and
            // execute returns without a transaction.
            if (target instanceof ConflictTreeNode) {
                PresentationRef ref = (PresentationRef) target.getUserObject();
                element = ref.getElement();
                // The referenced element is preferred; the presentation is used only when the ref
                // carries no element.
                if (element == null) {
                    element = ref.getPresentation();
                }
            }

            if (element == null) {
                return;
            }

            // エイリアス1、エイリアス2のみ対象とする。
            if (aliasKind != 2 && aliasKind != 3) {
                return;
            }
            try {
                doc.startTransaction();

                // An element that is neither a UModelElement nor an IUPresentation changes
                // nothing, yet the transaction is still committed.
                if (element instanceof UModelElement) {
                    if (aliasKind == 2) {
                        if (element instanceof ERAttribute) {
                            SimpleERAttribute ar = new SimpleERAttribute(doc, (ERAttribute) element);
                            ar.setAlias1(alias);
                        } else {
                            LanguageAliasUtil.setAlias1((UModelElement) element, alias);
                        }
                    } else {
                        if (element instanceof ERAttribute) {
                            SimpleERAttribute ar = new SimpleERAttribute(doc, (ERAttribute) element);
                            ar.setAlias2(alias);
                        } else {
                            LanguageAliasUtil.setAlias2((UModelElement) element, alias);
                        }
                    }
                } else if (element instanceof IUPresentation) {
                    if (aliasKind == 2) {
                        LanguageAliasUtil.setAlias1((IUPresentation) element, alias);
                    } else {
                        LanguageAliasUtil.setAlias2((IUPresentation) element, alias);
                    }
                }

                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }

    }

    /**
     * Only 2 and 3 lead to a write in execute; other values make it return early.
     */
    public void setAliasKind(int val) {
        aliasKind = val;
    }

    public void setTarget(ConflictTreeNode t) {
        target = t;
    }
}
