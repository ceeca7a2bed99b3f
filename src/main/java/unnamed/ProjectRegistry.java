package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Index of the classifiers of a project by simple name and by qualified name ("pkg.Outer.Inner"),
 * which TypeNameResolver uses when Java source is read into the model.
 * <p>
 * The index is built from one document the first time it is asked for and kept until clearAll()
 * is called (after a parse has added classifiers) or another document is asked for.
 */
public class ProjectRegistry {

    /**
     * Created on first use. Every access goes through the synchronized static methods, so only one
     * registry exists.
     */
    private static ProjectRegistry instance = null;

    /**
     * The document the index was built from, or null when there is none.
     */
    private ModelDocument context = null;

    private Map classifiersBySimpleName = null;

    private Map classifiersByQualifiedName = null;

    private ProjectRegistry() {
    }

    public static synchronized ProjectRegistry getInstance() {
        if (instance == null) {
            instance = new ProjectRegistry();
        }
        return instance;
    }

    /**
     * Returns the registry with the index of the given document, building it if needed.
     *
     * @param context 操作対象プロジェクト
     */
    public static synchronized ProjectRegistry getInstance(ModelDocument context) {
        ProjectRegistry registry = getInstance();
        // Documents are compared by identity, so a different document object rebuilds even when
        // its content is equal. After clearAll the maps are null and the same document builds
        // again. A null document builds empty maps, and they are then kept for later null calls.
        if (registry.context != context || registry.classifiersBySimpleName == null) {
            registry.build(context);
        }
        return registry;
    }

    /**
     * Drops the index, so the next getInstance(context) builds it again.
     */
    public static synchronized void clearAll() {
        ProjectRegistry registry = getInstance();
        registry.context = null;
        registry.classifiersBySimpleName = null;
        registry.classifiersByQualifiedName = null;
    }

    /**
     * @return simple name to classifier. Of several classifiers with one name the first found is
     *         kept.
     */
    public Map getClassifiersBySimpleName() {
        if (classifiersBySimpleName == null) {
            // A fresh empty map on each call while nothing is built, so entries put into it are
            // not kept.
            return new HashMap();
        }
        return classifiersBySimpleName;
    }

    /**
     * @return qualified name, the names of the enclosing packages and classifiers joined with
     *         ".", to classifier
     */
    public Map getClassifiersByQualifiedName() {
        if (classifiersByQualifiedName == null) {
            return new HashMap();
        }
        return classifiersByQualifiedName;
    }

    private void build(ModelDocument document) {
        context = document;
        classifiersBySimpleName = new HashMap();
        classifiersByQualifiedName = new HashMap();
        if (document == null) {
            return;
        }
        for (Iterator it = document.getClassifiers().iterator(); it.hasNext();) {
            UClassifier classifier = (UClassifier) it.next();
            String name = classifier.getNameString();
            // With duplicate simple names the first classifier in the document's order wins.
            if (!classifiersBySimpleName.containsKey(name)) {
                classifiersBySimpleName.put(name, classifier);
            }
            // This put is unconditional, so with duplicate qualified names the last classifier
            // found wins.
            classifiersByQualifiedName.put(getQualifiedName(classifier), classifier);
        }
    }

    /**
     * The root model, which has no namespace, is left out of the name.
     */
    private static String getQualifiedName(UClassifier classifier) {
        String name = classifier.getNameString();
        UNamespace namespace = classifier.getNamespace();
        // Stops at the namespace that has no namespace of its own, the root, so its name is left
        // out. Inner in Outer in pkg under the root model gives "pkg.Outer.Inner". A classifier
        // with no namespace gives its bare name.
        while (namespace != null && namespace.getNamespace() != null) {
            name = namespace.getNameString() + "." + name;
            namespace = namespace.getNamespace();
        }
        return name;
    }
}
