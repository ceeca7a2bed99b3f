/*
 * Builds a dependency in the current project's model from a table of already created elements. It
 * then applies the optional name, definition and kind stereotype, and creates each child's
 * presentation for the new dependency.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.util.Hashtable;

public class DependencyCreator extends DiagramElementBase {
	public DependencyCreator(UPackage ownerPackage) {
		super();
		this.ownerPackage = ownerPackage;
	}

	public void loadFromTable(Hashtable table) {
		// The title key gives the supplier and the description key gives the client; with no
		// supplier entry the call does nothing.
		if (!table.containsKey(this.title)) {
			return;
		}
		UModelElement supplier = (UModelElement) table.get(this.title);
		UModelElement client = (UModelElement) table.get(this.description);
		// Needs an open project, because the document comes from AppContext.recentHistory's
		// current project.
		ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
		SimpleDependency tool = new SimpleDependency(doc);
		UDependency dependency = tool.createDependency(client, supplier);
		if (this.name != null) {
			tool.setName(this.name);
		}
		if (this.stereotype != null) {
			tool.setDefinition(this.stereotype);
		}
		if (this.kind != null) {
			JSimpleStereotype stereotype = new JSimpleStereotype(doc);
			stereotype.createStereotype(dependency);
			stereotype.setName(this.kind);
		}
		int count = this.children.size();
		for (int i = 0; i < count; i++) {
			ElementProperty props = (ElementProperty) this.children.get(i);
			props.createPresentation(dependency);
		}
	}
}
