/*
 * A package that is also a classifier, with a flag for whether it can be instantiated.
 */
package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

/**
 * Subsystem
 * サブシステム
 */
public interface USubsystem extends UPackage, UClassifier {

	void setInstantiable(boolean instance);

	boolean isInstantiable();

}
