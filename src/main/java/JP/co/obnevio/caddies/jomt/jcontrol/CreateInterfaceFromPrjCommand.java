package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateInterfaceFromPrjCommand extends CreateClassifierFromPrjCommand {

    private boolean withDefaultElement;

    /**
     * {@inheritDoc}
     * <p>
     * インタフェースモデルを返します。
     * </p>
     */
    public UClassifier createClassifier(EntityStore document,
                                        UNamespace namespace) {
        // Reuse of an existing classifier is switched on before the classifier is created.
        setReuseExisting(true);
        // The default element is created only when withDefaultElement is set, as in
        // CreateInterfaceCommand.
        return ClassifierFactory.createInterface(document, namespace,
                withDefaultElement ? ClassifierFactory.generateInterfaceName(document, namespace) : null);
    }

    /**
     * デフォルト要素を生成するかどうかを決めます。
     * <p>
     * デフォルトはfalseです。
     * </p>
     * 
     * @param b
     *            デフォルト要素を生成する場合はtrue
     */
    public void setWithDefaultElement(boolean b) {
        withDefaultElement = b;
    }
}
