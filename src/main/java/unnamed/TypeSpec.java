/*
 * Base for a named type reference that resolves its name to a classifier, using a map from simple
 * class names to vectors of classifiers with that name. Array brackets are stripped first, and
 * primitive names resolve to primitives. Otherwise matches are searched outward from the owning
 * classifier through its enclosing scopes, then among any package-level class of that name, and
 * failing all of these a new class is created in the import package and added to the map.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.Hashtable;
import java.util.Vector;

public abstract  class TypeSpec {
    public String name;
    /**
     * The classifier this type appears in; the outward search starts with classes nested directly
     * inside it.
     */
    public UClassifier classifier;

    public abstract void resolveInto(Hashtable classifierNameMap, UPackage package_);

    public UClassifier resolveClassifier(Hashtable classifierNameMap, UPackage importPackage) {
        int bracketIndex = this.name.indexOf('[');
        // "int[][]" gives "int"; a name without '[' is used whole.
        String className = (bracketIndex == -1 ? name : name.substring(0, bracketIndex));
        UPrimitive primitive = JUPrimitive.getPrimitive(className);
        if(primitive != null) {
            return primitive;
        }

        Vector classes;
        UClassifier class_;
        if(classifierNameMap.containsKey(className)) {
            classes = (Vector)classifierNameMap.get(className);
            // walk outwards through the enclosing classifiers
            UGeneralizableElement package_;
            // Each step moves to the namespace of the current classifier; the loop stops at the
            // first namespace that is not a classifier, which is then checked once after the loop.
            for(package_ = this.classifier; package_ instanceof UClassifier; package_ = (UGeneralizableElement)((UClassifier)package_).getNamespaceOwnership().getNamespace()) {
                class_ = findClassifierInNamespace(classes, package_);
                if(class_ != null) {
                    return class_;
                }
            }

            class_ = findClassifierInNamespace(classes, package_);
            if(class_ != null) {
                return class_;
            }

            // Last resort before creating: the first candidate owned directly by any package,
            // whichever package that is.
            int size = classes.size();

            for(int i = 0; i < size; ++i) {
                class_ = (UClassifier)classes.get(i);
                if(class_.getNamespaceOwnership().getNamespace() instanceof UPackage) {
                    return class_;
                }
            }
        }

        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        SimpleClass simpleClass = new SimpleClass(doc);
        class_ = simpleClass.createClass(importPackage, className);
        // The new class is appended to the name's existing vector or to a new one, so later
        // lookups find it instead of creating another.
        classes = classifierNameMap.containsKey(className) ? (Vector)classifierNameMap.get(className) : new Vector();
        classes.add(class_);
        classifierNameMap.put(className, classes);
        return class_;
    }

    public UClassifier findClassifierInNamespace(Vector vector, UGeneralizableElement namespace) {
        int size = vector.size();
        for(int i = 0; i < size; ++i) {
            UClassifier candidate = (UClassifier)vector.get(i);
            // Namespaces are compared by identity, not by name.
            if(candidate.getNamespaceOwnership().getNamespace() == namespace) {
                return candidate;
            }
        }

        return null;
    }

    public int countArrayDimensions() {
        int count = 0;
        int length = this.name.length();
        // Every '[' counts, so "String[][]" gives 2.
        for(int i = 0; i < length; ++i) {
            if(this.name.charAt(i) == '[') {
                ++count;
            }
        }
        return count;
    }
}
