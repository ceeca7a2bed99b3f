/*
 * Base implementation of UML instances. It stores classifiers, link ends, attribute-link slots,
 * owned instances and owned links as lists, plus an owner and a component instance reference.
 * Mutators edit the lists in place and call setChanged, and getters return the live lists.
 * storeState and restoreState round-trip every field through a Hashtable, with a flag key
 * recording whether classifiers were saved. readObject, clone and the merge, XMI, survive-together
 * and attributesEqual hooks decide how these lists are repaired, copied, exported and compared.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;
import unnamed.ColorParser;

public class UInstanceImp extends UModelElementImp implements UInstance {
	public static final long serialVersionUID = -5734702658915762641L;

	/**
	 * All five lists start out empty and non-null, and the mutators call methods on them without
	 * null checks.
	 */
	public UInstanceImp() {
		super();
		classifiers = new ArrayList(0);
		linkEnds = new ArrayList(0);
		slots = new ArrayList(0);
		ownedInstances = new ArrayList(0);
		ownedLinks = new ArrayList(0);
	}

	public UInstance getOwner() {
		return owner;
	}

	public void setOwner(UInstance aSetowner) {
		this.owner = aSetowner;
		setChanged();
	}

	public void addLinkEnd(ULinkEnd aLinkEnd) {
		linkEnds.add(aLinkEnd);
		setChanged();
	}

	public void removeLinkEnd(ULinkEnd aLinkEnd) {
		linkEnds.remove(aLinkEnd);
		setChanged();
	}

	public void removeAllLinkEnds() {
		linkEnds.clear();
		setChanged();
	}

	/**
	 * Returns the live list, as the other getters here do, so edits made through it skip
	 * setChanged.
	 */
	public List getAllLinkEnds() {
		return linkEnds;
	}

	public void addSlot(UAttributeLink anAttributeLink) {
		slots.add(anAttributeLink);
		setChanged();
	}

	public List getAllSlots() {
		return slots;
	}

	public void removeAllSlots() {
		slots.clear();
		setChanged();
	}

	public void removeSlot(UAttributeLink anAttributeLink) {
		slots.remove(anAttributeLink);
		setChanged();
	}

	public List getAllOwnedInstances() {
		return ownedInstances;
	}

	public void addOwnedInstance(UInstance ownedInstance) {
		ownedInstances.add(ownedInstance);
		setChanged();
	}

	public void removeAllOwnedInstances() {
		ownedInstances.clear();
		setChanged();
	}

	public void removeOwnedInstance(UInstance ownedInstance) {
		ownedInstances.remove(ownedInstance);
		setChanged();
	}

	public void addOwnedLink(ULink aOwnedLink) {
		ownedLinks.add(aOwnedLink);
		setChanged();
	}

	public List getAllOwnedLinks() {
		return ownedLinks;
	}

	public void removeAllOwnedLinks() {
		ownedLinks.clear();
		setChanged();
	}

	public void removeOwnedLink(ULink anOwnedLink) {
		ownedLinks.remove(anOwnedLink);
		setChanged();
	}

	public void addClassifier(UClassifier classifier) {
		// Inserts at the front, so classifiers are listed newest first: adding A and then B gives
		// [B, A]. classifiersEqual compares in this order.
		classifiers.add(0, classifier);
		setChanged();
	}

	public List getAllClassifiers() {
		return classifiers;
	}

	public void removeAllClassifier() {
		classifiers.clear();
		setChanged();
	}

	public void removeClassifier(UClassifier classifier) {
		classifiers.remove(classifier);
		setChanged();
	}

	public void setComponentInstance(UComponentInstance aComponentInstance) {
		componentInstance = aComponentInstance;
		setChanged();
	}

	public UComponentInstance getComponentInstance() {
		return componentInstance;
	}

	/**
	 * Classifiers are replaced only by a non-empty saved list, and a false flag afterwards forces
	 * an empty list, overriding that. The other lists and references are replaced only when their
	 * keys are present and otherwise kept. The superclass state is restored last.
	 */
	public void restoreState(Hashtable map) {
		List retClassifiers = (List) map.get("c19");
		if (retClassifiers != null) {
			if (retClassifiers.size() != 0) {
				this.classifiers = ColorParser.copyList(retClassifiers);
			}
		}
		if (map.get("i42") != null) {
			if (!((Boolean) map.get("i42")).booleanValue()) {
				this.classifiers = new ArrayList(0);
			}
		}

		UInstance in = (UInstance) map.get("o3");
		if (in != null) {
			owner = in;
		}

		UComponentInstance ci = (UComponentInstance) map.get("r24");
		if (ci != null) {
			componentInstance = ci;
		}

		List li = (List) map.get("l5");
		if (li != null) {
			linkEnds = ColorParser.copyList(li);
		}

		List sl = (List) map.get("s20");
		if (sl != null) {
			slots = ColorParser.copyList(sl);
		}

		List so = (List) map.get("o9");
		if (so != null) {
			ownedInstances = ColorParser.copyList(so);
		}

		List sm = (List) map.get("o10");
		if (sm != null) {
			ownedLinks = ColorParser.copyList(sm);
		}

        super.restoreState(map);
	}

	public void storeState(Hashtable map) {
        super.storeState(map);
        
		// The classifier list is saved only when its first element is a UClassifier. A list
		// starting with anything else, such as a string, gets only the false flag and comes back
		// empty from restoreState.
		if (classifiers != null && classifiers.size() != 0) {
			if (classifiers.get(0) instanceof UClassifier) {
				map.put("c19", ColorParser.copyList(classifiers));
				map.put("i42", Boolean.TRUE);
			} else {
				map.put("i42", Boolean.FALSE);
			}
		} else {
			map.put("i42", Boolean.FALSE);
		}

		if (owner != null) {
			map.put("o3", owner);
		}

		if (linkEnds != null) {
			map.put("l5", ColorParser.copyList(linkEnds));
		}

		if (slots != null) {
			map.put("s20", ColorParser.copyList(slots));
		}

		if (ownedInstances != null) {
			map.put("o9", ColorParser.copyList(ownedInstances));
		}

		if (ownedLinks != null) {
			map.put("o10", ColorParser.copyList(ownedLinks));
		}

		if (componentInstance != null) {
			map.put("r24", componentInstance);
		}

	}

	/**
	 * Fields missing from the stream are left null by default deserialization, so the four lists
	 * here become empty. classifiers may stay null, which classifiersEqual handles. The first
	 * entry equal to the given string is removed from it, because classifiersEqual casts every
	 * entry to UClassifier.
	 */
	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();

		if (this.slots == null) {
			slots = new ArrayList(0);
		}
		if (this.ownedInstances == null) {
			ownedInstances = new ArrayList(0);
		}
		if (this.ownedLinks == null) {
			ownedLinks = new ArrayList(0);
		}
		if (this.linkEnds == null) {
			linkEnds = new ArrayList(0);
		}

		if (classifiers != null) {
			classifiers.remove("<<Unspecified>>");
		}
	}

	/**
	 * owner and componentInstance stay as super.clone produced them. The classifier list goes
	 * through copyList, and the other four lists go through cloneObservables.
	 */
	public Object clone() {
		UInstanceImp clone = (UInstanceImp) super.clone();

		clone.classifiers = ColorParser.copyList(classifiers);
		clone.linkEnds = IconLoader
				.cloneObservables(linkEnds);
		clone.ownedInstances = IconLoader.cloneObservables(ownedInstances);
		clone.ownedLinks = IconLoader
				.cloneObservables(ownedLinks);
		clone.slots = IconLoader.cloneObservables(slots);

		return clone;
	}

	public boolean isNameCopied() {
		return true;
	}

	

	/**
	 * Always false, so instances are compared through attributesEqual instead.
	 */
	public boolean equivalent(UElement anElement) {
		return false;
	}

	/**
	 * Link ends and slots join the merge subset, while classifiers and owned instances do not.
	 */
	public List getMergeSubset() {
		List subset = super.getMergeSubset();
		if (this.getAllLinkEnds() != null) {
			subset.addAll(this.getAllLinkEnds());
		}
		if (this.getAllSlots() != null) {
			subset.addAll(this.getAllSlots());
		}
		return subset;
	}

	/**
	 * Classifiers and slots are exported with the instance. addAll is called on both lists
	 * directly, so neither may be null here.
	 */
	public List getXMISubset() {
		List xmiSubset = super.getXMISubset();
		xmiSubset.addAll(this.classifiers);
		xmiSubset.addAll(this.slots);
		return xmiSubset;
	}

	/**
	 * As a parent, the instance keeps its classifiers, its namespace ownership when set, and the
	 * diagram of its first presentation only. As a child, it keeps its link ends and slots.
	 */
	public List getSurviveTogetherElements(boolean isParent, List out) {
		super.getSurviveTogetherElements(isParent, out);

		List elements = new ArrayList();
		if (isParent) {
			elements.addAll(classifiers);
			if (namespaceOwnership != null) {
				elements.add(namespaceOwnership);
			}
			if (!this.getPresentations().isEmpty()) {
				IUPresentation ppresentation = (IUPresentation)getPresentations().get(0);
				elements.add(ppresentation.getDiagram());
			}
		} else {
			elements.addAll(linkEnds);
			elements.addAll(slots);
		}

		addSubElementsIntoSurviveTogetherElements(isParent, out, elements);

		return out;
	}

	/**
	 * anElement must be a UInstance. The checks run in order: inherited attributes, visibility,
	 * classifier ids, then slot by slot, and the first mismatch returns false.
	 */
	public boolean attributesEqual(UElement anElement) {
		if (!super.attributesEqual(anElement)) {
			return false;
		}

		if (!visibilityEqual((UModelElement) anElement)) {
			return false;
		}

		UInstance inElement = (UInstance) anElement;
		
		if (!classifiersEqual(inElement)) {
			return false;
		}

		boolean retValue = slotsEqual(inElement);

		return retValue;
	}

	/**
	 * Classifiers are compared by id and by position, so [A, B] against [B, A] is false even with
	 * the same classifiers. A null list on this side matches only a null list on the other side.
	 */
	private boolean classifiersEqual(UInstance inElement) {
		if (this.classifiers == null) {
			if (inElement.getAllClassifiers() == null) {
				return true;
			}
			return false;
		}
		if (this.classifiers.size() != inElement.getAllClassifiers().size()) {
			return false;
		}
		for (int i = 0; i < this.classifiers.size(); i++) {
			UClassifier clfier = (UClassifier) this.classifiers.get(i);
			UClassifier inclfier = (UClassifier) inElement.getAllClassifiers()
					.get(i);
			if (!clfier.getId().equals(inclfier.getId())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Slots are paired by position, and each pair must pass UAttributeLink.attributesEqual, so
	 * equal slots in a different order fail.
	 */
	private boolean slotsEqual(UInstance inElement) {
		if (this.slots == null) {
			if (inElement.getAllSlots() == null) {
				return true;
			}
			return false;
		}
		if (this.slots.size() != inElement.getAllSlots().size()) {
			return false;
		}
		for (int i = 0; i < this.slots.size(); i++) {
			UAttributeLink attrLink = (UAttributeLink) this.slots.get(i);
			UAttributeLink inattrLink = (UAttributeLink) inElement.getAllSlots()
					.get(i);

			boolean retValue = attrLink.attributesEqual(inattrLink);
			if (!retValue) {
				return false;
			}
		}

		return true;
	}

	/**
	 * These fields are public, so direct assignment skips setChanged and leaves it to the caller
	 * to keep the lists non-null.
	 */
	public UInstance owner;

	public List classifiers;
	public UComponentInstance componentInstance;
	public List linkEnds;
	public List slots;
	public List ownedInstances;
	public List ownedLinks;

}
