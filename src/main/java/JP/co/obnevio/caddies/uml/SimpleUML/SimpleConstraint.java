/*
 * Wraps a UConstraint and manages its link to the model elements it constrains, keeping both sides
 * in step and marking changed entities as modified in the EntityStore. A constraint is created in
 * the namespace of its constrained element, or in the interaction context for a message, and its
 * name doubles as its body text. Changes are pushed to the observers of every constrained element
 * through the wrappers that SimpleUmlUtil returns for them. Validation checks namespace ownership
 * and that each constrained element lists the constraint back, and merging moves constrained
 * elements from an incoming constraint to this one.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraintImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * This class for Constraint.
 */
public class SimpleConstraint extends SimpleModelElement {
	//-------------------------------------------------------------------------------
	// Class variable
	//-------------------------------------------------------------------------------
	/** the UConstraint */
	private UConstraint constraint;
	/**
	* constructor
	*/
	public SimpleConstraint() {
	}
	/**
	* constructor
	* @param store
	*/
	public SimpleConstraint(EntityStore store) {
		super(store);
	}
	/**
	* constructor
	* @param store
	* @param element
	*/
	public SimpleConstraint(EntityStore store, UConstraint element) {
		super(store);
		this.setElement(element);
	}
	/**
	* Get UConstraintBody name.
	* return getConstraint body name
	*/
	public String getName() {
		// The name is the text inside the body expression. Only when that text is null is the
		// plain name string used instead; setName writes the same string to both.
		String name =
			this.constraint.getBody().getBody().getBody();
		if (name == null) {
			name = this.constraint.getNameString();
		}
		return name;
	}

	/**
	* Set UConstraintBody name.
	* @param name
	*/
	public void setName(String name) {
		// Observers are notified before the new name and body are set.
		EntityStore.markActiveModified(this.constraint);
		this.notifyObserverModels();

		// Example: setName("x > 0") sets the name to x > 0 and the body to a boolean expression
		// whose uninterpreted text is the same string.
		UName un = new UName(name);
		this.constraint.setName(un);
		UUninterpreted uninterpretedinvo = new UUninterpreted(name);
		UBooleanExpression bodyinvo = new UBooleanExpression(uninterpretedinvo);
		this.constraint.setBody(bodyinvo);
	}
	/**
	* set UConstraint to target element.
	* @param element
	*/
	public void setElement(UElement element) {
		if (element instanceof UConstraint || element == null) {
			this.constraint = (UConstraint) element;
		}
		super.setElement(element);
	}
	/**
	* create UConstraint, adding constraintedElement to owner
	* @param owner
	* @param constaintedElement
	* @return Constraint
	*/
	public UConstraint createConstraint(
		UNamespace owner,
		UModelElement constaintedElement) {

		UConstraint constraint = new UConstraintImp();
		this.entityStore.addEntity(constraint);
		this.setElement(constraint);
		this.setNamespace(owner, constraint);
		this.addConstrainedElement(constaintedElement);

		// Returns the cached field, which setElement has just set to the new constraint.
		return this.constraint;
	}

	/**
	 * create Constraint
	 * @param constraintedElement
	 * @return UConstraint
	 */
	public UConstraint createConstraint(UModelElement constraintedElement) {
		UNamespace owner = null;
		// For a message, the owner is the context of its interaction; for any other element it is
		// the element's own namespace, which may be null.
		if (constraintedElement instanceof UMessage) {
			UMessage m = (UMessage) constraintedElement;
			owner = m.getInteraction().getContext();
		}
		else {
			owner = constraintedElement.getNamespace();
		}
		return this.createConstraint(owner, constraintedElement);
	}

	public void addConstrainedElement(UModelElement addConstrainedElement) {
		EntityStore.markActiveModified(this.constraint);
		EntityStore.markActiveModified(addConstrainedElement);
		// Links both directions: the element goes into the constraint's list, and the constraint
		// goes into the element's list.
		this.constraint.addConstrainedElement(addConstrainedElement);
		addConstrainedElement.addConstraint(this.constraint);
	}
	public void notifyObserverModels() {
		List constrainedElements 
			= constraint.getConstrainedElements();
		// Does not call the superclass version. Each constrained element is notified, and for
		// model elements its wrapper's notifyObserverModels also runs.
		for (int i = 0; i < constrainedElements.size(); i++) {
			UElement element
				= (UElement)constrainedElements.get(i); 
			super.notify(element);
			if (element instanceof UModelElement) {
				SimpleUml smu = SimpleUmlUtil.getSimpleUml(element);
				smu.notifyObserverModels();
			}
		}
	}
	public UModelElement createModel(Hashtable parameters)
		throws IllegalParameterException {
		// Key "e2" must hold the constrained element, or IllegalParameterException is thrown; key
		// "n0" supplies the name.
		UModelElement constraintedElement = (UModelElement)parameters.get("e2");
		if (constraintedElement == null) {
			throw new IllegalParameterException();
		}
		createConstraint(constraintedElement);
	
		setName((String)parameters.get("n0"));
		SimpleUml smu = SimpleUmlUtil.getSimpleUml(constraintedElement);
		smu.notifyObserverModels();
		return constraint;
	}
	
	public void setParameters(Hashtable parameters) {
		super.setParameters(parameters);
		List constrainedElements 
			= constraint.getConstrainedElements();
		// Only the first constrained element's wrapper is notified, and nothing happens for an
		// empty or null list.
		if (constrainedElements != null
			&& constrainedElements.size() > 0) {
			SimpleUml smu = SimpleUmlUtil.getSimpleUml((UModelElement)constrainedElements.get(0));
			smu.notifyObserverModels();
		}
	}
	
	/**
	* remove position info about delete linkage
	* @param deleteConstrainedElement
	*/
	public void removeConstrainedElement(UModelElement deleteConstrainedElement) {
		EntityStore.markActiveModified(this.constraint);
		EntityStore.markActiveModified(deleteConstrainedElement);
		this.constraint.removeConstrainedElement(deleteConstrainedElement);
		deleteConstrainedElement.removeConstraint(this.constraint);
	}
	/**
	* remove all positon info
	*/
	public void remove() {
		// Observers are notified while the constrained elements are still linked; the later
		// unlinking empties the list they are reached through.
		this.notifyObserverModels();
		super.remove();
		this.removeAllConstraintedElements();
	}
	public void removeAllConstraintedElements() {
		List elements = this.constraint.getConstrainedElements();
		// Copied to an array because removeConstrainedElement changes the constraint's list while
		// it is being walked.
		Object[] array = elements.toArray();
		for (int i = 0; i < array.length; i++) {
			UModelElement element = (UModelElement) array[i];
			this.removeConstrainedElement(element);
		}

	}
	/**
	 * Check links, and output error messages for invalid ones.
	 */
	public void validate() {
		this.validateBody();
		this.validateNamespaceOwnership();
		this.validateConstrainedElement();
		super.validate();
	}

	public void validateNamespaceOwnership() {
		UElementOwnership namespaceOwnership 
			= this.constraint.getNamespaceOwnership();
		List constrainedElements = constraint.getConstrainedElements();
		// A constraint with no namespace ownership whose only constrained element is a dependency
		// inside a namespace is reported as missing its ownership, and the check ends.
		if (namespaceOwnership == null && constrainedElements.size() == 1) {
			UElement element = (UElement) constrainedElements.get(0);
			if (element instanceof UDependency) {
				UDependency dependency = (UDependency) element;
				if (dependency.getNamespace() != null) {
					this.nullErrorMsg(this.constraint, "namespaceOwnership");
					return;
				}
			}
		}
		if (!this.entityStore.containsEntity(namespaceOwnership)) {
			this.entityStoreErrorMsg(
				namespaceOwnership,
				"namespaceOwnership");
		}
		// The ownership record must point back at this constraint as its owned element.
		if (namespaceOwnership != null) {
			//ownedElement
			UElement ownedElement 
				= namespaceOwnership.getOwnedElement();
			if (ownedElement != this.constraint) {
				this.inverseErrorMsg(
					namespaceOwnership,
					"namespaceOwnership");
			}
		}
	}

	/**
	 * body is not checked
	 */
	private void validateBody() {
		return;
	}
	/**
	 * checking return values
	 */
	private void validateConstrainedElement() {
		List tempList = constraint.getConstrainedElements();
		// An empty list is reported and ends the check. For any count other than two, the first
		// element's namespace, when it has one, must equal the constraint's namespace. Example: a
		// single element in package P requires the constraint to sit in P.
		if (tempList.isEmpty()) {
			this.sizeErrorMsg(tempList, "constrainedElements is empty");
			return;
		}
		else if (tempList.size() != 2) {
			UModelElement parentElement = (UModelElement)tempList.get(0);
			if(parentElement.getNamespace() != null){
				if(constraint.getNamespace() != parentElement.getNamespace()){
					this.invalidReferenceErrorMsg(parentElement, "namespace");
				}
			}
		}
		Iterator it = tempList.iterator();
		while (it.hasNext()) {
			UModelElement constrainedElement =
				(UModelElement) it.next();
			// Each constrained element must be in the store and must list this constraint back.
			if (!this.entityStore.containsEntity(constrainedElement)) {
				this.entityStoreErrorMsg(
					constrainedElement,
					"constrainedElement");
			}
			if (!constrainedElement.getConstraints().contains(this.constraint)) {
				this.inverseErrorMsg(
					constrainedElement,
					"constrainedElement");
			}
		}
	}
	/**
	 * reset link between constraints
	 * @param newElement
	 * @param isInDiagram
	 * @param isAdd
	 */
	public void resetMergeRelation(UElement newElement, boolean isInDiagram, boolean isAdd) {
		super.resetMergeRelation(newElement, isInDiagram, isAdd);
		
		if(newElement instanceof UConstraint){
			UConstraint newConstraint = (UConstraint)newElement;
			
			// Walks a copy of the incoming constraint's elements. Each element for which
			// isSameElement on its constraint list and this constraint returns false is moved:
			// unlinked from the incoming constraint and linked to this one in both directions,
			// without marking entities as modified.
			Object[] consElements = newConstraint.getConstrainedElements().toArray();
			UModelElement consElement = null;
			for(int i = 0; i < consElements.length; i++){
				consElement = (UModelElement)consElements[i];
				if (!IconLoader.isSameElement(consElement.getConstraints(), this.constraint, isInDiagram)) {
					newConstraint.removeConstrainedElement(consElement);
					consElement.removeConstraint(newConstraint);
					this.constraint.addConstrainedElement(consElement);
					consElement.addConstraint(this.constraint);
				}
			}
		}
	}
}
