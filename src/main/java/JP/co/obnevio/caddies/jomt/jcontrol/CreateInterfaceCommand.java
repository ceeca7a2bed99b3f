/*
 * Creates interface models for the classifier-creation flow of CreateClassifierCommand. A
 * generated interface name is used only when withDefaultElement is set; otherwise null is passed
 * as the name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateInterfaceCommand extends CreateClassifierCommand {

    /**
     * False until setWithDefaultElement(true) is called.
     */
    private boolean withDefaultElement;

    /**
     * {@inheritDoc}
     * <p>
     * インタフェースモデルを生成して返します。
     * </p>
     */
    public UClassifier createClassifier(EntityStore document,
                                        UNamespace namespace) {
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
