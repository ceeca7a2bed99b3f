/*
 * Abstract base for commands that change one property of a simple ER diagram inside a document
 * transaction. execute needs a non-null name from setParameter and a target from the subclass's
 * getTargetElement that isDiagram accepts. The subclass then decides through isEditable whether a
 * transaction is opened at all. If it is, the subclass makes its change in applyProperty on the
 * wrapper that getSimpleDiagram builds for the current project's document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERDiagram;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.MessageView;
import unnamed.ModelDocument;

/**
 * シンプルERダイアグラムのプロパティを設定するコマンドの抽象クラス。
 *
 */
public abstract class SetERDiagramPropertyCommand extends BaseCommand {

    /**
     * 名前。
     */
    private String name = null;


    /**
     * 名前をセットします。
     *
     * @param name 名前
     */
    public void setParameter(String name) {
        // A null name, including when this is never called, makes execute return before the target
        // is even looked up.
        this.name = name;
    }


    /**
     * 名前を返します。
     *
     * @return 名前
     */
    public String getName() {
        return name;
    }


    /**
     * {@inheritDoc}<BR>
     * nameがnullの場合は無視します。
     * シンプルERダイアグラムを機能を介して変更の適用、反映を行います。
     */
    public void execute() {
        // Nothing is looked up or reported when no name has been given.
        if (name == null) {
            return;
        }
        try {
            UModelElement me = getTargetElement();
            // A null target also ends here, because instanceof is false for null.
            if (!isDiagram(me)) {
                return;
            }

            // The document comes from the current project, so the transaction covers the diagram
            // only if the diagram belongs to that project.
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            UERDiagram diagram = (UERDiagram) me;

            // Every failure after startTransaction aborts the transaction, so the document is
            // never left with one open. A UMLSemanticsException aborts without any message.
            try {
                // When isEditable returns false, no transaction is opened and nothing is shown.
                if (isEditable(diagram)) {
                    doc.startTransaction();
                    // The wrapper is built after startTransaction, so building it and applying the
                    // property both happen inside the open transaction.
                    applyProperty(
                        getSimpleDiagram(doc, diagram)
                    );
                    doc.commitTransaction();
                }
            } catch (UMLSemanticsException e) {
                doc.rollbackTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (ERException e) {
                MessageView.showError("er", e.getMessage());
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            // Catches whatever the inner handlers do not, such as failures in getTargetElement or
            // in the document lookup, and reports it without touching any transaction.
            MessageView.reportException(e);
        }
    }

    /**
     * コマンドが実行可能な状態かどうか。
     *
     * @param me 対象ダイアグラム
     * @return 実行可能な場合、<code>true</code>
     */
    public abstract boolean isEditable(
        UERDiagram me);

    /**
     * プロパティを適用します。
     *
     * @param diagram プロパティ専用のダイアグラム
     */
    public abstract void applyProperty(
        SimpleERDiagram diagram);


    /**
     * 実行対象の要素を返します。
     *
     * @return 実行対象の要素
     */
    public abstract UModelElement getTargetElement();


    /**
     * 指定されたモデル要素がダイアグラムかどうか判定します。
     *
     * @param me チェック対象の要素
     * @return ダイアグラムの場合true
     */
    public boolean isDiagram(UModelElement me) {
        return me instanceof UERDiagram;
    }

    /**
     * ERダイアグラムから特殊化されたERダイアグラムを返します。
     *
     * @param doc ダイアグラムが属するドキュメント
     * @param diagram ERダイアグラム
     * @return 特殊化されたダイアグラム
     */
    public SimpleERDiagram getSimpleDiagram(ModelDocument doc, UERDiagram diagram) {
        // The entity store must be set to this document before getSimpleUml, so that the wrapper
        // is built against the document that holds the transaction.
        SimpleUmlUtil.setEntityStore(doc);
        return (SimpleERDiagram) SimpleUmlUtil.getSimpleUml(diagram);
    }
}
