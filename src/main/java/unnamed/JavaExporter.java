/*
 * Turns the classifiers of a UML model into Java source files, one per selected top-level
 * classifier, placed in directories that mirror the package tree. getExportClassifiers proposes
 * the top-level classifiers to export, and exportJava hands a chosen list to exportClasses. For
 * each one, exportClasses calls buildClassSource and writes the result in a charset taken from the
 * view preferences. buildClassSource recurses into nested classifiers and assembles the
 * declaration, fields and methods from smaller builders that turn modifiers, multiplicities,
 * parameters and model documentation into Java syntax. Every builder that mentions another type
 * adds it to a per-file imports list, so that list is complete only after the whole body is built;
 * the import block and package line are therefore inserted in front of the body afterwards.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Keeps no state besides model, so every export call rebuilds its classifier lists from the model.
 * Import lists live only as long as one file is being built and are passed explicitly from builder
 * to builder.
 */
public class JavaExporter {
    /**
     * Every lookup in this class iterates the elements of this store. It is also handed to
     * ElementUtil.getModel to find the model root, which stands for the default package in
     * getPackageName and buildImportStatements.
     */
    public EntityStore model = null;
    
    // constants for output formatting
    private static final String lineSeparator = System.getProperty("line.separator");
    
    /**
     * Only stores the document; nothing is read or written until getExportClassifiers or
     * exportJava is called.
     */
    public JavaExporter(ModelDocument document) {
        this.model = document;
    }

    /**
     * このモデルからエクスポートされるJavaクラスのリストを作成して返します。
     * 
     * @return {@link UPackage UPackage}の子要素である{@link UClassifier}のリスト
     */
    public List getExportClassifiers() {
        // Only classifiers whose direct namespace is a package are candidates, so nested
        // classifiers never appear here; buildClassSource writes them inside their owner's file.
        // Activity classes and subprocesses flagged by AtlieTags, artifacts, components, nodes,
        // use cases and classifiers stereotyped "actor" are dropped.
        List ret = new ArrayList();
        
        for (Iterator i = model.entityIterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof UClassifier) {
                if (((UClassifier) element).getNamespace() instanceof UPackage) {
                    if (AtlieTags.isActivityClass((UModelElement) element) || 
                            AtlieTags.isSubProcess((UModelElement) element)) {
                        continue;
                    }
                    if (element instanceof UArtifact || element instanceof UComponent ||
                            element instanceof UNode || element instanceof UUseCase) {
                        continue;
                    }
                    
                    UStereotype st = ((UClassifier) element).getStereotype();
                    // The stereotype name is compared with equals, which is case-sensitive, so
                    // only the exact lowercase name "actor" excludes a classifier.
                    if (st != null && st.getNameString().equals("actor")) {
                        continue;
                    }
                    ret.add(element);
                }
            }
        }
        return ret;
    }
    
    /**
     * モデルをエクスポートします。Java形式で保存します。
     * 
     * @param path 出力先のフォルダパス
     * @param elements エクスポートするクラスのリスト
     * @throws IOException エクスポートに失敗した場合
     */
    public void exportJava(String path, List elements) throws IOException {
        // Delegates straight to exportClasses, which adds a trailing slash to the path if it is
        // missing.
        exportClasses(path, elements);
    }
    
    /**
     * Windowsファイルシステムで有効なファイル名に修正します。
     * 
     * @param fileName 指定ファイル名
     * @return 修正後のファイル名
     */
    public static String sanitizeFileName(String fileName) {
        // Replaces each character that is invalid in a Windows file name with an underscore and
        // leaves everything else untouched, dots included; for example "a/b:c*d?" becomes
        // "a_b_c_d_". A null argument is not handled, because indexOf is called on it directly.
        String result = fileName;
        
        // file system sanitization
        int index = result.indexOf("\\");
        // Backslash, asterisk, question mark and vertical bar have special meaning in regular
        // expressions, so they are replaced with a literal indexOf loop instead of replaceAll.
        // Each pass swaps the first remaining occurrence until none is left.
        while (index != -1) {
            result = result.substring(0, index) + "_" + result.substring(index + 1, result.length());
            index = result.indexOf("\\");
        }
        // Slash, colon, comma and semicolon are plain characters in a regular expression, so
        // replaceAll matches them literally.
        result = result.replaceAll("/", "_");
        result = result.replaceAll(":", "_");
        result = result.replaceAll(",", "_");
        result = result.replaceAll(";", "_");
        
        index = result.indexOf("*");
        while (index != -1) {
            result = result.substring(0, index) + "_" + result.substring(index + 1, result.length());
            index = result.indexOf("*");
        }
        
        index = result.indexOf("?");
        while (index != -1) {
            result = result.substring(0, index) + "_" + result.substring(index + 1, result.length());
            index = result.indexOf("?");
        }
        
        // The double quote and the angle brackets likewise have no special meaning in a regular
        // expression and are matched literally.
        result = result.replaceAll("\"", "_");
        result = result.replaceAll("<", "_");
        result = result.replaceAll(">", "_");
        
        index = result.indexOf("|");
        while (index != -1) {
            result = result.substring(0, index) + "_" + result.substring(index + 1, result.length());
            index = result.indexOf("|");
        }
        return result;
    }

    public String getJavaFilePath(String path, UClassifier currentClassifier) {
        // The namespace is cast to UPackage, so this expects a classifier that sits directly in a
        // package, such as those returned by getExportClassifiers. Example: path "out/", package
        // "com.example" and class Foo give the directory "out/com/example", created together with
        // any missing parents, and the file "out/com/example/Foo.java".
        String packageName = getPackageName((UPackage) currentClassifier.getNamespace());
        packageName = sanitizeFileName(packageName);
        // The path is concatenated without a separator, so it must already end with "/", as
        // exportClasses ensures. For a classifier in the model root the package name is "", and
        // the file goes straight into the path.
        String directoryName = path + packageName.replace('.', '/');
        File dir = new File(directoryName);
        dir.mkdirs();
        return directoryName + "/" + getQualifiedClassName(currentClassifier) + ".java";
    }

    /**
     * 指定されたClassifierルートをエクスポートします。
     * 
     * @param dir 出力先
     * @param elements エクスポートするクラスのリスト
     * @throws IOException エクスポートに失敗した場合
     */
    public void exportClasses(String dir, List elements) throws IOException {
        // get all classifiers in the model
        List all = getAllClassifiers();
        
        // getJavaFilePath appends the package directories directly after this string and relies on
        // the trailing slash.
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        
        // prepare each classifier for export
        for (Iterator iterator = all.iterator(); iterator.hasNext();) {
            // The full classifier list is walked rather than elements so that the same list can be
            // passed to buildClassSource, which searches it for nested classifiers; elements only
            // decides which classifiers get a file.
            UClassifier currentClassifier = (UClassifier) iterator.next();
            UNamespace currentPackage = currentClassifier.getNamespace();
            
            // elements must contain the classifier objects of this model, as getExportClassifiers
            // returns them; anything else in it is simply never matched.
            if (!elements.contains(currentClassifier)) {
                // skip classifiers that are not part of the export
                continue;
            }
            
            // create a list of all imports that might be necessary
            List imports = new ArrayList();
            // The body is built first because building it fills imports as a side effect. Then the
            // import block and the package line are each inserted at position 0, the package line
            // last so that it ends up at the top.
            StringBuffer sb = new StringBuffer();
            
            // build source code for the current classifier
            sb.append(buildClassSource(currentClassifier, all, imports));
            
            // build import statements and use them
            sb.insert(0, buildImportStatements(imports));
            
            // build package declaration and add it to the source code
            sb.insert(0, buildPackageDeclaration((UPackage) currentPackage));

            // The finished text is read back line by line and each line is written with the
            // platform separator, so every line of the file ends the same way even where model
            // text contributed a bare "\n", such as the Javadoc lines from appendCommentLines.
            String output = sb.toString();
            LineNumberReader lnr = null;
            BufferedReader reader = null;
            BufferedWriter fos = null;
            
            try {
                lnr = new LineNumberReader(new StringReader(output));
                reader = new BufferedReader(lnr);
                
                String fileName = getJavaFilePath(dir, currentClassifier);
                
                // The charset preference is read again for each classifier. A null value or
                // "<Default>" selects the platform default encoding. Any other value is passed to
                // OutputStreamWriter as a charset name, which throws UnsupportedEncodingException,
                // an IOException, if the name is unknown.
                String charSet = AppContext.viewPreferences.getStringWithDefault("file.export_java_char_set.selected");
                if (charSet != null) {
                    if (charSet.equals("<Default>")) {
                        fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
                    } else {
                        fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), charSet));
                    }
                } else {
                    fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
                }
                
                String line = reader.readLine();
                while (line != null) {
                    fos.write(line + lineSeparator);
                    line = reader.readLine();
                }
            } catch (EOFException e) {
                // Only EOFException is swallowed and reported through debugPrint. Any other
                // IOException, including a failure to create the file, leaves exportClasses after
                // the finally block, and the remaining classifiers are not written.
                ErrorReporter.debugPrint("JudeToJava:convert -- EOFException");
            } finally {
                // Closing the buffered writer flushes it; the file contents are complete only
                // after this close. The readers are closed after the writer.
                if (fos != null) {
                    fos.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (lnr != null) {
                    lnr.close();
                }
            }
        }
    }

    /**
     * モデル内のすべてのClassifierのリストを取得します。
     * 
     * @return すべてのクラスのリスト
     */
    private List getAllClassifiers() {
        // get all classifiers for model
        List all = new ArrayList();
        
        // Collects every classifier at any nesting level, unlike getExportClassifiers, because
        // buildClassSource needs the nested ones to find each class's members.
        for (Iterator i = model.entityIterator(); i.hasNext();) {
            Object element = i.next();
            if (element instanceof UClassifier) {
                all.add(element);
            }
        }
        
        return all;
    }

    public void addImportIfNeeded(List imports, UClassifier currentClassifier, UClassifier classifier) {
        // Adds nothing when either classifier is null, when a classifier refers to itself, or when
        // the referenced classifier has no namespace.
        if (currentClassifier == null || classifier == null || currentClassifier == classifier) {
            return;
        }
        if (classifier.getNamespace() == null) {
            return;
        }
        
        // determine the package of the current classifier and the import
        UNamespace currentClassifierPackage = getEnclosingPackage(currentClassifier);
        UNamespace importPackage = getEnclosingPackage(classifier);
        
        // java.lang is never imported; both classifiers need to be in different packages
        // and the import cannot already be in imports
        if (getPackageName((UPackage) importPackage).equals("java.lang")) {
            return;
        }
        // Packages are compared by identity. For a nested type, the import is its outermost
        // classifier in its package: a reference to Inner inside p.Outer adds Outer, and the use
        // site writes "Outer.Inner" via getQualifiedClassName. The contains check keeps each entry
        // in the list only once.
        if (currentClassifierPackage != importPackage) {
            UNamespace top = getTopLevelNamespace(classifier);
            if (top != null && !imports.contains(top)) {
                imports.add(top);
            }
        }
    }
    
    private UNamespace getTopLevelNamespace(UClassifier classifier) {
        UNamespace last = null;
        UNamespace result = null;

        // traverse up the namespaces until reaching the package
        UNamespace pack = getEnclosingPackage(classifier);
        UNamespace current = classifier;
        while (current != null) {
            UNamespace up = current.getNamespace();
            last = current;
            if (up == pack) {
                result = last;
                break;
            }
            current = up;
        }
        return result;
    }
    
    private UNamespace getEnclosingPackage(UClassifier currentClassifier) {
        // Returns the first UPackage among the ancestors, starting with the direct namespace, or
        // null if the chain ends first; the classifier itself is never returned.
        UNamespace current = currentClassifier.getNamespace();
        while (current != null && !(current instanceof UPackage)) {
            current = current.getNamespace();
        }
        return current;
    }

    /**
     * アウタークラスを含むクラス名を取得します。
     * クラスがネストされている場合は、（ピリオドで）アウタークラスのクラス名と接続されます。
     * パッケージ名は含まれません。
     * @return このClassifierのアウタークラスを含むクラス名
     */
    public String getQualifiedClassName(UClassifier classifier) {
        // Prepends each enclosing classifier's name and a dot until a non-classifier namespace is
        // reached, so Inner inside Outer gives "Outer.Inner". sanitizeFileName keeps the dots.
        StringBuffer name = new StringBuffer(classifier.getNameString());
        UNamespace namespace = classifier.getNamespace();
        
        while (namespace instanceof UClassifier) {
            name.insert(0, ".");
            name.insert(0, namespace.getNameString());
            namespace = namespace.getNamespace();
        }
        
        // does not use package-qualified names here -- use imports instead
        return sanitizeFileName(name.toString());
    }

    /**
     * このメソッドはクラス（タイプ）名の最初の文字を小文字にした文字列を取得します。
     * この対象にはパッケージ名を含んではいません。
     * @return 最初の文字を小文字にしたタイプの名前
     */
    public String getDecapitalizedName(UClassifier classifier) {
        
        String name = classifier.getNameString();
        
        // A null or empty name gives "". Otherwise only the first character is lowered, so
        // "OrderItem" becomes "orderItem".
        if (name == null || name.equals("")) {
            return "";
        }
        
        char c = name.charAt(0);
        
        return Character.toString(Character.toLowerCase(c)).concat(name.substring(1));
    }

    /**
     * このClassifierがインタフェースの場合、<code>true</code>が返ります。
     * @return インタフェースの場合<code>true</code>
     */
    public boolean isInterface(UClassifier classifier) {
        // Interfaces are recognised only by the "interface" stereotype. This single test chooses
        // between "interface" and "class", decides how supertypes are listed, and decides whether
        // methods get bodies.
        return SimpleModelElement.containsSpecifiedStereotype(classifier, "interface");
    }

    /**
     * Produces the complete text of one class or interface, including its nested types. It
     * recurses with the same all and imports lists, so imports needed by nested types collect in
     * the top-level file.
     */
    public String buildClassSource(UClassifier currentClassifier, List all, List imports) {
        StringBuffer output = new StringBuffer();
        
        // add Javadoc and Java source code for this class' modifiers
        output.append(buildJavadoc(currentClassifier));
        output.append(getClassModifiers(currentClassifier));
        // A nested type gets "static" when it has classifier-scoped members, when any classifier
        // nested in it is an interface or has such members, or when its owner is an interface;
        // otherwise it is written as an inner class.
        if (isNestedClassifier(currentClassifier)) {
            if (hasStaticAttribute(currentClassifier) || hasStaticOperation(currentClassifier) ||
                    hasNestedStaticContent(currentClassifier) || isInterfaceMemberClass(currentClassifier)) {
                output.append("static "); //$NON-NLS-1$
            }
        }
        
        // add Java source code to declare this class
        if (isInterface(currentClassifier)) {
            output.append("interface "); //$NON-NLS-1$
        } else {
            output.append("class "); //$NON-NLS-1$
        }
        output.append(sanitizeFileName(currentClassifier.getNameString()));
        
        // add Java source code to implement interfaces
        StringBuffer implementsList = buildImplementsList(currentClassifier, imports);

        // add Java source code to extend classes
        StringBuffer extendsList = buildSuperclassList(currentClassifier, imports);

        // An interface can only extend, so both lists follow "extends", joined by a comma; each
        // list starts with its own space. An interface generalizing class A and interface J gives
        // " extends A, J", while a class gives, for example, "class C extends A implements J, K".
        if (isInterface(currentClassifier)) {
            if (extendsList != null || implementsList != null) {
                output.append(" extends"); //$NON-NLS-1$
            }
            if (extendsList != null) {
                output.append(extendsList);
            }
            if (implementsList != null) {
                if (extendsList != null) {
                    output.append(",");
                }
                output.append(implementsList.toString());
            }
        } else {
            if (extendsList != null) {
                output.append(" extends"); //$NON-NLS-1$
                output.append(extendsList.toString());
            }
            if (implementsList != null) {
                output.append(" implements"); //$NON-NLS-1$
                output.append(implementsList.toString());
            }
        }

        // The line holding a single space survives appendIndentedLines, whose tokenizer drops
        // empty lines, so it keeps a gap between members when this class is nested.
        output.append(" {" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$

        // add Java source code for the class' nested classes
        for (Iterator j = all.iterator(); j.hasNext();) {
            UClassifier cls = (UClassifier) j.next();
            if (currentClassifier == cls.getNamespace()) {
                appendIndentedLines(output, buildClassSource(cls, all, imports));
            }
        }

        // add Java source code for the class' fields
        appendIndentedLines(output, generateFieldDeclarations(currentClassifier, imports));

        // add Java source code for the class' methods
        appendIndentedLines(output, generateMethods(currentClassifier, imports));

        // mark the end of the current class
        output.append("}" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$//$NON-NLS-2$

        return output.toString();
    }

    private boolean isInterfaceMemberClass(UClassifier cls) {
        // True only for a classifier whose direct owner is an interface; getClassModifiers also
        // forces such types to be public.
        if (isNestedClassifier(cls)) {
            if (cls.getNamespace() instanceof UClassifier) {
                return isInterface((UClassifier) cls.getNamespace());
            }
        }
        return false;
    }

    private boolean hasNestedStaticContent(UClassifier cls) {
        // Recurses through owned classifiers at any depth and stops at the first that is an
        // interface or has a static operation or static attribute. Owned elements that are not
        // classifiers are ignored. The result feeds the static decision in buildClassSource.
        Collection ownedElements = cls.getAllOwnedElements();
        for (Iterator iterator = ownedElements.iterator(); iterator.hasNext();) {
            Object owner = iterator.next();
            if (owner instanceof UClassifier) {
                if (isInterface((UClassifier) owner)) {
                    return true;
                }
                if (hasStaticOperation((UClassifier) owner)) {
                    return true;
                }
                if (hasStaticAttribute((UClassifier) owner)) {
                    return true;
                }
                if (hasNestedStaticContent((UClassifier) owner)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    private boolean isNestedClassifier(UClassifier cls) {
        // Any namespace other than a package counts as nested, including a null namespace.
        if (!(cls.getNamespace() instanceof UPackage)) {
            return true;
        }
        return false;
    }

    private boolean hasStaticOperation(UClassifier cls) {
        List features = cls.getBehavioralFeatures();
        for (Iterator i = features.iterator(); i.hasNext();) {
            UBehavioralFeature b = (UBehavioralFeature) i.next();
            // A classifier-scoped operation becomes a static method in getFeatureModifiers, which
            // is why it counts here.
            if (b.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasStaticAttribute(UClassifier cls) {
        List features = cls.getStructuralFeatures();
        for (Iterator i = features.iterator(); i.hasNext();) {
            UStructuralFeature s = (UStructuralFeature) i.next();
            // Only classifier-scoped attributes whose initial-value body is empty count. Each
            // classifier-scoped structural feature is cast to UAttribute, so structural features
            // are expected to be attributes.
            if (s.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
                UAttribute a = (UAttribute) s;
                if ("".equals(a.getInitialValue().getBody().toString())) { //$NON-NLS-1$
                    // only static attributes without an initial value count here
                    return true;
                }
            }
        }
        return false;
    }

    private StringBuffer buildSuperclassList(UClassifier currentClassifier, List imports) {
        // Returns null when there is no class supertype, so callers can tell a missing clause from
        // an empty one; otherwise the text starts with a space, such as " Base" or " A, B".
        // Imports are added for every classifier supertype, interfaces included.
        StringBuffer extendsList = null;
        List generalizations = currentClassifier.getGeneralizations();

        for (Iterator i = generalizations.iterator(); i.hasNext();) {
            UGeneralization g = (UGeneralization) i.next();
            UGeneralizableElement supertype = g.getSupertype();
            if (supertype instanceof UClassifier) {
                UClassifier cls = (UClassifier) supertype;
                addImportIfNeeded(imports, currentClassifier, cls);
                // only extend classes here
                if (!isInterface(cls)) {
                    if (extendsList == null) {
                        extendsList = new StringBuffer(" "); //$NON-NLS-1$
                    } else {
                        extendsList.append(", "); //$NON-NLS-1$
                    }
                    extendsList.append(getQualifiedClassName(cls));
                }
            }
        }
        return extendsList;
    }

    private StringBuffer buildImplementsList(UClassifier currentClassifier, List imports) {
        // Interface supertypes come first, then interfaces reached through usage dependencies.
        // appendUsageInterfaces continues the same buffer with ", ", or starts it with a space if
        // it is still null.
        StringBuffer implementsList = buildExtendsInterfaceList(currentClassifier, imports);
        implementsList = appendUsageInterfaces(currentClassifier, imports, implementsList);
        return implementsList;
    }

    private StringBuffer appendUsageInterfaces(UClassifier currentClassifier, List imports, StringBuffer implementsList) {
        // append all usage references to the implements clause of this classifier
        List usageRefs = getUsageInterfaces(currentClassifier);
        for (Iterator i = usageRefs.iterator(); i.hasNext();) {
            UClassifier cls = (UClassifier) i.next();
            addImportIfNeeded(imports, currentClassifier, cls);
            if (implementsList == null) {
                implementsList = new StringBuffer(" "); //$NON-NLS-1$
            } else {
                implementsList.append(", "); //$NON-NLS-1$
            }
            implementsList.append(getQualifiedClassName(cls));
        }
        return implementsList;
    }

    private List getUsageInterfaces(UClassifier currentClassifier) {
        List usageRefs = new ArrayList();
        
        // Only usage dependencies count, only the first supplier of each is examined, and only
        // suppliers stereotyped as interfaces are kept. Repeated suppliers are filtered out, so
        // each interface appears once.
        Collection dependencies = currentClassifier.getClientDependencys();
        for (Iterator j = dependencies.iterator(); j.hasNext();) {
            UDependency dependency = (UDependency) j.next();
            List suppliers = dependency.getSupplier();
            
            if ((suppliers == null) || (suppliers.size() == 0)) {
                // skip dependencies without a supplier
                continue;
            }
            
            UModelElement supplier = (UModelElement) suppliers.get(0);

            if ((dependency instanceof UUsage) && (supplier instanceof UClassifier) && (!usageRefs.contains(supplier))) {
                if (isInterface((UClassifier) supplier)) {
                    usageRefs.add(supplier);
                }
            }
        }
        return usageRefs;
    }

    private StringBuffer buildExtendsInterfaceList(UClassifier currentClassifier, List imports) {
        // Mirrors buildSuperclassList but keeps only interface supertypes. For a class these end
        // up in the implements clause; for an interface, in its extends clause.
        StringBuffer extendsList = null;

        List generalizations = currentClassifier.getGeneralizations();
        for (Iterator i = generalizations.iterator(); i.hasNext();) {
            UGeneralization g = (UGeneralization) i.next();
            UGeneralizableElement supertype = g.getSupertype();
            if (supertype instanceof UClassifier) {
                UClassifier cls = (UClassifier) supertype;
                addImportIfNeeded(imports, currentClassifier, cls);
                // only extend interfaces here
                if (isInterface(cls)) {
                    if (extendsList == null) {
                        extendsList = new StringBuffer(" "); //$NON-NLS-1$
                    } else {
                        extendsList.append(", "); //$NON-NLS-1$
                    }
                    extendsList.append(getQualifiedClassName(cls));
                }
            }
        }
        return extendsList;
    }

    public String getClassModifiers(UClassifier currentClassifier) {
        StringBuffer buffer = new StringBuffer();
        
        // A type nested directly in an interface is made public; otherwise visibility comes from
        // its namespace ownership. abstract and final follow isAbstract and isLeaf, so a
        // classifier marked both gets both keywords.
        if (isNestedClassifier(currentClassifier) && (currentClassifier.getNamespace() instanceof UClassifier) &&
                isInterface((UClassifier) currentClassifier.getNamespace())) {
            
            buffer.append(Modifier.toString(Modifier.PUBLIC) + " "); //$NON-NLS-1$
        } else {
            buffer.append(getVisibilityModifier(currentClassifier));
        }
        
        if (currentClassifier.isAbstract()) {
            buffer.append(Modifier.toString(Modifier.ABSTRACT) + " "); //$NON-NLS-1$
        }
        if (currentClassifier.isLeaf()) {
            buffer.append(Modifier.toString(Modifier.FINAL) + " "); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    public String getAssociationEndModifiers(UAssociationEnd end) {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(getVisibilityModifier(end));
        
        // Target scope, not owner scope, decides static, and a frozen end becomes final; a null
        // scope or changeability adds nothing.
        UScopeKind scopeKind = end.getTargetScope();
        if (scopeKind != null && scopeKind.equals(UScopeKind.CLASSIFIER)) {
            buffer.append(Modifier.toString(Modifier.STATIC) + " "); //$NON-NLS-1$
        }
        if (end.getChangeable() != null && end.getChangeable().equals(UChangeableKind.FROZEN)) {
            buffer.append(Modifier.toString(Modifier.FINAL) + " "); //$NON-NLS-1$
        }
        
        return buffer.toString();
    }

	private String getVisibilityModifier(Object currentClassifier) {
		String result = ""; //$NON-NLS-1$
        // Each modifier string carries its own trailing space, so callers concatenate modifiers
        // and type directly. Package visibility, or a visibility that is null or unmatched, gives
        // "", Java's default access.
        UVisibilityKind visibility = getVisibility2(currentClassifier);
        if (visibility != null) {
            if (visibility.equals(UVisibilityKind.PUBLIC)) {
                result = Modifier.toString(Modifier.PUBLIC) + " "; //$NON-NLS-1$
            } else if (visibility.equals(UVisibilityKind.PROTECTED)) {
                result = Modifier.toString(Modifier.PROTECTED) + " "; //$NON-NLS-1$
            } else if (visibility.equals(UVisibilityKind.PRIVATE)) {
                result = Modifier.toString(Modifier.PRIVATE) + " "; //$NON-NLS-1$
            } else if (visibility.equals(UVisibilityKind.PACKAGE)) {
                // default visibility
            }
        }
		return result;
	}

	private UVisibilityKind getVisibility2(Object elm) {
		UVisibilityKind visibility = null;
		// Classifiers take their visibility from their namespace ownership, features and
		// association ends from themselves; any other element gives null.
		if (elm instanceof UClassifier) {
			visibility = ((UClassifier)elm).getNamespaceOwnership().getVisibility();
		} else if (elm instanceof UFeature) {
			visibility = ((UFeature)elm).getVisibility();
		} else if(elm instanceof UAssociationEnd) {
			visibility = ((UAssociationEnd)elm).getVisibility();
		}
		return visibility;
	}

    public String getFeatureModifiers(UFeature feature) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getVisibilityModifier(feature));
        // Classifier scope is the only case that adds static; instance scope adds nothing.
        if (feature.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
            buffer.append(Modifier.toString(Modifier.STATIC) + " "); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    public String getOperationModifiers(UOperation operation, boolean includeAbstract) {
        StringBuffer buffer = new StringBuffer(getFeatureModifiers(operation));

        // generateMethods passes false for operations copied from usage interfaces, so those are
        // never made abstract and get a body. Any concurrency other than SEQUENTIAL adds
        // synchronized, and a leaf adds final; a public, classifier-scoped, non-sequential leaf
        // operation gives "public static synchronized final ".
        if (includeAbstract && operation.isAbstract()) {
            buffer.append(Modifier.toString(Modifier.ABSTRACT) + " "); //$NON-NLS-1$
        }
        if (!operation.getConcurrency().equals(UCallConcurrencyKind.SEQUENTIAL)) {
            buffer.append(Modifier.toString(Modifier.SYNCHRONIZED) + " "); //$NON-NLS-1$
        }
        if (operation.isLeaf()) {
            buffer.append(Modifier.toString(Modifier.FINAL) + " "); //$NON-NLS-1$
        }

        return buffer.toString();
    }

    public String getAttributeModifiers(UAttribute attribute) {
        StringBuffer buffer = new StringBuffer(getFeatureModifiers(attribute));
        UChangeableKind changeable = attribute.getChangeable();
        // Only a frozen attribute becomes final.
        if (changeable.equals(UChangeableKind.FROZEN)) {
            buffer.append(Modifier.toString(Modifier.FINAL) + " "); //$NON-NLS-1$
        }

        return buffer.toString();
    }

    public String generateFieldDeclarations(UClassifier currentClassifier, List imports) {
        // append all attributes as fields for this classifier
        StringBuffer output = buildAttributeFields(currentClassifier, imports);
        appendAssociationFields(currentClassifier, imports, output);
        return output.toString();
    }

    private void appendAssociationFields(UClassifier currentClassifier, List imports, StringBuffer output) {
        List associations = currentClassifier.getAssociationEnds();
        for (Iterator i = associations.iterator(); i.hasNext();) {
            UAssociationEnd end = (UAssociationEnd) i.next();
            UAssociation association = end.getAssociation();
            // Only connections 0 and 1 are read, so each association is treated as binary. The end
            // equal to the current one is the near end, and the other end supplies the field's
            // type, name and modifiers.
            UAssociationEnd a1 = association.getConnection(0);
            UAssociationEnd a2 = association.getConnection(1);
            UAssociationEnd startEnd = a1.equals(end) ? a1 : a2;
            UAssociationEnd endEnd = a1.equals(end) ? a2 : a1;
            UClassifier associatedType = endEnd.getType();

            if (!isExportableAssociationEnd(endEnd)) {
                continue;
            }

            String modifiers = getAssociationEndModifiers(endEnd);
            String type = ""; //$NON-NLS-1$
            // For an association class, the field is typed as the association class itself rather
            // than the far type, and its name is the decapitalized association class name.
            if (association instanceof UAssociationClass) {
                type = getQualifiedClassName((UClassifier) association);
            } else {
                type = getQualifiedClassName(associatedType);
            }

            // use arrays instead of collections
            if (!startEnd.getQualifiers().isEmpty()) {
                type += "[]"; //$NON-NLS-1$
            } else {
                // add array suffixes if this is an array
                String multiplicitySuffix = getMultiplicitySuffix(endEnd.getMultiplicity());
                type += multiplicitySuffix;
            }

            String name = ""; //$NON-NLS-1$
            if (association instanceof UAssociationClass) {
                name = getDecapitalizedName((UClassifier) association);
                name = sanitizeFileName(name);
            } else {
                name = sanitizeFileName(endEnd.getNameString());
                if (name == null || name.equals("")) { //$NON-NLS-1$
                    name = sanitizeFileName(getDecapitalizedName(associatedType));
                }
            }

            // Imports are added for the far type and, for an association class, for the
            // association class as well.
            addImportIfNeeded(imports, currentClassifier, associatedType);
            if (association instanceof UAssociationClass) {
                addImportIfNeeded(imports, currentClassifier, (UClassifier) association);
            }
            
            output.append(buildJavadoc(endEnd));
            output.append(modifiers + type + ' ' + name);
            UExpression initialValueObj = endEnd.getInitialValue();
            if (initialValueObj != null) {
                // An initializer is written only when the expression exists and its body text is
                // non-empty.
                String initialValue = initialValueObj.getBody().getBody();
                if (initialValue != null && initialValue.length() > 0) {
                    output.append(" = " + initialValue); //$NON-NLS-1$
                }
            }
            output.append(";" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private StringBuffer buildAttributeFields(UClassifier currentClassifier, List imports) {
        StringBuffer output = new StringBuffer();
        List features = currentClassifier.getStructuralFeatures();
        
        for (Iterator iterator = features.iterator(); iterator.hasNext();) {
            Object feature = iterator.next();
            if (feature instanceof UAttribute) {
                UAttribute attribute = (UAttribute) feature;
                
                // Derived attributes are not written as fields.
                if (SimpleModelElement.isDerivedElement(attribute)) {
                    // skip derived elements
                    continue;
                }
                
                // create Javadoc for the attribute
                output.append(buildJavadoc(attribute));

                // add Java source code to declare this attribute
                String type = getQualifiedClassName(attribute.getType());
                addImportIfNeeded(imports, currentClassifier, attribute.getType());
                // Each multiplicity range adds one "[]" regardless of its bounds, unlike
                // getMultiplicitySuffix used for association ends. A single range, even 1..1,
                // therefore gives "[]" here, while a null multiplicity gives nothing.
                type += getArrayBrackets(attribute.getMultiplicity());
                output.append(getAttributeModifiers(attribute));
                output.append(type);
                output.append(" "); //$NON-NLS-1$
                output.append(attribute.getNameString());
                
                UExpression initialValueObj = attribute.getInitialValue();
                if (initialValueObj != null) {
                    String initialValue = initialValueObj.getBody().getBody();
                    if (initialValue != null && initialValue.length() > 0) {
                        output.append(" = " + initialValue); //$NON-NLS-1$
                    }
                }
                output.append(";" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        // handle extra attributes for association classes
        if (currentClassifier instanceof UAssociationClass) {
            // An association class also gets one field per connection, typed as the opposite end's
            // type, so a class joining Student and Course gets one field typed Course and one
            // typed Student. These fields never get an array suffix, and
            // isExportableAssociationEnd filters them like ordinary ends.
            Collection connections = ((UAssociationClass) currentClassifier).getConnections();
            for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
                UAssociationEnd end = (UAssociationEnd) iterator.next();
                UAssociation association = end.getAssociation();
                UAssociationEnd a1 = association.getConnection(0);
                UAssociationEnd a2 = association.getConnection(1);
                UAssociationEnd endEnd = (a1.equals(end)) ? a2 : a1;
                UClassifier associatedType = endEnd.getType();
                
                if (!isExportableAssociationEnd(endEnd)) {
                    continue;
                }

                String modifiers = getAssociationEndModifiers(endEnd);
                String type = getQualifiedClassName(associatedType);
                
                String name = sanitizeFileName(endEnd.getNameString());
                if (name == null || name.equals("")) { //$NON-NLS-1$
                    name = sanitizeFileName(getDecapitalizedName(associatedType));
                }

                addImportIfNeeded(imports, currentClassifier, associatedType);
                
                output.append(buildJavadoc(endEnd));
                output.append(modifiers + type + ' ' + name);
                UExpression initialValueObj = endEnd.getInitialValue();
                if (initialValueObj != null) {
                    String initialValue = initialValueObj.getBody().getBody();
                    if (initialValue != null && initialValue.length() > 0) {
                        output.append(" = " + initialValue); //$NON-NLS-1$
                    }
                }
                output.append(";" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$//$NON-NLS-2$
            }
        }
        
        return output;
    }

    private boolean isExportableAssociationEnd(UAssociationEnd endEnd) {
        // Derived and non-navigable ends never become fields. Ends with unspecified navigability
        // follow the "file.export_java_unspecified_association_end" preference, and every other
        // navigability string is exported.
        if (SimpleModelElement.isDerivedElement(endEnd)) {
            // skip derived elements
            return false;
        }
        
        if (endEnd.getNavigableType().equals("non navigable")) {
            return false;
        }
        
        if (endEnd.getNavigableType().equals("unspecified navigable")) {
            return AppContext.viewPreferences.getBooleanWithDefault("file.export_java_unspecified_association_end");
        }
        
        return true;
    }

    private String getArrayBrackets(UMultiplicity multiplicity) {
    	StringBuffer buf = new StringBuffer("");
    	if (multiplicity!=null) {
    		List ranges = multiplicity.getMultiplicityRanges();
		    for (int i = 0; i < ranges.size(); i++){
			    buf.append("[]");
		    }
    	}
    	return buf.toString();
    }

    private String getMultiplicitySuffix(UMultiplicity multiplicity) {
        String multiplicitySuffix = ""; //$NON-NLS-1$
        // A single range is single-valued when both bounds are 0 or 1, or when the range is
        // unknown: 0..1 and 1 give "", while 0..5 gives "[]". Two or more ranges give one "[]"
        // each, so four ranges give "[][][][]". A null multiplicity or null or empty ranges give
        // "".
        if (multiplicity != null && multiplicity.getMultiplicityRanges() != null) {
            int size = multiplicity.getMultiplicityRanges().size();
            if (size == 0) {
                // do nothing -- leave
            } else if (size == 1) {
                UMultiplicityRange range = multiplicity.getMultiplicityRange(0);
                int lower = range.getLower();
                int upper = range.getUpper();
                if ((lower == 0 || lower == 1) && (upper == 0 || upper == 1) || range.isUnknown()) {
                    // single-valued
                } else {
                    multiplicitySuffix = "[]"; //$NON-NLS-1$
                }
            } else if (size == 2) {
                multiplicitySuffix = "[][]"; //$NON-NLS-1$
            } else if (size == 3) {
                multiplicitySuffix = "[][][]"; //$NON-NLS-1$
            } else {
                // Starts from three pairs and adds one more pair for each range beyond the third.
                StringBuffer multiplicitySuffixBuffer = new StringBuffer("[][][]"); //$NON-NLS-1$
                for (int i = 3; i < size; i++) {
                    multiplicitySuffixBuffer.append("[]"); //$NON-NLS-1$
                }
                multiplicitySuffix = multiplicitySuffixBuffer.toString();
            }
        }
        return multiplicitySuffix;
    }

    public String generateMethods(UClassifier currentClassifier, List imports) {
        StringBuffer output = new StringBuffer();
        // Holds the classifier's own operations and, for classes, the operations of usage
        // interfaces that are not already present; each becomes one method declaration.
        List operations = getAllOperations(currentClassifier);

        operationLoop:
        for (Iterator iterator = operations.iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            if (!(element instanceof UOperation)) {
                continue;
            }

            UOperation operation = (UOperation) element;
            // Records where this operation's text begins, so the text can be cut off again if a
            // parameter disqualifies the operation.
            int operationStart = output.length();
            // Separates operations owned by this classifier from those copied from usage
            // interfaces. Copied ones get a @see Javadoc pointing at the interface and are never
            // declared abstract.
            boolean inModel = (currentClassifier.getBehavioralFeatures().contains(operation));

            if (inModel) {
                output.append(buildJavadoc(operation));
            } else {
                output.append(buildSeeJavadoc(operation));
            }

            String returnTypeName = null;
            StringBuffer methodParams = null;
            List parameters = operation.getParameters();

            for (Iterator j = parameters.iterator(); j.hasNext();) {
                UParameter parameter = (UParameter) j.next();
                String typeName = getQualifiedClassName(parameter.getType());
                // Every parameter, the return parameter included, is added to imports; a
                // JUParameter also gets one "[]" per multiplicity range.
                addImportIfNeeded(imports, currentClassifier, parameter.getType());

                if (parameter instanceof JUParameter) {
                    typeName += getArrayBrackets(((JUParameter) parameter).getMultiplicity());
                }                
                
                // If several parameters have the return kind, the last one sets the return type.
                if (parameter.getKind().equals(UParameterDirectionKind.RETURN)) {
                    // this is the return parameter
                    returnTypeName = typeName;
                } else {
                    // this is a regular type
                    if (methodParams == null) {
                        methodParams = new StringBuffer();
                    } else {
                        methodParams.append(", "); //$NON-NLS-1$
                    }
                    methodParams.append(typeName);
                    methodParams.append(" "); //$NON-NLS-1$
                    String pname = parameter.getNameString();
                    // An operation with any parameter whose name starts with "this$" is dropped
                    // entirely. The buffer is truncated back to operationStart, which also removes
                    // the Javadoc already written, and the outer loop moves on to the next
                    // operation.
                    if (pname.startsWith("this$")) {
                        output.setLength(operationStart);
                        continue operationLoop;
                    }
                    methodParams.append(pname);
                }
            }

            // add Java code for this operation's modifiers
            output.append(getOperationModifiers(operation, inModel));
            // Without a return parameter no return type is written, so an operation named like its
            // class reads as a constructor.
            if (returnTypeName != null) { // do not add any return type at all unless non-null
                output.append(returnTypeName);
                output.append(" "); //$NON-NLS-1$
            }
            output.append(operation.getNameString());
            if (methodParams == null) {
                output.append("()"); //$NON-NLS-1$
            } else {
                output.append("("); //$NON-NLS-1$
                output.append(methodParams);
                output.append(")"); //$NON-NLS-1$
            }

            // An abstract own operation, or any operation in an interface, ends with a semicolon.
            // Everything else gets a body holding only a default return, so a public operation
            // size returning int becomes "public int size() {", a tab and "return 0;", then "}".
            if (inModel && operation.isAbstract()) {
                // for abstract methods or interfaces, output a semicolon
                output.append(";" + lineSeparator); //$NON-NLS-1$
            } else if (isInterface(currentClassifier)) {
                output.append(";" + lineSeparator); //$NON-NLS-1$
            } else {
                // otherwise write a body with a default return statement
                output.append(" {"); //$NON-NLS-1$
                output.append(getDefaultReturnStatement(returnTypeName));
                output.append(lineSeparator + "}" + lineSeparator + " " + lineSeparator); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
            }
        }

        return output.toString();
    }

    private List getAllOperations(UClassifier currentClassifier) {
        List operations = new ArrayList();
        // The classifier's own operations are listed first, so they take precedence over interface
        // operations with the same signature in containsOperation.
        operations.addAll(currentClassifier.getBehavioralFeatures());

        // Interfaces get only their own operations.
        if (!isInterface(currentClassifier)) {
            List interfaces = getUsageInterfaces(currentClassifier);
            for (Iterator iterator = interfaces.iterator(); iterator.hasNext();) {
                Object element = iterator.next();
                if ((element instanceof UClassifier) && isInterface((UClassifier) element)) {
                    UClassifier interfaced = (UClassifier) element;
                    List features = interfaced.getBehavioralFeatures();
                    for (int i = 0; i < features.size(); i++) {
                        Object feature = features.get(i);
                        if (feature instanceof UOperation) {
                            UOperation operation = (UOperation) feature;
                            // Skips an operation whose name and non-return parameter names and
                            // types match one already listed; the first occurrence, whether own or
                            // from an earlier interface, is kept.
                            if (!containsOperation(operations, operation)) {
                                operations.add(operation);
                            }
                        }
                    }
                }
            }
        }
        return operations;
    }

    private boolean containsOperation(List list, UOperation operationToFind) {
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            if (element instanceof UOperation) {
                if (hasSameSignature((UOperation) element, operationToFind)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasSameSignature(UOperation med, UOperation operationToFind) {
        // Two operations match when their names are equal, their parameter counts (return
        // parameters included) are equal, and each non-return parameter of the first has a
        // non-return counterpart at the same index with the same name and qualified type. Names
        // matter, so foo(int a) and foo(int b) do not match. Return types are not compared.
        if (!med.getNameString().equals(operationToFind.getNameString())) return false;

        List parametersMed = med.getParameters();
        List parametersToFind = operationToFind.getParameters();

        if (parametersMed.size() != parametersToFind.size()) return false;

        for (int i = 0; i < parametersMed.size(); i++) {
            UParameter typeMed = (UParameter) parametersMed.get(i);
            if (typeMed.getKind().equals(UParameterDirectionKind.RETURN)) {
                continue;
            }
            String nametypeMed = typeMed.getNameString();
            String fqTypeNameMed = getQualifiedClassName(typeMed.getType());

            // compare with the parameter at the same position
            UParameter typeToFind = (UParameter) parametersToFind.get(i);
            if (typeToFind.getKind().equals(UParameterDirectionKind.RETURN)) {
                return false;
            }
            String nametypeToFind = typeToFind.getNameString();
            String fqTypeNameToFind = getQualifiedClassName(typeToFind.getType());

            if (!nametypeMed.equals(nametypeToFind)) return false;
            if (!fqTypeNameMed.equals(fqTypeNameToFind)) return false;
        }
        return true;
    }

    private String getDefaultReturnStatement(String returnTypeName) {
        String statement = ""; //$NON-NLS-1$
        // Null or "void" gives "". Names are matched exactly: "int" gives "return 0;" and
        // "boolean" gives "return false;", while "int[]" or a class type gives "return null;". The
        // statement starts with a line separator and a tab, so it sits on its own indented line
        // inside the braces.
        if (returnTypeName != null && !returnTypeName.equals("void")) {
            statement += lineSeparator + "\treturn "; //$NON-NLS-1$
            if ("double".equals(returnTypeName) || //$NON-NLS-1$
                "char".equals(returnTypeName) || //$NON-NLS-1$
                "byte".equals(returnTypeName) || //$NON-NLS-1$
                "short".equals(returnTypeName) || //$NON-NLS-1$
                "long".equals(returnTypeName) || //$NON-NLS-1$
                "int".equals(returnTypeName) || //$NON-NLS-1$
                "float".equals(returnTypeName)) { //$NON-NLS-1$
                statement += "0"; //$NON-NLS-1$
            } else if ("boolean".equals(returnTypeName)) { //$NON-NLS-1$
                statement += "false"; //$NON-NLS-1$
            } else {
                statement += "null"; //$NON-NLS-1$
            }
            statement += ";"; //$NON-NLS-1$
        }
        return statement;
    }

    public void appendIndentedLines(StringBuffer output, String inputText) {
        // StringTokenizer treats each character of lineSeparator as a delimiter and skips empty
        // tokens. Blank lines therefore vanish, and every remaining line is written with a leading
        // tab and the platform separator; this is why the builders use lines holding a single
        // space as spacers.
        StringTokenizer st = new StringTokenizer(inputText, lineSeparator);

        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            output.append("\t"); //$NON-NLS-1$
            output.append(s);
            output.append(lineSeparator);
        }
    }

    public String buildImportStatements(List imports) {
        StringBuffer output = new StringBuffer();
        for (Iterator j = imports.iterator(); j.hasNext();) {
            // Entries come from addImportIfNeeded as the outermost classifier of a package, so
            // their namespace is read as a package. Classifiers directly in the model root are
            // skipped, because types in Java's unnamed package cannot be imported.
            UClassifier i = (UClassifier) j.next();
            if (i.getNamespace() != ElementUtil.getModel(this.model)) {
                String ns = getPackageName((UPackage)i.getNamespace());
                // Outer in package com.example gives "import com.example.Outer;". The simple name
                // comes from getName().toString() rather than getNameString().
                output.append("import " + ns + "." + sanitizeFileName(i.getName().toString()) + ";" + lineSeparator); //$NON-NLS-1$//$NON-NLS-2$
            }
        }
        // An empty list gives "" so that no stray blank line appears; otherwise one blank line
        // separates the imports from the class.
        if (output.length() == 0) {
            return ""; //$NON-NLS-1$
        }
        output.append(lineSeparator);
        return output.toString();
    }

    public String buildPackageDeclaration(UPackage currentPackage) {
        String packageName = getPackageName(currentPackage);
        // sanitize the package name
        packageName = sanitizeFileName(packageName);
        
        // The model root or a null package gives "", so no package line is written and the class
        // lands in the default package.
        if (packageName.length() == 0) {
            return packageName;
        } else {
            return "package " + packageName + ";" + lineSeparator + lineSeparator; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public String getPackageName(UPackage currentPackage) {
        String packageName = ""; //$NON-NLS-1$
        // Joins sanitized package names from the outermost package below the model root down to
        // this one, so packages com and example under the root give "com.example". Each parent is
        // cast to UPackage. The walk also stops at a null parent.
        if (currentPackage != null && currentPackage != ElementUtil.getModel(model)) {
            StringBuffer name = new StringBuffer(sanitizeFileName(currentPackage.getNameString()));
            UPackage parentPackage = (UPackage) currentPackage.getNamespace();
            while ((parentPackage != null) && (parentPackage != ElementUtil.getModel(model))) {
                name.insert(0, '.');
                name.insert(0, sanitizeFileName(parentPackage.getNameString()));
                parentPackage = (UPackage) parentPackage.getNamespace();
            }
            return name.toString();
        }
        
        return packageName;
    }

    public String buildJavadoc(UModelElement element) {
        StringBuffer output = new StringBuffer();
        String doc = ""; //$NON-NLS-1$

        String definitionValue = element.getDefinition().getBody();
        String taggedValues = getTaggedValuesText(element);

        doc = definitionValue;
        if (doc.length() > 0 && taggedValues.length() > 0) {
            doc += "\n"; //$NON-NLS-1$
        }

        appendCommentLines(output, doc);
        appendCommentLines(output, taggedValues);
        if (output.length() == 0) {
            return ""; //$NON-NLS-1$
        } else {
            output.insert(0, lineSeparator + "/**" + lineSeparator); //$NON-NLS-1$
            output.append(" */" + lineSeparator); //$NON-NLS-1$
            return output.toString();
        }
    }

    private String buildSeeJavadoc(UOperation operation) {
        StringBuffer output = new StringBuffer();
        UClassifier owner = operation.getOwner();
        // The @see target names the owner with its package, for example "@see
        // com.example.Shape#area(com.example.Unit)". Tagged values of the operation follow as in
        // buildJavadoc. The "@see" text is never empty, so a comment block is always returned.
        String seeDoc = "@see " + getFullyQualifiedName(owner) + "#" + //$NON-NLS-1$ //$NON-NLS-2$
                        getOperationSignature(operation);

        String taggedValues = getTaggedValuesText(operation);

        String doc = seeDoc;
        if (doc.length() > 0 && taggedValues.length() > 0) {
            doc += "\n"; //$NON-NLS-1$
        }

        appendCommentLines(output, doc);
        appendCommentLines(output, taggedValues);
        if (output.length() == 0) {
            return ""; //$NON-NLS-1$
        } else {
            output.insert(0, lineSeparator + "/**" + lineSeparator); //$NON-NLS-1$
            output.append(" */" + lineSeparator); //$NON-NLS-1$
            return output.toString();
        }
    }

    private String getFullyQualifiedName(UClassifier classifier) {
        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$
        if (classifier != null) {
            // Only the classifier's own name follows the package, without outer classes, unlike
            // getQualifiedClassName. A classifier in the model root gives the bare name, and null
            // gives "".
            String packageName = getPackageName((UPackage) getEnclosingPackage(classifier));
            sb.append(packageName);
            if (!packageName.equals("")) { //$NON-NLS-1$
                sb.append("."); //$NON-NLS-1$
            }
            sb.append(classifier.getNameString());
        }
        return sb.toString();
    }

    private String getOperationSignature(UOperation operation) {
        StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$
        if (operation != null) {
            sb.append(operation.getNameString());
            sb.append("("); //$NON-NLS-1$
            boolean first = true;
            for (int i = 0; i < operation.getParameters().size(); i++) {
                // Each parameter is cast to JUParameter. Return parameters are skipped, and each
                // other type is written fully qualified, with one "[]" per multiplicity range and
                // ", " between entries.
                JUParameter parameter = (JUParameter) operation.getParameters().get(i);
                if (parameter.getKind().equals(UParameterDirectionKind.RETURN)) {
                    continue;
                }
                if (!first) {
                    sb.append(", "); //$NON-NLS-1$
                }
                sb.append(getFullyQualifiedName(parameter.getType()));
                sb.append(getArrayBrackets(parameter.getMultiplicity()));
                first = false;
            }
            sb.append(")"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    public void appendCommentLines(StringBuffer output, String s) {
        // Splits only on '\n' and writes each piece as " *" followed by the text, with no added
        // space; a trailing '\n' gives a final bare " *" line, and empty input writes nothing. For
        // example "a\nb" gives " *a" and " *b".
        if (s.length() == 0) {
            return;
        }

        int pos = 0;
        int nextPos;
        String comment;

        do {
            nextPos = s.indexOf('\n', pos);

            if (nextPos < 0) {
                comment = s.substring(pos);
            } else {
                comment = s.substring(pos, nextPos);
            }

            output.append(" *"); //$NON-NLS-1$
            output.append(comment);
            output.append(lineSeparator);

            // When no newline remains, nextPos is -1, so the loop ends after writing the last
            // piece.
            pos = nextPos + 1;
        } while (nextPos >= 0);
    }

    public String getTaggedValuesText(UModelElement element) {
        StringBuffer sb = new StringBuffer();
        Collection taggedValues = element.getTaggedValue();
        for (Iterator i = taggedValues.iterator(); i.hasNext();) {
            UTaggedValue value = (UTaggedValue) i.next();
            // Each tagged value becomes "tag value" on its own line. The final "\n" is cut off so
            // that appendCommentLines does not add an empty " *" line.
            sb.append("" + value.getTag().getName() + " " + value.getValue().getBody() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (sb.length() == 0) {
            return ""; //$NON-NLS-1$
        } else {
            String s = sb.toString();
            return s.substring(0, s.length() - 1);
        }
    }
}
