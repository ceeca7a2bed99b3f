/*
 * Declares a behavioral feature that carries a polymorphic flag and a specification string, each
 * with a getter and a setter.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;

public interface UReception extends UBehavioralFeature {
    boolean isPolymorphic();

    void setPolymorphic(boolean polymorphic);

    String getSpecification();

    void setSpecification(String specification);

}
