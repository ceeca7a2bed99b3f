/*
 * Creates an operation from the project view, on ownerClassifier when it is set and otherwise on
 * getCurrentClassifier.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import unnamed.EntityStore;

/**
 * プロジェクトからの操作作成コマンドです
 */
public class CreateMethodFromPrjCommand extends CreateFeatureCommand {

	private UClassifier ownerClassifier = null;

	/**
	 * UFeature を作成します
	 * @param doc EntityStore
	 * @param classifier UClassifier
	 * @return 作成したUFeatureオブジェクト
	 */
	public UFeature createFeature(EntityStore doc, UClassifier classifier) {

		// Sets the transactional flag before the operation is created.
		setTransactional(true);
		return createOperation(doc, classifier);
	}

	/**
	 * クラスを取得します
	 * @return UClassifier
	 */
	public UClassifier selectClassifier() {

		if (ownerClassifier != null) {
			return ownerClassifier;
		} else {
			return getCurrentClassifier();
		}
	}
}
