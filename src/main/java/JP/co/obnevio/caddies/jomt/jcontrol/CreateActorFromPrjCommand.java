/*
 * Makes the project-tree classifier command produce an actor through ClassifierFactory. It turns
 * on reuse of an existing element each time.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * プロジェクトからアクターを作成するコマンド
 *
 */
public class CreateActorFromPrjCommand extends CreateClassifierFromPrjCommand {

    /**
     * アクターを作成する
     * @param entityStore EntityStore
     * @param namespace UNamespace
     * @return UClassifier
     */
    public UClassifier createClassifier(EntityStore entityStore, UNamespace namespace) {
        // The reuse flag is set on every call, before the actor is created.
        setReuseExisting(true);
        return ClassifierFactory.createActor(entityStore, namespace, null);
    }
}
