/*
 * Sets the conclusive flag on the ER model behind subtype relationship presentations. Targets come
 * from the presentations field, or from findPresentations when the field is null. Each matching
 * presentation gets its own transaction. For a shared presentation, every presentation in its
 * shared group is updated within that transaction. The flag is written on the
 * SimpleERSubtypeRelationship wrapper of the presentation's model.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 包含プレゼンテーションに結論制約をセットするコマンド。
 * 
 */
public class SetSubtypeRelationshipTypeCommand extends BaseCommand {

    /**
     * 対象プレゼンテーション。
     * 
     */
    public IUPresentation[] presentations = null;
    /**
     * Holds the raw parameter string; only "isConclusive" and "isNotConclusive" change the flag
     * that execute writes.
     */
    public String conclusiveOption = null;

    /**
     * 設定値を変更する。
     * <p>
     * <dl>
     * <dt><b>引数 <i>option</i></b></dt>
     * <dd>"isConclusive":結論制約有効</dd>
     * <dd>"isNotConclusive":結論制約無効</dd>
     * </dl>
     * 
     */
    public void setParameter(String option) {
        conclusiveOption = option;
    }

    /**
     * 対象プレゼンテーションを取得する。<br>
     * 対象プレゼンテーションは、現在の図エディタから取得する。
     * 
     * @return 対象プレゼンテーション
     */
    public IUPresentation[] findPresentations() {
        // Stays null when no diagram editor is active, and execute then returns without changes.
        UPresentation[] targets = null;
        DiagramEditorView view = AppContext.sessionManager.getActiveDiagramEditor();
        if (view != null) {
            targets = view.getPresentations();
        }
        return targets;
    }

    /**
     * コマンド実行。
     */
    public void execute() {
        try {
            EntityStore ddm = AppContext.recentHistory.getCurrentProject().doc;
            // Without a document, the command returns before touching any presentation.
            if (ddm == null) {
                return;
            }

            if (presentations == null) {
                presentations = findPresentations();
            }

            if (presentations == null || presentations.length == 0) {
                return;
            }

            // Declared outside the loop, so an unrecognized or null option keeps the previous
            // value, which starts as false. With a null option, every target is therefore set to
            // false.
            boolean conclusive = false;
            for (int i = 0; i < presentations.length; i++) {
                if (presentations[i] instanceof IERSubtypeRelationshipPresentation) {
                    IERSubtypeRelationshipPresentation sr = (IERSubtypeRelationshipPresentation)presentations[i];
                    if ("isConclusive".equals(conclusiveOption)) {
                        conclusive = true;
                    } else if ("isNotConclusive"
                            .equals(conclusiveOption)) {
                        conclusive = false;
                    }
                    try {
                        // Each presentation has its own transaction: a failure rolls back only
                        // that presentation's change, and earlier commits stay.
                        ddm.startTransaction();
                        
                        if (sr.isShared()) {
                            // This local list shadows the presentations field only inside this
                            // block; the outer loop still walks the field.
                            List presentations = sr.getSharedGroup()
                                    .getSharedPresentations();
                            for (Iterator it = presentations.iterator(); it
                                    .hasNext();) {
                                IERSubtypeRelationshipPresentation s = (IERSubtypeRelationshipPresentation)it
                                        .next();
                                setConclusive(conclusive, s);
                            }
                        } else {
                            setConclusive(conclusive, sr);
                        }
                        
                        ddm.commitTransaction();
                    } catch (UMLSemanticsException e) {
                        ddm.rollbackTransaction();
                    } catch (ERException e) {
                        ddm.rollbackTransaction();
                    } catch (BadTransactionException e) {
                        MessageView.reportException(e);
                        ddm.rollbackTransaction();
                    }
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Goes from the presentation to its model and then to the model's SimpleUML wrapper, which the
     * cast requires to be a SimpleERSubtypeRelationship.
     */
    private void setConclusive(boolean conclusive,
            IERSubtypeRelationshipPresentation sr) {
        SimpleERSubtypeRelationship simpleSr = (SimpleERSubtypeRelationship)SimpleUmlUtil
                .getSimpleUml(sr.getModel());
        simpleSr.setConclusive(conclusive);
    }
}
