/*
 * Writes five ER data type properties of a classifier through its simple UML wrapper. Callers pass
 * the classifier with setClassifier and a value array with setValues before calling execute. The
 * array is read by position as name, data type length, precision, default length and definition,
 * so it needs at least five entries. When every value matches what the wrapper already holds,
 * nothing is written and no transaction starts.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * ERデータ型のプロパティを編集するコマンド。
 *
 */
public class EditERDataTypeCommand extends BaseCommand {

    private UClassifier classifier;

    private String[] values;

    public EditERDataTypeCommand() {
        classifier = null;
        values = null;
    }

    /**
     * 実行処理
     */
    public void execute() {

        EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
        if (doc == null) {
            return;
        }
        try {
            SimpleClassifier simple =
                    (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
            // Any single difference makes the whole condition false, and then all five setters
            // run. For example, if only values[1] changes from "10" to "20", the name, precision,
            // default length and definition are written again with their unchanged values.
            if (simple.getName().equals(values[0])
                            && simple.getERDataTypeLength().equals(values[1])
                            && simple.getERDataTypePrcision().equals(values[2])
                            && simple.getERDefaultLength().equals(values[3]) && simple.getDefinition().
                            equals(values[4])) {
                return; //変更なし
            }

            // useTransaction comes from BaseCommand. When it is false, the caller owns the
            // transaction, but the rollback calls below run regardless of this flag.
            if (useTransaction) {
                doc.startTransaction();
            }

            simple.setName(values[0]);
            simple.setERDataTypeLength(values[1]);
            simple.setERDataTypePrcision(values[2]);
            simple.setERDefaultLength(values[3]);
            simple.setDefinition(values[4]);

            if (useTransaction) {
                doc.commitTransaction();
            }
        } catch (UMLSemanticsException ex) {
            doc.rollbackTransaction();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            doc.rollbackTransaction();
        } catch (final Exception ex) {
            MessageView.reportException(ex);
            if (useTransaction) {
                doc.rollbackTransaction();
            }
        } finally {
        }
    }

    public void setClassifier(UClassifier classifier) {
        this.classifier = classifier;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
