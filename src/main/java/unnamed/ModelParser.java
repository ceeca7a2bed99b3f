package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Rational Rose model file (.ptl, the "petal" format) into the current project's model.
 * The file is a sequence of forms: "(object Type "name" ... attribute value ...)", "(list name
 * item ...)", "(value Type text)", "(x, y)", quoted strings, lines of text that start with "|",
 * "@n" references, numbers and words. The logical view of its Design (root_category) becomes the
 * project model: each Class_Category a package, each Class a class (an interface when its
 * stereotype says so) with its attributes, operations and parameters, its superclasses and
 * realized interfaces, and each Association an association between its two roles. Types are found
 * by quid, then by name among the file's classes and the primitive types; another name becomes a
 * new class in the model. Diagrams and the other views are not read.
 *
 * The project's document must take the new elements directly (OpenPtlCommand resets it first).
 */
public class ModelParser {

    /**
     * Token kinds returned by readToken; END means end of input.
     */
    private static final int END = 0;
    private static final int OPEN = 1;
    private static final int CLOSE = 2;
    private static final int COMMA = 3;
    private static final int STRING = 4;
    private static final int WORD = 5;

    /** One "(object ...)" form. */
    private static class PetalObject {
        String type;
        /**
         * The quoted strings after the type; the first one is the form's name.
         */
        List names = new ArrayList();
        /**
         * Keeps attributes in file order; a repeated attribute keeps the last value.
         */
        Map attributes = new LinkedHashMap();

        String name() {
            // An unnamed form gives an empty name, never null.
            return names.isEmpty() ? "" : (String) names.get(0);
        }

        String text(String attribute) {
            Object value = attributes.get(attribute);
            // Lists and nested forms count as absent here.
            return value instanceof String ? (String) value : null;
        }

        List items(String attribute) {
            Object value = attributes.get(attribute);
            // A missing or non-list attribute gives a new empty list, so callers can loop without
            // null checks.
            return value instanceof List ? (List) value : new ArrayList();
        }
    }

    private Reader reader;
    /**
     * -2 means nothing is pushed back, because -1 already stands for end of input.
     */
    private int pushedBack = -2;
    private int line = 1;
    private int tokenKind;
    private String tokenText;
    /**
     * When true, tokenKind and tokenText hold a token that peek has read but nothing has consumed
     * yet.
     */
    private boolean peeked = false;

    private ModelDocument doc;
    private UPackage model;
    private Map classesByQuid = new HashMap();
    private Map classesByName = new HashMap();
    /** Each class read, with the form it was read from, for the second pass. */
    private List classForms = new ArrayList();
    /**
     * Associations wait until every class is read, so their roles can find classes by quid.
     */
    private List associationForms = new ArrayList();

    public ModelParser(Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the whole file into the current project's model.
     *
     * @throws SyntaxException when the forms are not well built
     * @throws TokenManagerError when the text holds no token
     */
    public void parse() throws SyntaxException, IOException {
        // A current project must exist; its "ProjectModel" entry becomes the root package.
        doc = AppContext.recentHistory.getCurrentProject().doc;
        model = (UPackage) doc.getEntry("ProjectModel");
        // Set before any element is created, so every SimpleUml helper works on this document.
        SimpleUmlUtil.setEntityStore(doc);
        List forms = new ArrayList();
        // All forms are read before any element is made, so a syntax error leaves the model
        // untouched.
        while (peek() != END) {
            forms.add(readValue());
        }
        for (int i = 0; i < forms.size(); i++) {
            if (forms.get(i) instanceof PetalObject) {
                PetalObject form = (PetalObject) forms.get(i);
                if ("Design".equals(form.type) && form.attributes.get("root_category") instanceof PetalObject) {
                    readCategory((PetalObject) form.attributes.get("root_category"), model);
                } else if ("Class_Category".equals(form.type)) {
                    readCategory(form, model);
                }
            }
        }
        // Second pass, run after every class exists, so a type defined later in the file still
        // resolves. The list holds pairs, the classifier then its form, hence the step of 2.
        for (int i = 0; i < classForms.size(); i += 2) {
            readFeatures((UClassifier) classForms.get(i), (PetalObject) classForms.get(i + 1));
        }
        // Run last, after all classes and their features.
        for (int i = 0; i < associationForms.size(); i++) {
            readAssociation((PetalObject) associationForms.get(i));
        }
    }

    // ---- the model

    private void readCategory(PetalObject category, UPackage pkg) {
        List items = category.items("logical_models");
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof PetalObject)) {
                continue;
            }
            PetalObject item = (PetalObject) items.get(i);
            if ("Class_Category".equals(item.type)) {
                UPackage sub = new SimplePackage(doc).createPackage(pkg, item.name());
                setDefinition(sub, item);
                readCategory(item, sub);
            } else if ("Class".equals(item.type)) {
                // Only the class and its name are made now; features wait for the second pass.
                readClass(item, pkg);
            } else if ("Association".equals(item.type)) {
                associationForms.add(item);
            }
        }
    }

    private void readClass(PetalObject form, UNamespace namespace) {
        UClassifier classifier;
        // The stereotype is compared ignoring case; no stereotype gives a class.
        if ("interface".equalsIgnoreCase(form.text("stereotype"))) {
            classifier = new SimpleInterface(doc).createInterface(namespace, form.name());
        } else {
            classifier = new SimpleClass(doc).createClass(namespace, form.name());
        }
        // Only the exact text "TRUE" makes the class abstract.
        if ("TRUE".equals(form.text("abstract"))) {
            classifier.setAbstract(true);
        }
        setDefinition(classifier, form);
        // A class without a quid can only be found by name.
        if (form.text("quid") != null) {
            classesByQuid.put(form.text("quid"), classifier);
        }
        // A later class with the same simple name replaces the earlier one here, so name lookups
        // find the last one.
        classesByName.put(form.name(), classifier);
        classForms.add(classifier);
        classForms.add(form);
    }

    private void readFeatures(UClassifier classifier, PetalObject form) {
        List attributes = form.items("class_attributes");
        for (int i = 0; i < attributes.size(); i++) {
            // Each item must be an object form, or this cast fails.
            PetalObject a = (PetalObject) attributes.get(i);
            SimpleAttribute simple = new SimpleAttribute(doc);
            UAttribute attribute = simple.createAttribute(classifier, type(a.text("type"), a.text("quidu")), a.name());
            // An attribute with no export control is private; an operation's default below is
            // public.
            attribute.setVisibility(visibility(a.text("exportControl"), UVisibilityKind.PRIVATE));
            if ("TRUE".equals(a.text("static"))) {
                attribute.setOwnerScope(UScopeKind.CLASSIFIER);
            }
            if (a.text("initv") != null) {
                simple.setInitialValue(a.text("initv"));
            }
            setDefinition(attribute, a);
        }
        List operations = form.items("operations");
        for (int i = 0; i < operations.size(); i++) {
            PetalObject o = (PetalObject) operations.get(i);
            UOperation operation = new SimpleOperation(doc).createOperation(classifier, o.name());
            operation.setVisibility(visibility(o.text("opExportControl"), UVisibilityKind.PUBLIC));
            setDefinition(operation, o);
            if (o.text("result") != null) {
                // The result type uses the operation's own quidu.
                parameter(operation, o.text("result"), o.text("quidu"), null);
            }
            List parameters = o.items("parameters");
            for (int j = 0; j < parameters.size(); j++) {
                PetalObject p = (PetalObject) parameters.get(j);
                parameter(operation, p.text("type"), p.text("quidu"), p.name());
            }
        }
        List supers = form.items("superclasses");
        for (int i = 0; i < supers.size(); i++) {
            PetalObject s = (PetalObject) supers.get(i);
            // Supertype first, then the subclass.
            new SimpleGeneralization(doc).createGeneralization(type(s.text("supplier"), s.text("quidu")), classifier);
        }
        List realized = form.items("realized_interfaces");
        for (int i = 0; i < realized.size(); i++) {
            PetalObject r = (PetalObject) realized.get(i);
            new SimpleUsage(doc).createRealization(classifier, type(r.text("supplier"), r.text("quidu")));
        }
    }

    /**
     * A parameter of the operation; a null name makes the return parameter.
     */
    private void parameter(UOperation operation, String typeName, String quidu, String name) {
        JSimpleParameter simple = new JSimpleParameter(doc);
        UParameter parameter = simple.createParameter(operation, type(typeName, quidu));
        if (name == null) {
            simple.setDirection(UParameterDirectionKind.RETURN);
        } else {
            simple.setName(name);
            simple.setDirection(UParameterDirectionKind.IN);
        }
    }

    private void readAssociation(PetalObject form) {
        List roles = form.items("roles");
        // Only associations with exactly two roles are read; the others are skipped without
        // notice.
        if (roles.size() != 2) {
            return;
        }
        PetalObject first = (PetalObject) roles.get(0);
        PetalObject second = (PetalObject) roles.get(1);
        UClassifier[] ends = new UClassifier[] {
            type(first.text("supplier"), first.text("quidu")), type(second.text("supplier"), second.text("quidu"))};
        UAssociation association = new SimpleAssociation(doc).createAssociation(ends);
        association.setNameString(unnamed(form.name()));
        setDefinition(association, form);
        for (int i = 0; i < 2; i++) {
            association.getConnection(i).setNameString(unnamed(((PetalObject) roles.get(i)).name()));
        }
    }

    /**
     * The class a quid or a name stands for. A name may be qualified ("Logical View::shop::Order");
     * its last part counts.
     */
    private UClassifier type(String name, String quid) {
        // The quid wins over the name.
        if (quid != null && classesByQuid.get(quid) != null) {
            return (UClassifier) classesByQuid.get(quid);
        }
        if (name == null || name.length() == 0) {
            return null;
        }
        // "Logical View::shop::Order" gives "Order"; a name without ':' is kept whole, apart from
        // trimming.
        String simpleName = name.substring(name.lastIndexOf(':') + 1).trim();
        UClassifier type = (UClassifier) classesByName.get(simpleName);
        if (type == null) {
            // Primitives are tried after the file's classes, so a file class with a primitive's
            // name wins.
            type = JUPrimitive.getPrimitive(simpleName);
        }
        if (type == null) {
            // An unknown name becomes a class at the model root and is cached, so each such name
            // makes one class only.
            type = new SimpleClass(doc).createClass(model, simpleName);
            classesByName.put(simpleName, type);
        }
        return type;
    }

    private static UVisibilityKind visibility(String exportControl, UVisibilityKind unset) {
        if ("Public".equals(exportControl)) {
            return UVisibilityKind.PUBLIC;
        } else if ("Protected".equals(exportControl)) {
            return UVisibilityKind.PROTECTED;
        } else if ("Private".equals(exportControl)) {
            return UVisibilityKind.PRIVATE;
        } else if ("Implementation".equals(exportControl)) {
            // Rose's "Implementation" maps to package visibility.
            return UVisibilityKind.PACKAGE;
        }
        return unset;
    }

    /** Rose names unnamed elements "$UNNAMED$n". */
    private static String unnamed(String name) {
        // The name must not be null; name() never gives null.
        return name.startsWith("$UNNAMED$") ? "" : name;
    }

    private void setDefinition(UModelElement element, PetalObject form) {
        String documentation = form.text("documentation");
        // Without documentation, the element's definition is left as it is.
        if (documentation != null) {
            SimpleUmlUtil.getSimpleUml(element).setDefinition(documentation);
        }
    }

    // ---- the forms

    /**
     * Reads one value: a string or word, or a parenthesised form.
     */
    private Object readValue() throws IOException, SyntaxException {
        // Strings, words and numbers all come back as String.
        int kind = next();
        if (kind == STRING || kind == WORD) {
            return tokenText;
        }
        if (kind != OPEN) {
            throw error("a value");
        }
        if (next() != WORD) {
            throw error("object, list, value or a number");
        }
        String head = tokenText;
        Object result;
        if (head.equals("object")) {
            PetalObject form = new PetalObject();
            form.type = expectWord();
            while (peek() == STRING) {
                next();
                form.names.add(tokenText);
            }
            // peek has already filled tokenText, so the "@n" reference can be tested before it is
            // consumed. It is then dropped.
            if (peek() == WORD && tokenText.startsWith("@")) {
                next();
            }
            // Attributes come as pairs of a word and a value, until the closing ")".
            while (peek() == WORD) {
                String attribute = expectWord();
                form.attributes.put(attribute, readValue());
            }
            result = form;
        } else if (head.equals("list")) {
            List list = new ArrayList();
            // The first word is taken as the list's name, so a list cannot start with a bare word
            // item.
            if (peek() == WORD) {
                next();
            }
            // Stopping at END makes a missing ")" fail in the check below instead of looping.
            while (peek() != CLOSE && peek() != END) {
                list.add(readValue());
            }
            result = list;
        } else if (head.equals("value")) {
            // The value's type word is dropped; only its content is kept.
            expectWord();
            result = readValue();
        } else {
            // a point: (x, y)
            if (next() != COMMA || next() != WORD) {
                throw error("\", \" and a number");
            }
            // The point "(10, 20)" gives the string "10,20".
            result = head + "," + tokenText;
        }
        if (next() != CLOSE) {
            throw error("\")\"");
        }
        return result;
    }

    private String expectWord() throws IOException, SyntaxException {
        if (next() != WORD) {
            throw error("a name");
        }
        return tokenText;
    }

    private SyntaxException error(String expected) {
        return new SyntaxException("Encountered \"" + tokenText + "\" at line " + line + ". Was expecting " + expected
                + ".");
    }

    private int peek() throws IOException {
        if (!peeked) {
            tokenKind = readToken();
            peeked = true;
        }
        return tokenKind;
    }

    private int next() throws IOException {
        peek();
        peeked = false;
        return tokenKind;
    }

    private int readToken() throws IOException {
        int c = read();
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
            c = read();
        }
        StringBuffer text = new StringBuffer();
        // Reset so that END and errors never show the text of an earlier token.
        tokenText = "";
        switch (c) {
            case -1:
                return END;
            case '(':
                tokenText = "(";
                return OPEN;
            case ')':
                tokenText = ")";
                return CLOSE;
            case ',':
                tokenText = ",";
                return COMMA;
            case '"':
                // A string must end on its own line. A backslash takes the next character as it
                // is, so \" gives a quote and \n gives the letter n.
                for (c = read(); c != '"'; c = read()) {
                    if (c == -1 || c == '\n' || c == '\r') {
                        throw new TokenManagerError("Lexical error at line " + line + ". Encountered: an unterminated string");
                    }
                    if (c == '\\') {
                        c = read();
                    }
                    text.append((char) c);
                }
                tokenText = text.toString();
                return STRING;
            case '|':
                // Lines of text, each starting with "|", make one string.
                while (true) {
                    for (c = read(); c != -1 && c != '\n' && c != '\r'; c = read()) {
                        text.append((char) c);
                    }
                    c = read();
                    while (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                        c = read();
                    }
                    if (c != '|') {
                        // The first character of the next token goes back to the reader.
                        unread(c);
                        break;
                    }
                    text.append('\n');
                }
                tokenText = text.toString();
                return STRING;
            default:
                if (!isWordChar(c)) {
                    throw new TokenManagerError("Lexical error at line " + line + ". Encountered: \"" + (char) c + "\"");
                }
                while (isWordChar(c)) {
                    text.append((char) c);
                    c = read();
                }
                unread(c);
                tokenText = text.toString();
                return WORD;
        }
    }

    private static boolean isWordChar(int c) {
        // "@" is for references, "." "-" "+" for numbers, "$" for "$UNNAMED$" names and ':' for
        // qualified names. c > 0 keeps end of input out.
        return c == '_' || c == '@' || c == '.' || c == '-' || c == '+' || c == '$' || c == ':'
                || c > 0 && Character.isLetterOrDigit((char) c);
    }

    private int read() throws IOException {
        int c;
        // Only one character can be pushed back; a second unread before a read would lose the
        // first.
        if (pushedBack != -2) {
            c = pushedBack;
            pushedBack = -2;
        } else {
            c = reader.read();
        }
        // Only '\n' is counted, so line numbers in errors ignore a lone '\r'.
        if (c == '\n') {
            line++;
        }
        return c;
    }

    private void unread(int c) {
        pushedBack = c;
        if (c == '\n') {
            // Undoes the count of a pushed-back newline, so it is not counted twice when read
            // again.
            line--;
        }
    }
}
