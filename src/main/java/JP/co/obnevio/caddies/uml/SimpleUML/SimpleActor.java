/*
 * Creates classifiers stereotyped as "actor" and leaves creation, naming and validation to
 * SimpleClassifier.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;

public class SimpleActor extends SimpleClassifier {



	public SimpleActor() {
		super();
	}

	public SimpleActor(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleActor(EntityStore entityStore, UClassifier classifier) {
		super(entityStore, classifier);
	}


	/**
	 * createClassifier sets the inherited uClass, which is returned once the stereotype has been
	 * added.
	 */
	public UClassifier createActor(UNamespace namespace) {
		createClassifier(namespace);
		addStereotype("actor");
		return uClass;
	}

	public UClassifier createActor(UNamespace namespace, String name) {
		createActor(namespace);
		setName(name);
		return uClass;
	}

	public void validate() {
		super.validate();
	}
}
