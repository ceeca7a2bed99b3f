/*
 * Makes the diagram-side classifier command create nodes: createClassifier returns a node built by
 * ClassifierFactory in the given store and namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * 配置する位置のダイアグラムから配置コマンド。
 *
 */
public class CreateNodeCommand extends CreateClassifierCommand {

    /**
     * コンストラクタ。
     */
    public CreateNodeCommand() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UClassifier createClassifier(EntityStore entityStore,
            UNamespace parentModel) {

        return ClassifierFactory.createNode(entityStore, parentModel);
    }
}
