/*
 * Builds javadoc-style documentation objects from UML model elements and returns them as a
 * DiagramFilter serving as the RootDoc. getRootDoc gathers the elements, either from an injected
 * ModelDocument or by loading each listed file, and hands them to readFromJude. readFromJude works
 * in four passes over the element list: tag packages that hold classifiers, create class and
 * diagram docs, link superclasses and interfaces, then add fields, methods and constructors. Each
 * doc is found or created under a name built by walking the element's namespace owners and passing
 * the result through escapeFileName, so the passes share docs through those name lookups.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Type;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JudeRootDocBuilder extends DocletBase {

    /**
     * When set, getRootDoc reads elements from this document and ignores the file list; null by
     * default.
     */
    private ModelDocument entityStore = null;

    public static void main(String[] args) {
        // The arguments go to the inherited start method.
        JudeRootDocBuilder builder = new JudeRootDocBuilder();
        builder.start(args);
    }

    public void setEntityStore(ModelDocument store) {
        entityStore = store;
    }

    private void initDocClasses() {
        // Called at the start of each getRootDoc, before any doc is looked up or created by name.
        DiagramPackageDoc.init();
        ClassDocImpl.init();
        DiagramDocImpl.init();
    }

    /**
     * The options are passed unchanged to the returned DiagramFilter, and fileLists must hold file
     * path strings; on failure it returns null.
     */
    public RootDoc getRootDoc(String[][] options, ArrayList fileLists) {
        initDocClasses();
        // Holds the file currently being loaded so the error message can name it; it stays null
        // when the injected store is used.
        String file = null;
        try {
            List list = new ArrayList();
            if (entityStore != null) {
                for (Iterator it = entityStore.entityIterator(); it.hasNext();) {
                    list.add(it.next());
                }
            } else {
                // Each file is loaded into its own ModelDocument, and the elements of all files
                // are joined into one list in file order.
                for (Iterator it = fileLists.iterator(); it.hasNext();) {
                    file = (String) it.next();
                    ModelDocument doc = new ModelDocument();
                    doc.load(file);
                    for (Iterator et = doc.entityIterator(); et.hasNext();) {
                        list.add(et.next());
                    }
                }
            }
            return readFromJude(list, options);
        } catch (CancelException ex) {
            ex.printStackTrace();
            MessageLogger.error("main.cant.read", file);
            exit();
        } catch (NonCompatibleException ex) {
            ex.printStackTrace();
            MessageLogger.error("main.cant.read", file);
            exit();
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageLogger.error("main.cant.read", file);
            exit();
        }
        // Reached only when a catch block ran and exit returned.
        return null;
    }

    public boolean samePrimitive(UClassifier clsfr, JUPrimitive prim) {
        // Matches by plain name string rather than by identity, so any two primitives with equal
        // names count as the same.
        return clsfr.getName().getName().equals(prim.getName().getName());
    }

    public boolean sameParameterDirectionKind(UParameterDirectionKind
                                              kind1, UParameterDirectionKind kind2) {
        return kind1.equals(kind2);
    }

    /**
     * Primitives map by name to PrimitiveTypes, checked in a fixed order; any other classifier
     * becomes a class doc through getClass, which creates one on demand.
     */
    public Type getType(UClassifier classifier) {
        if (classifier instanceof JUPrimitive) {
            if (samePrimitive(classifier, JUPrimitive.BOOLEAN))
                return PrimitiveTypes.BOOLEAN;
            if (samePrimitive(classifier, JUPrimitive.BYTE))
                return PrimitiveTypes.BYTE;
            if (samePrimitive(classifier, JUPrimitive.CHARACTER))
                return PrimitiveTypes.CHAR;
            if (samePrimitive(classifier, JUPrimitive.DOUBLE))
                return PrimitiveTypes.DOUBLE;
            if (samePrimitive(classifier, JUPrimitive.FLOAT))
                return PrimitiveTypes.FLOAT;
            if (samePrimitive(classifier, JUPrimitive.INT))
                return PrimitiveTypes.INT;
            if (samePrimitive(classifier, JUPrimitive.LONG))
                return PrimitiveTypes.LONG;
            if (samePrimitive(classifier, JUPrimitive.SHORT))
                return PrimitiveTypes.SHORT;
            if (samePrimitive(classifier, JUPrimitive.VOID))
                return PrimitiveTypes.VOID;
            // A primitive with an unmatched name logs an error and yields null, which callers then
            // pass on as a field, parameter or result type.
            MessageLogger.error("jude type can't convert");
            return null;
        }
        return getClass(classifier);
    }

    /**
     * Package name is the dot-joined chain of enclosing UPackages, outermost first, with the
     * current model left out; for a class in package b inside package a this gives "a.b", and for
     * a class directly in the model it gives the empty string.
     */
    public DiagramPackageDoc getPackage(UClassifier classifier) {
        String packagename = escapeFileName(
                escapeFileName(appendNamespacePath(classifier, "")));
        return DiagramPackageDoc.getPackageDocImpl(packagename);
    }

    public DiagramPackageDoc getPackage(UDiagram diagram) {
        // Interaction and state or activity diagrams may have no namespace, so their package comes
        // from the element they belong to.
        String type = diagram.getDiagramType();
        if (type.equals("Collaboration Diagram")
                || type.equals("Sequence Diagram")) {
            return getInteractionPackage((UInteractionDiagram) diagram);
        } else if (type.equals("StateChart Diagram")
                || type.equals("Activity Diagram")) {
            return getStateChartPackage((UStateChartDiagram) diagram);
        } else {
            String packagename = escapeFileName(
                    escapeFileName(appendNamespacePath(diagram, "")));
            return DiagramPackageDoc.getPackageDocImpl(packagename);
        }
    }

    /**
     * A diagram with a namespace uses that namespace path; otherwise the package comes from the
     * state machine's context element.
     */
    private DiagramPackageDoc getStateChartPackage(UStateChartDiagram diagram) {
        if (diagram.getNamespace() != null) {
            String packageName = escapeFileName(
                    escapeFileName(appendNamespacePath(diagram, "")));
            return DiagramPackageDoc.getPackageDocImpl(packageName);
        } else {
            UClassifier owner = null;
            UModelElement context
                    = diagram.getStateMachine().getContext();
            if (context instanceof UPackage) {
                // A context that is the current model maps to the package named by the empty
                // string.
                if (context == ElementUtil.getCurrentModel()) {
                    return DiagramPackageDoc.getPackageDocImpl("");
                }
                // The context's own name is passed as the start, because appendNamespacePath adds
                // only enclosing packages; for context package b in package a this gives "a.b".
                String packageName = escapeFileName(
                        escapeFileName(appendNamespacePath(context, context.getNameString())));
                return DiagramPackageDoc.getPackageDocImpl(packageName);
            } else {
                if (context instanceof UClassifier) {
                    owner = (UClassifier) context;
                } else if (context instanceof UOperation) {
                    // An operation context uses the package of the class that owns the operation.
                    owner = ((UOperation) context).getOwner();
                }
                return getPackage(owner);
            }
        }
    }

    private DiagramPackageDoc getInteractionPackage(UInteractionDiagram
                                                    diagram) {
        if (diagram.getNamespace()!=null) {
            String packageName = escapeFileName(
                    escapeFileName(appendNamespacePath(diagram, "")));
            return DiagramPackageDoc.getPackageDocImpl(packageName);
        } else {
            // Without a namespace, the package is that of the collaboration's represented
            // classifier, or of the represented operation's owner if there is no represented
            // classifier.
            UCollaboration col = diagram.getCollaboration();
            UClassifier responder = col.getRepresentedClassifier();
            if (responder == null) {
                responder = col.getRepresentedOperation().getOwner();
            }
            return getPackage(responder);
        }
    }

    public ClassDocImpl getClass(UClassifier classifier) {
        // Same as the two-argument form with isInterface false.
        return getClass(classifier, false);
    }

    /**
     * Looks up the doc by escaped qualified name and builds one only when none is found; a new doc
     * here is always PUBLIC. readFromJude creates class docs with their real modifiers in its
     * second pass, before its later passes call this method.
     */
    public ClassDocImpl getClass(UClassifier classifier, boolean isInterface) {
        ClassDocImpl impl = ClassDocImpl.getClassDocImpl(
                escapeFileName(getQualifiedClassName(classifier)));
        if (impl == null) {
            String path = escapeFileName(appendNamespacePath(classifier, ""));
            DiagramPackageDoc pack = DiagramPackageDoc.getPackageDocImpl(path);
            List diagrams = getPresentationDiagrams(classifier);
            impl = new ClassDocImpl(escapeFileName(getNestedClassName(classifier)),
                    Modifier.PUBLIC, isInterface, pack, diagrams);
        }
        return impl;
    }

    /**
     * Collects each distinct diagram showing the classifier, in order of first appearance;
     * duplicates are found with contains, so by equals.
     */
    private List getPresentationDiagrams(UClassifier classifier) {
        List diagrams = new ArrayList();
        List presents = classifier.getPresentations();
        for (int i = 0; i < presents.size(); i++) {
            IUPresentation present = (IUPresentation) presents.get(i);
            UDiagram diagram = present.getDiagram();
            if (!diagrams.contains(diagram)) {
                diagrams.add(diagram);
            }
        }
        return diagrams;
    }

    /**
     * Walks up the ownership chain and prefixes each owner's non-empty name, both packages and
     * classes, skipping the root entry "ProjectModel"; class C nested in class B in package a
     * gives "a.B.C".
     */
    private String getQualifiedClassName(UModelElement classifier) {
        String ret = classifier.getNameString();
        while (classifier != null &&
                   classifier.getNamespaceOwnership() != null) {
            UNamespace ns = classifier.getNamespaceOwnership().
                                getNamespace();
            if (ns != (UModel) AppContext.recentHistory.getCurrentProject().doc.getRoot().
                                   getEntry("ProjectModel")) {
                if (ns != null && ns.getNameString().length() > 0) {
                    if (ret.length() > 0) {
                        ret = ns.getNameString() + "." + ret;
                    } else {
                        ret = ns.getNameString();
                    }
                }
            }
            // The walk carries on through the skipped root and ends when an element has no
            // ownership or no owner.
            classifier = ns;
        }
        return ret;
    }

    /**
     * Unlike getQualifiedClassName, this follows getNamespace, keeps only UPackage names and skips
     * the current model; for class C nested in class B in package a it gives "a", and ret is the
     * innermost part the names are prefixed to.
     */
    private String appendNamespacePath(UModelElement classifier, String ret) {
        while (classifier.getNamespace() != null) {
            UNamespace ns = classifier.getNamespace();
            if (ns != ElementUtil.getCurrentModel()) {
                if (ns != null) {
                    if (ns instanceof UPackage) {
                        if (ns.getNameString().length() > 0) {
                            if (ret.length() > 0) {
                                ret = ns.getNameString() + "." + ret;
                            } else {
                                ret = ns.getNameString();
                            }
                        }
                    }
                }
            }
            classifier = ns;
        }
        return ret;
    }

    /**
     * Joins the enclosing packages and then the package's own name: package b in package a gives
     * "a.b", and a top-level package p gives "p".
     */
    private String getQualifiedPackageName(UPackage up) {
        String res = "";
        UModelElement me = up;
        while (me != null &&
                   me.getNamespaceOwnership() != null) {
            UNamespace ns = me.getNamespaceOwnership().getNamespace();
            if (ns != (UModel) AppContext.recentHistory.getCurrentProject().doc.getRoot().
                                   getEntry("ProjectModel")) {
                if (ns != null && ns instanceof UPackage) {
                    if (ns.getNameString().length() > 0) {
                        if (res.length() > 0) {
                            res = ns.getNameString() + "." + res;
                        } else {
                            res = ns.getNameString();
                        }
                    }
                }
            }
            me = ns;
        }
        if (res.equals("")) {
            res = up.getNameString();
        } else {
            res = res + "." + up.getNameString();
        }
        return res;
    }

    public DiagramPackageDoc getPackage(UPackage up) {
        String name = escapeFileName(getQualifiedPackageName(up));
        return DiagramPackageDoc.getPackageDocImpl(name);
    }

    public void setTags(ModelOwner owner, UModelElement element) {

        List tags = new ArrayList();
        List taggedValues = element.getTaggedValue();

        for (UTaggedValue taggedValue : (List<UTaggedValue>) taggedValues) {
            tags.add(TagImpl.getTagImpl(owner, "@" +
                                                   taggedValue.getTag().getName(),
                                        taggedValue.getValue().getBody()));
        }

        owner.setTags(tags);
        owner.setRawCommentText(getComments(element));
    }

    /**
     * ファイル名に使えない文字を "_" に置き換える。
     */
    private static String escapeFileName(String str) {

        String tmp = str;

        // Backslash, asterisk, question mark and vertical bar are special in regular expressions,
        // so they are replaced by index loops instead of replaceAll.
        int i = tmp.indexOf("\\");
        while (i != -1) {
            tmp = tmp.substring(0, i) + "_"
                          + tmp.substring(i + 1, tmp.length());
            i = tmp.indexOf("\\");
        }
        // Slash, colon, comma, semicolon, double quote and angle brackets are plain characters in
        // a regular expression, so replaceAll handles them directly. Each match becomes exactly
        // one underscore, so the length stays the same; "a/b*c" becomes "a_b_c".
        String str2 = tmp.replaceAll("/", "_");
        tmp = str2.replaceAll(":", "_");
        str2 = tmp.replaceAll(",", "_");
        tmp = str2.replaceAll(";", "_");
        i = tmp.indexOf("*");
        while (i != -1) {
            tmp = tmp.substring(0, i) + "_"
                          + tmp.substring(i + 1, tmp.length());
            i = tmp.indexOf("*");
        }
        i = tmp.indexOf("?");
        while (i != -1) {
            tmp = tmp.substring(0, i) + "_"
                          + tmp.substring(i + 1, tmp.length());
            i = tmp.indexOf("?");
        }
        str2 = tmp.replaceAll("\"", "_");
        tmp = str2.replaceAll("<", "_");
        str2 = tmp.replaceAll(">", "_");
        i = str2.indexOf("|");
        while (i != -1) {
            str2 = str2.substring(0, i) + "_"
                           + str2.substring(i + 1, str2.length());
            i = str2.indexOf("|");
        }
        return str2;
    }

    private boolean hasErExportPermission() {
        // The preference is read again on every call, so a change takes effect during a run.
        return AppContext.viewPreferences.getBooleanWithDefault(
                "file.export_html.er_elements.permission");
    }

    /**
     * JUDEのモデル要素からドキュメントを作成して返す。
     *
     * @param elementList モデル要素のリスト
     * @param options     オプション
     * @return DiagramFilter
     */
    public DiagramFilter readFromJude(List elementList, String[][] options) {

        // First pass: a package, other than the current model, gets its tags and comment only if
        // at least one of all its owned elements is a classifier.
        Iterator pas = elementList.iterator();
        while (pas.hasNext()) {
            boolean hasClass = false;
            Object obj = pas.next();
            if (obj instanceof UPackage
                        && obj != ElementUtil.getCurrentModel()) {
                UPackage up = (UPackage) obj;
                // A package is skipped if it is a default schema, or if it is a model holding ER
                // data types or an ER model while ER export is not permitted.
                if (((SimplePackage) SimpleUmlUtil.getSimpleUml(up)).isDefaultSchema() ||
                            obj instanceof UModel && ((SimpleModel.isERDataTypeModel((UModel) obj) ||
                                                               SimpleModel.isERModel((UModel) obj)) &&
                                                              !hasErExportPermission())) {
                    continue;
                }
                // The scan stops at the first classifier found.
                Iterator iterator = up.getAllOwnedElements().iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    if (element instanceof UClassifier) {
                        hasClass = true;
                        break;
                    }
                }
                if (hasClass) {
                    setTags(getPackage(up), up);
                }
            }
        }

        // Second pass: creates a doc for each eligible classifier and each diagram, each in its
        // package.
        List createdClasses = new ArrayList();
        List createdDiagrams = new ArrayList();
        Iterator it = elementList.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            // Classifier roles, use cases, subsystems and activity or sub-process elements never
            // get class docs.
            if (obj instanceof UClassifier
                        && !(obj instanceof UClassifierRole)
                        && !(obj instanceof UUseCase)
                        && !(obj instanceof USubsystem)
                        && !isSkippedElement(obj)) {
                UClassifier clsfr = (UClassifier) obj;
                if (!hasErExportPermission()) {
                    // Without ER export permission, ER data types, domains and ER entities are
                    // left out.
                    if (SimpleClassifier.isERDataType(clsfr) ||
                                SimpleClassifier.isDomain(clsfr) ||
                                clsfr instanceof EREntity) {
                        continue;
                    }
                }
                // Classifiers without ownership are skipped; this also keeps getModifierJava safe
                // here, since it reads the visibility through the ownership.
                if (clsfr.getNamespaceOwnership() == null) {
                    continue;
                }
                // Later passes work only on the classifiers recorded here, in element-list order.
                createdClasses.add(clsfr);
                DiagramPackageDoc pack = getPackage(clsfr);
                boolean isInterface
                        = SimpleModelElement.containsSpecifiedStereotype(
                        clsfr, "interface");
                int modifier = getModifierJava(clsfr);
                // An existing doc is reused as is, and only its tags and comment are set again.
                ClassDocImpl impl = ClassDocImpl.getClassDocImpl(
                        escapeFileName(getQualifiedClassName(clsfr)));
                if (impl == null) {
                    List diagrams = getPresentationDiagrams(clsfr);
                    impl = new ClassDocImpl(
                            escapeFileName(getNestedClassName(clsfr)),
                            modifier, isInterface, pack, diagrams);
                }
                setTags(impl, clsfr);
            } else if (obj instanceof UDiagram) {
                UDiagram diagram = (UDiagram) obj;
                if (diagram instanceof UERDiagram) {
                    // ER diagrams are included only with export permission.
                    if (!hasErExportPermission()) {
                        continue;
                    }
                }
                createdDiagrams.add(diagram);
                DiagramPackageDoc pack = getPackage(diagram);
                DiagramDocImpl impl = DiagramDocImpl.getDiagramDocImpl(
                        escapeFileName(getQualifiedClassName(diagram)));
                if (impl == null) {
                    impl = new DiagramDocImpl(
                            escapeFileName(getNestedClassName(diagram)), pack,
                            diagram);
                }
            }
        }

        // Third pass: a generalization whose supertype carries the interface stereotype adds an
        // interface, and any other supertype is set as the superclass; role and use-case
        // supertypes are ignored.
        for (UClassifier clsfr : (List<UClassifier>) createdClasses) {
            ClassDocImpl impl = getClass(clsfr);
            List generals = clsfr.getGeneralizations();
            for (UGeneralization ug : (List<UGeneralization>) generals) {
                UGeneralizableElement ugee = ug.getSupertype();

                if (ugee instanceof UClassifier
                            &&
                            !(ugee instanceof UClassifierRole)
                            &&
                            !(ugee instanceof UUseCase)) {
                    if (SimpleModelElement.containsSpecifiedStereotype(
                            ugee, "interface")) {
                        impl.addInterface(getClass((UClassifier)ugee, true));
                    } else {
                        impl.setSuperClass(getClass((UClassifier)ugee));
                    }
                }
            }

            // A usage dependency whose first supplier is an interface-stereotyped classifier also
            // adds an interface; other dependency kinds, empty supplier lists and self-use are
            // skipped.
            List clientDependencies = clsfr.getClientDependencys();
            for (UDependency dependency :
                    (List<UDependency>) clientDependencies) {
                List suppliers = dependency.getSupplier();
                if ((suppliers == null) ||
                            suppliers.isEmpty()) {
                    continue;
                }
                UModelElement ele = (UModelElement) suppliers.get(0);
                if (!(dependency instanceof UUsage)) {
                    continue;
                }
                if (ele instanceof UClassifier
                            && !(ele instanceof UClassifierRole)
                            && !(ele instanceof UUseCase)) {
                    UClassifier usedClassifier = (UClassifier) ele;
                    if (usedClassifier == clsfr) {
                        continue;
                    } else if (SimpleModelElement.containsSpecifiedStereotype(
                            usedClassifier,
                            "interface")) {
                        impl.addInterface(getClass(usedClassifier, true));
                    }
                }
            }
        }

        // Fourth pass: adds one field per attribute and one constructor or method per operation to
        // each recorded class doc.
        for (UClassifier clsfr : (List<UClassifier>) createdClasses) {
            ClassDocImpl impl = getClass(clsfr);
            List features = clsfr.getStructuralFeatures();
            for (Object obj : features) {
                if (obj instanceof UAttribute) {
                    UAttribute attribute = (UAttribute) obj;
                    UName name = attribute.getName();
                    // Writes the escaped name back into the attribute's UName, so the model
                    // element itself changes.
                    name.setLabel(escapeFileName(name.getName()));
                    attribute.setName(name);
                    // This can be null for an unmatched primitive, and the field is then built
                    // with a null type.
                    Type type = getType(attribute.getType());
                    int modifier = getModifierJava(attribute);
                    UMultiplicity multiplicity = attribute.getMultiplicity();
                    // A non-null multiplicity passes the type through ArrayTypeWrapper.
                    if (multiplicity != null) {
                        type = ArrayTypeWrapper.getArrayType(type, multiplicity);
                    }
                    FieldDocImpl field = new FieldDocImpl(
                            escapeFileName(attribute.getName().getName()), modifier,
                            type, impl);
                    setTags(field, attribute);
                    impl.addMember(field);
                }
            }

            List bFeatures = clsfr.getBehavioralFeatures();
            for (Object obj : bFeatures) {
                if (obj instanceof UOperation) {
                    UOperation uoperation = (UOperation) obj;
                    List params = new ArrayList();
                    Type resultType = null;
                    // Parameters of RETURN kind set the result type, and if there are several the
                    // last one wins; all others become ParameterInfo entries in declaration order.
                    for (UParameter up :
                            (List<UParameter>) uoperation.getParameters()) {
                        Type type = getType(up.getType());
                        // Only JUParameter carries a multiplicity, so other parameter kinds keep
                        // their plain type.
                        if (up instanceof JUParameter) {
                            UMultiplicity um
                                    = ((JUParameter) up).getMultiplicity();
                            if (um != null) {
                                type = ArrayTypeWrapper.getArrayType(type, um);
                            }
                        }
                        if (sameParameterDirectionKind(
                                up.getKind(), UParameterDirectionKind.RETURN)) {
                            resultType = type;
                        } else {
                            String paramName = escapeFileName(
                                    up.getName().getName());
                            params.add(new ParameterInfo(type, paramName));
                        }
                    }
                    // Every ParameterInfo must be a Parameter, or toArray throws
                    // ArrayStoreException.
                    Parameter[] parameters = (Parameter[]) params.toArray(
                            new Parameter[params.size()]);
                    String uName = escapeFileName(
                            uoperation.getName().getName());
                    int modifier = getOperationModifiers(uoperation);
                    ExecutableDoc operation = null;

                    // An operation counts as a constructor only if it has no return parameter and
                    // its escaped name equals the class name: operation Account in class Account
                    // with no return becomes a constructor, while open with no return becomes a
                    // method with a null result type.
                    if (resultType == null &&
                                uName.equals(clsfr.getNameString())) {
                        operation = new ConstructorDocImpl(modifier, parameters,
                                                           ClassDocImpl.noClasses, impl);
                    } else {
                        operation = new MethodDocImpl(uName, modifier, parameters,
                                                      resultType, ClassDocImpl.noClasses, impl);
                    }
                    setTags(operation, uoperation);
                    impl.addMember(operation);
                }
            }
        }
        // The filter is built from the options alone.
        return new DiagramFilter(options);
    }

    /**
     * Only model elements can be skipped; other objects always return false.
     */
    private boolean isSkippedElement(Object obj) {
        if (obj instanceof UModelElement) {
            return AtlieTags.isActivityClass((UModelElement) obj)
                           || AtlieTags.isSubProcess((UModelElement) obj);

        }
        return false;
    }

    /**
     * Like getQualifiedClassName, but it prefixes only non-package owners, so class C nested in
     * class B in package a gives "B.C".
     */
    private String getNestedClassName(UModelElement classifier) {
        String ret = classifier.getNameString();
        while (classifier != null &&
                   classifier.getNamespaceOwnership() != null) {
            UNamespace ns = classifier.getNamespaceOwnership().
                                getNamespace();

            if (ns != (UModel) AppContext.recentHistory.getCurrentProject().doc.getRoot().
                                   getEntry("ProjectModel")) {
                if (ns != null && !(ns instanceof UPackage)) {
                    if (ns.getNameString().length() > 0) {
                        if (ret.length() > 0) {
                            ret = ns.getNameString() + "." + ret;
                        } else {
                            ret = ns.getNameString();
                        }
                    }
                }
            }
            classifier = ns;
        }
        return ret;
    }

    public String getComments(UModelElement modelElement) {
        return modelElement.getDefinition().getBody();
    }

    /**
     * Visibility is read from the namespace ownership, which must be non-null. It starts as
     * PUBLIC, package visibility clears it to 0, and abstract and leaf then add ABSTRACT and
     * FINAL; a protected abstract class gives PROTECTED|ABSTRACT.
     */
    public int getModifierJava(UClassifier clsfr) {
        int modifier = Modifier.PUBLIC;

        if (clsfr.getNamespaceOwnership().getVisibility().
                    equals(UVisibilityKind.PUBLIC)) {
            modifier = Modifier.PUBLIC;
        }

        if (clsfr.getNamespaceOwnership().getVisibility().
                    equals(UVisibilityKind.PROTECTED)) {
            modifier = Modifier.PROTECTED;
        }

        if (clsfr.getNamespaceOwnership().getVisibility().
                    equals(UVisibilityKind.PRIVATE)) {
            modifier = Modifier.PRIVATE;
        }

        if (clsfr.getNamespaceOwnership().getVisibility().
                    equals(UVisibilityKind.PACKAGE)) {
            modifier = 0;
        }

        if (clsfr.isAbstract()) {
            modifier |= Modifier.ABSTRACT;
        }

        if (clsfr.isLeaf()) {
            modifier |= Modifier.FINAL;
        }

        return modifier;
    }

    /**
     * Adds FINAL to the feature modifiers when the attribute is frozen; a private,
     * classifier-scoped, frozen attribute gives PRIVATE|STATIC|FINAL.
     */
    public int getModifierJava(UAttribute attribute) {
        int modifier = getModifierJava((UFeature) attribute);
        if (attribute.getChangeable().equals(UChangeableKind.FROZEN)) {
            modifier |= Modifier.FINAL;
        }
        return modifier;
    }

    /**
     * Adds ABSTRACT, then SYNCHRONIZED for any concurrency other than sequential, then FINAL for a
     * leaf operation, on top of the feature modifiers.
     */
    private int getOperationModifiers(UOperation operation) {
        int modifier = getModifierJava(operation);

        if (operation.isAbstract()) {
            modifier |= Modifier.ABSTRACT;
        }
        if (!operation.getConcurrency().equals(
                UCallConcurrencyKind.SEQUENTIAL)) {
            modifier |= Modifier.SYNCHRONIZED;
        }
        if (operation.isLeaf()) {
            modifier |= Modifier.FINAL;
        }

        return modifier;
    }

    /**
     * Maps visibility the same way as the classifier form, but reads it from the feature itself,
     * and adds STATIC when the owner scope is classifier.
     */
    public int getModifierJava(UFeature feature) {
        int modifier = Modifier.PUBLIC;

        if (feature.getVisibility().equals(UVisibilityKind.PUBLIC)) {
            modifier = Modifier.PUBLIC;
        }

        if (feature.getVisibility().equals(UVisibilityKind.PROTECTED)) {
            modifier = Modifier.PROTECTED;
        }

        if (feature.getVisibility().equals(UVisibilityKind.PRIVATE)) {
            modifier = Modifier.PRIVATE;
        }

        if (feature.getVisibility().equals(UVisibilityKind.PACKAGE)) {
            modifier = 0;
        }

        if (feature.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
            modifier |= Modifier.STATIC;
        }

        return modifier;
    }

}
