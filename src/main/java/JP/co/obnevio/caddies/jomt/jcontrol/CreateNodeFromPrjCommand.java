/*
 * Makes the project-view classifier command create nodes: the createClassifier override returns a
 * node that ClassifierFactory builds in the given store under the given namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * プロジェクトから配置コマンド。
 *
 */
public class CreateNodeFromPrjCommand extends CreateClassifierFromPrjCommand {

    /**
     * コンストラクタ
     */
    public CreateNodeFromPrjCommand() {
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
