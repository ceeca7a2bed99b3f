/*
 * Contract for a UML instance. It covers the instance's classifiers, its owner and the instances
 * and links it owns, the link ends that connect it to links, a containing component instance, and
 * the attribute-link slots that hold its values. Each collection is read as a whole through a
 * getAll method and edited through add, remove and remove-all calls.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

public interface UInstance extends UModelElement {

	List getAllClassifiers();

	void addClassifier(UClassifier classifier);

	void removeClassifier(UClassifier classifier);

	void removeAllClassifier();

	UInstance getOwner();

	void setOwner(UInstance aSetowner);

	List getAllOwnedInstances();

	void addOwnedInstance(UInstance ownedInstance);

	void removeAllOwnedInstances();

	void removeOwnedInstance(UInstance ownedInstance);

	List getAllOwnedLinks();

	void addOwnedLink(ULink aOwnedLink);

	void removeAllOwnedLinks();

	void removeOwnedLink(ULink anOwnedLink);

	void addLinkEnd(ULinkEnd aLinkEnd);

	void removeLinkEnd(ULinkEnd aLinkEnd);

	void removeAllLinkEnds();

	List getAllLinkEnds();

	void setComponentInstance(UComponentInstance aComponentInstance);

	UComponentInstance getComponentInstance();


	void addSlot(UAttributeLink anAttributeLink);

	void removeAllSlots();

	void removeSlot(UAttributeLink anAttributeLink);

	List getAllSlots();
}
