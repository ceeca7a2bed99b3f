package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

public class CreateMethodFromPropViewCommand extends CreateFeatureCommand {

    /**
     * UFeature を作成します
     * @param doc EntityStore
     * @param classifier UClassifier
     * @return 作成したUFeatureオブジェクト
     */
    public UFeature createFeature(EntityStore doc, UClassifier classifier) {

        return createOperation(doc, classifier);
    }

    /**
     * クラスを取得します
     * @return UClassifier
     */
    public UClassifier selectClassifier() {

        // The operation goes to the classifier returned by getActiveClassifier.
        return getActiveClassifier();
    }
}
