/*
 * Creates and edits a dependency element. createDependency builds a dependency, registers it in
 * the entity store, makes it the current element and wires its namespace, client and supplier. The
 * dependency type is a plain integer, read and written through a cast of the current element to
 * JUDependency.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependencyImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.java.JUDependency;

import unnamed.EntityStore;

public class JSimpleDependency extends SimpleDependency {
	
	public JSimpleDependency(EntityStore entityStore) {
		super(entityStore);
	}
	
	public JSimpleDependency(EntityStore entityStore, JUDependency dep) {
		super(entityStore, dep);
	}
	
	public UDependency createDependency(
			UPackage cls, 
			UModelElement src, 
			UModelElement dest) {
		UDependencyImp dep = new UDependencyImp();
		// Registered first, then made current, so setNamespace, setClient and setSupplier act on
		// the new dependency.
		entityStore.addEntity(dep);
		setElement(dep);
		setNamespace(cls, dep);
		setClient(src);
		setSupplier(dest);
		return dep;
	}
	
	public void setDependencyType(int type) {
		// Marks the current dependency modified before the type changes, as the other setters here
		// also do.
		entityStore.markActiveModified(dep);
		((JUDependency) dep).setType(type);
	}
	
	public int getDependencyType() {
		return ((JUDependency) dep).getType();
	}
	
	public void validate() {
		super.validate();	
	}
}
