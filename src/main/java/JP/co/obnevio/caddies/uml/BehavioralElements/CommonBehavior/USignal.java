/*
 * Declares a classifier with two lists, its context behavioral features and its receptions, each
 * with a getter and add, remove and remove-all operations.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

public interface USignal extends UClassifier {

    List getContexts();

    void addContext(UBehavioralFeature feature);

    void removeContext(UBehavioralFeature feature);

    void removeAllContexts();

    List getReceptions();

    void addReception(UReception reception);

    void removeReception(UReception reception);

    void removeAllReceptions();

}
