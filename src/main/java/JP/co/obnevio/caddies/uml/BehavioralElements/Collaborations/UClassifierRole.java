/*
 * Declares a classifier role that is also a message end: a classifier standing in a collaboration
 * for a base classifier. It groups several lists, namely messages sent and received, available
 * contents and features, conforming instances and the interaction fragments covering it. Each list
 * has add, single-remove and remove-all methods, and the role also carries a multiplicity.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;

import java.util.List;

/**
 * UClassifierRole interface.
 * 
 */
public interface UClassifierRole extends UClassifier, UMessageEnd {
    /**
     * @return Classifier;
     */
    UClassifier getBase();

    /**
     * @param classifier
     */
    void setBase(UClassifier classifier);

    /**
     * @return List.
     */
    List getSenderInvs();

    /**
     * @param messageIn
     */
    void addSenderInv(UMessage messageIn);

    /**
     * @param messageIn
     */
    void removeSenderInv(UMessage messageIn);

    /**
     * Clears all sender messages at once, whereas removeSenderInv takes one message.
     */
    void removeAllSenderInvs();

    /**
     * @return List.
     */
    List getReceiverInvs();

    /**
     * @param messageIn
     */
    void addReceiverInv(UMessage messageIn);

    /**
     * @param messageIn
     */
    void removeReceiverInv(UMessage messageIn);

    /**
     * Clears all receiver messages at once.
     */
    void removeAllReceiverInvs();

    /**
     * @return List.
     */
    List getAvailableContents();

    /**
     * @param modelElement
     */
    void addAvailableContent(UModelElement modelElement);

    /**
     * @param modelElement
     */
    void removeAvailableContent(UModelElement modelElement);

    /**
     * Clears every available content element.
     */
    void removeAllAvailableContents();

    /**
     * @return List.
     */
    List getAvailableFeatures();

    /**
     * @param feature
     */
    void addAvailableFeature(UFeature feature);

    /**
     * @param feature
     */
    void removeAvailableFeature(UFeature feature);

    /**
     * Clears every available feature.
     */
    void removeAllAvailableFeatures();

    /**
     * @return Multiplicity
     */
    UMultiplicity getMultiplicity();

    /**
     * @param multiplicity
     */
    void setMultiplicity(UMultiplicity multiplicity);

    /**
     * @return List.
     */
    List getConformingInstance();

    /**
     * @param instance
     */
    void addConformingInstance(UInstance instance);

    /**
     * @param instance
     */
    void removeConformingInstance(UInstance instance);

    /**
     * Clears the list read by getConformingInstance.
     */
    void removeAllConformingInstance();

    /**
     * @param interactionFragment
     */
    void addCoveredBy(UInteractionFragment interactionFragment);

    /**
     * @param interactionFragment
     */
    void removeCoveredBy(UInteractionFragment interactionFragment);

    /**
     * Clears the fragments that addCoveredBy fills and getConveredBy returns.
     */
    void removeAllCoveredBy();

    /**
     * @return List.
     */
    List getConveredBy();
}
