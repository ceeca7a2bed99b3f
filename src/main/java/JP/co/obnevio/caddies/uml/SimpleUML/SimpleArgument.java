/*
 * Wraps a UML argument: it keeps a typed reference to it and creates new arguments registered in
 * the entity store. Removal and validation fall through to SimpleUml.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgument;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UArgumentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Map;

import unnamed.EntityStore;

public class SimpleArgument extends SimpleUml {

	private UArgument uArgument;

	public SimpleArgument() {
		super();
	}

	public SimpleArgument(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleArgument(EntityStore entityStore, UArgument argument) {
		super(entityStore);
		setElement(argument);
	}


	public void setElement(UElement element) {
		// Null clears the typed reference. Other element types leave it unchanged but still reach
		// the superclass.
		if (element instanceof UArgument || element == null) {
			uArgument = (UArgument) element;
		}
		super.setElement(element);
	}

	public UArgument createArgument() {

		// The new argument is added to the store before it is wrapped, so later calls see a
		// registered element.
		UArgumentImp argument = new UArgumentImp();
		entityStore.addEntity(argument);
		setElement(argument);

		return argument;
	}

	public void remove() {
		super.remove();
	}


	public Map getParameters() {
		return null;
	}

	public void setParameters(Map parameters) {
	}

	public void validate() {
		super.validate();
	}
}
