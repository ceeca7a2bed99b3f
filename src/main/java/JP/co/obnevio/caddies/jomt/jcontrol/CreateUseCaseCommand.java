/*
 * Supplies a use case to the classifier-creation command by passing the document, the given
 * namespace and a null third argument to ClassifierFactory.createUseCase.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

public class CreateUseCaseCommand extends CreateClassifierCommand {

    /**
     * UseCaseを生成します。
     *
     * @return 
     *      生成したUseCase
     */
    public UClassifier createClassifier(EntityStore doc, UNamespace supplier) {
        return ClassifierFactory.createUseCase(doc, supplier, null);
    }
}
