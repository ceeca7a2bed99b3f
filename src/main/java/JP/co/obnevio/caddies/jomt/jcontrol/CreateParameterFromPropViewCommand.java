/*
 * Adds a parameter to the operation selected in the property view, in one transaction, and does
 * nothing when the selected element is not an operation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.EntityStore;

/**
 * 引数を追加するコマンド
 *
 */
public class CreateParameterFromPropViewCommand extends BaseCommand {

    /**
     * コマンドを実行する。<br>
     *
     */
    public void execute() {
        try {
            Project prj = AppContext.sessionManager.getCurrentProject();
            EntityStore doc = prj.doc;
            UModelElement ele = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getModelElement();
            if (ele instanceof UOperation) {
                UOperation operation = (UOperation) ele;
                try {
                	doc.startTransaction();
                	JSimpleParameter s_para = new JSimpleParameter(doc);
                	// The parameter is typed as int and given the direction in. Its name uses the
                	// project's parameter counter, so with the counter at 0 it is param0 and the
                	// counter becomes 1.
                	s_para.createParameter(operation, JUPrimitive.INT);
                	s_para.setName("param" + prj.parameterNum++);
                    s_para.setDirection(UParameterDirectionKind.IN);
                	doc.commitTransaction();
                } catch (BadTransactionException e) {
                    // Only transaction errors are rolled back here; other exceptions are reported
                    // by the outer catch.
                    MessageView.reportException(e);
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
