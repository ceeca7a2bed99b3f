package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.ClassifierFactory;
import unnamed.EntityStore;

/**
 * 新しくユースケースを作成するコマンドクラスです。
 * 
 */
public class CreateUseCaseFromPrjCommand extends CreateClassifierFromPrjCommand {

    /**
     * UseCaseを生成します。
     * 
     * @return 生成した<code>UseCase</code>
     */
    public UClassifier createClassifier(EntityStore doc, UNamespace supplier) {
        // Reuse of an existing classifier is switched on before the element is created.
        setReuseExisting(true);

        return ClassifierFactory.createUseCase(doc, supplier, null);
    }
}
