/*
 * Holds a UML model as a store of entities and handles loading, creating, importing, querying and
 * saving it. A load reads an optional ModelManageInfo header, checks its producer and version,
 * then reads the EntityRoot and the modify history in that order; beforeWrite and afterWrite put
 * the header before the root and the history after it in the same order. During bulk work such as
 * loading, building the default model or an import started by reset, transactions are off, so
 * those changes cannot be undone. The query methods scan every entity, filter by UML type, and
 * sort fresh lists by name.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityEdit;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ModelDocument extends EntityStore {

    /**
     * Model version this build writes; checkModelVersion compares the file's version with it, and
     * beforeWrite stamps it into the header.
     */
    public static int modelVersion = VersionInfo.getModelVersion();

    /**
     * Read once, during class initialization. It chooses the file extension and decides which file
     * producers checkModelProducer rejects.
     */
    public static String modelProducer = readModelProducer();

    /**
     * Header taken from the last file read, or built on the first save. While it is null, both
     * compatibility checks pass without looking at anything.
     */
    public ModelManageInfo modelInfo = null;

    /**
     * Static, so it applies to every document at once. It is also read in the older-model branch
     * of checkModelVersion.
     */
    private static boolean laterModelAllowed = false;

    /**
     * Per document, and it skips only the version check; the producer check still runs.
     */
    private boolean skipVersionCheck = false;

    /**
     * Orders elements by name with String.compareTo, which is case-sensitive and compares by
     * character code, so "Zeta" sorts before "alpha". Any element that is not a UModelElement
     * makes compare throw ClassCastException.
     */
    private static final Comparator nameComparator = new Comparator() {

        public int compare(Object first, Object second) {
            UModelElement element1 = (UModelElement) first;
            UModelElement element2 = (UModelElement) second;
            return element1.getNameString().compareTo(element2.getNameString());
        }
    };

    public void setSkipVersionCheck(boolean skipCheck) {
        skipVersionCheck = skipCheck;
    }

    public static void setLaterModelAllowed(boolean allowed) {
        laterModelAllowed = allowed;
    }

    /**
     * The flag is set right after load returns, so anything that goes wrong in finishLoading does
     * not change the result. Each checked exception from load is only logged and leads to false,
     * and the document name is set only after a successful load.
     */
    public synchronized boolean readDefaultModel() {
        boolean success = false;
        String filePath = getModelFilePath();
        try {
            load(filePath);
            success = true;
            documentName = "no_title";
            finishLoading();
        } catch (ClassNotFoundException e) {
            ErrorReporter.debugPrint("JomtEntityStore:readDefaultModel -- ClassNotFoundException");
        } catch (IOException e) {
            ErrorReporter.debugPrint("JomtEntityStore:readDefaultModel -- IOException");
        } catch (CancelException e) {
            ErrorReporter.debugPrint("JomtEntityStore:readDefaultModel -- CancelException(highVersion Model)");
        } catch (NonCompatibleException e) {
            ErrorReporter.debugPrint("JomtEntityStore:readDefaultModel -- NonCompatibleException(Different Producer)");
        }

        return success;
    }

    /**
     * Runs after a load. Every UDiagram gets its SimpleDiagram wrapper and the chance to add a
     * missing frame. These fixes are not user edits, so the modified flag is cleared afterwards.
     */
    private void finishLoading() {
        setTransactionsEnabled(false);
        // Set before any wrapper is requested below, so the wrappers come from this store.
        SimpleUmlUtil.setEntityStore(this);
        try {
            try {
                startTransaction();
                // getAllElements returns a new list, so adding frames does not disturb this loop.
                Object[] elements = getAllElements().toArray();
                for (int i = 0; i < elements.length; ++i) {
                    Object element = elements[i];
                    if (element instanceof UDiagram) {
                        SimpleDiagram sDiagram = (SimpleDiagram) SimpleUmlUtil
                                .getSimpleUml((UDiagram) element);
                        sDiagram.addNewFrameIfNeed();
                    }
                }
                commitTransaction();
                setModified(false);
            } catch (Exception e) {
                // Undoes the partial frame additions; the outer catch handles an exception thrown
                // by the rollback itself.
                rollbackTransaction();
                MessageView.reportException(e);
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
        // Reached after either catch, because neither rethrows, so transactions come back on after
        // any Exception.
        setTransactionsEnabled(true);
        setModified(false);
    }

    /**
     * The user's copy in the config directory wins if it exists and can be read. Otherwise the
     * built-in default path is returned without checking whether that file exists. Example: config
     * directory D gives D + separator + default name + extension.
     */
    public String getModelFilePath() {
        String path = getUserModelPath();
        File file = new File(path);
        if (file.exists() && file.canRead()) {
            return path;
        }
        return getDefaultModelPath();
    }

    private String getDefaultModelPath() {
        return buildModelFilePath(IconLoader.getDefaultModelFilePath());
    }

    private String getUserModelPath() {
        return buildModelFilePath(ResourceManager.getConfigDirectory()
                + File.separator);
    }

    /**
     * Plain concatenation: the caller's prefix has to end with a separator where one is needed, as
     * getUserModelPath adds one.
     */
    private String buildModelFilePath(String str) {
        StringBuffer modelPath = new StringBuffer(str);
        modelPath.append(getDefaultModelName());
        modelPath.append(getModelExtension());
        return modelPath.toString();
    }

    private String getDefaultModelName() {
        return ResourceManager.getJudeMessages().getString(
                "jude.default.model");
    }

    /**
     * Only the "J.T" producer gets the other extension; every other value, including an unknown
     * one, gets Project.FILE_EXTENTION.
     */
    private String getModelExtension() {
        if (modelProducer.equals("J.T")) {
            return Project.FILE_EXTENTION_JUTH;
        }
        return Project.FILE_EXTENTION;
    }

    /**
     * Builds an empty root UModel named after the document and registers it under the key
     * "ProjectModel". Transactions are off, so this cannot be undone. A BadTransactionException is
     * only logged; transactions still come back on and the modified flag is still cleared.
     */
    public void createDefaultModel(boolean b) {
        setTransactionsEnabled(false);

        try {
            startTransaction();

            UModel model = (new SimpleModel(this)).createRootModel();
            model.setNameString(getDocumentName());
            putEntry("ProjectModel", model);
            commitTransaction();
        } catch (BadTransactionException ex) {
            ErrorReporter.debugPrint("JomtEntityStore:createDefaultModel -- BadTransactionException");
        }
        setTransactionsEnabled(true);
        setModified(false);
    }

    /**
     * The content before reset, given back by discardChanges.
     */
    private EntityRoot rootBeforeReset;

    /**
     * Modified flag saved by reset together with rootBeforeReset, and restored by discardChanges.
     */
    private boolean modifiedBeforeReset;

    /**
     * Empties the document for a model that is read in from another format. As while a file is
     * loaded, the elements are then added without transactions, until refreshDisplay keeps them or
     * discardChanges gives the document its content from before. The document keeps its name.
     */
    public void reset() {
        setTransactionsEnabled(false);
        // Captured before setRoot replaces it. Calling reset a second time before discardChanges
        // or refreshDisplay overwrites this with the imported root, so the earlier content can no
        // longer be brought back.
        rootBeforeReset = getRoot();
        modifiedBeforeReset = isModified();
        setRoot(new EntityRoot());
        setModified(false);
    }

    /**
     * Drops what was read in since reset: the document has its content from before again, with
     * transactions on.
     */
    public void discardChanges() {
        // Without a pending reset, as after refreshDisplay, only transactions are turned back on.
        if (rootBeforeReset != null) {
            setRoot(rootBeforeReset);
            setModified(modifiedBeforeReset);
            rootBeforeReset = null;
        }
        setTransactionsEnabled(true);
    }

    /**
     * Keeps what was read in since reset: transactions are on again, so the views and commands
     * can work on the new model.
     */
    public void refreshDisplay() {
        // Clearing the saved root means a later discardChanges just turns transactions on.
        rootBeforeReset = null;
        setTransactionsEnabled(true);
    }

    /**
     * Redraws the open diagram editors after a long change to the model, such as a Java import,
     * once the events that are waiting on the event thread have been handled.
     */
    public void updateView() {
        // With no session manager there is nothing to redraw, so nothing is scheduled.
        if (AppContext.sessionManager == null) {
            return;
        }
        // invokeLater queues the redraw after the events already waiting. The field is read again
        // when the redraw runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AppContext.sessionManager.redraw();
            }
        });
    }

    /**
     * A primitive type name short-circuits the search: the iterator holds just that primitive, and
     * the store is never scanned. Otherwise it returns every classifier whose name matches
     * exactly, with case counting; there can be several, or none.
     */
    public Iterator findElementsByName(String name) {
        List elements = new ArrayList();
        UPrimitive primitive = JUPrimitive.getPrimitive(name);
        if (primitive != null) {
            elements.add(primitive);
            return elements.iterator();
        }

        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UClassifier)) {
                continue;
            }

            UClassifier classifier = (UClassifier) element;
            if (classifier.getNameString().equals(name)) {
                elements.add(classifier);
            }
        }
        return elements.iterator();
    }

    /**
     * Lists every UComponent in store order, unsorted.
     */
    public List getComponents() {
        List components = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UComponent)) {
                continue;
            }

            components.add(element);
        }
        return components;
    }

    /**
     * Leaves out classifier roles, components, nodes and artifacts. Unlike collectClassifiers, it
     * keeps use cases whatever the setting says.
     */
    public List getClassifiers() {
        List classifiers = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UClassifier)
                    || element instanceof UClassifierRole
                    || element instanceof UComponent
                    || element instanceof UNode
                    || element instanceof UArtifact) {
                continue;
            }

            classifiers.add(element);
        }
        return classifiers;
    }

    public List getPackages() {
        List packages = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UPackage)) {
                continue;
            }

            packages.add(element);
        }
        return packages;
    }

    /**
     * Sorted copy of collectClassifiers, so use cases appear only when the setting allows them.
     */
    public List getSortedClassifiers() {
        List classifiers = collectClassifiers();
        Collections.sort(classifiers, nameComparator);
        return classifiers;
    }

    /**
     * Keeps classifiers whose stereotype string equals "interface", ignoring case; a null
     * stereotype simply does not match.
     */
    public List getInterfaces() {
        List interfaces = new ArrayList();
        for (Iterator iter = collectClassifiers().iterator(); iter.hasNext();) {
            UClassifier classifier = (UClassifier) iter.next();
            if (!"interface".equalsIgnoreCase(classifier.getStereotypeString())) {
                continue;
            }
            interfaces.add(classifier);
        }
        Collections.sort(interfaces, nameComparator);
        return interfaces;
    }

    public List getSortedCompatibleElements(UModelElement element) {
        List elements = collectCompatibleElements(element);
        Collections.sort(elements, nameComparator);
        return elements;
    }

    /**
     * Every UActivityDiagram in the store, sorted by name.
     */
    public List getSortedActivityDiagrams() {
        List diagrams = getActivityDiagrams();
        Collections.sort(diagrams, nameComparator);
        return diagrams;
    }

    private List getActivityDiagrams() {
        List diagrams = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UActivityDiagram)) {
                continue;
            }

            diagrams.add(element);
        }
        return diagrams;
    }

    /**
     * Uses the same type filter as getClassifiers. In addition, use cases are kept only when
     * isUseCaseBaseClassAllowed returns true, and that setting is read again for each use case
     * found.
     */
    private List collectClassifiers() {
        List classifiers = new ArrayList();
        Iterator iterator = entityIterator();

        Object element;
        while (iterator.hasNext()) {
            element = iterator.next();
            if (!(element instanceof UClassifier)
                    || element instanceof UClassifierRole
                    || element instanceof UComponent
                    || element instanceof UNode
                    || element instanceof UArtifact) {
                continue;
            }

            if (element instanceof UUseCase) {
                if (isUseCaseBaseClassAllowed()) {
                    classifiers.add(element);
                    continue;
                }
            } else {
                classifiers.add(element);
            }
        }
        return classifiers;
    }

    /**
     * Works on a copy, so the caller's list is left as it is. The resource value is a
     * comma-separated list of tag names. A classifier is dropped when any of its tagged values has
     * a body of exactly "true" and a tag name in that list. Example: with the list "a,b", a tagged
     * value b=true removes the classifier, while b=TRUE does not. The outer loop walks the
     * original list, so removals from the copy do not shift its indices. A missing or empty list
     * returns an unfiltered copy.
     */
    private List removeExtensionClassifiers(List list) {
        List array = new ArrayList();
        array.addAll(list);

        String extendedList = ResourceManager.getJudeMessages().getString(
                "extension.classifier.list");

        if (extendedList != null && !extendedList.equals("")) {
            String[] features = ColorParser.splitTokens(extendedList, ",");

            for (int i = 0; i < list.size(); ++i) {
                UClassifier classifier = (UClassifier) list.get(i);
                List features2 = classifier.getTaggedValue();

                for (int j = 0; j < features2.size(); ++j) {
                    UTaggedValue feature = (UTaggedValue) features2.get(j);
                    if (!feature.getValue().getBody().equals("true")) {
                        continue;
                    }

                    String value = feature.getTag().getName();
                    for (int k = 0; k < features.length; ++k) {
                        String string = features[k];
                        if (value.equals(string)) {
                            array.remove(classifier);
                            break;
                        }
                    }
                }
            }
            return array;
        }
        return array;
    }

    /**
     * Filtering keeps the order, and the result is sorted by name again after filtering.
     */
    public List getSortedUsableClassifiers(UModelElement element) {
        List usableClassifiers = removeExtensionClassifiers(getSortedCompatibleElements(element));
        Collections.sort(usableClassifiers, nameComparator);
        return usableClassifiers;
    }

    /**
     * What counts as compatible depends on the element. For a component instance it is the
     * components, and for a node instance it is the nodes. For anything else it is the classifiers
     * other than roles, components, nodes, artifacts and classifiers-in-state. Use cases are added
     * only when the setting allows them and the element is not a UObject. Example: for a UObject,
     * use cases are excluded even when the setting is "true".
     */
    private List collectCompatibleElements(UModelElement element) {
        List compatibleElements = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object compatibleElement = iterator.next();

            if (element instanceof UComponentInstance) {
                if (compatibleElement instanceof UComponent) {
                    compatibleElements.add(compatibleElement);
                }
            } else if (element instanceof UNodeInstance) {
                if (compatibleElement instanceof UNode) {
                    compatibleElements.add(compatibleElement);
                }
            } else {
                if (!(compatibleElement instanceof UClassifier)
                        || compatibleElement instanceof UClassifierRole
                        || compatibleElement instanceof UComponent
                        || compatibleElement instanceof UNode
                        || compatibleElement instanceof UArtifact
                        || compatibleElement instanceof UClassifierInState) {
                    continue;
                }

                if (compatibleElement instanceof UUseCase) {
                    if (isUseCaseBaseClassAllowed()
                            && !(element instanceof UObject)) {
                        compatibleElements.add(compatibleElement);
                    }
                } else {
                    compatibleElements.add(compatibleElement);
                }
            }
        }
        return compatibleElements;
    }

    /**
     * True only for the value "true", ignoring case. Any exception while reading the property
     * gives false.
     */
    private boolean isUseCaseBaseClassAllowed() {
        ConfigProperties property = ResourceManager.getJudeMessages();
        try {
            String isAllow = property
                    .getString("basic.seq_col.allow_usecase_base_class");
            if ("true".equalsIgnoreCase(isAllow)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Every UOperation in the store, in store order.
     */
    public List getOperations() {
        List operations = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UOperation)) {
                continue;
            }

            operations.add(element);
        }
        return operations;
    }

    public List getUseCases() {
        List useCases = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (!(element instanceof UUseCase)) {
                continue;
            }

            useCases.add(element);
        }
        return useCases;
    }

    /**
     * A snapshot list, so callers can change the store while they walk it.
     */
    public List getAllElements() {
        List elements = new ArrayList();
        Iterator iterator = entityIterator();
        while (iterator.hasNext()) {
            elements.add(iterator.next());
        }
        return elements;
    }

    public List getSortedOperations() {
        List operations = getOperations();
        Collections.sort(operations, nameComparator);
        return operations;
    }

    /**
     * Elements that are not classifiers, features or packages return their plain toString. For the
     * others, enclosing namespaces that are not packages are joined with " # ", then the packages
     * with " / ", stopping at the current model. Example: operation op in class C in package p in
     * the current model gives "C # op", then "p / C # op"; the model stops the walk. If the chain
     * never reaches the current model, every namespace up to the top is included.
     */
    public String getQualifiedName(UModelElement element) {
        String name = element.toString();
        if (!(element instanceof UClassifier)
                && !(element instanceof UFeature)
                && !(element instanceof UPackage)) {
            return name;
        }

        UNamespace namespace;
        for (namespace = element.getNamespace();
                namespace != null && !(namespace instanceof UPackage); namespace = namespace.getNamespace()) {
            name = namespace.toString() + " # " + name;
        }

        while (namespace != null && !namespace.equals(ElementUtil.getCurrentModel())) {
            name = namespace.toString() + " / " + name;
            namespace = namespace.getNamespace();
        }

        return name;
    }

    /**
     * Only clears the modified flag; the content is not touched.
     */
    public void clearModelState() {
        setModified(false);
    }

    /**
     * Opens a working copy for edits that are not undone: transactions are off, as when the
     * default model is built, until close.
     */
    public void initialize() throws BadTransactionException {
        setTransactionsEnabled(false);
        startTransaction();
    }

    /**
     * Ends the edits begun with initialize and turns transactions on again.
     */
    public void close() throws BadTransactionException {
        commitTransaction();
        setTransactionsEnabled(true);
    }

    /**
     * Checks the transaction state, binds the handler to the current root and clears its earlier
     * state, then parses the string as XML. The resize suppression and the verbose colour parsing
     * are static switches that are on only around readXml. The new name is the given prefix
     * followed by the name the handler returns, for example "Copy of " + "Model1".
     */
    public void loadPresentation(String elements,
            EntityRootXmlHandler xmlHandler, String documentName)
            throws IOException, ClassNotFoundException,
            BadTransactionException, SAXException {
        checkTransaction(3);

        xmlHandler.bindRoot(getRoot());
        xmlHandler.reset();

        InputSource inputSource = new InputSource(new BufferedReader(
                new StringReader(elements)));
        JomtPresentation.setSuppressResize(true);
        ColorParser.setVerbose(true);
        String realDocumentName = xmlHandler.readXml(inputSource);
        ColorParser.setVerbose(false);
        JomtPresentation.setSuppressResize(false);

        setDocumentName(documentName + realDocumentName);
    }

    public void setModified(boolean modified) {
        super.setModified(modified);
    }

    /**
     * Turns off history recording before a load; nothing in this class turns it back on after
     * loading.
     */
    public void beforeLoad() {
        ModifyHistoryManager.getManager().setIsRecord(false);
    }

    /**
     * Called once the root has been read, because the history follows it in the stream.
     */
    public void onReadStore(ObjectInput objectIn) {
        readHistoryManager(objectIn);
    }

    /**
     * If the first object is not a header, it is taken as the root, and modelInfo keeps its
     * earlier value. A header is checked before the root is read, so a rejected file throws
     * CancelException or NonCompatibleException and never reaches the root. Anything other than an
     * EntityRoot in that position throws ClassCastException.
     */
    public void readStore(ObjectInput objectIn)
            throws ClassNotFoundException, IOException,
            CancelException, NonCompatibleException {
        Object potentialModelManageInfo = objectIn.readObject();
        if (potentialModelManageInfo instanceof ModelManageInfo) {
            modelInfo = (ModelManageInfo) potentialModelManageInfo;
            checkModelCompatibility(modelInfo);
            potentialModelManageInfo = objectIn.readObject();
        }

        root = (EntityRoot) potentialModelManageInfo;
        onReadStore(objectIn);
    }

    /**
     * Same header handling as readStore, and it likewise replaces modelInfo. It returns the root
     * without installing it and does not read the history.
     */
    public EntityRoot readRoot(ObjectInput objectIn)
            throws ClassNotFoundException, IOException,
            CancelException, NonCompatibleException {
        Object potentialModelManageInfo = objectIn.readObject();
        if (potentialModelManageInfo instanceof ModelManageInfo) {
            modelInfo = (ModelManageInfo) potentialModelManageInfo;
            checkModelCompatibility(modelInfo);
            potentialModelManageInfo = objectIn.readObject();
        }
        return (EntityRoot) potentialModelManageInfo;
    }

    /**
     * The producer is checked before the version. Both checks read the modelInfo field, which
     * callers assign just before calling.
     */
    private void checkModelCompatibility(ModelManageInfo modelManageInfo)
            throws CancelException, NonCompatibleException {
        checkModelProducer();
        checkModelVersion();
    }

    /**
     * Equal versions pass. A file newer than this build, or an older one when later models are not
     * allowed and closed is false, goes through MessageView.countErrors with a message key. A
     * nonzero count cancels the load with CancelException. Example: file version 5 against build
     * version 4 takes the newer-file branch.
     */
    private void checkModelVersion() throws CancelException {
        if (skipVersionCheck || modelInfo == null) {
            return;
        }

        int currentModelVersion = modelInfo.getCurrentModelVersion();
        if (currentModelVersion > modelVersion) {
            if (laterModelAllowed) {
                throw new CancelException();
            }

            int errors = MessageView.countErrors("app", "use_later_model_error.message");
            if (errors != 0) {
                throw new CancelException();
            }
        } else if (currentModelVersion < modelVersion && !laterModelAllowed
                && !closed) {
            int errors = MessageView.countErrors("app", "use_older_model_error.message");
            if (errors != 0) {
                throw new CancelException();
            }
        }
    }

    /**
     * A missing header or a missing recorded producer passes. Each listed producer of this build
     * rejects certain file producers, and a build whose producer matches none of the listed values
     * accepts every file.
     */
    private void checkModelProducer() throws NonCompatibleException {
        if (modelInfo == null) {
            return;
        }

        String currentModelProducer = modelInfo.getCurrentModelProducer();
        if (currentModelProducer == null) {
            return;
        }

        if (modelProducer.equals("J.P.A")) {
            if (currentModelProducer.equals("Z.E")
                    || currentModelProducer.equals("J.M")) {
                throw new NonCompatibleException();
            }
        } else if (modelProducer.equals("Z.E")) {
            if (!currentModelProducer.equals("Z.E")
                    || currentModelProducer.equals("J.M")) {
                throw new NonCompatibleException();
            }
        } else if (modelProducer.equals("J.C") || modelProducer.equals("J.P")
                || modelProducer.equals("J.E")) {
            if (currentModelProducer.equals("Z.E")
                    || currentModelProducer.equals("J.P.A")) {
                throw new NonCompatibleException();
            }
        } else if (modelProducer.equals("J.M")) {
            if (currentModelProducer.equals("Z.E")
                    || currentModelProducer.equals("J.P.A")) {
                throw new NonCompatibleException();
            }
        }
    }

    /**
     * Any failure, including a stream that ends after the root, installs a null manager instead of
     * throwing.
     */
    private void readHistoryManager(ObjectInput objectIn) {
        try {
            ModifyHistoryManager manager = (ModifyHistoryManager) objectIn
                    .readObject();
            ModifyHistoryManager.setManager(manager);
        } catch (Exception e) {
            ModifyHistoryManager.setManager(null);
        }
    }

    /**
     * The header is written first, matching the read order in readStore. The current version is
     * raised to this build's version and never lowered, and the maximum is raised to the current
     * version. Example: current 3 and maximum 6 with build 4 give 4 and 6; current 3 and maximum 3
     * give 4 and 4. Each save overwrites the producer and appends this build's version to the
     * history.
     */
    public void beforeWrite(ObjectOutputStream objectOut) throws IOException {
        if (modelInfo == null) {
            modelInfo = new ModelManageInfo();
            modelInfo.setCurrentModelVersion(modelVersion);
            modelInfo.setMaxModelVersion(modelVersion);
            modelInfo.setCurrentModelProducer(modelProducer);
            modelInfo.addJudeVersionHistory(VersionInfo.getJudeVersion());
            objectOut.writeObject(modelInfo);
        } else {
            int currentModelVersion = modelInfo.getCurrentModelVersion();
            int maxModelVersion = modelInfo.getMaxModelVersion();
            if (currentModelVersion < modelVersion) {
                modelInfo.setCurrentModelVersion(modelVersion);
                currentModelVersion = modelVersion;
            }
            if (currentModelVersion > maxModelVersion) {
                modelInfo.setMaxModelVersion(currentModelVersion);
            }
            modelInfo.setCurrentModelProducer(modelProducer);
            modelInfo.addJudeVersionHistory(VersionInfo.getJudeVersion());
            objectOut.writeObject(modelInfo);
        }
    }

    /**
     * Written after the root, where readHistoryManager expects it.
     */
    public void afterWrite(ObjectOutputStream objectOut) throws IOException {
        writeHistoryManager(objectOut);
    }

    private void writeHistoryManager(ObjectOutputStream objectOut)
            throws IOException {
        objectOut.writeObject(ModifyHistoryManager.getManager());
    }

    // Keeps the modify history in step with undo and redo of the edits.
    public TransactionEdit createTransactionEdit() {
        // super runs first, so the model has changed before the history is adjusted. Both loops
        // walk the inherited list of edits in recorded order.
        return new TransactionEdit() {

            // Undo deletes each edit's history entry, and redo adds it back.
            public void undo() {
                super.undo();
                removeEditsFromModifyHistory();
            }

            public void redo() {
                super.redo();
                addEditsToModifyHistory();
            }

            private void removeEditsFromModifyHistory() {
                for (int i = 0; i < edits.size(); ++i) {
                    EntityEdit edit = (EntityEdit) edits.get(i);
                    ModifyHistoryManager.getManager().deleteHistory(
                            edit.getEntity(), edit.getOperation());
                }
            }

            private void addEditsToModifyHistory() {
                for (int i = 0; i < edits.size(); ++i) {
                    EntityEdit edit = (EntityEdit) edits.get(i);
                    ModifyHistoryManager.getManager().addHistory(
                            edit.getEntity(), edit.getOperation());
                }
            }
        };
    }

    /**
     * While saving, the command dispatcher is marked busy and history recording is paused. The
     * finally block restores the earlier recording state and clears busy, whether or not the save
     * fails; the catch clauses rethrow unchanged.
     */
    public void saveToFile(String filePath) throws IOException,
            BadTransactionException, SaveFailedException {
        boolean preRecord = ModifyHistoryManager.getManager().isRecord();
        try {
            CommandDispatcher.busy = true;
            ModifyHistoryManager.getManager().setIsRecord(false);
            super.saveToFile(filePath);
        } catch (IOException ioe) {
            throw ioe;
        } catch (BadTransactionException bte) {
            throw bte;
        } catch (SaveFailedException sfe) {
            throw sfe;
        } finally {
            CommandDispatcher.busy = false;
            ModifyHistoryManager.getManager().setIsRecord(preRecord);
        }
    }

    /**
     * Every recorded edit also becomes a history entry, subject to the editState check in
     * addHistory.
     */
    public void recordEdit(EntityEdit edit) {
        super.recordEdit(edit);
        addHistory(edit.entity, edit.getOperation());
    }

    /**
     * Adds history only while editState is 0.
     */
    private void addHistory(Object entity, int operation) {
        if (editState == 0) {
            ModifyHistoryManager.getManager().addHistory(entity, operation);
        }
    }

    public ModelManageInfo getModelManageInfo() {
        return modelInfo;
    }

    public void setModelManageInfo(ModelManageInfo info) {
        modelInfo = info;
    }

    /**
     * A producer value that is missing from the resources would leave modelProducer null, and the
     * equals calls on it would throw.
     */
    private static String readModelProducer() {
        return ResourceManager.getJudeMessages().getString("model.producer");
    }

    /**
     * Sorts the list returned by getTypeItems in place, by name, and returns that same list.
     */
    public List getConnectorTypeItems(UConnector connector) {
        SimpleConnector sc = (SimpleConnector) SimpleUmlUtil.getSimpleUml(connector);
        List items = sc.getTypeItems();
        Collections.sort(items, nameComparator);
        return items;
    }
}
