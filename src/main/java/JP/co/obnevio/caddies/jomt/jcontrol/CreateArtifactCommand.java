/*
 * Makes the classifier-creation command produce an artifact, which ClassifierFactory creates in
 * the given namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * アーティファクトを作成するコマンド
 *
 */
public class CreateArtifactCommand extends CreateClassifierCommand {

    /**
     * アーティファクトを作成する
     * @param entityStore EntityStore
     * @param namespace UNamespace
     * @return UClassifier
     */
    public UClassifier createClassifier(EntityStore entityStore,
                                           UNamespace namespace) {
        return ClassifierFactory.createArtifact(entityStore, namespace);
    }
}
