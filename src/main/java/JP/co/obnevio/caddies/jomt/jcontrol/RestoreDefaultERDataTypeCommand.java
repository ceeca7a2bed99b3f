/*
 * Resets the ER data types owned by the current ER datatype container. Types whose names count as
 * built in get their properties rewritten from the ERDataTypeProperty template, and every other
 * type is deleted. Both actions are handed to EditERDataTypeCommand and DeleteERDataTypeCommand
 * with their own transactions switched off. The whole reset therefore runs inside the single
 * transaction opened in execute, which is committed once or rolled back on a
 * BadTransactionException.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERDataTypeProperty;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 *
 * DataType のデフォルト値を復元するコマンドクラスです。
 *
 */
public class RestoreDefaultERDataTypeCommand extends BaseCommand {

    /**
     * DataType のデフォルト値を復元します。
     */
    public void execute() {

        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        if (doc == null) {
            return;
        }

        try {
            doc.startTransaction();
            SimpleUmlUtil.setEntityStore(doc);
            // The owned elements are copied to an array first, so deleting types inside the loop
            // does not change the collection being walked.
            Object[] classifiers = ElementUtil.getCurrentERDatatype().getAllOwnedElements().toArray();
            for (int i = 0; i < classifiers.length; i++) {
                UClassifier classifier = (UClassifier) classifiers[i];
                if (ERUtilities.isBuiltInDataType(classifier.getNameString())) {
                    restoreBuiltInDataType(classifier);
                } else {
                    deleteDataType(classifier);
                }
            }
            doc.commitTransaction();
        } catch (BadTransactionException bte) {
            MessageView.reportException(bte);
            doc.rollbackTransaction();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 組み込みデータ型の各プロパティをデフォルトに戻します。
     *
     * @param classifier データ型
     */
    private void restoreBuiltInDataType(UClassifier classifier) {
        ERDataTypeProperty dataTypeProperty = ERDataTypeProperty.getInstance();
        // Template items are matched by label. The first item whose label equals the classifier's
        // name supplies the values, and a name with no matching label leaves the classifier
        // unchanged.
        String[] datas = dataTypeProperty.getDataTypeItems(dataTypeProperty.getTemplateName());
        for (int i = 0; i < datas.length; i++) {
            String dataType = dataTypeProperty.getLabel(datas[i]);
            if (classifier.getNameString().equals(dataType)) {
                String length = dataTypeProperty.getLength(datas[i]);
                String precision = dataTypeProperty.getPrecision(datas[i]);
                String typeDefaultLength = dataTypeProperty.getDefaultLength(datas[i]);
                String typeExplanation = dataTypeProperty.getExplanation(datas[i]);
                // The values go to EditERDataTypeCommand.setValues in this order: name, length,
                // precision, default length, explanation.
                String[] values = new String[]{dataType, length, precision, typeDefaultLength, typeExplanation};
                editDataType(classifier, values);
                break;
            }
        }
    }

    /**
     * データ型を変更します。
     *
     * @param classifier データ型
     * @param values 値の配列
     */
    private void editDataType(UClassifier classifier, String[] values) {
        EditERDataTypeCommand command = new EditERDataTypeCommand();
        command.setClassifier(classifier);
        command.setValues(values);
        // With its own transaction switched off, the edit joins the single transaction that
        // execute opened on the document.
        command.setUseTransaction(false);
        command.perform();
    }

    /**
     * データ型を削除します。
     *
     * @param classifier データ型
     */
    private void deleteDataType(UClassifier classifier) {
        DeleteERDataTypeCommand command = new DeleteERDataTypeCommand();
        command.setTarget(classifier);
        // The deletion also runs without its own transaction, so it is committed or rolled back
        // together with the rest of the reset.
        command.setUseTransaction(false);
        command.perform();
    }

}
