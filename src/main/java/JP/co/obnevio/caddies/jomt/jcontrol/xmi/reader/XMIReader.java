package JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.util.ExObservable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.undo.StateEditable;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.EntityRootXmlHandler;

/**
 * Reads an XMI file written by XMLExporter into an entity root: every element that carries its
 * state in an {@code XMI.extension} becomes an entity of its class, restored from that state, and
 * the named entries (the project model) are set again. The diagram reader also reads the
 * presentations in {@code XMI.extensions}; the model reader leaves them out, and references to
 * them are dropped.
 */
public class XMIReader implements EntityRootXmlHandler {

    /** The smallest document that can be XMI at all. */
    private static final String SHORTEST = "<XMI><XMI.content/></XMI>";

    /** Marks a value that is not read: a reference to an element left out, an unknown class. */
    private static final Object DROPPED = new Object();

    /**
     * The classes a serialized value may hold: the writer serializes only objects of the
     * platform's classes (java, javax, sun), which are made of such objects and of arrays.
     */
    private static final ObjectInputFilter PLATFORM_CLASSES = new ObjectInputFilter() {
        public Status checkInput(FilterInfo info) {
            Class type = info.serialClass();
            while (type != null && type.isArray()) {
                type = type.getComponentType();
            }
            if (type == null || type.isPrimitive()) {
                return Status.UNDECIDED;
            }
            String name = type.getName();
            return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.")
                    ? Status.ALLOWED : Status.REJECTED;
        }
    };

    private final boolean withDiagrams;

    private EntityRoot root;

    /** The elements that define an object, by xmi.id. */
    private Map definitions;

    /** The entities and objects read so far, by xmi.id. */
    private Map objects;

    public XMIReader(boolean withDiagrams) {
        this.withDiagrams = withDiagrams;
        reset();
    }

    public void reset() {
        definitions = new HashMap();
        objects = new HashMap();
    }

    public void bindRoot(EntityRoot root) {
        this.root = root;
    }

    public int getShortestFileLength() {
        return SHORTEST.length();
    }

    /**
     * Adds the entities of the XMI to the bound root and returns the name of the document that
     * was written.
     */
    public String readXml(InputSource source) throws IOException, SAXException {
        Element xmi = parse(source).getDocumentElement();
        Element content = child(xmi, "XMI.content");
        if (!"XMI".equals(xmi.getTagName()) || content == null) {
            throw new SAXException("not an XMI document");
        }
        collectDefinitions(xmi);

        // All entities exist before any state is read, so states can refer to each other.
        Map entities = new HashMap();
        List order = new ArrayList();
        collectEntities(content, entities, order);
        Element extensions = child(xmi, "XMI.extensions");
        if (extensions != null && withDiagrams) {
            collectEntities(extensions, entities, order);
        }
        for (Iterator it = order.iterator(); it.hasNext();) {
            String id = (String) it.next();
            Element state = (Element) entities.get(id);
            objects.put(id, instantiate(classOf(state.getAttribute("xmi.extenderID")), true));
        }
        Set restored = new HashSet();
        for (Iterator it = order.iterator(); it.hasNext();) {
            restore((String) it.next(), entities, restored);
        }
        for (Iterator it = order.iterator(); it.hasNext();) {
            root.addEntity((StateEditable) objects.get(it.next()));
        }
        if (extensions != null) {
            for (Iterator it = children(extensions).iterator(); it.hasNext();) {
                Element entry = (Element) it.next();
                Object entity = objects.get(entry.getAttribute("xmi.idref"));
                if ("entry".equals(entry.getTagName()) && entity instanceof StateEditable
                        && entities.containsKey(entry.getAttribute("xmi.idref"))) {
                    root.setEntry(entry.getAttribute("name"), (StateEditable) entity);
                }
            }
        }

        Element model = child(child(xmi, "XMI.header"), "XMI.model");
        return model == null ? "" : model.getAttribute("xmi.name");
    }

    /**
     * Restores the entity of the id once, after the presentations it is drawn between (its
     * servers): a line lays itself out from the figures at its ends, which must be restored.
     */
    private void restore(String id, Map entities, Set restored) throws SAXException {
        if (!restored.add(id)) {
            return;
        }
        Element state = (Element) entities.get(id);
        for (Iterator it = children(state).iterator(); it.hasNext();) {
            Element each = (Element) it.next();
            if (!"servers".equals(each.getAttribute("key"))) {
                continue;
            }
            for (Iterator refs = children(each).iterator(); refs.hasNext();) {
                String server = ((Element) refs.next()).getAttribute("xmi.idref");
                if (entities.containsKey(server)) {
                    restore(server, entities, restored);
                }
            }
        }
        StateEditable entity = (StateEditable) objects.get(id);
        restore(entity, readTable(state));
        // The xmi.id is the element's own id, which not every state holds (an ownership's
        // does not); ids the writer made up start with an underscore.
        if (!id.startsWith("_")) {
            if (entity instanceof UElement) {
                ((UElement) entity).setId(id);
            } else if (entity instanceof IUPresentation) {
                ((IUPresentation) entity).setId(id);
            }
        }
    }

    private static Document parse(InputSource source) throws IOException, SAXException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private void collectDefinitions(Element element) {
        if (element.hasAttribute("xmi.id")) {
            definitions.put(element.getAttribute("xmi.id"), element);
        }
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            collectDefinitions((Element) it.next());
        }
    }

    /**
     * The elements under the given one that carry the state of an entity, by their xmi.id.
     */
    private void collectEntities(Element element, Map entities, List order) {
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            Element each = (Element) it.next();
            Element state = child(each, "XMI.extension");
            if (each.hasAttribute("xmi.id") && state != null
                    && state.hasAttribute("xmi.extenderID")
                    && !entities.containsKey(each.getAttribute("xmi.id"))) {
                entities.put(each.getAttribute("xmi.id"), state);
                order.add(each.getAttribute("xmi.id"));
            }
            if (!"XMI.extension".equals(each.getTagName())) {
                collectEntities(each, entities, order);
            }
        }
    }

    /**
     * Restores a new instance from its state. The state of an observable replaces its list of
     * observers, which a new instance makes only when the first observer comes.
     */
    private static void restore(StateEditable object, Hashtable table) {
        if (object instanceof ExObservable && ((ExObservable) object).ex_obs == null
                && table.containsKey("ex_obs")) {
            ((ExObservable) object).ex_obs = new ArrayList(1);
        }
        object.restoreState(table);
    }

    private Hashtable readTable(Element element) throws SAXException {
        Hashtable table = new Hashtable();
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            Element each = (Element) it.next();
            if (!each.hasAttribute("key")) {
                continue;
            }
            Object value = readValue(each);
            if (value != null && value != DROPPED) {
                table.put(each.getAttribute("key"), value);
            }
        }
        return table;
    }

    private Object readValue(Element element) throws SAXException {
        String tag = element.getTagName();
        String value = element.getAttribute("value");
        if (tag.equals("null")) {
            return null;
        } else if (tag.equals("ref")) {
            return resolve(element.getAttribute("xmi.idref"));
        } else if (tag.equals("string")) {
            return value;
        } else if (tag.equals("boolean")) {
            return Boolean.valueOf(value);
        } else if (tag.equals("int")) {
            return Integer.valueOf(value);
        } else if (tag.equals("long")) {
            return Long.valueOf(value);
        } else if (tag.equals("double")) {
            return Double.valueOf(value);
        } else if (tag.equals("float")) {
            return Float.valueOf(value);
        } else if (tag.equals("short")) {
            return Short.valueOf(value);
        } else if (tag.equals("byte")) {
            return Byte.valueOf(value);
        } else if (tag.equals("char")) {
            return Character.valueOf(value.charAt(0));
        } else if (tag.equals("enum")) {
            return Enum.valueOf(classOf(element.getAttribute("class")), value);
        } else if (tag.equals("list")) {
            return readCollection(element);
        } else if (tag.equals("map")) {
            return readMap(element);
        } else if (tag.equals("array")) {
            return readArray(element);
        } else if (tag.equals("serialized")) {
            return deserialize(value);
        } else if (tag.equals("state") || tag.equals("object")) {
            return resolve(element.getAttribute("xmi.id"));
        }
        return DROPPED;
    }

    /**
     * An entity or object by its id; an object is read from its definition the first time.
     */
    private Object resolve(String id) throws SAXException {
        if (objects.containsKey(id)) {
            return objects.get(id);
        }
        Element definition = (Element) definitions.get(id);
        if (definition == null) {
            return DROPPED;
        }
        if (definition.getTagName().equals("state")) {
            StateEditable state = (StateEditable) instantiate(
                    classOf(definition.getAttribute("class")), true);
            objects.put(id, state);
            restore(state, readTable(definition));
            return state;
        }
        if (definition.getTagName().equals("object")) {
            Object object = instantiate(classOf(definition.getAttribute("class")), false);
            objects.put(id, object);
            readFields(object, definition);
            object = readResolve(object);
            objects.put(id, object);
            return object;
        }
        // An entity that this reader leaves out.
        return DROPPED;
    }

    private Collection readCollection(Element element) throws SAXException {
        Class type = classOf(element.getAttribute("class"));
        Collection collection;
        try {
            collection = (Collection) type.getConstructor().newInstance();
        } catch (Exception e) {
            // Lists made by Arrays.asList or the unmodifiable views have no such constructor.
            collection = Set.class.isAssignableFrom(type) ? (Collection) new LinkedHashSet()
                    : new ArrayList();
        }
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            Object item = readValue((Element) it.next());
            if (item != DROPPED) {
                collection.add(item);
            }
        }
        return collection;
    }

    private Map readMap(Element element) throws SAXException {
        Class type = classOf(element.getAttribute("class"));
        Map map;
        try {
            map = (Map) type.getConstructor().newInstance();
        } catch (Exception e) {
            map = new HashMap();
        }
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            List pair = children((Element) it.next());
            if (pair.size() != 2) {
                continue;
            }
            Object key = readValue((Element) pair.get(0));
            Object value = readValue((Element) pair.get(1));
            if (key != DROPPED && value != DROPPED) {
                map.put(key, value);
            }
        }
        return map;
    }

    private Object readArray(Element element) throws SAXException {
        Class type = componentClass(element.getAttribute("class"));
        List items = new ArrayList();
        for (Iterator it = children(element).iterator(); it.hasNext();) {
            Object item = readValue((Element) it.next());
            if (item != DROPPED) {
                items.add(item);
            }
        }
        Object array = Array.newInstance(type, items.size());
        for (int i = 0; i < items.size(); i++) {
            Array.set(array, i, items.get(i));
        }
        return array;
    }

    /**
     * Sets the fields written for the object, as Java serialization does; a field that the class
     * no longer has is skipped.
     */
    private void readFields(Object object, Element definition) throws SAXException {
        for (Iterator it = children(definition).iterator(); it.hasNext();) {
            Element each = (Element) it.next();
            String key = each.getAttribute("key");
            Field field = findField(object.getClass(), key);
            if (field == null) {
                continue;
            }
            Object value = readValue(each);
            if (value == DROPPED) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(object, value);
            } catch (Exception e) {
                throw new SAXException("cannot set " + key + " of " + object.getClass().getName(), e);
            }
        }
    }

    private static Field findField(Class type, String key) {
        String owner = null;
        String name = key;
        int hash = key.indexOf('#');
        if (hash != -1) {
            owner = key.substring(0, hash);
            name = key.substring(hash + 1);
        }
        for (Class each = type; each != null; each = each.getSuperclass()) {
            if (owner != null && !each.getName().equals(owner)) {
                continue;
            }
            try {
                return each.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // in a superclass
            }
        }
        return null;
    }

    /**
     * The object that Java serialization would hand on: the one readResolve returns, where the
     * class has that method (the shared primitive types do).
     */
    private static Object readResolve(Object object) throws SAXException {
        for (Class type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("readResolve");
                method.setAccessible(true);
                return method.invoke(object);
            } catch (NoSuchMethodException e) {
                // in a superclass, or none
            } catch (IllegalAccessException e) {
                throw new SAXException(e);
            } catch (InvocationTargetException e) {
                throw new SAXException(e);
            }
        }
        return object;
    }

    /**
     * A new instance: through the class's own constructor without arguments when it has one and
     * may use it, else as Java serialization makes one, without running the class's constructors.
     */
    private static Object instantiate(Class type, boolean ownConstructor) throws SAXException {
        try {
            if (ownConstructor) {
                try {
                    Constructor constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return constructor.newInstance();
                } catch (NoSuchMethodException e) {
                    // made as serialization does, below
                }
            }
            Class base = type;
            while (base != null && java.io.Serializable.class.isAssignableFrom(base)) {
                base = base.getSuperclass();
            }
            Constructor constructor = sun.reflect.ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(type,
                            (base == null ? Object.class : base).getDeclaredConstructor());
            return constructor.newInstance();
        } catch (Exception e) {
            throw new SAXException("cannot create " + type.getName(), e);
        }
    }

    private static Object deserialize(String text) throws SAXException {
        try {
            ObjectInputStream stream = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.getDecoder().decode(text)));
            stream.setObjectInputFilter(PLATFORM_CLASSES);
            try {
                return stream.readObject();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    private static Class classOf(String name) throws SAXException {
        try {
            return Class.forName(name, false, XMIReader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new SAXException("unknown class " + name, e);
        }
    }

    private static Class componentClass(String name) throws SAXException {
        Class[] primitives = {boolean.class, byte.class, char.class, short.class, int.class,
                long.class, float.class, double.class};
        for (int i = 0; i < primitives.length; i++) {
            if (primitives[i].getName().equals(name)) {
                return primitives[i];
            }
        }
        return classOf(name);
    }

    private static Element child(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        for (Iterator it = children(parent).iterator(); it.hasNext();) {
            Element each = (Element) it.next();
            if (each.getTagName().equals(tag)) {
                return each;
            }
        }
        return null;
    }

    private static List children(Element parent) {
        List result = new ArrayList();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.add(node);
            }
        }
        return result;
    }
}
