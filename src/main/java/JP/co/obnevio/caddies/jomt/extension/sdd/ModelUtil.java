package JP.co.obnevio.caddies.jomt.extension.sdd;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The function hierarchy that the function CSV export reads from the use cases of a project. The
 * use cases owned by the project model and its packages are the first service layer; the use
 * cases that a use case owns are the layer below it (the second service layer, then large, medium
 * and small functions).
 * A package that a use case owns groups use cases under a rule, the package's name.
 */
public class ModelUtil {

	/**
	 * The use cases owned by the project's model and by its packages at any depth, in model order.
	 */
	public static List getServiceLayer1(Project project) {
		// The model is looked up under the entry key "ProjectModel" and read as a namespace.
		return getPackageUseCases((UNamespace) project.doc.getEntry("ProjectModel"));
	}

	/**
	 * The namespace's own use cases come first, then those of each package, depth-first. Use cases
	 * owned by use cases are not included here; they form the lower layers.
	 */
	private static List getPackageUseCases(UNamespace namespace) {
		// getOwned returns a new list, so adding the packages' use cases to it does not change the
		// model.
		List result = getOwned(namespace, UUseCase.class);
		List packages = getOwned(namespace, UPackage.class);
		for (int i = 0; i < packages.size(); i++) {
			result.addAll(getPackageUseCases((UPackage) packages.get(i)));
		}
		return result;
	}

	/**
	 * The second service layers of a first one: the use cases it owns.
	 */
	public static List getServiceLayer2s(UUseCase serviceLayer) {
		// All three layer queries are the same owned-use-case lookup; only the depth a caller
		// starts from makes the layer.
		return getOwned(serviceLayer, UUseCase.class);
	}

	/**
	 * The large functions of a second service layer: the use cases it owns.
	 */
	public static List getLargeFunctions(UUseCase serviceLayer) {
		return getOwned(serviceLayer, UUseCase.class);
	}

	/**
	 * The functions one level below a function: the use cases it owns.
	 */
	public static List getMediumFunctions(UUseCase function) {
		return getOwned(function, UUseCase.class);
	}

	/**
	 * The packages a use case owns.
	 */
	public static List getSubPackages(UUseCase useCase) {
		return getOwned(useCase, UPackage.class);
	}

	/**
	 * The use cases a package owns.
	 */
	public static List getSubUseCases(UPackage pkg) {
		return getOwned(pkg, UUseCase.class);
	}

	/**
	 * The rule of a package's use cases: the package's name; null for a package without a name.
	 */
	public static String getRuleString(UPackage pkg) {
		String name = pkg.getNameString();
		// An empty name counts as no name, so both give null.
		return (name == null || name.length() == 0) ? null : name;
	}

	/**
	 * The texts of the notes attached to the class.
	 */
	public static List getComments(UClassifier clazz) {
		List comments = new ArrayList();
		List annotations = clazz.getAnnotatedElementInv();
		for (int i = 0; i < annotations.size(); i++) {
			// The annotation list can hold elements other than comments; only comment bodies are
			// kept, in list order.
			if (annotations.get(i) instanceof UComment) {
				comments.add(((UComment) annotations.get(i)).getBody());
			}
		}
		return comments;
	}

	/**
	 * isInstance also matches subtypes of the given kind. A new list is built on each call.
	 */
	private static List getOwned(UNamespace namespace, Class kind) {
		List result = new ArrayList();
		List owned = namespace.getAllOwnedElements();
		for (int i = 0; i < owned.size(); i++) {
			if (kind.isInstance(owned.get(i))) {
				result.add(owned.get(i));
			}
		}
		return result;
	}
}
