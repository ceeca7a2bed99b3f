/*
 * Makes the classifier-creation command produce an actor, which ClassifierFactory creates in the
 * given namespace with null as its third argument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * アクターを作成するコマンド
 *
 */
public class CreateActorCommand extends CreateClassifierCommand {

    /**
     * アクターを作成する
     * @param entityStore EntityStore
     * @param namespace UNamespace
     * @return UClassifier
     */
    public UClassifier createClassifier(EntityStore entityStore, UNamespace namespace) {
        return ClassifierFactory.createActor(entityStore, namespace, null);
    }
}
