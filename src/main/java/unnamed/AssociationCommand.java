/*
 * Creates a UML association in the current project's document once both classifiers it joins are
 * in a lookup table. loadFromTable finds the classifiers under the keys held in title and
 * description. It then creates the association, sets its name and definition, adds a stereotype if
 * kind is set, configures both ends, and asks each child view to draw it. setSourceEnd and
 * setTargetEnd must be called first, because both ends are used without a null check.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import java.util.Hashtable;

public class AssociationCommand extends DiagramElementBase {
	public AssociationEndInfo sourceEnd;
	public AssociationEndInfo targetEnd;


	public void setSourceEnd(AssociationEndInfo sourceEnd) {
		this.sourceEnd = sourceEnd;
	}

	public void setTargetEnd(AssociationEndInfo targetEnd) {
		this.targetEnd = targetEnd;
	}

	public void loadFromTable(Hashtable table) {
		// If either classifier is missing, nothing is created and the model is left unchanged.
		if(table.containsKey(this.title) && table.containsKey(this.description)) {
			UClassifier[] classifiers = new UClassifier[2];
			classifiers[0] = (UClassifier)table.get(this.title);
			classifiers[1] = (UClassifier)table.get(this.description);
         ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
         SimpleAssociation simpleAssociation = new SimpleAssociation(doc);
			UAssociation association = simpleAssociation.createAssociation(classifiers);
			if(this.name != null) {
				simpleAssociation.setName(this.name);
			}

			if(this.stereotype != null) {
				// The stereotype field becomes the association's definition; the actual stereotype
				// name comes from kind below.
				simpleAssociation.setDefinition(this.stereotype);
			}

			JSimpleStereotype simpleStereotype;
			// A stereotype element is created on the association only when kind is non-null.
			if(this.kind != null) {
				simpleStereotype = new JSimpleStereotype(doc);
				simpleStereotype.createStereotype(association);
            simpleStereotype.setName(this.kind);
			}

         // The first connection gets sourceEnd's settings and the second gets targetEnd's; each
         // end is also given the opposite end's value.
         UAssociationEnd firstEnd = (UAssociationEnd)association.getConnections().get(0);
         SimpleAssociationEnd simpleFirstEnd = new SimpleAssociationEnd(doc,firstEnd);
			this.sourceEnd.applyTo(simpleFirstEnd, this.targetEnd.value);
			UAssociationEnd secondEnd = (UAssociationEnd)association.getConnections().get(1);
			SimpleAssociationEnd simpleSecondEnd = new SimpleAssociationEnd(doc,secondEnd);
			this.targetEnd.applyTo(simpleSecondEnd, this.sourceEnd.value);
			// Each child is cast to AssociationView, and any other child type throws
			// ClassCastException; every view gets the same association and the first classifier.
			int count = this.children.size();

			for(int i = 0; i < count; ++i) {
				AssociationView view = (AssociationView)this.children.get(i);
				view.createPresentation(association, classifiers[0]);
			}

		}
	}
}
