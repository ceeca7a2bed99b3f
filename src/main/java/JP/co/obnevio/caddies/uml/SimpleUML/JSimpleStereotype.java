/*
 * Creates and edits a Java stereotype. createStereotype attaches the stereotype to one model
 * element, and the icon type is an integer read and written through a cast of the current
 * stereotype to JUStereotype.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.java.JUStereotype;
import JP.co.obnevio.caddies.uml.java.JUStereotypeImp;

import unnamed.EntityStore;

public class JSimpleStereotype extends SimpleStereotype {
	
	public JSimpleStereotype(EntityStore entityStore) {
		super(entityStore);
	}
	
	public JSimpleStereotype(EntityStore entityStore, JUStereotype jStereo) {
		super(entityStore, jStereo);	
	}
	
	public UStereotype createStereotype(UModelElement modelElement) {
		UStereotype stereotype = new JUStereotypeImp();
		entityStore.addEntity(stereotype);
		setElement(stereotype);
		// Only the element is marked, since the new stereotype was just added to the store. Both
		// ends are then linked: the stereotype lists the element and the element lists the
		// stereotype.
		entityStore.markActiveModified(modelElement);
		stereotype.addExtendedElement(modelElement);
		modelElement.addStereotype(stereotype);
		return stereotype;
	}
	
	public void setIconType(int type) {
		// Marks the stereotype modified before its icon type changes.
		entityStore.markActiveModified(stereotype);
		((JUStereotype) stereotype).setIconType(type);
	}
	
	public int getIconType() {
		return ((JUStereotype) stereotype).getIconType();
	}
	
	public void validate() {
		super.validate();	
	}
}
