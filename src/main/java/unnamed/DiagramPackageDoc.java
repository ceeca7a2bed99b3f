package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.PackageDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A package of the model with its class docs and diagram docs. Packages are registered by
 * qualified name; the unnamed package "" is defaultPackage.
 */
public class DiagramPackageDoc extends DocElement implements PackageDoc {

    /**
     * One registry shared by all packages; init() replaces it, so packages made before an init are
     * no longer returned by packages() or getPackageDocImpl.
     */
    private static Map packagesByName;
    public static DiagramPackageDoc defaultPackage;
    public static PackageDoc[] noPackages = new PackageDoc[0];

    static {
        // The registry exists before first use, with the default package already in it.
        init();
    }

    /**
     * Forgets every package made so far and makes a new default package.
     */
    public static void init() {
        packagesByName = new HashMap();
        defaultPackage = new DiagramPackageDoc("");
        // Stored under "", so getPackageDocImpl("") returns defaultPackage until the next init.
        packagesByName.put("", defaultPackage);
    }

    /**
     * Returns the package of that name, making it on first use.
     */
    public static DiagramPackageDoc getPackageDocImpl(String name) {
        DiagramPackageDoc pack = (DiagramPackageDoc) packagesByName.get(name);
        if (pack == null) {
            pack = new DiagramPackageDoc(name);
            packagesByName.put(name, pack);
        }
        return pack;
    }

    /**
     * In the order of the HashMap, not sorted by name.
     */
    public static DiagramPackageDoc[] packages() {
        return (DiagramPackageDoc[]) packagesByName.values().toArray(
                new DiagramPackageDoc[packagesByName.size()]);
    }

    private List classes = new ArrayList();
    private List diagrams = new ArrayList();

    public DiagramPackageDoc(String name) {
        super(name, 0, null);
    }

    public String qualifiedName() {
        return name();
    }

    public void addClass(ClassDoc classDoc) {
        classes.add(classDoc);
    }

    public void addDiagram(DiagramDocImpl diagram) {
        diagrams.add(diagram);
    }

    /**
     * Every class added, whether or not the access option lets it in.
     */
    public ClassDoc[] allClasses() {
        return (ClassDoc[]) classes.toArray(new ClassDoc[classes.size()]);
    }

    public ClassDoc[] interfaces() {
        List list = new ArrayList();
        for (int i = 0; i < classes.size(); i++) {
            ClassDoc cd = (ClassDoc) classes.get(i);
            if (cd.isInterface()) {
                list.add(cd);
            }
        }
        return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
    }

    public DiagramDocImpl[] diagrams() {
        return (DiagramDocImpl[]) diagrams.toArray(new DiagramDocImpl[diagrams.size()]);
    }

    /**
     * A package is included when a class or a diagram in it is.
     */
    public boolean isIncluded() {
        for (int i = 0; i < classes.size(); i++) {
            if (((ClassDoc) classes.get(i)).isIncluded()) {
                return true;
            }
        }
        // A package that has a diagram is always included, even when none of its classes is,
        // because diagrams are never filtered.
        return !diagrams.isEmpty();
    }
}
