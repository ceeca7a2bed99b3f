package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PropertyTabPane;

/**
 * プロパティパネルに表示されているポートに要求のインターフェースを追加します。
 *
 * A new interface is created in the port's package and joined to the port by createDependency.
 */
public class CreateRequiredInterfaceFromPropViewCommand extends BaseCommand {

    /**
     * Does nothing unless the property panel shows a port.
     */
    public void execute() {
        // Other exceptions, including those from getSelectedPort when the property view is absent,
        // are reported here.
        try {
            UPort port = getSelectedPort();
            if (port == null) {
                return;
            }
            EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
            try {
                es.startTransaction();
                // Point SimpleUmlUtil at this store before any element is created in it.
                SimpleUmlUtil.setEntityStore(es);
                // The interface goes into the port's parent package, not into the port's owner.
                UClassifier target = ClassifierFactory.createInterface(es,
                    SimpleModelElement.getParentPackage(port), null);
                createDependency(port, target, es);
                es.commitTransaction();
            } catch (UMLSemanticsException ex) {
                MessageView.showError("uml", ex.getMessage());
                es.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                es.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * UML:Usageを作成します。
     *
     * @param source
     *            クライアント
     * @param target
     *            サプライヤ
     * @param factory
     *            エンティティ・ストア
     * @return 作成したUML:Usage
     */
    public UDependency createDependency(UPort source,
                                        UClassifier target,
                                        EntityStore factory) {
        // The port becomes the client of the «use» usage and the interface its supplier.
        SimpleUsage simpleUsage = new SimpleUsage(factory);
        return simpleUsage.createUsage(source, target);
    }

    /**
     * プロパティ パネルに表示されているポートを取得します。
     * @return プロパティ パネルに表示されているポート
     */
    public UPort getSelectedPort() {
        PropertyTabPane pane = AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation();
        // Any model other than a port, including null, yields null, and execute then does nothing.
        if (pane.getModel() instanceof UPort) {
            return (UPort) pane.getModel();
        } else {
            return null;
        }
    }
}
