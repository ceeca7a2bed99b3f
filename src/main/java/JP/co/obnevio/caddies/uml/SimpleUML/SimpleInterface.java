/*
 * Builds and merges interface classifiers. Creation reuses the classifier path and tags the result
 * with the "interface" stereotype. Realization links are kept in both directions, and merging
 * copies the realizations the target has that this one lacks.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.ArrayList;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleInterface extends SimpleClassifier {

	public SimpleInterface() {
		super();
	}

	public SimpleInterface(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleInterface(EntityStore entityStore, UClassifier uClass) {
		super(entityStore, uClass);
	}

	/**
	 * Returns the uClass field, so it relies on createClassifier having stored the new classifier
	 * there before the stereotype is added.
	 */
	public UClassifier createInterface(UNamespace namespace) {
		createClassifier(namespace);
		addStereotype("interface");
		return uClass;
	}

	/**
	 * The name is set after the stereotype, on the same uClass that the one-argument overload
	 * filled.
	 */
	public UClassifier createInterface(UNamespace namespace, String name) {
		createInterface(namespace);
		setName(name);
		return uClass;
	}

	/**
	 * Links both sides: this interface gains the classifier as a realization and the classifier
	 * gains this interface as a specification, and both are marked modified first.
	 */
	public void addRealization(UClassifier classifier) {
		EntityStore.markActiveModified(classifier);
		EntityStore.markActiveModified(uClass);
		uClass.addRealization(classifier);
		classifier.addSpecification(uClass);
	}

	public void resetMergeRelation(UElement mergeTarget, boolean updateMerge,
			boolean updateInverse) {
		super.resetMergeRelation(mergeTarget, updateMerge, updateInverse);

		if (mergeTarget instanceof UInterface) {
			UInterface interfaze = (UInterface)mergeTarget;

			// mergeTarget の実現関係のうち、まだ持っていないものを追加する
			ArrayList thisList = new ArrayList(uClass.getRealizations());
			// thisList is a copy taken before the loop, so classifiers added during it are not
			// seen by later containsElement checks; targets is an array copy of the merge target's
			// list.
			Object[] targets = interfaze.getRealizations().toArray();
			for(int i=0; i<targets.length; i++){
				Object objty = targets[i];
				if (objty instanceof UClassifier) {
					// Only classifiers that containsElement, given the updateMerge flag, reports
					// as absent are added.
					if(!IconLoader.containsElement(thisList, objty, updateMerge)){
						addRealization((UClassifier) objty);
					}
				}
			}
		}
	}

	public void validate() {
		super.validate();
	}
}
