/*
 * Stands for com.sun.tools.javadoc.Main, the javadoc tool of JDK 1.4 to 12 that ran a doclet over
 * the com.sun.javadoc API (removed in JDK 13, served by no library). A small working replacement:
 * it reads the named .java files with the JDK's own compiler API (javax.tools, com.sun.source,
 * javax.lang.model), builds a RootDoc of their classes and interfaces with their fields,
 * constructors, methods and doc comments, and hands it to the doclet named by -doclet, loaded from
 * this program's own class path (-docletpath is not read). A source that does not parse is
 * reported and ends the run with status 1, as the tool did; names that cannot be resolved are
 * only warned about, and stand for classes of that name.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SerialFieldTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;
import com.sun.source.util.Trees;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Main {

    /**
     * Runs the tool and ends the program with its status, as the javadoc tool does.
     */
    public static void main(String[] args) {
        System.exit(execute(args));
    }

    /**
     * @return 0 when the doclet ran and succeeded, 1 otherwise
     */
    public static int execute(String[] args) {
        return new Main().run(args);
    }

    // ------------------------------------------------------------------ the run

    private int errors = 0;
    private String[][] options;
    // the modifiers a class or member needs to be documented; 0 takes every access
    private int access = java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.PROTECTED;
    private boolean packageAccess = false;
    private Elements elements;
    private Types types;
    private final Map classes = new HashMap();
    private final Map packages = new HashMap();
    private final List included = new ArrayList();
    private final List specified = new ArrayList();

    private int run(String[] args) {
        String docletName = "com.sun.tools.doclets.standard.Standard";
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-doclet")) {
                docletName = args[i + 1];
            }
        }
        Class doclet;
        try {
            doclet = Class.forName(docletName);
        } catch (ClassNotFoundException e) {
            printError("cannot find doclet class " + docletName);
            return 1;
        }

        List optionList = new ArrayList();
        List files = new ArrayList();
        List compilerOptions = new ArrayList(Arrays.asList("-proc:none"));
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                files.add(new File(arg));
                continue;
            }
            int length = toolOptionLength(arg);
            if (length == 0) {
                Object docletLength = invoke(doclet, "optionLength", String.class, arg);
                length = docletLength == null ? 0 : ((Integer) docletLength).intValue();
            }
            if (length <= 0) {
                printError("invalid flag: " + arg);
                return 1;
            }
            if (i + length > args.length) {
                printError("option " + arg + " requires an argument");
                return 1;
            }
            String[] option = Arrays.copyOfRange(args, i, i + length);
            optionList.add(option);
            i += length - 1;
            if (arg.equals("-classpath") || arg.equals("-sourcepath") || arg.equals("-encoding")) {
                compilerOptions.add(arg);
                compilerOptions.add(option[1]);
            } else if (arg.equals("-public")) {
                access = java.lang.reflect.Modifier.PUBLIC;
                packageAccess = false;
            } else if (arg.equals("-protected")) {
                access = java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.PROTECTED;
                packageAccess = false;
            } else if (arg.equals("-package")) {
                packageAccess = true;
            } else if (arg.equals("-private")) {
                access = 0;
            }
        }
        options = (String[][]) optionList.toArray(new String[optionList.size()][]);
        if (files.isEmpty()) {
            printError("No packages or classes specified.");
            return 1;
        }
        for (int i = 0; i < files.size(); i++) {
            if (!((File) files.get(i)).isFile()) {
                printError("File not found: \"" + files.get(i) + "\"");
                return 1;
            }
        }

        try {
            Method valid = doclet.getMethod("validOptions", String[][].class, DocErrorReporter.class);
            if (!((Boolean) valid.invoke(null, options, root)).booleanValue()) {
                return 1;
            }
        } catch (NoSuchMethodException e) {
            // a doclet without validOptions takes every option
        } catch (Exception e) {
            rethrowUnchecked(e);
            return 1;
        }

        if (!read(files, compilerOptions)) {
            return 1;
        }
        Object ok = invoke(doclet, "start", RootDoc.class, root);
        return Boolean.TRUE.equals(ok) && errors == 0 ? 0 : 1;
    }

    private static int toolOptionLength(String option) {
        if (option.equals("-public") || option.equals("-protected") || option.equals("-package")
                || option.equals("-private")) {
            return 1;
        }
        if (option.equals("-doclet") || option.equals("-docletpath") || option.equals("-classpath")
                || option.equals("-sourcepath") || option.equals("-encoding")) {
            return 2;
        }
        return 0;
    }

    /**
     * Parses the files; on a syntax error prints the compiler's messages and gives false. Then
     * enters and attributes them, and makes the class docs of every type they declare.
     */
    private boolean read(List files, List compilerOptions) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector diagnostics = new DiagnosticCollector();
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
        JavacTask task = (JavacTask) compiler.getTask(null, fileManager, diagnostics, compilerOptions, null,
                fileManager.getJavaFileObjectsFromFiles(files));
        Iterable units;
        try {
            units = task.parse();
        } catch (Exception e) {
            printError(e.toString());
            return false;
        }
        if (report(diagnostics.getDiagnostics(), true)) {
            return false;
        }
        int parsed = diagnostics.getDiagnostics().size();
        try {
            task.analyze();
        } catch (Exception e) {
            printError(e.toString());
            return false;
        }
        report(diagnostics.getDiagnostics().subList(parsed, diagnostics.getDiagnostics().size()), false);

        elements = task.getElements();
        types = task.getTypes();
        Trees trees = Trees.instance(task);
        for (Object u : units) {
            CompilationUnitTree unit = (CompilationUnitTree) u;
            for (Tree decl : unit.getTypeDecls()) {
                if (decl instanceof ClassTree) {
                    Element element = trees.getElement(TreePath.getPath(unit, decl));
                    if (element instanceof TypeElement) {
                        SourceClass cd = classDoc((TypeElement) element);
                        cd.source = true;
                        specified.add(cd);
                        addIncluded(cd);
                    }
                }
            }
        }
        return true;
    }

    private void addIncluded(SourceClass cd) {
        included.add(cd);
        ((SourcePackage) cd.containingPackage()).classes.add(cd);
        for (Element member : cd.element.getEnclosedElements()) {
            if (member instanceof TypeElement) {
                SourceClass inner = classDoc((TypeElement) member);
                inner.source = true;
                addIncluded(inner);
            }
        }
    }

    /**
     * Prints the errors (as warnings when errorsCount is false).
     *
     * @return whether there was an error
     */
    private boolean report(List list, boolean errorsCount) {
        boolean error = false;
        for (Object o : list) {
            Diagnostic d = (Diagnostic) o;
            if (d.getKind() != Diagnostic.Kind.ERROR) {
                continue;
            }
            String where = d.getSource() == null ? ""
                    : ((JavaFileObject) d.getSource()).getName() + ":" + d.getLineNumber() + ": ";
            if (errorsCount) {
                printError(where + d.getMessage(Locale.getDefault()));
                error = true;
            } else {
                printWarning(where + d.getMessage(Locale.getDefault()));
            }
        }
        return error;
    }

    private void printError(String msg) {
        errors++;
        System.err.println("javadoc: error - " + msg);
    }

    private void printWarning(String msg) {
        System.err.println("javadoc: warning - " + msg);
    }

    private static Object invoke(Class doclet, String name, Class type, Object arg) {
        try {
            return doclet.getMethod(name, type).invoke(null, arg);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            rethrowUnchecked(e);
            return null;
        }
    }

    /**
     * What the doclet throws unchecked (the SecurityException of a vetoed System.exit among them)
     * goes on to the caller; anything else is printed.
     */
    private static void rethrowUnchecked(Exception e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        cause.printStackTrace();
    }

    private boolean isIncluded(ProgramElementDoc doc) {
        if (access == 0 || (doc.modifierSpecifier() & access) != 0) {
            return true;
        }
        return packageAccess && doc.isPackagePrivate();
    }

    // ------------------------------------------------------------------ docs and types

    private SourceClass classDoc(TypeElement element) {
        SourceClass cd = (SourceClass) classes.get(element);
        if (cd == null) {
            cd = new SourceClass(element, null, null);
            classes.put(element, cd);
        }
        return cd;
    }

    /**
     * A class that the compiler could not find: named as written, in the package of the class
     * that uses it unless the name is qualified.
     */
    private SourceClass unknownClass(String name, PackageDoc usedIn) {
        int lt = name.indexOf('<');
        if (lt >= 0) {
            name = name.substring(0, lt);
        }
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? usedIn.name() : name.substring(0, dot);
        String qualified = pkg.length() == 0 ? name : pkg + "." + name.substring(dot + 1);
        SourceClass cd = (SourceClass) classes.get(qualified);
        if (cd == null) {
            cd = new SourceClass(null, qualified, packageDoc(pkg));
            classes.put(qualified, cd);
        }
        return cd;
    }

    private SourcePackage packageDoc(String name) {
        SourcePackage pd = (SourcePackage) packages.get(name);
        if (pd == null) {
            pd = new SourcePackage(name);
            packages.put(name, pd);
        }
        return pd;
    }

    /**
     * The doc type of a compiler type: primitives by name, arrays with a "[]" for each
     * dimension, type variables as their erasure.
     */
    private Type type(TypeMirror t, PackageDoc usedIn) {
        String dimension = "";
        while (t.getKind() == TypeKind.ARRAY) {
            dimension += "[]";
            t = ((ArrayType) t).getComponentType();
        }
        if (t.getKind() == TypeKind.TYPEVAR) {
            t = types.erasure(t);
        }
        ClassDoc cd = null;
        String name;
        if (t.getKind() == TypeKind.DECLARED) {
            cd = classDoc((TypeElement) ((DeclaredType) t).asElement());
        } else if (t.getKind() == TypeKind.ERROR) {
            cd = unknownClass(t.toString(), usedIn);
        }
        if (cd != null && dimension.length() == 0) {
            return cd;
        }
        name = cd != null ? cd.typeName() : t.toString();
        return new SourceType(name, cd != null ? cd.qualifiedName() : name, dimension, cd);
    }

    private ClassDoc classOf(TypeMirror t, PackageDoc usedIn) {
        if (t.getKind() == TypeKind.DECLARED) {
            return classDoc((TypeElement) ((DeclaredType) t).asElement());
        }
        if (t.getKind() == TypeKind.ERROR) {
            return unknownClass(t.toString(), usedIn);
        }
        return null;
    }

    private static int modifierBits(Set modifiers) {
        int bits = 0;
        if (modifiers.contains(Modifier.PUBLIC)) bits |= java.lang.reflect.Modifier.PUBLIC;
        if (modifiers.contains(Modifier.PROTECTED)) bits |= java.lang.reflect.Modifier.PROTECTED;
        if (modifiers.contains(Modifier.PRIVATE)) bits |= java.lang.reflect.Modifier.PRIVATE;
        if (modifiers.contains(Modifier.STATIC)) bits |= java.lang.reflect.Modifier.STATIC;
        if (modifiers.contains(Modifier.FINAL)) bits |= java.lang.reflect.Modifier.FINAL;
        if (modifiers.contains(Modifier.ABSTRACT)) bits |= java.lang.reflect.Modifier.ABSTRACT;
        if (modifiers.contains(Modifier.SYNCHRONIZED)) bits |= java.lang.reflect.Modifier.SYNCHRONIZED;
        if (modifiers.contains(Modifier.TRANSIENT)) bits |= java.lang.reflect.Modifier.TRANSIENT;
        if (modifiers.contains(Modifier.VOLATILE)) bits |= java.lang.reflect.Modifier.VOLATILE;
        if (modifiers.contains(Modifier.NATIVE)) bits |= java.lang.reflect.Modifier.NATIVE;
        return bits;
    }

    private final SourceRoot root = new SourceRoot();

    private static final Tag[] NO_TAGS = new Tag[0];

    /**
     * A doc with a comment: the text up to the first line starting with "@" and the block tags.
     */
    private abstract class SourceDoc implements Doc {
        private String text;
        private Tag[] tags;

        abstract String rawComment();

        private void parse() {
            if (tags != null) {
                return;
            }
            String raw = rawComment();
            StringBuilder body = new StringBuilder();
            List list = new ArrayList();
            String tagName = null;
            StringBuilder tagText = null;
            for (String line : (raw == null ? "" : raw).split("\r\n|\r|\n", -1)) {
                String trimmed = line.trim();
                if (trimmed.startsWith("@") && trimmed.length() > 1) {
                    if (tagName != null) {
                        list.add(tag(tagName, tagText.toString().trim()));
                    }
                    int white = 0;
                    while (white < trimmed.length() && !Character.isWhitespace(trimmed.charAt(white))) {
                        white++;
                    }
                    tagName = trimmed.substring(0, white);
                    tagText = new StringBuilder(trimmed.substring(white).trim());
                } else if (tagName != null) {
                    tagText.append('\n').append(line);
                } else {
                    body.append(body.length() > 0 ? "\n" : "").append(line);
                }
            }
            if (tagName != null) {
                list.add(tag(tagName, tagText.toString().trim()));
            }
            text = body.toString().trim();
            tags = (Tag[]) list.toArray(NO_TAGS);
        }

        private Tag tag(String name, String text) {
            if (name.equals("@param")) {
                return new SourceParamTag(this, name, text);
            }
            if (name.equals("@throws") || name.equals("@exception")) {
                return new SourceThrowsTag(this, name, text);
            }
            if (name.equals("@see")) {
                return new SourceSeeTag(this, name, text);
            }
            if (name.equals("@serialField")) {
                return new SourceSerialFieldTag(this, name, text);
            }
            return new SourceTag(this, name, text);
        }

        public String commentText() {
            parse();
            return text;
        }

        public Tag[] tags() {
            parse();
            return tags;
        }

        public Tag[] tags(String tagname) {
            String kind = tagname.startsWith("@") ? tagname : "@" + tagname;
            List list = new ArrayList();
            Tag[] all = tags();
            for (int i = 0; i < all.length; i++) {
                if (all[i].kind().equals(kind)) {
                    list.add(all[i]);
                }
            }
            return (Tag[]) list.toArray(NO_TAGS);
        }

        public boolean isIncluded() {
            return true;
        }

        public boolean isClass() {
            return false;
        }

        public boolean isInterface() {
            return false;
        }

        public boolean isOrdinaryClass() {
            return false;
        }

        public boolean isError() {
            return false;
        }

        public boolean isException() {
            return false;
        }

        public boolean isField() {
            return false;
        }

        public boolean isMethod() {
            return false;
        }

        public boolean isConstructor() {
            return false;
        }

        public String toString() {
            return name();
        }
    }

    private class SourceRoot extends SourceDoc implements RootDoc {
        String rawComment() {
            return null;
        }

        public String name() {
            return "";
        }

        public String[][] options() {
            return options;
        }

        /**
         * Only files are read, so no package was named.
         */
        public PackageDoc[] specifiedPackages() {
            return new PackageDoc[0];
        }

        public ClassDoc[] specifiedClasses() {
            return included(specified);
        }

        public ClassDoc[] classes() {
            return included(included);
        }

        private ClassDoc[] included(List list) {
            List result = new ArrayList();
            for (Object o : list) {
                if (((ClassDoc) o).isIncluded()) {
                    result.add(o);
                }
            }
            return (ClassDoc[]) result.toArray(new ClassDoc[result.size()]);
        }

        public void printError(String msg) {
            Main.this.printError(msg);
        }

        public void printError(SourcePosition pos, String msg) {
            // The position is ignored here. The javadoc tool put the file and line in front of the
            // message.
            Main.this.printError(msg);
        }

        public void printWarning(String msg) {
            Main.this.printWarning(msg);
        }

        public void printWarning(SourcePosition pos, String msg) {
            // The position is ignored here too, unlike the javadoc tool, which printed it with the
            // warning.
            Main.this.printWarning(msg);
        }

        public void printNotice(String msg) {
            System.err.println(msg);
        }

        public void printNotice(SourcePosition pos, String msg) {
            System.err.println(msg);
        }
    }

    private class SourcePackage extends SourceDoc implements PackageDoc {
        private final String name;
        final List classes = new ArrayList();

        SourcePackage(String name) {
            this.name = name;
        }

        String rawComment() {
            // A package comment is never read in this stub, so a package's comment text is empty
            // and it has no tags. The javadoc tool read it from the package's package.html or
            // package-info.java.
            return null;
        }

        public String name() {
            return name;
        }

        public ClassDoc[] allClasses() {
            return (ClassDoc[]) classes.toArray(new ClassDoc[classes.size()]);
        }

        public ClassDoc[] interfaces() {
            List list = new ArrayList();
            for (Object o : classes) {
                if (((ClassDoc) o).isInterface()) {
                    list.add(o);
                }
            }
            return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
        }
    }

    /**
     * A class, field, constructor or method; element is null for a class the compiler did not
     * find.
     */
    private abstract class SourceElement extends SourceDoc implements ProgramElementDoc {
        final Element element;

        SourceElement(Element element) {
            this.element = element;
        }

        String rawComment() {
            return element == null ? null : elements.getDocComment(element);
        }

        public String name() {
            return element.getSimpleName().toString();
        }

        public int modifierSpecifier() {
            return element == null ? java.lang.reflect.Modifier.PUBLIC : modifierBits(element.getModifiers());
        }

        public String modifiers() {
            return java.lang.reflect.Modifier.toString(modifierSpecifier());
        }

        public boolean isPublic() {
            return java.lang.reflect.Modifier.isPublic(modifierSpecifier());
        }

        public boolean isProtected() {
            return java.lang.reflect.Modifier.isProtected(modifierSpecifier());
        }

        public boolean isPrivate() {
            return java.lang.reflect.Modifier.isPrivate(modifierSpecifier());
        }

        public boolean isPackagePrivate() {
            return !isPublic() && !isProtected() && !isPrivate();
        }

        public boolean isStatic() {
            return java.lang.reflect.Modifier.isStatic(modifierSpecifier());
        }

        public boolean isFinal() {
            return java.lang.reflect.Modifier.isFinal(modifierSpecifier());
        }

        public boolean isIncluded() {
            return Main.this.isIncluded(this);
        }

        public String toString() {
            return qualifiedName();
        }
    }

    private class SourceClass extends SourceElement implements ClassDoc {
        private final String qualifiedName;
        private final PackageDoc containingPackage;
        // whether the class is declared in the files read
        boolean source = false;

        SourceClass(TypeElement element, String qualifiedName, PackageDoc containingPackage) {
            super(element);
            this.qualifiedName = element != null ? element.getQualifiedName().toString() : qualifiedName;
            this.containingPackage = element != null
                    ? packageDoc(elements.getPackageOf(element).getQualifiedName().toString())
                    : containingPackage;
        }

        private TypeElement type() {
            return (TypeElement) element;
        }

        /**
         * The name without the package, with the outer classes: "Outer.Inner".
         */
        public String name() {
            String pkg = containingPackage.name();
            return pkg.length() == 0 ? qualifiedName : qualifiedName.substring(pkg.length() + 1);
        }

        public String qualifiedName() {
            return qualifiedName;
        }

        public PackageDoc containingPackage() {
            return containingPackage;
        }

        public ClassDoc containingClass() {
            if (element != null && element.getEnclosingElement() instanceof TypeElement) {
                return classDoc((TypeElement) element.getEnclosingElement());
            }
            return null;
        }

        public boolean isIncluded() {
            return source && super.isIncluded();
        }

        public boolean isClass() {
            return true;
        }

        public boolean isInterface() {
            return element != null && (element.getKind() == ElementKind.INTERFACE
                                       || element.getKind() == ElementKind.ANNOTATION_TYPE);
        }

        public boolean isOrdinaryClass() {
            return !isInterface() && !isError() && !isException();
        }

        public boolean isError() {
            return !isInterface() && isSubtypeOf("java.lang.Error");
        }

        public boolean isException() {
            return !isInterface() && !isError() && isSubtypeOf("java.lang.Exception");
        }

        private boolean isSubtypeOf(String name) {
            TypeElement other = elements.getTypeElement(name);
            return element != null && other != null
                   && types.isSubtype(types.erasure(element.asType()), types.erasure(other.asType()));
        }

        public boolean isAbstract() {
            return java.lang.reflect.Modifier.isAbstract(modifierSpecifier());
        }

        public boolean isSerializable() {
            return isSubtypeOf("java.io.Serializable");
        }

        public boolean isExternalizable() {
            return isSubtypeOf("java.io.Externalizable");
        }

        /**
         * The private methods writeObject, readObject, writeReplace and readResolve.
         */
        public MethodDoc[] serializationMethods() {
            List list = new ArrayList();
            MethodDoc[] all = methods(false);
            for (int i = 0; i < all.length; i++) {
                String n = all[i].name();
                if (n.equals("writeObject") || n.equals("readObject") || n.equals("writeReplace")
                        || n.equals("readResolve")) {
                    list.add(all[i]);
                }
            }
            return (MethodDoc[]) list.toArray(new MethodDoc[list.size()]);
        }

        /**
         * The fields that serialization writes: those neither static nor transient.
         */
        public FieldDoc[] serializableFields() {
            List list = new ArrayList();
            FieldDoc[] all = fields(false);
            for (int i = 0; i < all.length; i++) {
                if (!all[i].isStatic() && !all[i].isTransient()) {
                    list.add(all[i]);
                }
            }
            return (FieldDoc[]) list.toArray(new FieldDoc[list.size()]);
        }

        public boolean definesSerializableFields() {
            FieldDoc[] all = fields(false);
            for (int i = 0; i < all.length; i++) {
                if (all[i].name().equals("serialPersistentFields")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * null for interfaces and java.lang.Object.
         */
        public ClassDoc superclass() {
            if (element == null || isInterface()) {
                return null;
            }
            TypeMirror sup = type().getSuperclass();
            return sup.getKind() == TypeKind.NONE ? null : classOf(sup, containingPackage);
        }

        public boolean subclassOf(ClassDoc cd) {
            for (ClassDoc c = this; c != null; c = c.superclass()) {
                if (c == cd) {
                    return true;
                }
            }
            return false;
        }

        public ClassDoc[] interfaces() {
            List list = new ArrayList();
            if (element != null) {
                for (TypeMirror t : type().getInterfaces()) {
                    ClassDoc cd = classOf(t, containingPackage);
                    if (cd != null) {
                        list.add(cd);
                    }
                }
            }
            return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
        }

        private List members(ElementKind kind, boolean filter) {
            List list = new ArrayList();
            if (element == null || !source) {
                return list;
            }
            for (Element member : element.getEnclosedElements()) {
                if (member.getKind() != kind) {
                    continue;
                }
                ProgramElementDoc doc;
                if (kind == ElementKind.FIELD) {
                    doc = new SourceField((VariableElement) member, this);
                } else if (kind == ElementKind.CONSTRUCTOR) {
                    doc = new SourceConstructor((ExecutableElement) member, this);
                } else if (kind == ElementKind.METHOD) {
                    doc = new SourceMethod((ExecutableElement) member, this);
                } else {
                    doc = classDoc((TypeElement) member);
                }
                if (!filter || doc.isIncluded()) {
                    list.add(doc);
                }
            }
            return list;
        }

        public FieldDoc[] fields() {
            return fields(true);
        }

        public FieldDoc[] fields(boolean filter) {
            List list = members(ElementKind.FIELD, filter);
            return (FieldDoc[]) list.toArray(new FieldDoc[list.size()]);
        }

        public MethodDoc[] methods() {
            return methods(true);
        }

        public MethodDoc[] methods(boolean filter) {
            List list = members(ElementKind.METHOD, filter);
            return (MethodDoc[]) list.toArray(new MethodDoc[list.size()]);
        }

        public ConstructorDoc[] constructors() {
            return constructors(true);
        }

        public ConstructorDoc[] constructors(boolean filter) {
            List list = members(ElementKind.CONSTRUCTOR, filter);
            return (ConstructorDoc[]) list.toArray(new ConstructorDoc[list.size()]);
        }

        public ClassDoc[] innerClasses() {
            return innerClasses(true);
        }

        public ClassDoc[] innerClasses(boolean filter) {
            List list = new ArrayList();
            for (ElementKind kind : new ElementKind[] {ElementKind.CLASS, ElementKind.INTERFACE,
                    ElementKind.ENUM, ElementKind.ANNOTATION_TYPE}) {
                list.addAll(members(kind, filter));
            }
            return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
        }

        /**
         * A class by its qualified name, by a name in this class's package, or by a name its
         * file imports.
         */
        public ClassDoc findClass(String className) {
            // Only the name as given, and the name within this class's package, are tried. The
            // javadoc tool also searched the names imported by the class's file.
            TypeElement found = elements.getTypeElement(className);
            String pkg = containingPackage.name();
            if (found == null && pkg.length() > 0) {
                found = elements.getTypeElement(pkg + "." + className);
            }
            return found == null ? null : classDoc(found);
        }

        /**
         * Always empty in this stub. The javadoc tool gave the classes that the class's file
         * imports.
         */
        public ClassDoc[] importedClasses() {
            return new ClassDoc[0];
        }

        /**
         * Always empty in this stub. The javadoc tool gave the packages that the class's file
         * imports on demand.
         */
        public PackageDoc[] importedPackages() {
            return new PackageDoc[0];
        }

        public String typeName() {
            return name();
        }

        public String qualifiedTypeName() {
            return qualifiedName;
        }

        public String dimension() {
            return "";
        }

        public ClassDoc asClassDoc() {
            return this;
        }
    }

    private abstract class SourceMember extends SourceElement implements MemberDoc {
        final SourceClass containingClass;

        SourceMember(Element element, SourceClass containingClass) {
            super(element);
            this.containingClass = containingClass;
        }

        public ClassDoc containingClass() {
            return containingClass;
        }

        public PackageDoc containingPackage() {
            return containingClass.containingPackage();
        }

        public String qualifiedName() {
            return containingClass.qualifiedName() + "." + name();
        }
    }

    private class SourceField extends SourceMember implements FieldDoc {
        SourceField(VariableElement element, SourceClass containingClass) {
            super(element, containingClass);
        }

        public boolean isField() {
            return true;
        }

        public Type type() {
            return Main.this.type(element.asType(), containingPackage());
        }

        public boolean isTransient() {
            return java.lang.reflect.Modifier.isTransient(modifierSpecifier());
        }

        public boolean isVolatile() {
            return java.lang.reflect.Modifier.isVolatile(modifierSpecifier());
        }

        public SerialFieldTag[] serialFieldTags() {
            Tag[] found = tags("@serialField");
            return Arrays.asList(found).toArray(new SerialFieldTag[found.length]);
        }

        public Object constantValue() {
            return ((VariableElement) element).getConstantValue();
        }

        public String constantValueExpression() {
            Object value = constantValue();
            return value == null ? null : elements.getConstantExpression(value);
        }
    }

    private abstract class SourceExecutable extends SourceMember implements ExecutableMemberDoc {
        SourceExecutable(ExecutableElement element, SourceClass containingClass) {
            super(element, containingClass);
        }

        ExecutableElement executable() {
            return (ExecutableElement) element;
        }

        public ClassDoc[] thrownExceptions() {
            List list = new ArrayList();
            for (TypeMirror t : executable().getThrownTypes()) {
                ClassDoc cd = classOf(t, containingPackage());
                if (cd != null) {
                    list.add(cd);
                }
            }
            return (ClassDoc[]) list.toArray(new ClassDoc[list.size()]);
        }

        public boolean isSynchronized() {
            return java.lang.reflect.Modifier.isSynchronized(modifierSpecifier());
        }

        public Parameter[] parameters() {
            List list = new ArrayList();
            for (VariableElement p : executable().getParameters()) {
                list.add(new SourceParameter(p.getSimpleName().toString(),
                                             Main.this.type(p.asType(), containingPackage())));
            }
            return (Parameter[]) list.toArray(new Parameter[list.size()]);
        }

        public ParamTag[] paramTags() {
            Tag[] found = tags("@param");
            return Arrays.asList(found).toArray(new ParamTag[found.length]);
        }
    }

    private class SourceConstructor extends SourceExecutable implements ConstructorDoc {
        SourceConstructor(ExecutableElement element, SourceClass containingClass) {
            super(element, containingClass);
        }

        /**
         * A constructor is named after its class.
         */
        public String name() {
            return containingClass.name();
        }

        public boolean isConstructor() {
            return true;
        }
    }

    private class SourceMethod extends SourceExecutable implements MethodDoc {
        SourceMethod(ExecutableElement element, SourceClass containingClass) {
            super(element, containingClass);
        }

        public boolean isMethod() {
            return true;
        }

        public boolean isAbstract() {
            return java.lang.reflect.Modifier.isAbstract(modifierSpecifier());
        }

        public Type returnType() {
            return Main.this.type(executable().getReturnType(), containingPackage());
        }

        /**
         * The nearest superclass method that this one overrides, or null.
         */
        public MethodDoc overriddenMethod() {
            TypeElement owner = (TypeElement) element.getEnclosingElement();
            for (TypeMirror sup = owner.getSuperclass(); sup.getKind() == TypeKind.DECLARED;) {
                TypeElement superType = (TypeElement) ((DeclaredType) sup).asElement();
                for (Element member : superType.getEnclosedElements()) {
                    if (member.getKind() == ElementKind.METHOD
                            && elements.overrides(executable(), (ExecutableElement) member, owner)) {
                        return new SourceMethod((ExecutableElement) member, classDoc(superType));
                    }
                }
                sup = superType.getSuperclass();
            }
            return null;
        }

        public ClassDoc overriddenClass() {
            MethodDoc overridden = overriddenMethod();
            return overridden == null ? null : overridden.containingClass();
        }
    }

    /**
     * A primitive type, or an array type with its element type's class.
     */
    private static class SourceType implements Type {
        private final String typeName;
        private final String qualifiedTypeName;
        private final String dimension;
        private final ClassDoc classDoc;

        SourceType(String typeName, String qualifiedTypeName, String dimension, ClassDoc classDoc) {
            this.typeName = typeName;
            this.qualifiedTypeName = qualifiedTypeName;
            this.dimension = dimension;
            this.classDoc = classDoc;
        }

        public String typeName() {
            return typeName;
        }

        public String qualifiedTypeName() {
            return qualifiedTypeName;
        }

        public String dimension() {
            return dimension;
        }

        public String toString() {
            return qualifiedTypeName + dimension;
        }

        public ClassDoc asClassDoc() {
            return classDoc;
        }
    }

    private static class SourceParameter implements Parameter {
        private final String name;
        private final Type type;

        SourceParameter(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public Type type() {
            return type;
        }

        public String name() {
            return name;
        }

        public String typeName() {
            return type.qualifiedTypeName() + type.dimension();
        }

        public String toString() {
            return typeName() + " " + name;
        }
    }

    private static class SourceTag implements Tag {
        final Doc holder;
        final String name;
        final String text;

        SourceTag(Doc holder, String name, String text) {
            this.holder = holder;
            this.name = name;
            this.text = text;
        }

        public String name() {
            return name;
        }

        public Doc holder() {
            return holder;
        }

        public String kind() {
            return name;
        }

        public String text() {
            return text;
        }

        public String toString() {
            return name + ":" + text;
        }

        /**
         * Plain text as "Text" tags, "{@name text}" as tags of that name.
         */
        public Tag[] inlineTags() {
            return inline(text);
        }

        Tag[] inline(String s) {
            List list = new ArrayList();
            int pos = 0;
            while (pos < s.length()) {
                int start = s.indexOf("{@", pos);
                int end = start < 0 ? -1 : s.indexOf('}', start);
                if (end < 0) {
                    list.add(new SourceTag(holder, "Text", s.substring(pos)));
                    break;
                }
                if (start > pos) {
                    list.add(new SourceTag(holder, "Text", s.substring(pos, start)));
                }
                String[] parts = divide(s.substring(start + 1, end));
                // Every inline tag is a plain Tag whose kind is its own name, for example "@link".
                // In the javadoc tool, {@link} and {@linkplain} were SeeTags of kind "@see", so a
                // doclet that casts them to SeeTag fails here.
                list.add(new SourceTag(holder, parts[0], parts[1]));
                pos = end + 1;
            }
            return (Tag[]) list.toArray(NO_TAGS);
        }

        public Tag[] firstSentenceTags() {
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == '.' && Character.isWhitespace(text.charAt(i + 1))) {
                    return inline(text.substring(0, i + 1));
                }
            }
            return inline(text);
        }

        /**
         * Always null in this stub, so a doclet that reads a tag's position must handle null. The
         * javadoc tool gave the file and line of the tag.
         */
        public SourcePosition position() {
            return null;
        }

        /**
         * The text up to the first white space, and the rest.
         */
        static String[] divide(String s) {
            int white = 0;
            while (white < s.length() && !Character.isWhitespace(s.charAt(white))) {
                white++;
            }
            return new String[] {s.substring(0, white), s.substring(white).trim()};
        }
    }

    private static class SourceParamTag extends SourceTag implements ParamTag {
        SourceParamTag(Doc holder, String name, String text) {
            super(holder, name, text);
        }

        public String parameterName() {
            return divide(text)[0];
        }

        public String parameterComment() {
            return divide(text)[1];
        }
    }

    private static class SourceThrowsTag extends SourceTag implements ThrowsTag {
        SourceThrowsTag(Doc holder, String name, String text) {
            super(holder, name, text);
        }

        public String kind() {
            return "@throws";
        }

        public String exceptionName() {
            return divide(text)[0];
        }

        public String exceptionComment() {
            return divide(text)[1];
        }
    }

    private static class SourceSeeTag extends SourceTag implements SeeTag {
        SourceSeeTag(Doc holder, String name, String text) {
            super(holder, name, text);
        }
    }

    private static class SourceSerialFieldTag extends SourceTag implements SerialFieldTag {
        SourceSerialFieldTag(Doc holder, String name, String text) {
            super(holder, name, text);
        }
    }
}
