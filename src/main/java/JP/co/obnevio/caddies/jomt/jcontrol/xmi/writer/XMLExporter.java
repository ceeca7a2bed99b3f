package JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.StateEditable;

import org.xml.sax.SAXException;

import unnamed.ModelDocument;
import unnamed.VersionInfo;
import unnamed.XmlIndentWriter;

/**
 * Writes the whole project of a document as XMI 1.2.
 * <p>
 * {@code XMI.content} holds the model: every model element is a {@code UML:<metaclass>} element
 * (UML:Model, UML:Package, UML:Class, UML:Attribute, UML:Association, UML:Generalization...)
 * with its {@code xmi.id} and name, nested in the element that its XMI namespace names. Each
 * element carries its full state in an {@code XMI.extension} whose {@code xmi.extenderID} is the
 * Java class: the values the model keeps for undo (names, stereotypes, tagged values, types,
 * multiplicities, visibilities, navigability, the references between elements...), written as
 * typed values, with {@code ref} elements for references. {@code XMI.extensions} holds what is
 * not a model element: the document's named entries (the project model) and the presentations of
 * the diagrams.
 */
public class XMLExporter {

    /** Value of xmi.version. */
    public static final String XMI_VERSION = "1.2";

    /** Whether the pickers chose the whole project rather than a part of it. */
    private static boolean forWhole = true;

    /** Set by the API's export around writeAll; nothing in the writer depends on it. */
    private static boolean xmiUsageForObfuscation = false;

    private final ModelDocument document;

    private final XmlIndentWriter out;

    /** The entities of the document, by identity. */
    private final Set entities = Collections.newSetFromMap(new IdentityHashMap());

    /** xmi.id of each entity and of each object written so far. */
    private final Map ids = new IdentityHashMap();

    /**
     * The xmi.id strings handed out to entities so far, compared by value. Two entities that
     * report the same own id therefore never share one in the file.
     */
    private final Set usedIds = new HashSet();

    /**
     * One counter serves both the "_e" ids of entities and the "_o" ids of other objects, so no
     * generated id repeats within an export.
     */
    private int counter = 0;

    private XMLExporter(ModelDocument document, Writer writer) throws IOException {
        this.document = document;
        this.out = new XmlIndentWriter(writer);
        this.out.setIndentSize(1);
    }

    public static void setForWhole(boolean whole) {
        forWhole = whole;
    }

    public static void setXmiUsageAlsoForObfuscation() {
        xmiUsageForObfuscation = true;
    }

    public static void setXmiUsageNeverForObfuscation() {
        xmiUsageForObfuscation = false;
    }

    /**
     * Writes every entity of the document to the writer, which is flushed, not closed.
     */
    public static void writeAll(ModelDocument document, Writer writer)
            throws IOException, SAXException {
        // Each call builds a new exporter, so the ids, the counter and the objects already written
        // start empty for every export.
        new XMLExporter(document, writer).write();
    }

    private void write() throws SAXException {
        EntityRoot root = document.getRoot();
        for (Iterator it = root.entityIterator(); it.hasNext();) {
            // The set compares by identity. An entity the iterator returns twice is written once,
            // while two distinct but equal entities are both kept.
            entities.add(it.next());
        }
        List elements = new ArrayList();
        List others = new ArrayList();
        for (Iterator it = entities.iterator(); it.hasNext();) {
            Object entity = it.next();
            // Every entity gets its id before anything is written, so a ref to an entity that
            // appears later in the file already has its xmi.id.
            idOf(entity);
            if (entity instanceof UElement) {
                elements.add(entity);
            } else {
                others.add(entity);
            }
        }
        // Each model element goes into the element that its XMI namespace names, or to the top.
        Map children = new IdentityHashMap();
        List tops = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            UElement element = (UElement) it.next();
            UElement owner = xmiOwner(element);
            if (owner == null) {
                tops.add(element);
            } else {
                List list = (List) children.get(owner);
                if (list == null) {
                    list = new ArrayList();
                    children.put(owner, list);
                }
                list.add(element);
            }
        }

        out.startDocument();
        out.startElement("XMI");
        out.addAttribute("xmi.version", XMI_VERSION);
        out.addAttribute("xmlns:UML", "org.omg.xmi.namespace.UML");
        // SimpleDateFormat built from a pattern alone uses the default locale, so the day and
        // month names depend on the machine that exports.
        out.addAttribute("timestamp",
                new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").format(new Date()));
        writeHeader();

        out.startElement("XMI.content");
        // Sorting makes the order of the file independent of the hash order of the identity set.
        sort(tops);
        for (Iterator it = tops.iterator(); it.hasNext();) {
            writeElement((UElement) it.next(), children);
        }
        out.endElement("XMI.content");

        out.startElement("XMI.extensions");
        out.addAttribute("xmi.extender", ModelDocument.modelProducer);
        List names = new ArrayList();
        for (Iterator it = root.entryIterator(); it.hasNext();) {
            names.add(it.next());
        }
        // Entries are written in name order. The names must be Strings, or the sort and the cast
        // below fail.
        Collections.sort(names);
        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            out.startElement("entry");
            out.addAttribute("name", name);
            out.addAttribute("xmi.idref", idOf(root.getEntry(name)));
            out.endElement("entry");
        }
        sort(others);
        for (Iterator it = others.iterator(); it.hasNext();) {
            Object entity = it.next();
            out.startElement(metaName(entity.getClass()));
            out.addAttribute("xmi.id", idOf(entity));
            // Every entity that is not a model element must implement StateEditable, or this cast
            // throws.
            writeStateExtension((StateEditable) entity);
            out.endElement(metaName(entity.getClass()));
        }
        out.endElement("XMI.extensions");

        out.endElement("XMI");
        out.endDocument();
    }

    /**
     * The exporter, the versions of the program and of the model, and the document's name.
     */
    private void writeHeader() throws SAXException {
        ModelManageInfo info = document.getModelManageInfo();
        // Example: a program model version of 38, with a current version of 40 and a max of 39,
        // writes xmi.version 40 and maxModelVersion 40. The max is never below the written
        // version.
        int modelVersion = ModelDocument.modelVersion;
        int maxVersion = modelVersion;
        if (info != null) {
            modelVersion = Math.max(modelVersion, info.getCurrentModelVersion());
            maxVersion = Math.max(modelVersion, info.getMaxModelVersion());
        }
        out.startElement("XMI.header");
        out.startElement("XMI.documentation");
        text("XMI.exporter", ModelDocument.modelProducer);
        text("XMI.exporterVersion", VersionInfo.getJudeVersion());
        out.endElement("XMI.documentation");
        out.startElement("XMI.metamodel");
        out.addAttribute("xmi.name", "UML");
        out.addAttribute("xmi.version", "1.4");
        out.endElement("XMI.metamodel");
        out.startElement("XMI.model");
        out.addAttribute("xmi.name", document.getDocumentName());
        out.addAttribute("xmi.version", String.valueOf(modelVersion));
        out.addAttribute("maxModelVersion", String.valueOf(maxVersion));
        out.endElement("XMI.model");
        out.endElement("XMI.header");
    }

    private void text(String tag, String value) throws SAXException {
        out.startElement(tag);
        // The value must not be null, since its characters are taken directly.
        out.characters(value.toCharArray(), 0, value.length());
        out.endElement(tag);
    }

    /**
     * One model element: its tag, id and name, its state, then the elements it owns: association
     * ends, features and parameters under their own UML roles, the others as owned elements.
     */
    private void writeElement(UElement element, Map children) throws SAXException {
        String tag = "UML:" + metaName(element.getClass());
        out.startElement(tag);
        out.addAttribute("xmi.id", idOf(element));
        if (element instanceof UModelElement) {
            String name = ((UModelElement) element).getNameString();
            // A null or empty name leaves the name attribute out rather than writing an empty one.
            if (name != null && name.length() > 0) {
                out.addAttribute("name", name);
            }
        }
        writeStateExtension((StateEditable) element);
        List owned = (List) children.get(element);
        if (owned != null) {
            sort(owned);
            // The group order is fixed, and the index of each role here must match the number
            // chosen for the child below. A group is opened only when a child belongs to it, so no
            // empty role element is written.
            String[] roles = {"UML:Association.connection", "UML:Classifier.feature",
                    "UML:BehavioralFeature.parameter", "UML:Namespace.ownedElement"};
            for (int role = 0; role < roles.length; role++) {
                boolean open = false;
                for (Iterator it = owned.iterator(); it.hasNext();) {
                    UElement child = (UElement) it.next();
                    // The tests run in this order, so a child matching several types goes to the
                    // first match. Anything else is an owned element.
                    int childRole = child instanceof UAssociationEnd ? 0
                            : child instanceof UFeature ? 1 : child instanceof UParameter ? 2 : 3;
                    if (childRole != role) {
                        continue;
                    }
                    if (!open) {
                        out.startElement(roles[role]);
                        open = true;
                    }
                    writeElement(child, children);
                }
                if (open) {
                    out.endElement(roles[role]);
                }
            }
        }
        out.endElement(tag);
    }

    /**
     * The element that holds this one in the file: its XMI namespace, when that is an entity of
     * the document and the chain of namespaces does not lead back to the element.
     */
    private UElement xmiOwner(UElement element) {
        UElement owner = namespaceOf(element);
        if (element instanceof UAssociationEnd
                && entities.contains(((UAssociationEnd) element).getAssociation())) {
            // As in UML's XMI, an association holds its ends and an operation its parameters.
            owner = ((UAssociationEnd) element).getAssociation();
        } else if (element instanceof UParameter
                && entities.contains(((UParameter) element).getBehavioralFeature())) {
            owner = ((UParameter) element).getBehavioralFeature();
        }
        // An owner outside the document's entities is never written, so the element goes to the
        // top instead of being lost.
        if (owner == null || !entities.contains(owner)) {
            return null;
        }
        // Walks the namespaces up from the owner. If the walk comes back to the element, nothing
        // on that loop would be reached from the top, so the element is written at the top. The
        // seen set also ends a loop that does not pass through the element.
        Set seen = Collections.newSetFromMap(new IdentityHashMap());
        for (UElement up = owner; up != null; up = namespaceOf(up)) {
            if (up == element || !seen.add(up)) {
                return null;
            }
        }
        return owner;
    }

    private static UElement namespaceOf(UElement element) {
        try {
            return element.getXMINamespace();
        } catch (RuntimeException e) {
            // An element that is not wired up completely (an association with one end) has no
            // namespace to report; it is written at the top.
            return null;
        }
    }

    private void writeStateExtension(StateEditable entity) throws SAXException {
        out.startElement("XMI.extension");
        out.addAttribute("xmi.extender", ModelDocument.modelProducer);
        // The extenderID holds the fully qualified Java class name, not the metaclass name used in
        // the tag.
        out.addAttribute("xmi.extenderID", entity.getClass().getName());
        writeTable(entity);
        out.endElement("XMI.extension");
    }

    private void writeTable(StateEditable entity) throws SAXException {
        Hashtable table = new Hashtable();
        // Hashtable refuses null keys and values, so every value read back from this table is
        // non-null.
        entity.storeState(table);
        List keys = new ArrayList(table.keySet());
        // Keys are compared by their string form, so the order is stable even when the keys are
        // not all of one type.
        Collections.sort(keys, new Comparator() {
            public int compare(Object a, Object b) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            writeValue(String.valueOf(key), table.get(key));
        }
    }

    /**
     * One value, under its key, or without a key as an item of a list, map or array. Values that
     * Java serialization would not write either (objects that are not serializable, windows and
     * views observing the model) are left out.
     */
    private void writeValue(String key, Object value) throws SAXException {
        // A null under a key writes nothing, so the key is simply absent. A null item of a list,
        // map or array is written as an empty null element, so the other items keep their
        // positions.
        if (value == null) {
            if (key == null) {
                out.startElement("null");
                out.endElement("null");
            }
            return;
        }
        // Checked first: an entity, or an object already written, becomes a ref. Shared objects
        // are therefore written once, and a path back to an object still being written ends here.
        if (entities.contains(value) || ids.containsKey(value)) {
            start("ref", key);
            out.addAttribute("xmi.idref", (String) ids.get(value));
            out.endElement("ref");
            return;
        }
        String scalar = scalarTag(value);
        if (scalar != null) {
            start(scalar, key);
            out.addAttribute("value", value.toString());
            out.endElement(scalar);
            return;
        }
        if (value instanceof Enum) {
            start("enum", key);
            // The declaring class is recorded rather than the runtime class, which for a constant
            // with its own body is an anonymous subclass.
            out.addAttribute("class", ((Enum) value).getDeclaringClass().getName());
            out.addAttribute("value", ((Enum) value).name());
            out.endElement("enum");
            return;
        }
        // Collections, maps and arrays get no xmi.id, so each occurrence is written in full.
        if (value instanceof Collection) {
            start("list", key);
            out.addAttribute("class", value.getClass().getName());
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                writeValue(null, it.next());
            }
            out.endElement("list");
            return;
        }
        if (value instanceof Map) {
            start("map", key);
            out.addAttribute("class", value.getClass().getName());
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                out.startElement("entry");
                writeValue(null, entry.getKey());
                writeValue(null, entry.getValue());
                out.endElement("entry");
            }
            out.endElement("map");
            return;
        }
        if (value.getClass().isArray()) {
            start("array", key);
            // The component type is recorded, e.g. "int" for an int[] and "[Ljava.lang.String;"
            // for a String[][].
            out.addAttribute("class", value.getClass().getComponentType().getName());
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(null, Array.get(value, i));
            }
            out.endElement("array");
            return;
        }
        if (!(value instanceof Serializable) || value instanceof java.awt.Component) {
            return;
        }
        // Platform classes are written as Base64 of their Java serialization, with no id, so each
        // occurrence is a separate copy.
        if (isPlatformClass(value.getClass())) {
            start("serialized", key);
            out.addAttribute("class", value.getClass().getName());
            out.addAttribute("value", serialize(value));
            out.endElement("serialized");
            return;
        }
        String id = "_o" + (++counter);
        // The id is recorded before the contents are written, so a field that leads back to this
        // object writes a ref instead of recursing without end.
        ids.put(value, id);
        // A state element is written only when the class has a no-argument constructor of any
        // access and its storeState puts something in the table. Otherwise the object's fields are
        // written.
        if (value instanceof StateEditable && hasNoArgConstructor(value.getClass())
                && hasState((StateEditable) value)) {
            start("state", key);
            out.addAttribute("class", value.getClass().getName());
            out.addAttribute("xmi.id", id);
            writeTable((StateEditable) value);
            out.endElement("state");
            return;
        }
        start("object", key);
        out.addAttribute("class", value.getClass().getName());
        out.addAttribute("xmi.id", id);
        writeFields(value);
        out.endElement("object");
    }

    /**
     * The fields that Java serialization writes: those neither static nor transient, of the class
     * and its superclasses; of a platform superclass (Point2D.Double) only the public ones.
     */
    private void writeFields(Object value) throws SAXException {
        Set names = new HashSet();
        // Walks from the class up through its superclasses, stopping before Object, so a
        // subclass's fields come first.
        for (Class type = value.getClass(); type != null && type != Object.class;
                type = type.getSuperclass()) {
            boolean platform = isPlatformClass(type);
            Field[] fields = type.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || (platform && !Modifier.isPublic(modifiers))) {
                    continue;
                }
                String key = field.getName();
                // A field hidden by one of the same name in a subclass gets a qualified key. With
                // B extending A and both declaring x, B's is "x" and A's is A's full class name
                // followed by "#x".
                if (!names.add(key)) {
                    key = type.getName() + "#" + key;
                }
                try {
                    // Only non-platform fields are made accessible; platform classes are limited
                    // to their public fields above.
                    if (!platform) {
                        field.setAccessible(true);
                    }
                    writeValue(key, field.get(value));
                } catch (IllegalAccessException e) {
                    throw new SAXException(e);
                }
            }
        }
    }

    private void start(String tag, String key) throws SAXException {
        out.startElement(tag);
        if (key != null) {
            out.addAttribute("key", key);
        }
    }

    private static String scalarTag(Object value) {
        if (value instanceof String) {
            return "string";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Float) {
            return "float";
        } else if (value instanceof Short) {
            return "short";
        } else if (value instanceof Byte) {
            return "byte";
        } else if (value instanceof Character) {
            return "char";
        }
        return null;
    }

    private static boolean isPlatformClass(Class type) {
        String name = type.getName();
        // Decided by the package prefix of the name alone.
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.");
    }

    /**
     * Whether the object keeps anything in its state; a value such as a multiplicity keeps its
     * data in its fields alone.
     */
    private static boolean hasState(StateEditable value) {
        Hashtable table = new Hashtable();
        value.storeState(table);
        return !table.isEmpty();
    }

    private static boolean hasNoArgConstructor(Class type) {
        try {
            type.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static String serialize(Object value) throws SAXException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(bytes);
            stream.writeObject(value);
            stream.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * The entity's own id where it has one (model elements and presentations), else a new one,
     * which starts with an underscore.
     */
    private String idOf(Object entity) {
        String id = (String) ids.get(entity);
        if (id != null) {
            return id;
        }
        if (entity instanceof UElement) {
            id = ((UElement) entity).getId();
        } else if (entity instanceof IUPresentation) {
            id = ((IUPresentation) entity).getId();
        }
        // An own id is used as it is unless it is empty, starts with "_" or is already taken.
        // Because own ids never start with "_", the generated "_e" and "_o" ids never collide with
        // one. Example: after "_e1" and "_o2", the next generated id is "_e3".
        if (id == null || id.length() == 0 || id.startsWith("_") || usedIds.contains(id)) {
            id = "_e" + (++counter);
        }
        usedIds.add(id);
        ids.put(entity, id);
        return id;
    }

    /**
     * The metaclass name of an implementation class: UClassImp gives Class, EREntityImp gives
     * EREntity, ClassifierPresentation stays as it is.
     */
    private static String metaName(Class type) {
        String name = type.getSimpleName();
        if (name.endsWith("Imp")) {
            name = name.substring(0, name.length() - 3);
        }
        // A leading U is dropped only before a capital: "UClass" gives "Class", while "Use" stays
        // "Use".
        if (name.length() > 1 && name.charAt(0) == 'U' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return name;
    }

    private void sort(List list) {
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                // Ordered by metaclass name, then element name, then xmi.id. Ids are unique, so
                // two distinct entities never compare equal and the order is fully determined.
                int result = metaName(a.getClass()).compareTo(metaName(b.getClass()));
                if (result == 0) {
                    result = nameOf(a).compareTo(nameOf(b));
                }
                if (result == 0) {
                    result = idOf(a).compareTo(idOf(b));
                }
                return result;
            }
        });
    }

    private static String nameOf(Object entity) {
        if (entity instanceof UModelElement) {
            String name = ((UModelElement) entity).getNameString();
            return name == null ? "" : name;
        }
        return "";
    }
}
