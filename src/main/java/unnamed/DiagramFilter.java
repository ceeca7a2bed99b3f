package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SourcePosition;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The RootDoc handed to a doclet after JudeRootDocBuilder has built the docs of a model: it
 * serves the packages, classes and diagrams that the access option lets in ("-public",
 * "-protected" (the default), "-package" or "-private", as javadoc takes them). Diagrams are
 * always let in.
 */
public class DiagramFilter extends DocElement implements RootDoc {

    // The modifiers a class or member needs to be let in; 0 lets in every access.
    private static int accessFilter = Modifier.PUBLIC | Modifier.PROTECTED;
    /**
     * Set only by "-package": with the default filter it also lets in elements that have no access
     * modifier at all.
     */
    private static boolean packageAccess = false;

    private String[][] options;
    private ProjectErrorReporter reporter = new ProjectErrorReporter();

    public DiagramFilter(String[][] options) {
        super("", 0, null);
        this.options = options;
        // Both fields are static, shared by every filter and read by isIncluded; they are reset
        // here so a new filter does not keep the options of an earlier one. When several access
        // options are given, the last one wins.
        accessFilter = Modifier.PUBLIC | Modifier.PROTECTED;
        packageAccess = false;
        for (int i = 0; i < options.length; i++) {
            String opt = options[i][0];
            if (opt.equals("-public")) {
                accessFilter = Modifier.PUBLIC;
                packageAccess = false;
            } else if (opt.equals("-protected")) {
                accessFilter = Modifier.PUBLIC | Modifier.PROTECTED;
                packageAccess = false;
            } else if (opt.equals("-package")) {
                accessFilter = Modifier.PUBLIC | Modifier.PROTECTED;
                packageAccess = true;
            } else if (opt.equals("-private")) {
                // packageAccess is left as it was, which does not matter because isIncluded checks
                // for a zero filter first.
                accessFilter = 0;
            }
        }
    }

    public static boolean isIncluded(Doc doc) {
        // Docs that are no program element, such as packages and this root, always pass, as
        // everything does under "-private".
        if (!(doc instanceof ProgramElementDoc) || accessFilter == 0) {
            return true;
        }
        ProgramElementDoc element = (ProgramElementDoc) doc;
        if ((element.modifierSpecifier() & accessFilter) != 0) {
            return true;
        }
        // A package-private element has none of the filter's bits, so it passes only under
        // "-package".
        return packageAccess && element.isPackagePrivate();
    }

    public String qualifiedName() {
        return "";
    }

    public String[][] options() {
        return options;
    }

    public PackageDoc[] specifiedPackages() {
        List list = new ArrayList();
        DiagramPackageDoc[] packages = DiagramPackageDoc.packages();
        for (int i = 0; i < packages.length; i++) {
            if (packages[i].isIncluded()) {
                list.add(packages[i]);
            }
        }
        // Empty when no package holds an included class or any diagram.
        return (PackageDoc[]) list.toArray(new PackageDoc[list.size()]);
    }

    public ClassDoc[] specifiedClasses() {
        return classes();
    }

    public ClassDoc[] classes() {
        List list = new ArrayList();
        ClassDocImpl[] all = ClassDocImpl.classes();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isIncluded()) {
                list.add(all[i]);
            }
        }
        return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
    }

    /**
     * Not filtered: every diagram is served, whatever the access option.
     */
    public DiagramDocImpl[] specifiedDiagrams() {
        return DiagramDocImpl.diagrams();
    }

    public void printError(String msg) {
        reporter.printError(msg);
    }

    public void printError(SourcePosition pos, String msg) {
        reporter.printError(pos, msg);
    }

    public void printWarning(String msg) {
        reporter.printWarning(msg);
    }

    public void printWarning(SourcePosition pos, String msg) {
        reporter.printWarning(pos, msg);
    }

    public void printNotice(String msg) {
        reporter.printNotice(msg);
    }

    public void printNotice(SourcePosition pos, String msg) {
        reporter.printNotice(pos, msg);
    }
}
