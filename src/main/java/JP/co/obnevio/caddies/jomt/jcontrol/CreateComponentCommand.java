/*
 * Supplies the component-creating step to the inherited classifier creation command:
 * createClassifier asks ClassifierFactory for a new component in the given store and namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * コンポーネントを作成するコマンドクラスです。
 */
public class CreateComponentCommand extends CreateClassifierCommand {

    public CreateComponentCommand() {
    }

    @Override
    public UClassifier createClassifier(EntityStore store, UNamespace space) {
        return ClassifierFactory.createComponent(store, space);
    }

}
