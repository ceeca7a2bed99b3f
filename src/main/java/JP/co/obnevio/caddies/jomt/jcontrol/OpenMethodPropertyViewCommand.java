/*
 * Finds the operation a property panel is showing, choosing by the panel's type. An operation list
 * or operation table yields the behavioral feature at its selected row, and a message panel yields
 * its selected operation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import unnamed.MessagePropertyPanel;
import unnamed.OperationListPanel;
import unnamed.OperationTablePanel;
import unnamed.PropertyPanel;

/**
 * OpenMethodPropertyViewCommand
 */
public class OpenMethodPropertyViewCommand extends OpenNewPropertyViewCommand{

    /**
     * 要素を取得する。
     *
     * @return 要素
     */
    public UModelElement findModelElement() {
        UModelElement element = null;
        PropertyPanel propertyPanel = getSelectedItem();

        // Any other panel type, including null, gives null.
        if (propertyPanel instanceof OperationListPanel) {
            element = operationFromListRow(propertyPanel);
        } else if (propertyPanel instanceof MessagePropertyPanel) {
            element = getElement(propertyPanel);
        } else if(propertyPanel instanceof OperationTablePanel){
            element = operationFromTableRow(propertyPanel);
        }
        return element;
    }

    /**
     * Same lookup as operationFromListRow, but reading the selected row from the panel's table
     * instead of its list.
     */
    private UModelElement operationFromTableRow(PropertyPanel propertyPanel){
            OperationTablePanel propertyPanel2 = (OperationTablePanel) propertyPanel;
            int row = propertyPanel2.getTable().getSelectedRow();
            UClassifier elem = (UClassifier) propertyPanel2.getModelElement();
            // A negative row means nothing is selected, so null is returned.
            if (row < 0) {
                return null;
            }

            // The row is used as an index into the classifier's behavioral features, so row 2
            // picks the third feature; a feature that is not an operation gives null.
            UModelElement uml = (UModelElement) elem.getBehavioralFeatures().get(row);
            if (!(uml instanceof UOperation)) {
                return null;
            }

            return uml;
    }

    /**
     * 選択行の操作を取得する。
     *
     * @param propertyPanel プロパティパネル
     * @return UOperation 選択された操作
     */
    public UModelElement operationFromListRow(PropertyPanel propertyPanel){
        OperationListPanel propertyPanel2 = (OperationListPanel) propertyPanel;
        int row = propertyPanel2.getList().getSelectedRow();
        UClassifier elem = (UClassifier) propertyPanel2.getModelElement();
        if (row < 0) {
            return null;
        }

        UModelElement uml = (UModelElement) elem.getBehavioralFeatures().get(row);
        if (!(uml instanceof UOperation)) {
            return null;
        }

        return uml;
    }

    /**
     * 要素を獲得する。
     *
     * @param propertyPanel プロパティパネル
     * @return 要素
     */
    public UModelElement getElement(PropertyPanel propertyPanel){
        MessagePropertyPanel panel = (MessagePropertyPanel) propertyPanel;
        return panel.getSelectedOperation();
    }
}
