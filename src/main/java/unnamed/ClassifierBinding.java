/*
 * Links a classifier to types named in settings rows. Each guard row yields a generalization from
 * a found or created class, and each action row yields a realization of a found or created
 * interface. The namespaces come from the inherited path resolution helpers.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

import java.util.List;

public class ClassifierBinding extends TypeNameResolver {
	private UClassifier classifier;

	public ClassifierBinding(UClassifier classifier, RowStore settings) {
		super(classifier, settings);
		this.classifier = classifier;
	}

	@Override
	public void onResolveTypes(ModelDocument doc, List list) {
		String[][] paths;
		paths = this.settings.getGuardRows();
		if (paths != null) {
			this.createGeneralizations(doc, list, paths);
		}
		paths = this.settings.getActionRows();
		if (paths != null) {
			this.createUsages(doc, list, paths);
		}
	}

	public void createGeneralizations(ModelDocument doc, List list, String[][] paths) {
		for (int i = 0; i < paths.length; i++) {
			String[] path = paths[i];
			String[] namespacePath = this.resolvePackagePath(doc, path);
			String className = path[path.length - 1];
			// Compares only the last path entry with the classifier's simple name, so a row naming
			// the classifier itself, in any package, is skipped rather than making it its own
			// parent. Each row needs at least one entry.
			if (!this.classifier.getNameString().equals(className)) {
				UClassifier parent = this.findOrCreateClass(doc,
						this.resolveNamespace(doc, list, namespacePath),
						path[path.length - 1]);
				SimpleGeneralization tool = new SimpleGeneralization(doc);
				tool.createGeneralization(parent, this.classifier);
			}
		}
	}

	public void createUsages(ModelDocument doc, List list, String[][] paths) {
		// One SimpleUsage serves every row here, while createGeneralizations makes a new
		// SimpleGeneralization for each row.
		SimpleUsage tool = new SimpleUsage(doc);
		for (int i = 0; i < paths.length; i++) {
			String[] path = paths[i];
			String[] namespacePath = this.resolvePackagePath(doc, path);
			String interfaceName = path[path.length - 1];
			if (!this.classifier.getNameString().equals(interfaceName)) {
				UClassifier interface_ = this.findOrCreateInterface(doc,
						this.resolveNamespace(doc, list, namespacePath),
						path[path.length - 1]);
				tool.createRealization(this.classifier, interface_);
			}
		}
	}
}
