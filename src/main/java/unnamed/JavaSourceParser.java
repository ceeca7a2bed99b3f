/*
 * Parses one Java source file by recursive descent and records its packages, classes, interfaces,
 * enums, fields, operations and parameters in a UML model store, skipping bodies it does not
 * model. parseFile sets up the token chain and parseCompilationUnit descends from there; each
 * recorded classifier is found or created, stripped of its old members and relationships, and then
 * refilled. Types stay unresolved during the parse: each element gets a placeholder type, and a
 * resolver holding its raw names and the current RowStore is queued for applyPending. Modifier
 * flags, currentVisibility and declHolder are shared statics that a modifier loop fills and the
 * next create call reads. Most expression rules pair a rule that only consumes tokens with a Text
 * twin that also rebuilds the source text.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.undo.StateEditable;

/**
 * All parsing state is static, so at most one parse runs at a time. The object kept in instance
 * exists because the constructor builds the token stream, and every later file reuses that stream
 * through reInit instead of constructing again.
 */
public class JavaSourceParser implements ParserListener {
    /**
     * Model that classifiers, features and packages are looked up in and added to. setModelStore
     * assigns it and every create call in the parse reads it, so it must be set before parseFile
     * runs.
     */
    public static ModelDocument modelStore;
    /**
     * Scratch record for the type names, declared name and array dimension count of the
     * declaration being read. It is one shared object: parseDeclarator, parseFieldSignature and
     * parseFormalParam reset and refill it, and parseFieldsSection reassigns the field to the
     * value parseDeclarator returns, which is this same object.
     */
    public static DeclHolder declHolder = new DeclHolder();
    /**
     * Scope of name rows that resolvers are given. parseFile starts a fresh one per file. Each
     * recorded class or enum, and each interface with a kind 33 list, replaces it with new
     * RowStore(rowStore) built on the previous one, and the field is not put back when that body
     * ends. Each resolver receives whichever store is current when it is created.
     */
    public static RowStore rowStore = null;
    /**
     * Resolvers queued in source order while parsing, each pairing a model element with its raw
     * type names. parseFile never clears it, so several files can be parsed before the caller
     * resolves them by index; setModelStore and clearPending empty it.
     */
    public static List pendingElements = new Vector();            // TypeNameResolver
    /**
     * Top-level packages known for the current store. setModelStore seeds it from the store,
     * findOrCreateRootPackage extends it and searches it by first package segment, and
     * applyPending hands it to resolveTypes.
     */
    public static List rootPackages = new Vector();             // UPackage
    /**
     * Charset preference read at the start of every parseFile; the value "<Default>" selects the
     * platform default charset.
     */
    public static String charsetName = "";
    public static JavaSourceParser instance;
    /**
     * Visibility that the next create call applies. Each modifier loop first sets PACKAGE and then
     * overwrites it whenever a consumed token has kind 52, 53 or 54.
     */
    public static UVisibilityKind currentVisibility = null;
    /**
     * The three flags are cleared by resetModifiers and set by readModifierToken for kinds 18, 35
     * and 57. Classifiers use the first two, attributes the last two, and operations all three.
     */
    public static boolean abstractModifier;
    public static boolean leafModifier;
    public static boolean staticModifier;

    /**
     * Parses one file into modelStore. setModelStore must have been called first, because
     * declarations are matched against and added to that store. A missing file is logged and
     * skipped without an exception. An unknown charset becomes a SyntaxException. A null charset
     * setting leaves the reader null.
     */
    public static void parseFile(String fileName) throws SyntaxException {
        try {
            // Read again for every file, so a preference change takes effect at the next
            // parseFile.
            charsetName = AppContext.viewPreferences.getStringWithDefault("file.import_java_char_set.selected");
            FileInputStream fileInputStream = new FileInputStream(fileName);
            InputStreamReader isReader = null;
            // With a null preference no reader is built, and the parser is set up with a null
            // reader.
            if (charsetName != null) {
                if (charsetName.equals("<Default>")) {
                    isReader = new InputStreamReader(fileInputStream);
                } else {
                    isReader = new InputStreamReader(fileInputStream, charsetName);
                }
            }
            ErrorReporter.debugPrint("Java Parser Version 1.1:  File " + fileName + " charSet " + charsetName);
            // The constructor throws an Error if it runs twice, so only the first file constructs;
            // every later file resets the existing token stream.
            if (instance == null) {
                instance = new JavaSourceParser(isReader);
            } else {
                reInit(isReader);
            }
        } catch (UnsupportedEncodingException charSubEx) {
            // An unknown charset name surfaces as a SyntaxException with no message, the same type
            // callers already handle for parse errors.
            throw new SyntaxException();
        } catch (FileNotFoundException fileEx) {
            ErrorReporter.debugPrint("Java Parser Version 1.1:  File " + fileName + " not found.");
            return;
        }
        try {
            // Each file starts a fresh row scope, so rows added by one file's header and
            // statements are not handed to the resolvers of the next file.
            rowStore = new RowStore();
            parseCompilationUnit();
            ErrorReporter.debugPrint("Java Parser Version 1.1:  Java program parsed successfully.");
        } catch (SyntaxException parseExc) {
            ErrorReporter.debugPrint(parseExc.getMessage());
            ErrorReporter.debugPrint("Java Parser Version 1.1:  Encountered errors during parse.");
            // Rethrown after logging. Declarations are written into the model as they are parsed,
            // so changes made before the error stay in the store.
            throw parseExc;
        }
    }

    /**
     * Upper bound for the indexes passed to applyPending and getPendingElement. It counts
     * resolvers from every file parsed since the lists were last cleared.
     */
    public static int getPendingCount() {
        return pendingElements.size();
    }

    public static void applyPending(int index) {
        TypeNameResolver editor = (TypeNameResolver) pendingElements.get(index);
        // Entries whose element is null or no longer contained in the store are skipped, so an
        // element removed by a later declaration is not resolved.
        if (editor.getElement() != null && modelStore.containsEntity((StateEditable) editor.getElement())) {
            editor.resolveTypes(modelStore, rootPackages);
        }
    }

    /**
     * Returns the element without resolving it; it may already be gone from the store.
     */
    public static UModelElement getPendingElement(int index) {
        TypeNameResolver editor = (TypeNameResolver) pendingElements.get(index);
        return editor.getElement();
    }

    /**
     * Looks ahead without consuming anything. Starting at the token after the current one, it
     * steps over kinds 18, 35, 52, 53, 54 and 70 and over "@" groups, and answers true only if
     * kind 25 comes next. For kinds 54, 18, 25 it moves i from 1 to 3 and returns true. A kind 57
     * in the run ends the scan with false, which is what separates this top-level check from
     * isMemberModifierAhead.
     */
    public static boolean isClassDeclAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 70:
                    i++;
                    continue;
                case 25:
                    return true;
                // An "@" group (kind 92) can carry a dotted name and a balanced argument group, so
                // it is skipped as a whole and the scan resumes at the index skipTypeArgumentsAt
                // returns.
                case 92:
                    i = skipTypeArgumentsAt(i);
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * True when kind 32 ("enum") follows any run of kinds 54 and 70. Unlike the other checks, an
     * "@" group or any other modifier ends the scan with false.
     */
    public static boolean isInterfaceDeclAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 32:
                    return true;
                case 54:
                case 70:
                    i++;
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * Clearing both lists first keeps resolvers queued for a previous store from being applied
     * against this one. Reseeding rootPackages from the new store lets package names in the next
     * files match packages the store already has.
     */
    public static void setModelStore(ModelDocument store) {
        rootPackages.clear();
        pendingElements.clear();
        modelStore = store;
        SimpleUmlUtil.setEntityStore(modelStore);
        rootPackages.addAll(ElementUtil.getPackages(modelStore));
    }

    /**
     * Keeps modelStore but leaves rootPackages empty, so until setModelStore runs again
     * findOrCreateRootPackage matches nothing and creates a new root package for every first
     * segment it sees.
     */
    public static void clearPending() {
        rootPackages.clear();
        pendingElements.clear();
    }

    /**
     * peekToken(0) is the token just consumed, so this must run directly after the modifier was
     * taken. Kinds other than 52, 53 and 54 leave the value unchanged, so with modifiers 54 and
     * then 57 the result stays PUBLIC.
     */
    public static void setVisibilityFromToken() {
        switch (peekToken(0).kind) {
            case 52:
                currentVisibility = UVisibilityKind.PRIVATE;
                break;
            case 53:
                currentVisibility = UVisibilityKind.PROTECTED;
                break;
            case 54:
                currentVisibility = UVisibilityKind.PUBLIC;
                break;
            default:
                break;
        }
    }

    public static void setPackageVisibility() {
        currentVisibility = UVisibilityKind.PACKAGE;
    }

    /**
     * Called at the start of each modifier loop so a flag set for one declaration does not carry
     * into the next.
     */
    public static void resetModifiers() {
        abstractModifier = false;
        leafModifier = false;
        staticModifier = false;
    }

    /**
     * Also reads the token just consumed. It is called after every consumed modifier, including
     * "@" groups, so it has to ignore the kinds it does not handle.
     */
    public static void readModifierToken() {
        switch (peekToken(0).kind) {
            case 18:
                abstractModifier = true;
                break;
            case 35:
                leafModifier = true;
                break;
            case 57:
                staticModifier = true;
                break;
            default:
                break;
        }
    }

    /**
     * True for kind 84 next, or for kind 57 directly followed by 84. parseNullToken then consumes
     * the optional 57 and skips the balanced group without recording anything.
     */
    public static boolean isBlockStartAhead() {
        Token tkn = peekToken(1);
        if (tkn.kind == 84) {
            return true;
        }
        if (tkn.kind == 57 && peekToken(2).kind == 84) {
            return true;
        }
        return false;
    }

    /**
     * Same scan as isClassDeclAhead, except that kind 57 may also precede kind 25, as it can on a
     * declaration nested in a class body.
     */
    public static boolean isMemberModifierAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    i++;
                    continue;
                case 25:
                    return true;
                case 92:
                    i = skipTypeArgumentsAt(i);
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * True when kind 32 ("enum") follows modifiers and "@" groups. Kind 35 is not skipped, so a
     * run containing it ends with false.
     */
    public static boolean isInterfaceMemberAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 18:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    i++;
                    continue;
                case 32:
                    return true;
                case 92:
                    i = skipTypeArgumentsAt(i);
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * True when kind 46 follows modifiers and "@" groups. In a recorded class body this routes to
     * parseNamespaceBody, which records the declaration through parseInterfaceDecl.
     */
    public static boolean isPackageAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    i++;
                    continue;
                case 46:
                    return true;
                case 92:
                    i = skipTypeArgumentsAt(i);
                    continue;
                default:
                    return false;
            }
        }
    }

    /**
     * True for a header made of optional kinds 52, 53, 54 and "@" groups, then a kind 79 name with
     * any number of kind 90 plus 79 continuations, then kind 82, with no type before the name. For
     * 54, 79, 82 the 54 moves i to 2, the default branch finds 79 there, reads position 3 and
     * returns true. For 54, 79, 79, 82 the token at position 3 is neither 82 nor 90, so it returns
     * false and the member is left for isFieldAhead.
     */
    public static boolean isMethodAhead() {
        int i = 1;
        Token tkn = peekToken(1);
        while (true) {
            switch (tkn.kind) {
                case 52:
                case 53:
                case 54:
                    i++;
                    break;
                case 92:
                    i = skipTypeArgumentsAt(i);
                    break;
                default:
                    // i advances past each token it reads, so inside the do loop next is always
                    // the token right after the last name segment.
                    if (peekToken(i++).kind != 79) {
                        return false;
                    }
                    do {
                        Token next = peekToken(i++);
                        if (next.kind == 82) {
                            return true;
                        }
                        if (next.kind != 90) {
                            return false;
                        }
                    } while (peekToken(i++).kind == 79);
                    return false;
            }
            tkn = peekToken(i);
        }
    }

    /**
     * Skips an "@" group that starts at position and returns the index of the first token after
     * it: it passes the 92 and its name, then a dotted continuation through skipArrayDimsAt, then
     * a balanced kind 82 group through skipNameTailAt. For kinds 92, 79, 90, 79, 82, 79, 83 at
     * positions 1 to 7, i becomes 3, the 90 sends it to skipArrayDimsAt(4), which returns 5, and
     * the 82 there sends it to skipNameTailAt(6), which returns 8.
     */
    private static int skipTypeArgumentsAt(int position) {
        // assumes peekToken(position).kind == 92
        int i = position + 2;
        if (peekToken(i).kind == 90) {
            i = skipArrayDimsAt(i + 1);
        }
        if (peekToken(i).kind == 82) {
            i = skipNameTailAt(i + 1);
        }
        return i;
    }

    /**
     * Scans forward for a kind 82 before any kind 88, 93 or 0. Finding one means the member has a
     * parameter list, so a recorded class routes it to parseMethodDecl. For 54, 79, 79, 82 it
     * returns true at position 4; for 54, 79, 79, 93 it stops at position 4 with false and the
     * member is read as a field. Kind 0 stops the scan at end of input.
     */
    public static boolean isFieldAhead() {
        int i = 1;
        while (true) {
            switch (peekToken(i).kind) {
                case 0:
                case 88:
                case 93:
                    return false;
                case 82:
                    return true;
                case 92:
                    i = skipTypeArgumentsAt(i);
                    continue;
                default:
                    i++;
                    continue;
            }
        }
    }

    /**
     * True when kind 82 is followed by one of the eight kinds parsePrimitiveKeyword accepts, so
     * the group is taken as a cast without looking further.
     */
    public static boolean isPrimitiveCastAhead() {
        if (peekToken(1).kind != 82) {
            return false;
        }
        switch (peekToken(2).kind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
                return true;
            default:
                return false;
        }
    }

    /**
     * Other casts need kind 82, a dotted name of 79 and 90 tokens, an optional type argument list,
     * and then either kind 83 followed by a token that can start an operand, or a kind 86 and 87
     * pair. For 82, 79, 83, 79 it reads the 83 at position 3 and accepts because position 4 has
     * kind 79.
     */
    public static boolean isCastAhead() {
        if (isPrimitiveCastAhead()) {
            return true;
        }
        if (peekToken(1).kind != 82) {
            return false;
        }
        int i = 2;
        if (peekToken(i++).kind != 79) {
            return false;
        }
        do {
            Token tkn2 = peekToken(i++);
            if (tkn2.kind != 90) {
                if (tkn2.kind == 95) {
                    // skip a type argument list, counting '<' against '>', '>>' and '>>>'
                    Stack s = new Stack();
                    s.push(tkn2);
                    while (true) {
                        Token tkn3 = peekToken(i++);
                        switch (tkn3.kind) {
                            case 94:
                                break;
                            case 95:
                                s.push(tkn3);
                                continue;
                            case 118:
                                s.pop();
                                // falls through
                            case 117:
                                s.pop();
                                break;
                            default:
                                continue;
                        }
                        s.pop();
                        if (s.isEmpty()) {
                            tkn2 = peekToken(i++);
                            break;
                        }
                    }
                }
                // Kinds 108 and 109 are not in this list, so a parenthesized name followed by 108
                // or 109 is read as a grouped operand of an additive expression rather than as a
                // cast.
                if (tkn2.kind == 83) {
                    switch (peekToken(i).kind) {
                        case 34:
                        case 49:
                        case 50:
                        case 58:
                        case 61:
                        case 65:
                        case 71:
                        case 75:
                        case 77:
                        case 78:
                        case 79:
                        case 82:
                        case 96:
                        case 97:
                            return true;
                        default:
                            return false;
                    }
                }
                // A kind 86 directly followed by 87 after the name marks an array type, which is
                // accepted without checking what follows.
                if (tkn2.kind != 86) {
                    return false;
                }
                if (peekToken(i).kind != 87) {
                    return false;
                }
                return true;
            }
        } while (peekToken(i++).kind == 79);
        return false;
    }

    /**
     * Decides whether a primary is a class literal. Any first token other than kind 79 returns
     * true. For a name it needs, after each segment, any number of 86 and 87 pairs and then kind
     * 90, and it returns true as soon as kind 25 follows a 90. For 79, 90, 25 it reads the 90 at
     * position 2 and the 25 at position 3; for 79, 90, 79, 90, 25 it loops once more before
     * returning true.
     */
    public static boolean isArrayTypeAhead() {
        int i = 1;
        if (peekToken(i++).kind != 79) {
            return true;
        }
        Token tkn;
        do {
            Token dimTkn;
            for (dimTkn = peekToken(i++); dimTkn.kind == 86; dimTkn = peekToken(i++)) {
                if (peekToken(i++).kind != 87) {
                    return false;
                }
            }
            if (dimTkn.kind != 90) {
                return false;
            }
            tkn = peekToken(i++);
            if (tkn.kind == 25) {
                return true;
            }
        } while (tkn.kind == 79);
        return false;
    }

    /**
     * True when the next token starts a selector step: kind 82 for arguments, 86 for an index, or
     * kind 90 followed by 49, 61 or 79.
     */
    public static boolean isSelectorAhead() {
        Token tkn = peekToken(1);
        if (tkn.kind != 82 && tkn.kind != 86) {
            if (tkn.kind == 90) {
                switch (peekToken(2).kind) {
                    case 49:
                    case 61:
                    case 79:
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Finds or creates the package for a dotted name, creating any missing level. Null, meaning no
     * package header, returns the model itself. The first segment is matched only against
     * rootPackages, and a new root is registered there so later files reuse it; each further
     * segment goes through findOrCreateSubPackage. For {"a","b"} it returns package b inside root
     * package a, creating either one if absent. The parser always passes at least one segment,
     * since parseNameList reads one before looping.
     */
    public static UPackage findOrCreateRootPackage(String[] packageName) {
        if (packageName == null) {
            return ElementUtil.getModel(modelStore);
        }
        UPackage pkg = null;
        for (int i = 0; i < rootPackages.size(); i++) {
            UPackage rootPkg = (UPackage) rootPackages.get(i);
            if (rootPkg.getNameString().equals(packageName[0])) {
                pkg = rootPkg;
                break;
            }
        }
        if (pkg == null) {
            SimplePackage sPkg = new SimplePackage(modelStore);
            pkg = sPkg.createRootPackage();
            sPkg.setName(packageName[0]);
            rootPackages.add(pkg);
        }
        for (int i = 1; i < packageName.length; i++) {
            pkg = findOrCreateSubPackage(modelStore, pkg, packageName[i]);
        }
        return pkg;
    }

    /**
     * Returns the first owned package with this name. Owned elements that are not packages are
     * passed over, so a classifier with the same name does not stop a package from being created.
     */
    public static UPackage findOrCreateSubPackage(ModelDocument store, UPackage parentPkg, String subName) {
        List children = parentPkg.getAllOwnedElements();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UPackage) {
                UPackage childPkg = (UPackage) obj;
                if (childPkg.getNameString().equals(subName)) {
                    return childPkg;
                }
            }
        }
        return new SimplePackage(store).createPackage(parentPkg, subName);
    }

    /**
     * Unlike findOrCreateSubPackage, any owned namespace with the name matches, including a
     * classifier. For "Inner$" it strips the '$', looks for "Inner" and, if absent, creates a
     * classifier. Without '$' it creates a package, which requires parentNs to be a UPackage or
     * the cast fails.
     */
    public static UNamespace findOrCreateNamespace(ModelDocument store, UNamespace parentNs, String subName) {
        String subname = subName;
        boolean innerClass = false;
        // a trailing '$' marks a nested class
        if (subName.endsWith("$")) {
            subname = subName.substring(0, subName.length() - 1);
            innerClass = true;
        }
        List children = parentNs.getAllOwnedElements();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof UNamespace) {
                UNamespace childNs = (UNamespace) obj;
                if (childNs.getNameString().equals(subname)) {
                    return childNs;
                }
            }
        }
        if (innerClass) {
            return new SimpleClassifier(store).createClassifier(parentNs, subname);
        }
        return new SimplePackage(store).createPackage((UPackage) parentNs, subname);
    }

    /**
     * Creates an attribute with type INT as a placeholder; the real type is left to the
     * AttributeBinding queued here, which receives holder.names, holder.dims and the current
     * rowStore. It reads currentVisibility and the static and leaf flags, so the modifier loop for
     * the declaration must have run first. The abstract flag is not applied to attributes.
     */
    public static SimpleAttribute createAttributeDecl(UClassifier classifier, String name, String initialValue, DeclHolder holder) {
        SimpleAttribute attribute = new SimpleAttribute(modelStore);
        UAttribute typeElem = attribute.createAttribute(classifier, JUPrimitive.INT, name);
        typeElem.setVisibility(currentVisibility);
        if (staticModifier) {
            typeElem.setOwnerScope(UScopeKind.CLASSIFIER);
        }
        if (leafModifier) {
            typeElem.setChangeable(UChangeableKind.FROZEN);
        }
        // The binding gets the rowStore current at this moment, tying the attribute's type names
        // to the scope of the enclosing declaration.
        AttributeBinding binding = new AttributeBinding(typeElem, rowStore);
        pendingElements.add(binding);
        binding.setValues(holder.names, holder.dims);
        applyDefinitionComment(attribute);
        attribute.setInitialValue(initialValue);
        return attribute;
    }

    /**
     * Attaches the pending definition token's text to the given element and clears the token, so
     * each comment goes to the first element created after it was read and to no other. Carriage
     * returns become spaces.
     */
    public static void applyDefinitionComment(SimpleUml uml) {
        if (TokenManager.definitionToken != null) {
            String comment = TokenManager.definitionToken.image;
            TokenManager.definitionToken = null;
            uml.setDefinition(comment.replace('\r', ' '));
        }
    }

    /**
     * Counts the links first and then removes the element at index 0 that many times, so the loop
     * bound stays fixed while removals shrink the list.
     */
    public static void removeGeneralizationLinks(UClassifier classifier) {
        List links = classifier.getGeneralizations();
        if (links.size() == 0) {
            return;
        }
        int linkCount = links.size();
        for (int i = 0; i < linkCount; i++) {
            SimpleUmlUtil.getSimpleUml((UGeneralization) links.get(0)).remove();
        }
    }

    /**
     * These remove helpers wrap the element in its SimpleClassifier adapter. parseClassDecl,
     * parseEnumDecl and parseInterfaceDecl call them in turn, so a classifier parsed again loses
     * what its previous parse recorded before the new members are added.
     */
    public static void removeAssociationEnds(UClassifier classifier) {
        ((SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier)).removeAllAssociationEnds();
    }

    public static void removeAllGeneralizations(UClassifier classifier) {
        ((SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier)).removeAllGeneralizations();
    }

    public static void removeDependencies(UClassifier classifier) {
        SimpleClassifier sClassifier = (SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier);
        sClassifier.removeAllClientDependency();
        sClassifier.removeAllSupplierDependency();
    }

    public static void removeOperations(UClassifier classifier) {
        ((SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier)).removeAllOperations();
    }

    public static void removeAttributes(UClassifier classifier) {
        ((SimpleClassifier) SimpleUmlUtil.getSimpleUml(classifier)).removeAllAttributes();
    }

    /**
     * Must be called after the opening kind 84 is consumed. It consumes tokens up to and including
     * the matching kind 85, recursing for each nested 84. After an 84, the tokens 79, 84, 79, 85,
     * 85 are consumed in full: the inner 84 recurses through 79 and 85, and the last 85 ends this
     * call.
     */
    public static void skipBlock() {
        Token tkn;
        do {
            tkn = nextToken();
            if (tkn.kind == 84) {
                skipBlock();
            }
        } while (tkn.kind != 85);
    }

    /**
     * Consumes an "@" group: kind 92, a dotted name and an optional balanced kind 82 group. The
     * jdk5 check runs first, so under edition "J" any such group fails the parse with its own
     * message key.
     */
    public static void parseQualifiedName() throws SyntaxException {
        rejectJdk5Syntax();
        expectToken(92);
        expectToken(79);
        while (peekToken(1).kind == 90 && peekToken(2).kind == 79) {
            expectToken(90);
            expectToken(79);
        }
        if (peekToken(1).kind == 82) {
            expectToken(82);
            skipTypeList();
        }
    }

    /**
     * Called after a kind 82 is consumed; consumes up to and including the matching kind 83,
     * recursing for each nested 82.
     */
    public static void skipTypeList() {
        Token tkn;
        do {
            tkn = nextToken();
            if (tkn.kind == 82) {
                skipTypeList();
            }
        } while (tkn.kind != 83);
    }

    /**
     * Lookahead version of skipTypeList: position is just past a kind 82, and the return value is
     * the index just past its matching 83, with nothing consumed. From position 6 over 79 and 83
     * it returns 8.
     */
    public static int skipNameTailAt(int position) {
        int i = position;
        Token tkn;
        do {
            tkn = peekToken(i++);
            if (tkn.kind == 82) {
                i = skipNameTailAt(i);
            }
        } while (tkn.kind != 83);
        return i;
    }

    /**
     * Starting at the name after a kind 90, walks further 90 and 79 pairs and returns the index
     * just past the last name; from position 4 with a kind 82 at position 5 it returns 5.
     */
    public static int skipArrayDimsAt(int position) {
        int i = position;
        for (; peekToken(i + 1).kind == 90 && peekToken(i + 2).kind == 79; i += 2) {
        }
        i++;
        return i;
    }

    /**
     * Reads an optional header of kind 51, any number of kind 43 statements, then top-level
     * declarations until a token outside their start set, which must be kind 0. Without a header,
     * packageName stays null and every declaration lands in the model root.
     */
    public static final void parseCompilationUnit() throws SyntaxException {
        String[] packageName = null;
        // This pattern, repeated at every choice point, looks at the next token's kind and caches
        // it in currentKind until a token is consumed, so several switches on the same token fetch
        // it only once.
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 51:
                packageName = parseImportDecl();
                if (packageName != null) {
                    // The header's dotted name is added as a rule row, the same kind of row a kind
                    // 43 statement ending in 90 and 110 adds.
                    rowStore.addRuleRow(packageName);
                }
                break;
            default:
                // Each default branch records the current tokenPosition for its choice point. If
                // the next error happens at this same position, generateParseError adds that
                // point's expected kinds to the message.
                errorPositions[3] = tokenPosition;
                break;
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 43:
                    parseImportStatement();
                    continue;
                default:
                    errorPositions[4] = tokenPosition;
                    while (true) {
                        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                            case 18:
                            case 25:
                            case 32:
                            case 35:
                            case 46:
                            case 52:
                            case 53:
                            case 54:
                            case 70:
                            case 88:
                            case 92:
                                // Every declaration is handed the same package name, and its
                                // package is looked up again for each one.
                                parseImportDeclOrType(packageName);
                                continue;
                            default:
                                errorPositions[5] = tokenPosition;
                                // Anything else must be end of input, and an unexpected token here
                                // raises the error.
                                expectToken(0);
                                return;
                        }
                    }
            }
        }
    }

    /**
     * Returns the header's dotted name, read under parseNameList's rules for segments.
     */
    public static final String[] parseImportDecl() throws SyntaxException {
        expectToken(51);
        String[] names = parseNameList();
        expectToken(88);
        return names;
    }

    /**
     * Reads a dotted name whose segments may be kind 79 or 32 ("enum"). A failed expectToken
     * restores the current token, so the retry with 32 sees the same token. The loop stops before
     * a kind 90 that is not followed by 79 or 32, leaving it unconsumed.
     */
    public static final String[] parseNameList() throws SyntaxException {
        List names = new Vector();
        Token tkn;
        try {
            tkn = expectToken(79);
        } catch (SyntaxException ex) {
            tkn = expectToken(32);
        }
        names.add(tkn.image);
        while (peekToken(1).kind == 90) {
            int kind = peekToken(2).kind;
            if (kind != 79 && kind != 32) {
                break;
            }
            expectToken(90);
            names.add(expectToken(kind).image);
        }
        String[] array = new String[names.size()];
        names.toArray(array);
        return array;
    }

    /**
     * Reads kind 43, an optional 57 (rejected under edition "J"), a dotted name, an optional kind
     * 90 plus 110 ending, then 88. With the ending the name becomes a rule row, without it an
     * event row. For segments a and b followed by 90 and 110 it adds the rule row {"a","b"}; for
     * a, b and C with no ending it adds the event row {"a","b","C"}.
     */
    private static final void parseImportStatement() throws SyntaxException {
        Token tkn = null;
        expectToken(43);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 57:
                rejectJdk5Syntax();
                expectToken(57);
                break;
            default:
                break;
        }
        String[] names = parseNameArray();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 90:
                expectToken(90);
                tkn = expectToken(110);
                break;
            default:
                errorPositions[7] = tokenPosition;
                break;
        }
        expectToken(88);
        if (tkn == null) {
            rowStore.addEventRow(names);
        } else {
            rowStore.addRuleRow(names);
        }
    }

    /**
     * Routes one top-level declaration by lookahead: kind 25 to parseNamespaceMembers, kind 32 to
     * parsePackageClassMembers, an "@" group followed by 46 to parsePackageMembers, and other
     * modifier or kind 46 starts to parseTopLevelClass; a stray kind 88 is consumed. Because the
     * modifiers before each kind overlap, every check scans past them before deciding.
     */
    private static final void parseImportDeclOrType(String[] packageName) throws SyntaxException {
        UPackage topPackage = findOrCreateRootPackage(packageName);
        if (isClassDeclAhead()) {
            parseNamespaceMembers(topPackage);
        } else if (isInterfaceDeclAhead()) {
            parsePackageClassMembers(topPackage);
        } else if (isImportAhead()) {
            parsePackageMembers(topPackage);
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 46:
                case 52:
                case 53:
                case 54:
                case 70:
                case 92:
                    parseTopLevelClass(topPackage);
                    break;
                case 88:
                    expectToken(88);
                    break;
                default:
                    errorPositions[9] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Consumes an "@"-led kind 46 declaration without recording it. Modifiers and "@" groups are
     * passed over until kind 92 is followed by 46; then the 46 and its name are taken and the body
     * is skipped as a balanced group. The whole declaration is rejected under edition "J".
     */
    private static void parsePackageMembers(UPackage topPackage) throws SyntaxException {
        rejectJdk5Syntax();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    continue;
                case 54:
                    expectToken(54);
                    continue;
                case 70:
                    expectToken(70);
                    continue;
                case 92:
                    if (peekToken(2).kind == 46) {
                        expectToken(92);
                        expectToken(46);
                        expectToken(79);
                        parseBlock();
                        return;
                    }
                    parseQualifiedName();
                    continue;
                default:
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * True when kind 92 is directly followed by kind 46 after any run of kinds 18, 54, 70 and
     * other "@" groups.
     */
    private static boolean isImportAhead() {
        int i = 1;
        Token tkn = peekToken(1);
        while (true) {
            switch (tkn.kind) {
                case 18:
                case 54:
                case 70:
                    i++;
                    break;
                case 92:
                    if (peekToken(i + 1).kind == 46) {
                        return true;
                    }
                    i = skipTypeArgumentsAt(i);
                    break;
                default:
                    return false;
            }
            tkn = peekToken(i);
        }
    }

    /**
     * Raises a SyntaxException with the message key shown whenever the edition string is "J", so
     * each construct routed through it fails the whole parse for that edition.
     */
    private static void rejectJdk5Syntax() throws SyntaxException {
        if (ResourceManager.getEdition().equals("J")) {
            throw new SyntaxException("unsupported_import_jdk5.message");
        }
    }

    /**
     * Top-level path for kind 25. The first switch only decides whether another modifier follows,
     * the second consumes it, and setVisibilityFromToken and readModifierToken then read the token
     * just taken. For 54, 18, 25 the class gets PUBLIC and abstract. After an "@" group the last
     * consumed token is not 52 to 54, so visibility is left as it was.
     */
    private static final void parseNamespaceMembers(UPackage topPackage) throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 70:
                    break;
                case 92:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[12] = tokenPosition;
                    parseClassDecl((UNamespace) topPackage);
                    return;
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    break;
                case 35:
                    expectToken(35);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 70:
                    expectToken(70);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                default:
                    errorPositions[13] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Top-level path for kind 32 ("enum"): only kinds 54 and 70 may come first, and the whole path
     * is rejected under edition "J" before anything is consumed.
     */
    private static final void parsePackageClassMembers(UPackage topPackage) throws SyntaxException {
        rejectJdk5Syntax();
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 54:
                case 70:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 54:
                            expectToken(54);
                            break;
                        case 70:
                            expectToken(70);
                            break;
                        default:
                            errorPositions[13] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    setVisibilityFromToken();
                    readModifierToken();
                    continue;
                default:
                    errorPositions[12] = tokenPosition;
                    parseEnumDecl((UNamespace) topPackage);
                    return;
            }
        }
    }

    /**
     * Consumes a kind 25 declaration that is not recorded, as met inside bodies the parser does
     * not model: its name, an optional kind 33 part, an optional kind 42 list, and a body read by
     * parseInterfaceBody.
     */
    private static final void parseAnnotationTypeDecl() throws SyntaxException {
        expectToken(25);
        expectToken(79);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 33:
                expectToken(33);
                parseQualifiedNameTail();
                break;
            default:
                errorPositions[14] = tokenPosition;
                break;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 42:
                expectToken(42);
                parseThrowsList();
                break;
            default:
                errorPositions[15] = tokenPosition;
                break;
        }
        parseInterfaceBody();
    }

    /**
     * Records a class. Only the first owned element with this name is examined: it is reused when
     * it is a classifier, and otherwise a new classifier is created under the namespace. Type
     * parameters are consumed and dropped.
     */
    private static final void parseClassDecl(UNamespace namespace) throws SyntaxException {
        expectToken(25);
        Token tkn = expectToken(79);
        parseOptionalTypeParams();
        String className = tkn.image;
        List ownedEleList = namespace.getOwnedElements(new UName(className));
        UClassifier uclass;
        SimpleClassifier adapter;
        if (!ownedEleList.isEmpty() && ownedEleList.get(0) instanceof UClassifier) {
            uclass = (UClassifier) ownedEleList.get(0);
            adapter = new SimpleClassifier(modelStore, uclass);
        } else {
            adapter = new SimpleClassifier(modelStore);
            uclass = adapter.createClassifier(namespace, className);
        }
        // Visibility and flags come from the modifier loop that called this method, so that loop
        // must have filled them.
        uclass.getNamespaceOwnership().setVisibility(currentVisibility);
        if (abstractModifier) {
            uclass.setAbstract(true);
        }
        if (leafModifier) {
            uclass.setLeaf(true);
        }
        // Taken after the classifier is settled and before any member is parsed, so the pending
        // comment belongs to the class rather than to its first member.
        applyDefinitionComment(adapter);

        // Removing every relationship, attribute and operation before reading the body makes a
        // repeated parse of the same class rebuild it rather than add duplicates.
        removeGeneralizationLinks(uclass);
        adapter.removeAllInterfaces();
        removeAssociationEnds(uclass);
        removeAllGeneralizations(uclass);
        removeDependencies(uclass);

        removeAttributes(uclass);
        removeOperations(uclass);

        // Opens a row scope for this class on top of the current one. The ClassifierBinding is
        // queued with this store, and the kind 33 and 42 name lists below are added to the same
        // store object as guard and action rows.
        rowStore = new RowStore(rowStore);
        pendingElements.add(new ClassifierBinding(uclass, rowStore));

        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 33:
                expectToken(33);
                // Each name in the list becomes one row; for a list a.B and C the rows are
                // {"a","B"} and {"C"}.
                String[][] superNames = parseNameMatrix();
                for (int i = 0; i < superNames.length; i++) {
                    rowStore.addGuardRow(superNames[i]);
                }
                break;
            default:
                errorPositions[16] = tokenPosition;
                break;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 42:
                expectToken(42);
                String[][] interfaceNames = parseNameMatrix();
                for (int i = 0; i < interfaceNames.length; i++) {
                    rowStore.addActionRow(interfaceNames[i]);
                }
                break;
            default:
                errorPositions[17] = tokenPosition;
                break;
        }
        parseClassMembers(uclass);
    }

    private static void parseOptionalTypeParams() throws SyntaxException {
        // A type parameter list is consumed only when the next kind is 95, and under edition "J"
        // that fails the parse.
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 95:
                parseTypeParams();
                break;
            default:
                break;
        }
    }

    private static final void parseTypeParams() throws SyntaxException {
        rejectJdk5Syntax();
        expectToken(95);
        Stack st = new Stack();
        // The 95 just consumed is pushed so parseTypeParamBody counts nesting from depth one.
        st.push(currentToken);
        parseTypeParamBody(st);
    }

    // consumes tokens until the '<' brackets on the stack are closed
    public static boolean parseTypeParamBody(Stack st) throws SyntaxException {
        // Kind 95 pushes and recurses with the same stack; kind 94 pops one entry, 117 two and 118
        // three, counting the shared pop after the switch. When the stack empties, true is
        // returned and every enclosing call returns at once. For 79, 95, 79, 117 after the first
        // 95, the inner 95 pushes and recurses, the 117 pops both entries, and true unwinds both
        // calls.
        while (true) {
            Token tkn = nextToken();
            switch (tkn.kind) {
                case 94:
                    break;
                case 95:
                    st.push(tkn);
                    if (parseTypeParamBody(st)) {
                        return true;
                    }
                    continue;
                case 118:
                    st.pop();
                    // falls through
                case 117:
                    st.pop();
                    break;
                default:
                    continue;
            }
            st.pop();
            return st.isEmpty();
        }
    }

    /**
     * Records an enum much as parseClassDecl records a class, but with kind 32, no type parameters
     * and no kind 33 list, and without applying the abstract and leaf flags.
     */
    private static final void parseEnumDecl(UNamespace namespace) throws SyntaxException {
        expectToken(32);
        String enumName = expectToken(79).image;
        List ownedEleList = namespace.getOwnedElements(new UName(enumName));
        UClassifier uclass;
        SimpleClassifier adapter;
        if (!ownedEleList.isEmpty() && ownedEleList.get(0) instanceof UClassifier) {
            uclass = (UClassifier) ownedEleList.get(0);
            adapter = new SimpleClassifier(modelStore, uclass);
        } else {
            adapter = new SimpleClassifier(modelStore);
            uclass = adapter.createClassifier(namespace, enumName);
        }
        uclass.getNamespaceOwnership().setVisibility(currentVisibility);

        // The stereotype is added only when the classifier does not already carry "enum", so
        // parsing the same enum twice does not stack stereotypes.
        if (!"enum".equals(uclass.getStereotypeString())) {
            adapter.addStereotype("enum");
        }

        applyDefinitionComment(adapter);

        removeGeneralizationLinks(uclass);
        adapter.removeAllInterfaces();
        removeAssociationEnds(uclass);
        removeAllGeneralizations(uclass);
        removeDependencies(uclass);

        removeAttributes(uclass);
        removeOperations(uclass);

        rowStore = new RowStore(rowStore);
        pendingElements.add(new ClassifierBinding(uclass, rowStore));

        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 42:
                expectToken(42);
                String[][] interfaceNames = parseNameMatrix();
                for (int i = 0; i < interfaceNames.length; i++) {
                    rowStore.addActionRow(interfaceNames[i]);
                }
                break;
            default:
                errorPositions[17] = tokenPosition;
                break;
        }
        parseEnumBody(uclass);
    }

    /**
     * The constants come first; their list ends at the first token that is not a kind 89
     * separator, and a following kind 88 is consumed by parseClassBodyLoop as an empty member.
     */
    private static final void parseEnumBody(UClassifier classifier) throws SyntaxException {
        expectToken(84);
        parseEnumConstants(classifier);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 30:
                case 32:
                case 35:
                case 37:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 60:
                case 64:
                case 67:
                case 68:
                case 79:
                case 84:
                case 88:
                case 92:
                    parseClassBodyLoop(classifier);
                    continue;
                default:
                    errorPositions[19] = tokenPosition;
                    expectToken(85);
                    return;
            }
        }
    }

    /**
     * Consumes a body whose members are not recorded, as for kind 25 declarations in unmodeled
     * contexts and for the body after a creation expression; each member goes through parseMember.
     */
    private static final void parseInterfaceBody() throws SyntaxException {
        expectToken(84);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 30:
                case 35:
                case 37:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 60:
                case 64:
                case 67:
                case 68:
                case 79:
                case 84:
                    parseMember();
                    continue;
                default:
                    errorPositions[18] = tokenPosition;
                    expectToken(85);
                    return;
            }
        }
    }

    /**
     * Recorded class body: each member start is checked, kinds 92 and 95 are rejected under
     * edition "J", and parseClassBodyLoop handles the member. The loop ends on the closing kind
     * 85.
     */
    private static final void parseClassMembers(UClassifier classifier) throws SyntaxException {
        expectToken(84);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 30:
                case 32:
                case 35:
                case 37:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 60:
                case 64:
                case 67:
                case 68:
                case 70:
                case 79:
                case 84:
                case 88:
                    break;
                case 92:
                case 95:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[19] = tokenPosition;
                    expectToken(85);
                    return;
            }
            parseClassBodyLoop(classifier);
        }
    }

    /**
     * Consumes any run of kinds 18, 35, 52, 53, 54, 57 and 70 and then a kind 25 declaration
     * through parseAnnotationTypeDecl. Nothing reaches the model and the visibility fields are not
     * touched.
     */
    private static final void parseInnerModifiers() throws SyntaxException {
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 18:
                            expectToken(18);
                            continue;
                        case 35:
                            expectToken(35);
                            continue;
                        case 52:
                            expectToken(52);
                            continue;
                        case 53:
                            expectToken(53);
                            continue;
                        case 54:
                            expectToken(54);
                            continue;
                        case 57:
                            expectToken(57);
                            continue;
                        case 70:
                            expectToken(70);
                            continue;
                        default:
                            errorPositions[21] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                default:
                    errorPositions[20] = tokenPosition;
                    parseAnnotationTypeDecl();
                    return;
            }
        }
    }

    /**
     * Member dispatch for bodies that are not recorded. The checks run in a fixed order: a
     * constructor header also has a kind 82 before 88, so isMethodAhead must come before
     * isFieldAhead, and the block and declaration checks come first because their leading
     * modifiers overlap with member modifiers.
     */
    private static final void parseMember() throws SyntaxException {
        if (isBlockStartAhead()) {
            parseNullToken();
        } else if (isMemberModifierAhead()) {
            parseInnerModifiers();
        } else if (isPackageAhead()) {
            parseClassBodyDeclTop();
        } else if (isQualifiedTypeAhead()) {
            parseClassDeclBody();
        } else if (isMethodAhead()) {
            parseMethodOrCtorBody();
        } else if (isFieldAhead()) {
            parseInterfaceMemberSimple();
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 19:
                case 21:
                case 24:
                case 30:
                case 35:
                case 37:
                case 45:
                case 47:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 64:
                case 68:
                case 79:
                    parseFieldOrMethod();
                    break;
                default:
                    errorPositions[22] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Handles one member of a recorded classifier: a bare 88, a skipped initializer block, a
     * nested kind 25, 32 or 46 declaration, a skipped "@" 46 declaration, a constructor, a method,
     * or else a field list. For 54, 79, 79, 82 isMethodAhead fails at position 3 and isFieldAhead
     * finds the 82, so it is a method; 54, 79, 82 is a constructor; 54, 79, 79, 93 fails both and
     * is a field.
     */
    private static final void parseClassBodyLoop(UClassifier classifier) throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 88:
                expectToken(88);
                break;
            default:
                errorPositions[23] = tokenPosition;
                if (isBlockStartAhead()) {
                    parseNullToken();
                    break;
                }
                if (isMemberModifierAhead()) {
                    parseClassMemberBody(classifier);
                    break;
                }
                if (isInterfaceMemberAhead()) {
                    parseClassBody(classifier);
                    break;
                }
                if (isPackageAhead()) {
                    // The classifier is passed as the namespace, so a nested declaration is found
                    // or created among the classifier's own owned elements.
                    parseNamespaceBody((UNamespace) classifier);
                    break;
                }
                if (isQualifiedTypeAhead()) {
                    parseQualifiedClassType(classifier);
                    break;
                }
                if (isMethodAhead()) {
                    parseConstructorDecl(classifier);
                    break;
                }
                if (isFieldAhead()) {
                    parseMethodDecl(classifier);
                    break;
                }
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 19:
                    case 21:
                    case 24:
                    case 30:
                    case 35:
                    case 37:
                    case 45:
                    case 47:
                    case 52:
                    case 53:
                    case 54:
                    case 56:
                    case 57:
                    case 64:
                    case 68:
                    case 79:
                    case 92:
                        parseFieldsSection(classifier);
                        return;
                    default:
                        errorPositions[24] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
        }
    }

    /**
     * Same scan as isImportAhead with kinds 52, 53 and 57 also allowed, as a declaration nested in
     * a class body may carry them.
     */
    private static boolean isQualifiedTypeAhead() {
        int i = 1;
        Token tkn = peekToken(1);
        while (true) {
            switch (tkn.kind) {
                case 18:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    i++;
                    break;
                case 92:
                    if (peekToken(i + 1).kind == 46) {
                        return true;
                    }
                    i = skipTypeArgumentsAt(i);
                    break;
                default:
                    return false;
            }
            tkn = peekToken(i);
        }
    }

    /**
     * Skips an "@"-led kind 46 declaration met inside an unrecorded body. Modifiers and "@" groups
     * are consumed until kind 92 precedes 46, then the name and the balanced body are passed over.
     * The whole path is rejected under edition "J".
     */
    private static void parseClassDeclBody() throws SyntaxException {
        rejectJdk5Syntax();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    continue;
                case 52:
                    expectToken(52);
                    continue;
                case 53:
                    expectToken(53);
                    continue;
                case 54:
                    expectToken(54);
                    continue;
                case 57:
                    expectToken(57);
                    continue;
                case 70:
                    expectToken(70);
                    continue;
                case 92:
                    if (peekToken(2).kind == 46) {
                        expectToken(92);
                        expectToken(46);
                        expectToken(79);
                        parseBlock();
                        return;
                    }
                    parseQualifiedName();
                    continue;
                default:
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Same token path as parseClassDeclBody, used inside a recorded body; the declaration is
     * skipped and nothing is added to the classifier.
     */
    private static void parseQualifiedClassType(UClassifier classifier) throws SyntaxException {
        rejectJdk5Syntax();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    continue;
                case 52:
                    expectToken(52);
                    continue;
                case 53:
                    expectToken(53);
                    continue;
                case 54:
                    expectToken(54);
                    continue;
                case 57:
                    expectToken(57);
                    continue;
                case 70:
                    expectToken(70);
                    continue;
                case 92:
                    if (peekToken(2).kind == 46) {
                        expectToken(92);
                        expectToken(46);
                        expectToken(79);
                        parseBlock();
                        return;
                    }
                    parseQualifiedName();
                    continue;
                default:
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Top-level path for kind 46 declarations: the modifier loop fills visibility and flags, and
     * parseInterfaceDecl records the declaration in the package.
     */
    private static final void parseTopLevelClass(UPackage topPackage) throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 70:
                    break;
                case 92:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[27] = tokenPosition;
                    parseInterfaceDecl((UNamespace) topPackage);
                    return;
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    break;
                case 35:
                    expectToken(35);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 70:
                    expectToken(70);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                default:
                    errorPositions[28] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Consumes modifiers and then a kind 46 declaration through parseAnnotationBody; the
     * visibility and flags set here are applied to no model element.
     */
    private static final void parseClassBodyDeclTop() throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 18:
                            expectToken(18);
                            break;
                        case 35:
                            expectToken(35);
                            break;
                        case 52:
                            expectToken(52);
                            break;
                        case 53:
                            expectToken(53);
                            break;
                        case 54:
                            expectToken(54);
                            break;
                        case 57:
                            expectToken(57);
                            break;
                        case 70:
                            expectToken(70);
                            break;
                        default:
                            errorPositions[30] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    setVisibilityFromToken();
                    readModifierToken();
                    continue;
                default:
                    errorPositions[29] = tokenPosition;
                    parseAnnotationBody();
                    return;
            }
        }
    }

    /**
     * Nested kind 46 declaration in a recorded classifier or interface: the same modifier loop as
     * parseTopLevelClass, with kind 57 also allowed, recording the declaration inside the given
     * namespace.
     */
    private static final void parseNamespaceBody(UNamespace namespace) throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    break;
                case 92:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[31] = tokenPosition;
                    parseInterfaceDecl(namespace);
                    return;
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    break;
                case 35:
                    expectToken(35);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 57:
                    expectToken(57);
                    break;
                case 70:
                    expectToken(70);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                default:
                    errorPositions[32] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Nested kind 25 declaration in a recorded classifier: the modifier loop fills visibility and
     * flags, and parseClassDecl records the class as an owned element of this classifier.
     */
    private static final void parseClassMemberBody(UClassifier classifier) throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                    break;
                case 92:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[33] = tokenPosition;
                    parseClassDecl((UNamespace) classifier);
                    return;
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    break;
                case 35:
                    expectToken(35);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 57:
                    expectToken(57);
                    break;
                case 70:
                    expectToken(70);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                default:
                    errorPositions[34] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Nested kind 32 ("enum") declaration in a recorded classifier; the whole path is rejected
     * under edition "J".
     */
    private static final void parseClassBody(UClassifier classifier) throws SyntaxException {
        rejectJdk5Syntax();
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 52:
                case 53:
                case 54:
                case 57:
                case 70:
                case 92:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 18:
                            expectToken(18);
                            break;
                        case 52:
                            expectToken(52);
                            break;
                        case 53:
                            expectToken(53);
                            break;
                        case 54:
                            expectToken(54);
                            break;
                        case 57:
                            expectToken(57);
                            break;
                        case 70:
                            expectToken(70);
                            break;
                        case 92:
                            parseQualifiedName();
                            break;
                        default:
                            errorPositions[34] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    setVisibilityFromToken();
                    readModifierToken();
                    continue;
                default:
                    errorPositions[33] = tokenPosition;
                    parseEnumDecl((UNamespace) classifier);
                    return;
            }
        }
    }

    /**
     * Consumes a kind 46 declaration that is not recorded: its name, an optional kind 33 list,
     * then a body whose members go through parseInterfaceMember until kind 85.
     */
    private static final void parseAnnotationBody() throws SyntaxException {
        expectToken(46);
        expectToken(79);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 33:
                expectToken(33);
                parseThrowsList();
                break;
            default:
                errorPositions[35] = tokenPosition;
                break;
        }
        expectToken(84);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 30:
                case 35:
                case 37:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 60:
                case 64:
                case 67:
                case 68:
                case 79:
                    parseInterfaceMember();
                    continue;
                default:
                    errorPositions[36] = tokenPosition;
                    expectToken(85);
                    return;
            }
        }
    }

    /**
     * Records a kind 46 declaration through a SimpleInterface adapter, reusing the first owned
     * element with that name or creating a new interface.
     */
    private static final void parseInterfaceDecl(UNamespace namespace) throws SyntaxException {
        ClassifierBinding binding = null;
        expectToken(46);
        expectToken(79);
        // peekToken(0) is the name token just consumed, read before type parameters move the
        // current token on.
        String intrName = peekToken(0).image;
        parseOptionalTypeParams();
        List ownedEleList = namespace.getOwnedElements(new UName(intrName));
        UClassifier uclass;
        SimpleInterface adapter;
        if (ownedEleList.size() >= 1) {
            uclass = (UClassifier) ownedEleList.get(0);
            adapter = new SimpleInterface(modelStore, uclass);
        } else {
            adapter = new SimpleInterface(modelStore);
            uclass = adapter.createInterface(namespace, intrName);
        }

        uclass.getNamespaceOwnership().setVisibility(currentVisibility);
        if (abstractModifier) {
            uclass.setAbstract(true);
        }
        if (leafModifier) {
            uclass.setLeaf(true);
        }

        removeGeneralizationLinks(uclass);
        removeAssociationEnds(uclass);
        removeAllGeneralizations(uclass);
        removeDependencies(uclass);

        removeAttributes(uclass);
        removeOperations(uclass);

        // The pending definition comment is attached after the old members are removed but still
        // before any member of this body is parsed.
        applyDefinitionComment(adapter);

        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 33:
                expectToken(33);
                String[][] superNames = parseNameMatrix();
                // A new row scope and binding exist only when a kind 33 list is present. Without
                // one nothing is queued for the interface itself, and its members' resolvers are
                // given the enclosing rowStore.
                rowStore = new RowStore(rowStore);
                binding = new ClassifierBinding(uclass, rowStore);
                for (int i = 0; i < superNames.length; i++) {
                    rowStore.addGuardRow(superNames[i]);
                }
                break;
            default:
                errorPositions[37] = tokenPosition;
                break;
        }
        if (binding != null) {
            pendingElements.add(binding);
        }
        expectToken(84);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 30:
                case 32:
                case 35:
                case 37:
                case 45:
                case 46:
                case 47:
                case 48:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 60:
                case 64:
                case 67:
                case 68:
                case 79:
                case 92:
                case 95:
                    parseInterfaceElement(uclass);
                    continue;
                default:
                    errorPositions[38] = tokenPosition;
                    expectToken(85);
                    return;
            }
        }
    }

    /**
     * Member dispatch for an unrecorded kind 46 body. Unlike parseMember there is no block or
     * constructor check, so such members fall to the field or method paths.
     */
    private static final void parseInterfaceMember() throws SyntaxException {
        if (isMemberModifierAhead()) {
            parseInnerModifiers();
        } else if (isPackageAhead()) {
            parseClassBodyDeclTop();
        } else if (isQualifiedTypeAhead()) {
            parseClassDeclBody();
        } else if (isFieldAhead()) {
            parseInterfaceMemberSimple();
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 19:
                case 21:
                case 24:
                case 30:
                case 35:
                case 37:
                case 45:
                case 47:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 64:
                case 68:
                case 79:
                case 92:
                    parseFieldOrMethod();
                    break;
                default:
                    errorPositions[39] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Member dispatch for a recorded kind 46 body. Nested declarations are recorded inside the
     * interface and a kind 88 right after one is consumed. Members with a kind 82 before 88 or 93
     * become operations, and the rest become attributes through parseFieldsSection. There is no
     * constructor or block check here.
     */
    private static final void parseInterfaceElement(UClassifier classifier) throws SyntaxException {
        if (isMemberModifierAhead()) {
            parseClassMemberBody(classifier);
            if (peekToken(1).kind == 88) {
                expectToken(88);
            }
        } else if (isInterfaceMemberAhead()) {
            parseClassBody(classifier);
            if (peekToken(1).kind == 88) {
                expectToken(88);
            }
        } else if (isPackageAhead()) {
            parseNamespaceBody((UNamespace) classifier);
            if (peekToken(1).kind == 88) {
                expectToken(88);
            }
        } else if (isQualifiedTypeAhead()) {
            parseQualifiedClassType(classifier);
            if (peekToken(1).kind == 88) {
                expectToken(88);
            }
        } else if (isFieldAhead()) {
            parseMethodDecl(classifier);
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 19:
                case 21:
                case 24:
                case 30:
                case 35:
                case 37:
                case 45:
                case 47:
                case 52:
                case 53:
                case 54:
                case 56:
                case 57:
                case 64:
                case 68:
                case 79:
                case 92:
                    parseFieldsSection(classifier);
                    break;
                default:
                    errorPositions[40] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Consumes an unrecorded field declaration: modifiers and "@" groups, a type through
     * parseTypeName, then one or more declarators separated by kind 89, ending with kind 88.
     */
    private static final void parseFieldOrMethod() throws SyntaxException {
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 64:
                case 68:
                case 92:
                    // A continue inside this inner switch continues the outer while loop, so each
                    // consumed modifier sends control back to the first switch to test the next
                    // token.
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 35:
                            expectToken(35);
                            continue;
                        case 52:
                            expectToken(52);
                            continue;
                        case 53:
                            expectToken(53);
                            continue;
                        case 54:
                            expectToken(54);
                            continue;
                        case 57:
                            expectToken(57);
                            continue;
                        case 64:
                            expectToken(64);
                            continue;
                        case 68:
                            expectToken(68);
                            continue;
                        case 92:
                            parseQualifiedName();
                            continue;
                        default:
                            errorPositions[42] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                default:
                    errorPositions[41] = tokenPosition;
                    parseTypeName();
                    parseVariableDeclarator();
                    while (true) {
                        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                            case 89:
                                expectToken(89);
                                parseVariableDeclarator();
                                continue;
                            default:
                                errorPositions[43] = tokenPosition;
                                expectToken(88);
                                return;
                        }
                    }
            }
        }
    }

    /**
     * Sets shared state once for all constants: public visibility with the abstract, leaf and
     * static flags set, so each constant attribute is frozen and has classifier scope, and the
     * type names are just the enum's own name. The starting dims is saved and restored before each
     * later constant because parseVariableName adds to holder.dims. For constants RED and GREEN in
     * an enum Color, attributes RED and GREEN are created, each typed by {"Color"}.
     */
    private static final void parseEnumConstants(UClassifier classifier) throws SyntaxException {
        declHolder.reset();
        currentVisibility = UVisibilityKind.PUBLIC;
        abstractModifier = true;
        leafModifier = true;
        staticModifier = true;
        declHolder.names = new String[]{classifier.getNameString()};
        int dims = declHolder.dims;
        parseEnumConstant(classifier, declHolder);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 89:
                    expectToken(89);
                    declHolder.dims = dims;
                    parseEnumConstant(classifier, declHolder);
                    continue;
                default:
                    errorPositions[47] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Reads a field list for a recorded classifier: the modifier loop fills visibility and flags,
     * parseDeclarator reads the type, and each declarator becomes an attribute. The type's
     * dimension count is saved so every declarator starts from it: for a type with one 86 87 pair,
     * a declarator with another pair and then a plain one, the first attribute gets dims 2 and the
     * second, after the reset, gets 1.
     */
    private static final void parseFieldsSection(UClassifier classifier) throws SyntaxException {
        declHolder.reset();
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 35:
                case 52:
                case 53:
                case 54:
                case 57:
                case 64:
                case 68:
                    break;
                case 92:
                    rejectJdk5Syntax();
                    break;
                default: {
                    errorPositions[44] = tokenPosition;
                    declHolder = parseDeclarator();
                    int dims = declHolder.dims;
                    parseFieldDeclarator(classifier, declHolder);
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        // A balanced kind 84 group right after the first declarator is skipped
                        // before the separator loop.
                        case 84:
                            parseBlock();
                            break;
                        default:
                            errorPositions[46] = tokenPosition;
                            break;
                    }
                    while (true) {
                        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                            case 89:
                                expectToken(89);
                                declHolder.dims = dims;
                                parseFieldDeclarator(classifier, declHolder);
                                continue;
                            default:
                                errorPositions[47] = tokenPosition;
                                expectToken(88);
                                return;
                        }
                    }
                }
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 35:
                    expectToken(35);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 57:
                    expectToken(57);
                    break;
                case 64:
                    expectToken(64);
                    break;
                case 68:
                    expectToken(68);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                default:
                    errorPositions[45] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Unrecorded declarator: a name with optional 86 87 pairs, and an initializer after kind 93
     * that is consumed without keeping its text.
     */
    private static final void parseVariableDeclarator() throws SyntaxException {
        parseScope();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
                expectToken(93);
                parseVariableInitializer();
                break;
            default:
                errorPositions[48] = tokenPosition;
                break;
        }
    }

    private static final void parseEnumConstant(UClassifier classifier, DeclHolder holder) throws SyntaxException {
        // Nothing is consumed unless the next token is kind 79, so an empty constant list, or one
        // ending with a separator, leaves the following token to the caller.
        if (peekToken(1).kind != 79) {
            return;
        }
        DeclHolder decl = parseVariableName(holder);
        // The text starts from holder.names[0], which parseEnumConstants set to the enum's name,
        // not the constant's. Kinds 82 and 83 add "(" and ")", a kind 89 inside them adds ",", and
        // other tokens add expression text. For constant RED with arguments 1 and 2 in an enum
        // Color the text is "Color(1,2)".
        String initialValue = holder.names[0];
        int depth = 0;
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 82:
                    depth++;
                    initialValue = initialValue + "(";
                    expectToken(82);
                    continue;
                case 83:
                    depth--;
                    initialValue = initialValue + ")";
                    expectToken(83);
                    continue;
                case 84:
                    parseBlock();
                    break;
                case 85:
                case 88:
                    break;
                case 89:
                    // At depth 0 a kind 89 ends this constant and is left for parseEnumConstants
                    // to consume as the separator.
                    if (depth == 0) {
                        break;
                    }
                    initialValue = initialValue + ",";
                    expectToken(89);
                    continue;
                default:
                    initialValue = initialValue + parseExpressionText();
                    continue;
            }
            // Text equal to the bare enum name, or that name followed by "()", carries no
            // arguments, so no initial value is stored.
            if (initialValue.equals(holder.names[0]) || initialValue.equals(holder.names[0] + "()")) {
                initialValue = null;
            }
            String attrName = decl.name;
            List structuralFeatures = classifier.getStructuralFeatures();
            UAttribute existing = null;
            for (int i = 0; i < structuralFeatures.size(); i++) {
                UAttribute attribute = (UAttribute) structuralFeatures.get(i);
                // Attributes are matched by their string form, and an earlier attribute with the
                // same name is removed so a repeated name replaces the old attribute instead of
                // duplicating it.
                if (attribute.toString().equals(attrName)) {
                    existing = attribute;
                    break;
                }
            }
            if (existing != null) {
                SimpleUmlUtil.getSimpleUml(existing).remove();
            }
            createAttributeDecl(classifier, decl.name, initialValue, decl);
            return;
        }
    }

    /**
     * Records one field declarator: the name and its extra dims go into the holder, an initializer
     * after kind 93 is rebuilt as text, and an earlier attribute with the same name is removed
     * before the new one is created. With no initializer the initial value is null.
     */
    private static final void parseFieldDeclarator(UClassifier classifier, DeclHolder holder) throws SyntaxException {
        String initialValue = null;
        DeclHolder decl = parseVariableName(holder);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
                expectToken(93);
                initialValue = parseVariableInitializerText();
                break;
            default:
                errorPositions[49] = tokenPosition;
                break;
        }
        String attrName = decl.name;
        List structuralFeatures = classifier.getStructuralFeatures();
        UAttribute existing = null;
        for (int i = 0; i < structuralFeatures.size(); i++) {
            UAttribute attribute = (UAttribute) structuralFeatures.get(i);
            if (attribute.toString().equals(attrName)) {
                existing = attribute;
                break;
            }
        }
        if (existing != null) {
            SimpleUmlUtil.getSimpleUml(existing).remove();
        }
        createAttributeDecl(classifier, decl.name, initialValue, decl);
    }

    /**
     * Unrecorded declarator name: kind 79, or kind 32 ("enum") when 79 fails, followed by any
     * number of 86 87 pairs.
     */
    private static final void parseScope() throws SyntaxException {
        try {
            expectToken(79);
        } catch (SyntaxException ex) {
            expectToken(32);
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    expectToken(87);
                    continue;
                default:
                    errorPositions[50] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Like parseScope, but records the name in holder.name and adds one to holder.dims for each 86
     * 87 pair; it returns the same holder it was given.
     */
    private static final DeclHolder parseVariableName(DeclHolder holder) throws SyntaxException {
        Token tkn;
        try {
            tkn = expectToken(79);
        } catch (SyntaxException ex) {
            tkn = expectToken(32);
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    expectToken(87);
                    holder.dims++;
                    continue;
                default:
                    errorPositions[51] = tokenPosition;
                    holder.name = tkn.image;
                    return holder;
            }
        }
    }

    /**
     * The start set covers every kind that can begin an expression, plus 84 for an array
     * initializer; any other token raises the error.
     */
    private static final void parseVariableInitializer() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109:
                parseAssignment();
                break;
            case 84:
                parseArrayInit();
                break;
            default:
                errorPositions[52] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Text twin of parseVariableInitializer; its result becomes the attribute's initial value.
     */
    private static final String parseVariableInitializerText() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109:
                return parseExpressionText();
            case 84:
                return parseArrayInitText();
            default:
                errorPositions[53] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * A kind 89 directly followed by 85 is left by the loop and then taken as an optional trailing
     * separator, so a list ending in a separator is accepted, as is an empty list.
     */
    private static final void parseArrayInit() throws SyntaxException {
        expectToken(84);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 84:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109:
                parseVariableInitializer();
                while (peekToken(1).kind == 89 && peekToken(2).kind != 85) {
                    expectToken(89);
                    parseVariableInitializer();
                }
                break;
            default:
                errorPositions[54] = tokenPosition;
                break;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 89:
                expectToken(89);
                break;
            default:
                errorPositions[55] = tokenPosition;
                break;
        }
        expectToken(85);
    }

    /**
     * Each element text is rebuilt by parseVariableInitializerText and joined with the separator
     * token images. A trailing separator before kind 85 is kept as ",".
     */
    private static final String parseArrayInitText() throws SyntaxException {
        String text = "";
        expectToken(84);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 84:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109: {
                // For elements 1 and 2 the text is the opening token's image, "1", the separator's
                // image, "2" and "}", with no spaces added between them.
                String head = text + peekToken(0).image;
                text = head + parseVariableInitializerText();
                while (peekToken(1).kind == 89 && peekToken(2).kind != 85) {
                    expectToken(89);
                    String next = text + peekToken(0).image;
                    text = next + parseVariableInitializerText();
                }
                break;
            }
            default:
                errorPositions[56] = tokenPosition;
                break;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 89:
                expectToken(89);
                text = text + ",";
                break;
            default:
                errorPositions[57] = tokenPosition;
                break;
        }
        expectToken(85);
        return text + "}";
    }

    /**
     * Unrecorded method: modifiers, "@" groups and type parameters, a type or kind 67, the name
     * and parameters with trailing dims, an optional kind 63 list, then a skipped body or a kind
     * 88.
     */
    private static final void parseInterfaceMemberSimple() throws SyntaxException {
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 48:
                case 52:
                case 53:
                case 54:
                case 57:
                case 60:
                case 92:
                case 95:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 18:
                            expectToken(18);
                            continue;
                        case 35:
                            expectToken(35);
                            continue;
                        case 48:
                            expectToken(48);
                            continue;
                        case 52:
                            expectToken(52);
                            continue;
                        case 53:
                            expectToken(53);
                            continue;
                        case 54:
                            expectToken(54);
                            continue;
                        case 57:
                            expectToken(57);
                            continue;
                        case 60:
                            expectToken(60);
                            continue;
                        case 92:
                            parseQualifiedName();
                            continue;
                        case 95:
                            parseOptionalTypeParams();
                            continue;
                        default:
                            errorPositions[59] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                default:
                    errorPositions[58] = tokenPosition;
                    parseTypeOrVoid();
                    parseMethodSignature();
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 63:
                            expectToken(63);
                            parseThrowsList();
                            break;
                        default:
                            errorPositions[60] = tokenPosition;
                            break;
                    }
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 84:
                            parseBlockStatement();
                            break;
                        case 88:
                            expectToken(88);
                            break;
                        default:
                            errorPositions[61] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    return;
            }
        }
    }

    /**
     * Records an operation for a member with a kind 82 before 88 or 93: the modifier loop fills
     * visibility and flags, parseFieldSignature reads the return type into the shared holder, and
     * parseMethodDeclarator creates the operation and its parameters. The kind 63 list is consumed
     * and dropped, and the body is skipped.
     */
    private static final void parseMethodDecl(UClassifier classifier) throws SyntaxException {
        setPackageVisibility();
        resetModifiers();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                case 35:
                case 48:
                case 52:
                case 53:
                case 54:
                case 57:
                case 60:
                case 70:
                    break;
                case 92:
                case 95:
                    rejectJdk5Syntax();
                    break;
                default:
                    errorPositions[62] = tokenPosition;
                    parseMethodDeclarator(classifier, parseFieldSignature());
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 63:
                            expectToken(63);
                            parseThrowsList();
                            break;
                        default:
                            errorPositions[64] = tokenPosition;
                            break;
                    }
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 84:
                            parseBlockStatement();
                            break;
                        case 88:
                            expectToken(88);
                            break;
                        default:
                            errorPositions[65] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    return;
            }
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 18:
                    expectToken(18);
                    break;
                case 35:
                    expectToken(35);
                    break;
                case 48:
                    expectToken(48);
                    break;
                case 52:
                    expectToken(52);
                    break;
                case 53:
                    expectToken(53);
                    break;
                case 54:
                    expectToken(54);
                    break;
                case 57:
                    expectToken(57);
                    break;
                case 60:
                    expectToken(60);
                    break;
                case 70:
                    expectToken(70);
                    break;
                case 92:
                    parseQualifiedName();
                    break;
                case 95:
                    parseOptionalTypeParams();
                    break;
                default:
                    errorPositions[63] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
            setVisibilityFromToken();
            readModifierToken();
        }
    }

    /**
     * Name, parenthesized parameter list and trailing 86 87 pairs, all consumed without recording.
     */
    private static final void parseMethodSignature() throws SyntaxException {
        expectToken(79);
        parseParamDecl();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    expectToken(87);
                    continue;
                default:
                    errorPositions[66] = tokenPosition;
                    return;
            }
        }
    }

    private static final void parseMethodDeclarator(UClassifier classifier, DeclHolder holder) throws SyntaxException {
        // The name may be kind 41, 32 or 79. The token is read with peekToken(1) before it is
        // consumed, so tkn is the name itself.
        Token tkn = peekToken(1);
        if (tkn.kind == 41) {
            expectToken(41);
        } else if (tkn.kind == 32) {
            expectToken(32);
        } else {
            expectToken(79);
        }

        SimpleOperation adapter = new SimpleOperation(modelStore);
        UOperation operation = adapter.createOperation(classifier, tkn.image);
        operation.setVisibility(currentVisibility);
        if (abstractModifier) {
            operation.setAbstract(true);
        }
        if (leafModifier) {
            operation.setLeaf(true);
        }
        if (staticModifier) {
            operation.setOwnerScope(UScopeKind.CLASSIFIER);
        }

        // The return type is stored as a parameter with direction RETURN and placeholder type INT.
        // Its resolver is queued before the formal parameters, so in pendingElements an
        // operation's return entry precedes its parameters.
        JSimpleParameter paramAdapter = new JSimpleParameter(modelStore);
        JUParameter param = (JUParameter) paramAdapter.createParameter(operation, JUPrimitive.INT);
        paramAdapter.setDirection(UParameterDirectionKind.RETURN);
        ParameterValuesEditor editor = new ParameterValuesEditor(param, rowStore);
        // The holder's values are handed to the editor before parseFormalParams runs, because each
        // formal parameter resets and refills the same shared holder.
        editor.setValues(holder.names, holder.dims);
        pendingElements.add(editor);

        applyDefinitionComment(adapter);

        parseFormalParams(operation);

        // Trailing 86 87 pairs after the parameter list are consumed but do not change the return
        // type's dims, which were already handed over.
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    expectToken(87);
                    continue;
                default:
                    errorPositions[67] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Unrecorded parameter list: each parameter has an optional kind 35, a type and a name; the
     * closing kind 83 is expected inside the loop or after an empty list.
     */
    private static final void parseParamDecl() throws SyntaxException {
        expectToken(82);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 35:
            case 37:
            case 45:
            case 47:
            case 56:
            case 79:
                parseParamTypeList();
                while (true) {
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 89:
                            expectToken(89);
                            parseParamTypeList();
                            continue;
                        default:
                            errorPositions[68] = tokenPosition;
                            expectToken(83);
                            return;
                    }
                }
            default:
                errorPositions[69] = tokenPosition;
                break;
        }
        expectToken(83);
    }

    /**
     * Recorded parameter list: kind 82, zero or more parameters separated by 89, then kind 83;
     * each parameter is added to parent in source order.
     */
    private static final void parseFormalParams(UOperation parent) throws SyntaxException {
        expectToken(82);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 35:
            case 37:
            case 45:
            case 47:
            case 56:
            case 79:
                parseFormalParam(parent);
                while (true) {
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 89:
                            expectToken(89);
                            parseFormalParam(parent);
                            continue;
                        default:
                            errorPositions[70] = tokenPosition;
                            expectToken(83);
                            return;
                    }
                }
            default:
                errorPositions[71] = tokenPosition;
                break;
        }
        expectToken(83);
    }

    private static final void parseParamTypeList() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 35:
                expectToken(35);
                break;
            default:
                errorPositions[72] = tokenPosition;
                break;
        }
        parseTypeName();
        parseScope();
    }

    /**
     * Creates one IN parameter with placeholder type INT, named from the declarator, and queues
     * its resolver. Its dims are the type's pairs plus the name's: a type with one 86 87 pair and
     * a name followed by another pair give dims 2. A leading kind 35 is consumed but not recorded.
     */
    private static final void parseFormalParam(UOperation parent) throws SyntaxException {
        declHolder.reset();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 35:
                expectToken(35);
                break;
            default:
                errorPositions[73] = tokenPosition;
                break;
        }
        DeclHolder decl = parseVariableName(parseDeclarator());
        JSimpleParameter adapter = new JSimpleParameter(modelStore);
        JUParameter param = (JUParameter) adapter.createParameter(parent, JUPrimitive.INT);
        adapter.setName(decl.name);
        adapter.setDirection(UParameterDirectionKind.IN);
        ParameterValuesEditor editor = new ParameterValuesEditor(param, rowStore);
        editor.setValues(decl.names, decl.dims);
        pendingElements.add(editor);
    }

    /**
     * Unrecorded constructor: an optional single kind 52, 53 or 54, the name, the parameter list,
     * an optional kind 63 list and a skipped body.
     */
    private static final void parseMethodOrCtorBody() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 52:
            case 53:
            case 54:
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 52:
                        expectToken(52);
                        break;
                    case 53:
                        expectToken(53);
                        break;
                    case 54:
                        expectToken(54);
                        break;
                    default:
                        errorPositions[74] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
                break;
            default:
                errorPositions[75] = tokenPosition;
                break;
        }
        expectToken(79);
        parseParamDecl();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 63:
                expectToken(63);
                parseThrowsList();
                break;
            default:
                errorPositions[76] = tokenPosition;
                break;
        }
        parseBlock();
    }

    /**
     * Records a constructor as an operation named by its name token, with no return parameter.
     * Only visibility is applied; the modifier flags are neither reset nor read here.
     */
    private static final void parseConstructorDecl(UClassifier classifier) throws SyntaxException {
        declHolder.reset();
        setPackageVisibility();
        // enum constructors are always private
        if (isEnumStereotype(classifier)) {
            currentVisibility = UVisibilityKind.PRIVATE;
        }
        // The enum default is only a starting value: a kind 52, 53 or 54 consumed in this loop
        // still replaces it through setVisibilityFromToken.
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 52:
                case 53:
                case 54:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 52:
                            expectToken(52);
                            break;
                        case 53:
                            expectToken(53);
                            break;
                        case 54:
                            expectToken(54);
                            break;
                        default:
                            errorPositions[78] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    setVisibilityFromToken();
                    continue;
                case 92:
                    // An "@" group is rejected under edition "J" before it is consumed.
                    rejectJdk5Syntax();
                    parseQualifiedName();
                    continue;
                default: {
                    errorPositions[79] = tokenPosition;
                    expectToken(79);
                    SimpleOperation adapter = new SimpleOperation(modelStore);
                    // peekToken(0) is the kind 79 name just consumed.
                    UOperation operation = adapter.createOperation(classifier, peekToken(0).image);
                    applyDefinitionComment(adapter);
                    operation.setVisibility(currentVisibility);
                    parseFormalParams(operation);
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 63:
                            expectToken(63);
                            parseThrowsList();
                            break;
                        default:
                            errorPositions[80] = tokenPosition;
                            break;
                    }
                    parseBlock();
                    return;
                }
            }
        }
    }

    private static boolean isEnumStereotype(UClassifier classifier) {
        return "enum".equals(classifier.getStereotypeString());
    }

    /**
     * Skips an initializer block: an optional kind 57, then a balanced kind 84 group.
     */
    private static final void parseNullToken() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 57:
                expectToken(57);
                break;
            default:
                errorPositions[83] = tokenPosition;
                break;
        }
        parseBlockStatement();
    }

    /**
     * Consumes a type without keeping its text, but adds one to declHolder.dims for each kind 86,
     * so its callers share that counter. A kind 87 is consumed on its own, and a kind 91 ("...")
     * is accepted outside edition "J" without counting as a dimension.
     */
    private static final void parseTypeName() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
                parsePrimitiveKeyword();
                break;
            case 79:
                parseQualifiedNameTail();
                parseOptionalTypeParams();
                break;
            default:
                errorPositions[84] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    declHolder.dims++;
                    continue;
                case 87:
                    expectToken(87);
                    continue;
                case 91:
                    rejectJdk5Syntax();
                    expectToken(91);
                    continue;
                default:
                    errorPositions[85] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Reads a recorded type into the shared holder after resetting it. A primitive keyword becomes
     * the single name, a dotted name becomes its segments with any type arguments dropped, and
     * each kind 86 adds a dimension. For a.b.C followed by type arguments and one 86 87 pair,
     * names is {"a","b","C"} and dims is 1.
     */
    private static final DeclHolder parseDeclarator() throws SyntaxException {
        String primitiveName = "";
        String[] names = null;
        declHolder.reset();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
                primitiveName = parsePrimitiveName();
                break;
            case 79:
                names = parseNameArray();
                break;
            default:
                errorPositions[86] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    declHolder.dims++;
                    continue;
                case 87:
                    expectToken(87);
                    continue;
                case 91:
                    rejectJdk5Syntax();
                    expectToken(91);
                    continue;
                default:
                    errorPositions[87] = tokenPosition;
                    // A primitive image read above replaces the dotted names; otherwise names
                    // holds the segments.
                    if (primitiveName != null && primitiveName != "") {
                        declHolder.names = new String[]{primitiveName};
                    } else {
                        declHolder.names = names;
                    }
                    return declHolder;
            }
        }
    }

    /**
     * Text twin for types: a primitive image or a dotted name, plus "[]" for each 86 87 pair, so
     * a.b with two pairs gives "a.b[][]".
     */
    private static final String parseArrayTypeName() throws SyntaxException {
        String typeName;
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
                typeName = parsePrimitiveName();
                break;
            case 79:
                typeName = parseDotName();
                break;
            default:
                errorPositions[88] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 86:
                    expectToken(86);
                    expectToken(87);
                    typeName = typeName + "[]";
                    continue;
                default:
                    errorPositions[89] = tokenPosition;
                    return typeName;
            }
        }
    }

    /**
     * Accepts exactly the eight primitive kinds; parsePrimitiveName accepts the same ones and
     * returns the consumed token's image.
     */
    private static final void parsePrimitiveKeyword() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
                expectToken(19);
                break;
            case 21:
                expectToken(21);
                break;
            case 24:
                expectToken(24);
                break;
            case 30:
                expectToken(30);
                break;
            case 37:
                expectToken(37);
                break;
            case 45:
                expectToken(45);
                break;
            case 47:
                expectToken(47);
                break;
            case 56:
                expectToken(56);
                break;
            default:
                errorPositions[90] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    private static final String parsePrimitiveName() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
                expectToken(19);
                break;
            case 21:
                expectToken(21);
                break;
            case 24:
                expectToken(24);
                break;
            case 30:
                expectToken(30);
                break;
            case 37:
                expectToken(37);
                break;
            case 45:
                expectToken(45);
                break;
            case 47:
                expectToken(47);
                break;
            case 56:
                expectToken(56);
                break;
            default:
                errorPositions[91] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
        return peekToken(0).image;
    }

    /**
     * A type or kind 67, consumed without keeping text.
     */
    private static final void parseTypeOrVoid() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
            case 79:
                parseTypeName();
                break;
            case 67:
                expectToken(67);
                break;
            default:
                errorPositions[92] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Text twin: a type's text, or "void" for kind 67.
     */
    private static final String parseReturnType() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
            case 79:
                return parseArrayTypeName();
            case 67:
                expectToken(67);
                return "void";
            default:
                errorPositions[93] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * For kind 67 the holder ends with names {"void"} and dims 0; otherwise parseDeclarator fills
     * it, resetting it again first.
     */
    private static final DeclHolder parseFieldSignature() throws SyntaxException {
        DeclHolder d = JavaSourceParser.declHolder;
        d.reset();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 37:
            case 45:
            case 47:
            case 56:
            case 79:
                return parseDeclarator();
            case 67:
                expectToken(67);
                d.names = new String[]{"void"};
                return d;
            default:
                errorPositions[94] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * A dotted name whose later segments may be kind 41 as well as 79; a kind 90 not followed by
     * one of them is left unconsumed.
     */
    private static final void parseQualifiedNameTail() throws SyntaxException {
        expectToken(79);
        while (peekToken(1).kind == 90 && peekToken(2).kind == 41 || peekToken(1).kind == 90 && peekToken(2).kind == 79) {
            expectToken(90);
            if (peekToken(1).kind == 41) {
                expectToken(41);
                continue;
            }
            expectToken(79);
        }
    }

    /**
     * Collects the segment images of a dotted name; trailing type arguments are consumed and not
     * kept. For a.b.C it returns {"a","b","C"}.
     */
    private static final String[] parseNameArray() throws SyntaxException {
        List names = new Vector();
        names.add(expectToken(79).image);
        while (peekToken(1).kind == 90 && peekToken(2).kind == 79) {
            expectToken(90);
            names.add(expectToken(79).image);
        }
        parseOptionalTypeParams();
        String[] array = new String[names.size()];
        names.toArray(array);
        return array;
    }

    /**
     * Like parseNameArray, but joins the segments with "." into one string.
     */
    private static final String parseDotName() throws SyntaxException {
        String prefix = "";
        expectToken(79);
        String dotName = prefix + peekToken(0).image;
        while (peekToken(1).kind == 90 && peekToken(2).kind == 79) {
            expectToken(90);
            expectToken(79);
            dotName = dotName + "." + peekToken(0).image;
        }
        parseOptionalTypeParams();
        return dotName;
    }

    /**
     * One or more dotted names separated by kind 89, consumed and dropped.
     */
    private static final void parseThrowsList() throws SyntaxException {
        parseQualifiedNameTail();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 89:
                    expectToken(89);
                    parseQualifiedNameTail();
                    continue;
                default:
                    errorPositions[95] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * One dotted name per element, separated by kind 89; used for the kind 33 and 42 lists of a
     * recorded declaration.
     */
    private static final String[][] parseNameMatrix() throws SyntaxException {
        String[] array = parseNameArray();
        List names = new Vector();
        names.add(array);
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 89:
                    expectToken(89);
                    names.add(parseNameArray());
                    continue;
                default:
                    errorPositions[96] = tokenPosition;
                    return (String[][]) names.toArray(new String[names.size()][]);
            }
        }
    }

    /**
     * Right-associative: a conditional expression, then, for an assignment kind, another full
     * assignment, so a chain of assignments nests to the right.
     */
    private static final void parseAssignment() throws SyntaxException {
        parseConditional();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
                parseAssignOperator();
                parseAssignment();
                break;
            default:
                errorPositions[97] = tokenPosition;
                break;
        }
    }

    /**
     * Text twin used for initial values. Operands and operators are joined with no spaces added,
     * so x, an operator token with image "+=", and 1 give "x+=1".
     */
    private static final String parseExpressionText() throws SyntaxException {
        String text = parseConditionalText();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129: {
                String operator = parseAssignOperatorText();
                String left = text + operator;
                String right = parseExpressionText();
                text = left + right;
                break;
            }
            default:
                errorPositions[98] = tokenPosition;
                break;
        }
        return text;
    }

    private static final void parseAssignOperator() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
                expectToken(93);
                break;
            case 119:
                expectToken(119);
                break;
            case 120:
                expectToken(120);
                break;
            case 121:
                expectToken(121);
                break;
            case 122:
                expectToken(122);
                break;
            case 123:
                expectToken(123);
                break;
            case 124:
                expectToken(124);
                break;
            case 125:
                expectToken(125);
                break;
            case 126:
                expectToken(126);
                break;
            case 127:
                expectToken(127);
                break;
            case 128:
                expectToken(128);
                break;
            case 129:
                expectToken(129);
                break;
            default:
                errorPositions[99] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Returns the consumed operator's own image; every branch, including kind 124's early return,
     * yields the same token.
     */
    private static final String parseAssignOperatorText() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 93:
                expectToken(93);
                break;
            case 119:
                expectToken(119);
                break;
            case 120:
                expectToken(120);
                break;
            case 121:
                expectToken(121);
                break;
            case 122:
                expectToken(122);
                break;
            case 123:
                expectToken(123);
                break;
            case 124:
                expectToken(124);
                return peekToken(0).image;
            case 125:
                expectToken(125);
                break;
            case 126:
                expectToken(126);
                break;
            case 127:
                expectToken(127);
                break;
            case 128:
                expectToken(128);
                break;
            case 129:
                expectToken(129);
                break;
            default:
                errorPositions[100] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
        return peekToken(0).image;
    }

    /**
     * Conditional expression: after kind 98, a full assignment, kind 99, then another conditional
     * on the right.
     */
    private static final void parseConditional() throws SyntaxException {
        parseOrChain();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 98:
                expectToken(98);
                parseAssignment();
                expectToken(99);
                parseConditional();
                break;
            default:
                errorPositions[101] = tokenPosition;
                break;
        }
    }

    /**
     * For a, b and c around kinds 98 and 99 the text is "a?b:c".
     */
    private static final String parseConditionalText() throws SyntaxException {
        String text = parseOrText();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 98: {
                expectToken(98);
                String withHook = text + "?";
                String whenTrue = parseExpressionText();
                String beforeColon = withHook + whenTrue;
                expectToken(99);
                String withColon = beforeColon + ":";
                String whenFalse = parseConditionalText();
                text = withColon + whenFalse;
                break;
            }
            default:
                errorPositions[102] = tokenPosition;
                break;
        }
        return text;
    }

    /**
     * Each binary level parses one operand from the next tighter level and then loops while its
     * operator follows, so chains associate left to right. From loosest to tightest the levels are
     * 104, 105, 113, 114, 112, the equality pair 100 and 103, kind 44, the relational kinds, the
     * shift kinds, 108 and 109, then 110, 111 and 115.
     */
    private static final void parseOrChain() throws SyntaxException {
        parseAndChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 104:
                    expectToken(104);
                    parseAndChain();
                    continue;
                default:
                    errorPositions[103] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Operators are rendered as fixed strings rather than token images; for a, b and c joined by
     * kind 104 the text is "a||b||c".
     */
    private static final String parseOrText() throws SyntaxException {
        String text = parseAndText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 104: {
                    expectToken(104);
                    String left = text + "||";
                    String right = parseAndText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[104] = tokenPosition;
                    return text;
            }
        }
    }

    private static final void parseAndChain() throws SyntaxException {
        parseBitOrChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 105:
                    expectToken(105);
                    parseBitOrChain();
                    continue;
                default:
                    errorPositions[105] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders kind 105 as "&&" between operands from the kind 113 level.
     */
    private static final String parseAndText() throws SyntaxException {
        String text = parseBitOrText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 105: {
                    expectToken(105);
                    String left = text + "&&";
                    String right = parseBitOrText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[106] = tokenPosition;
                    return text;
            }
        }
    }

    private static final void parseBitOrChain() throws SyntaxException {
        parseBitXorChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 113:
                    expectToken(113);
                    parseBitXorChain();
                    continue;
                default:
                    errorPositions[107] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders kind 113 as "|" between operands from the kind 114 level.
     */
    private static final String parseBitOrText() throws SyntaxException {
        String text = parseBitXorText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 113: {
                    expectToken(113);
                    String left = text + "|";
                    String right = parseBitXorText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[108] = tokenPosition;
                    return text;
            }
        }
    }

    private static final void parseBitXorChain() throws SyntaxException {
        parseBitAndChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 114:
                    expectToken(114);
                    parseBitAndChain();
                    continue;
                default:
                    errorPositions[109] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders kind 114 as "^" between operands from the kind 112 level.
     */
    private static final String parseBitXorText() throws SyntaxException {
        String text = parseBitAndText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 114: {
                    expectToken(114);
                    String left = text + "^";
                    String right = parseBitAndText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[110] = tokenPosition;
                    return text;
            }
        }
    }

    private static final void parseBitAndChain() throws SyntaxException {
        parseEqualityChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 112:
                    expectToken(112);
                    parseEqualityChain();
                    continue;
                default:
                    errorPositions[111] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders kind 112 as "&" between equality operands.
     */
    private static final String parseBitAndText() throws SyntaxException {
        String text = parseEqualityText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 112: {
                    expectToken(112);
                    String left = text + "&";
                    String right = parseEqualityText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[112] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * Kinds 100 and 103 may alternate freely in one chain, each followed by an operand from the
     * kind 44 level.
     */
    private static final void parseEqualityChain() throws SyntaxException {
        parseInstanceOf();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 100:
                case 103:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 100:
                            expectToken(100);
                            break;
                        case 103:
                            expectToken(103);
                            break;
                        default:
                            errorPositions[114] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    parseInstanceOf();
                    continue;
                default:
                    errorPositions[113] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders kind 100 as "==" and kind 103 as "!=".
     */
    private static final String parseEqualityText() throws SyntaxException {
        String text = parseInstanceOfText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 100:
                case 103: {
                    String left;
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 100:
                            expectToken(100);
                            left = text + "==";
                            break;
                        case 103:
                            expectToken(103);
                            left = text + "!=";
                            break;
                        default:
                            errorPositions[116] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    String right = parseInstanceOfText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[115] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * At most one kind 44 per operand, followed by a type consumed through parseTypeName.
     */
    private static final void parseInstanceOf() throws SyntaxException {
        parseRelationalChain();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 44:
                expectToken(44);
                parseTypeName();
                break;
            default:
                errorPositions[117] = tokenPosition;
                break;
        }
    }

    /**
     * Appends "instanceof" and then the type's text from parseArrayTypeName.
     */
    private static final String parseInstanceOfText() throws SyntaxException {
        String text = parseRelationalText();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 44: {
                expectToken(44);
                String left = text + "instanceof";
                String typeName = parseArrayTypeName();
                text = left + typeName;
                break;
            }
            default:
                errorPositions[118] = tokenPosition;
                break;
        }
        return text;
    }

    /**
     * Kinds 94 and 95, which close and open type argument lists in the lookahead methods, are
     * taken here as comparison operators alongside 101 and 102.
     */
    private static final void parseRelationalChain() throws SyntaxException {
        parseShiftChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 94:
                case 95:
                case 101:
                case 102:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 94:
                            expectToken(94);
                            break;
                        case 95:
                            expectToken(95);
                            break;
                        case 101:
                            expectToken(101);
                            break;
                        case 102:
                            expectToken(102);
                            break;
                        default:
                            errorPositions[120] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    parseShiftChain();
                    continue;
                default:
                    errorPositions[119] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders 94 as ">", 95 as "<", 101 as "<=" and 102 as ">=".
     */
    private static final String parseRelationalText() throws SyntaxException {
        String text = parseShiftText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 94:
                case 95:
                case 101:
                case 102: {
                    String left;
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 94:
                            expectToken(94);
                            left = text + ">";
                            break;
                        case 95:
                            expectToken(95);
                            left = text + "<";
                            break;
                        case 101:
                            expectToken(101);
                            left = text + "<=";
                            break;
                        case 102:
                            expectToken(102);
                            left = text + ">=";
                            break;
                        default:
                            errorPositions[122] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    String right = parseShiftText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[121] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * Shift level: kinds 116, 117 and 118 between additive operands.
     */
    private static final void parseShiftChain() throws SyntaxException {
        parseAdditiveChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 116:
                case 117:
                case 118:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 116:
                            expectToken(116);
                            break;
                        case 117:
                            expectToken(117);
                            break;
                        case 118:
                            expectToken(118);
                            break;
                        default:
                            errorPositions[124] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    parseAdditiveChain();
                    continue;
                default:
                    errorPositions[123] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders 116 as "<<", 117 as ">>" and 118 as ">>>".
     */
    private static final String parseShiftText() throws SyntaxException {
        String text = parseAdditiveText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 116:
                case 117:
                case 118: {
                    String left;
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 116:
                            expectToken(116);
                            left = text + "<<";
                            break;
                        case 117:
                            expectToken(117);
                            left = text + ">>";
                            break;
                        case 118:
                            expectToken(118);
                            left = text + ">>>";
                            break;
                        default:
                            errorPositions[126] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    String right = parseAdditiveText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[125] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * Additive level: kinds 108 and 109 between multiplicative operands.
     */
    private static final void parseAdditiveChain() throws SyntaxException {
        parseMultiplicativeChain();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 108:
                case 109:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 108:
                            expectToken(108);
                            break;
                        case 109:
                            expectToken(109);
                            break;
                        default:
                            errorPositions[128] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    parseMultiplicativeChain();
                    continue;
                default:
                    errorPositions[127] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders 108 as "+" and 109 as "-".
     */
    private static final String parseAdditiveText() throws SyntaxException {
        String text = parseMultiplicativeText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 108:
                case 109: {
                    String left;
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 108:
                            expectToken(108);
                            left = text + "+";
                            break;
                        case 109:
                            expectToken(109);
                            left = text + "-";
                            break;
                        default:
                            errorPositions[130] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    String right = parseMultiplicativeText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[129] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * Multiplicative level: kinds 110, 111 and 115 between unary operands.
     */
    private static final void parseMultiplicativeChain() throws SyntaxException {
        parseUnary();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 110:
                case 111:
                case 115:
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 110:
                            expectToken(110);
                            break;
                        case 111:
                            expectToken(111);
                            break;
                        case 115:
                            expectToken(115);
                            break;
                        default:
                            errorPositions[132] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    parseUnary();
                    continue;
                default:
                    errorPositions[131] = tokenPosition;
                    return;
            }
        }
    }

    /**
     * Renders 110 as "*", 111 as "/" and 115 as "%".
     */
    private static final String parseMultiplicativeText() throws SyntaxException {
        String text = parseUnaryText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 110:
                case 111:
                case 115: {
                    String left;
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 110:
                            expectToken(110);
                            left = text + "*";
                            break;
                        case 111:
                            expectToken(111);
                            left = text + "/";
                            break;
                        case 115:
                            expectToken(115);
                            left = text + "%";
                            break;
                        default:
                            errorPositions[134] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    String right = parseUnaryText();
                    text = left + right;
                    continue;
                }
                default:
                    errorPositions[133] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * Kind 106 or 107 leads to a prefix operand read as a selector chain; 108 or 109 recurses, so
     * signs can repeat; every other start in the set goes to parseUnaryOrCast.
     */
    private static final void parseUnary() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
                parseUnaryOrCast();
                break;
            case 106:
                parsePreIncrement();
                break;
            case 107:
                parsePreDecrement();
                break;
            case 108:
            case 109:
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 108:
                        expectToken(108);
                        break;
                    case 109:
                        expectToken(109);
                        break;
                    default:
                        errorPositions[135] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
                parseUnary();
                break;
            default:
                errorPositions[136] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * For kind 109, then 108, then x the text is "-+x", each sign read by its own recursive call.
     */
    private static final String parseUnaryText() throws SyntaxException {
        String prefix = "";
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
                return parseUnaryOrCastText();
            case 106: {
                String text = parsePreIncrementText();
                return prefix + text;
            }
            case 107:
                return parsePreDecrementText();
            case 108:
            case 109: {
                String sign;
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 108:
                        expectToken(108);
                        sign = prefix + "+";
                        break;
                    case 109:
                        expectToken(109);
                        sign = prefix + "-";
                        break;
                    default:
                        errorPositions[137] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
                String operand = parseUnaryText();
                return sign + operand;
            }
            default:
                errorPositions[138] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    private static final void parsePreIncrement() throws SyntaxException {
        expectToken(106);
        parseSelectors();
    }

    /**
     * The operand is a full name chain, so kind 106 before a.b gives "++a.b".
     */
    private static final String parsePreIncrementText() throws SyntaxException {
        String prefix = "";
        expectToken(106);
        String operand = parseNameChainText();
        return prefix + "++" + operand;
    }

    private static final void parsePreDecrement() throws SyntaxException {
        expectToken(107);
        parseSelectors();
    }

    private static final String parsePreDecrementText() throws SyntaxException {
        String prefix = "";
        expectToken(107);
        String operand = parseNameChainText();
        return prefix + "--" + operand;
    }

    /**
     * Kinds 96 and 97 apply to a unary operand; otherwise isCastAhead chooses between a cast and a
     * postfix expression, and anything outside the start set raises the error.
     */
    private static final void parseUnaryOrCast() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 96:
            case 97:
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 96:
                        expectToken(96);
                        break;
                    case 97:
                        expectToken(97);
                        break;
                    default:
                        errorPositions[139] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
                parseUnary();
                break;
            default:
                errorPositions[140] = tokenPosition;
                if (isCastAhead()) {
                    parseCastExpr();
                    break;
                }
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 19:
                    case 21:
                    case 24:
                    case 30:
                    case 34:
                    case 37:
                    case 45:
                    case 47:
                    case 49:
                    case 50:
                    case 56:
                    case 58:
                    case 61:
                    case 65:
                    case 67:
                    case 71:
                    case 75:
                    case 77:
                    case 78:
                    case 79:
                    case 82:
                        parsePostfix();
                        return;
                    default:
                        errorPositions[141] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
        }
    }

    /**
     * Renders 96 as "!" and 97 as "~", followed by the operand's text.
     */
    private static final String parseUnaryOrCastText() throws SyntaxException {
        String text = "";
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 96:
            case 97: {
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 96:
                        expectToken(96);
                        text = text + "!";
                        break;
                    case 97:
                        expectToken(97);
                        text = text + "~";
                        break;
                    default:
                        errorPositions[142] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
                String operand = parseUnaryText();
                return text + operand;
            }
            default:
                errorPositions[143] = tokenPosition;
                if (isCastAhead()) {
                    return parseCastText();
                }
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 19:
                    case 21:
                    case 24:
                    case 30:
                    case 34:
                    case 37:
                    case 45:
                    case 47:
                    case 49:
                    case 50:
                    case 56:
                    case 58:
                    case 61:
                    case 65:
                    case 67:
                    case 71:
                    case 75:
                    case 77:
                    case 78:
                    case 79:
                    case 82:
                        return parsePostfixText();
                    default:
                        errorPositions[144] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
        }
    }

    /**
     * A selector chain with at most one trailing kind 106 or 107.
     */
    private static final void parsePostfix() throws SyntaxException {
        parseSelectors();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 106:
            case 107:
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 106:
                        expectToken(106);
                        return;
                    case 107:
                        expectToken(107);
                        return;
                    default:
                        errorPositions[145] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
            default:
                errorPositions[146] = tokenPosition;
                break;
        }
    }

    /**
     * Appends "++" or "--" after the chain's text.
     */
    private static final String parsePostfixText() throws SyntaxException {
        String text = parseNameChainText();
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 106:
            case 107:
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 106:
                        expectToken(106);
                        text = text + "++";
                        return text;
                    case 107:
                        expectToken(107);
                        text = text + "--";
                        return text;
                    default:
                        errorPositions[147] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
            default:
                errorPositions[148] = tokenPosition;
                break;
        }
        return text;
    }

    /**
     * A primitive cast's operand goes through parseUnary, which allows kinds 108 and 109. A
     * reference cast's operand goes through parseUnaryOrCast, which does not, matching the kinds
     * isCastAhead accepts after a reference cast.
     */
    private static final void parseCastExpr() throws SyntaxException {
        if (isPrimitiveCastAhead()) {
            expectToken(82);
            parseTypeName();
            expectToken(83);
            parseUnary();
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 82:
                    expectToken(82);
                    parseTypeName();
                    expectToken(83);
                    parseUnaryOrCast();
                    break;
                default:
                    errorPositions[149] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Rebuilds the cast as "(" plus the type text plus ")" plus the operand, so a cast of x to int
     * gives "(int)x".
     */
    private static final String parseCastText() throws SyntaxException {
        String prefix = "";
        if (isPrimitiveCastAhead()) {
            expectToken(82);
            String open = prefix + "(";
            String typeName = parseArrayTypeName();
            String withType = open + typeName;
            expectToken(83);
            String closed = withType + ")";
            String operand = parseUnaryText();
            return closed + operand;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 82: {
                expectToken(82);
                String open = prefix + "(";
                String typeName = parseArrayTypeName();
                String withType = open + typeName;
                expectToken(83);
                String closed = withType + ")";
                String operand = parseUnaryOrCastText();
                return closed + operand;
            }
            default:
                errorPositions[150] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * A primary, then selector steps for as long as isSelectorAhead sees one.
     */
    private static final void parseSelectors() throws SyntaxException {
        parsePrimary();
        while (isSelectorAhead()) {
            parseSelectorStep();
        }
    }

    /**
     * Appends each selector's text to the primary's: a.b followed by argument c and index 0 gives
     * "a.b", "(c)" and "[0]", so "a.b(c)[0]".
     */
    private static final String parseNameChainText() throws SyntaxException {
        String text = parsePrimaryText();
        while (isSelectorAhead()) {
            String selector = parseSelectorText();
            text = text + selector;
        }
        return text;
    }

    /**
     * Primaries: literals, creation expressions, kind 58 with a member name, kind 61, a
     * parenthesized assignment, a class literal when isArrayTypeAhead agrees, or else a dotted
     * name.
     */
    private static final void parsePrimary() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
            case 50:
            case 65:
            case 71:
            case 75:
            case 77:
            case 78:
                parseLiteral();
                break;
            case 49:
                parseNewExpr();
                break;
            case 58:
                expectToken(58);
                expectToken(90);
                expectToken(79);
                break;
            case 61:
                expectToken(61);
                break;
            case 82:
                expectToken(82);
                parseAssignment();
                expectToken(83);
                break;
            default:
                errorPositions[151] = tokenPosition;
                // A primitive or kind 67 start always takes this branch, since isArrayTypeAhead
                // returns true for any first token other than 79; the type must then be followed
                // by kinds 90 and 25.
                if (isArrayTypeAhead()) {
                    parseTypeOrVoid();
                    expectToken(90);
                    expectToken(25);
                    break;
                }
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 79:
                        parseQualifiedNameTail();
                        return;
                    default:
                        errorPositions[152] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
        }
    }

    private static final String parsePrimaryText() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
            case 50:
            case 65:
            case 71:
            case 75:
            case 77:
            case 78:
                return parseLiteralText();
            case 49:
                return parseNewText();
            case 58:
                expectToken(58);
                expectToken(90);
                expectToken(79);
                // peekToken(0) is the member name just consumed, so kind 58 followed by a gives
                // "super.a".
                return "super." + peekToken(0).image;
            case 61:
                expectToken(61);
                return "this";
            case 82: {
                expectToken(82);
                String inner = parseExpressionText();
                expectToken(83);
                return "(" + inner + ")";
            }
            default:
                errorPositions[153] = tokenPosition;
                if (isArrayTypeAhead()) {
                    // A class literal's text is the type text plus ".class": int gives
                    // "int.class", and a name with one 86 87 pair gives "a[].class".
                    String typeName = parseReturnType();
                    expectToken(90);
                    expectToken(25);
                    return typeName + ".class";
                }
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 79:
                        return parseDotName();
                    default:
                        errorPositions[154] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
        }
    }

    private static final void parseSelectorStep() throws SyntaxException {
        // Two tokens are examined for kind 90 followed by 61 or 49 before the single-kind switch,
        // since all three selector forms starting with 90 share their first token.
        if (peekToken(1).kind == 90 && peekToken(2).kind == 61) {
            expectToken(90);
            expectToken(61);
        } else if (peekToken(1).kind == 90 && peekToken(2).kind == 49) {
            expectToken(90);
            parseNewExpr();
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 82:
                    // A kind 82 selector is an argument list, read by parseArrayIndex.
                    parseArrayIndex();
                    break;
                case 86:
                    expectToken(86);
                    parseAssignment();
                    expectToken(87);
                    break;
                case 90:
                    expectToken(90);
                    expectToken(79);
                    break;
                default:
                    errorPositions[155] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Text forms: ".this", "." plus a creation expression, argument text, "[" index "]", or "."
     * plus the member name.
     */
    private static final String parseSelectorText() throws SyntaxException {
        if (peekToken(1).kind == 90 && peekToken(2).kind == 61) {
            expectToken(90);
            expectToken(61);
            return ".this";
        }
        if (peekToken(1).kind == 90 && peekToken(2).kind == 49) {
            expectToken(90);
            return "." + parseNewText();
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 82:
                return parseArgsText();
            case 86: {
                expectToken(86);
                String index = parseExpressionText();
                expectToken(87);
                return "[" + index + "]";
            }
            case 90:
                expectToken(90);
                expectToken(79);
                return "." + peekToken(0).image;
            default:
                errorPositions[156] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Kinds 71, 75, 77 and 78 are consumed as single tokens; 34, 65 and 50 go through their own
     * helpers.
     */
    private static final void parseLiteral() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
            case 65:
                parseBooleanLiteralToken();
                break;
            case 50:
                parseNullLiteralToken();
                break;
            case 71:
                expectToken(71);
                break;
            case 75:
                expectToken(75);
                break;
            case 77:
                expectToken(77);
                break;
            case 78:
                expectToken(78);
                break;
            default:
                errorPositions[157] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Kinds 71, 75, 77 and 78 keep the token image as written; kind 34 yields "false", 65 "true"
     * and 50 "null".
     */
    private static final String parseLiteralText() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
            case 65:
                return parseBooleanText();
            case 50:
                return parseNullText();
            case 71:
                expectToken(71);
                return peekToken(0).image;
            case 75:
                expectToken(75);
                return peekToken(0).image;
            case 77:
                expectToken(77);
                return peekToken(0).image;
            case 78:
                expectToken(78);
                return peekToken(0).image;
            default:
                errorPositions[158] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    private static final void parseBooleanLiteralToken() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
                expectToken(34);
                break;
            case 65:
                expectToken(65);
                break;
            default:
                errorPositions[159] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    private static final String parseBooleanText() throws SyntaxException {
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 34:
                expectToken(34);
                return "false";
            case 65:
                expectToken(65);
                return "true";
            default:
                errorPositions[160] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    private static final void parseNullLiteralToken() throws SyntaxException {
        expectToken(50);
    }

    private static final String parseNullText() throws SyntaxException {
        expectToken(50);
        return "null";
    }

    /**
     * Reads a parenthesized argument list: kind 82, an optional list of assignments separated by
     * 89, then kind 83.
     */
    private static final void parseArrayIndex() throws SyntaxException {
        expectToken(82);
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109:
                parseArgList();
                break;
            default:
                errorPositions[161] = tokenPosition;
                break;
        }
        expectToken(83);
    }

    /**
     * Text twin: "(" plus the arguments joined by "," plus ")", so arguments a and b give "(a,b)"
     * and an empty list gives "()".
     */
    private static final String parseArgsText() throws SyntaxException {
        String prefix = "";
        expectToken(82);
        String text = prefix + "(";
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 19:
            case 21:
            case 24:
            case 30:
            case 34:
            case 37:
            case 45:
            case 47:
            case 49:
            case 50:
            case 56:
            case 58:
            case 61:
            case 65:
            case 67:
            case 71:
            case 75:
            case 77:
            case 78:
            case 79:
            case 82:
            case 96:
            case 97:
            case 106:
            case 107:
            case 108:
            case 109: {
                String args = parseArgListText();
                text = text + args;
                break;
            }
            default:
                errorPositions[162] = tokenPosition;
                break;
        }
        expectToken(83);
        return text + ")";
    }

    /**
     * One assignment, then one more for each kind 89.
     */
    private static final void parseArgList() throws SyntaxException {
        parseAssignment();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 89:
                    expectToken(89);
                    parseAssignment();
                    continue;
                default:
                    errorPositions[163] = tokenPosition;
                    return;
            }
        }
    }

    private static final String parseArgListText() throws SyntaxException {
        String text = parseExpressionText();
        while (true) {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 89: {
                    expectToken(89);
                    String next = parseExpressionText();
                    text = text + "," + next;
                    continue;
                }
                default:
                    errorPositions[164] = tokenPosition;
                    return text;
            }
        }
    }

    /**
     * When the token after kind 49 is not a name, it must be a primitive keyword followed by array
     * dimensions. Otherwise a dotted name and optional type arguments are followed by either an
     * argument list, with an optional body read by parseInterfaceBody and not recorded, or array
     * dimensions.
     */
    private static final void parseNewExpr() throws SyntaxException {
        if (peekToken(2).kind != 79) {
            expectToken(49);
            parsePrimitiveKeyword();
            parseArrayDimsStatement();
        } else {
            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                case 49:
                    expectToken(49);
                    parseQualifiedNameTail();
                    parseOptionalTypeParams();
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 82:
                            parseArrayIndex();
                            switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                                case 84:
                                    parseInterfaceBody();
                                    break;
                                default:
                                    errorPositions[165] = tokenPosition;
                                    break;
                            }
                            break;
                        case 86:
                            parseArrayDimsStatement();
                            break;
                        default:
                            errorPositions[166] = tokenPosition;
                            expectToken(-1);
                            throw new SyntaxException();
                    }
                    break;
                default:
                    errorPositions[167] = tokenPosition;
                    expectToken(-1);
                    throw new SyntaxException();
            }
        }
    }

    /**
     * Text twin. For a type T with no arguments and a body of tokens a and b the text is "new T",
     * "()", "{" and " a b }", giving "new T(){ a b }".
     */
    private static final String parseNewText() throws SyntaxException {
        String prefix = "";
        if (peekToken(2).kind != 79) {
            expectToken(49);
            String head = prefix + "new ";
            String typeName = parsePrimitiveName();
            String withType = head + typeName;
            String dims = parseArrayDimsText();
            return withType + dims;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 49: {
                expectToken(49);
                String typeName = parseDotName();
                String head = prefix + "new " + typeName;
                switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                    case 82: {
                        String args = parseArgsText();
                        String text = head + args;
                        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                            case 84: {
                                String withBrace = text + "{";
                                expectToken(84);
                                String body = parseAnonymousBodyText();
                                text = withBrace + body;
                                break;
                            }
                            default:
                                errorPositions[168] = tokenPosition;
                                break;
                        }
                        return text;
                    }
                    case 86: {
                        String dims = parseArrayDimsText();
                        return head + dims;
                    }
                    default:
                        errorPositions[169] = tokenPosition;
                        expectToken(-1);
                        throw new SyntaxException();
                }
            }
            default:
                errorPositions[170] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Called after the opening kind 84 is consumed. Each token image is appended after a space, a
     * nested 84 adds "{" and the nested text, and the matching 85 adds " }" and returns.
     */
    private static final String parseAnonymousBodyText() throws SyntaxException {
        StringBuffer sb = new StringBuffer("");
        while (true) {
            Token tkn = nextToken();
            if (tkn.kind == 85) {
                sb.append(" }");
                return sb.toString();
            }
            if (tkn.kind == 84) {
                sb.append("{");
                sb.append(parseAnonymousBodyText());
                continue;
            }
            sb.append(" ");
            sb.append(tkn.image);
        }
    }

    /**
     * Sized form when the second token is not 87: one or more groups of 86, expression and 87,
     * then any empty 86 87 pairs. Otherwise the unsized form: one or more empty pairs followed by
     * a required array initializer.
     */
    private static final void parseArrayDimsStatement() throws SyntaxException {
        if (peekToken(2).kind != 87) {
            do {
                expectToken(86);
                parseAssignment();
                expectToken(87);
            } while (peekToken(1).kind == 86 && peekToken(2).kind != 87);
            while (peekToken(1).kind == 86 && peekToken(2).kind == 87) {
                expectToken(86);
                expectToken(87);
            }
            return;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 86:
                while (true) {
                    expectToken(86);
                    expectToken(87);
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 86:
                            continue;
                        default:
                            errorPositions[171] = tokenPosition;
                            parseArrayInit();
                            return;
                    }
                }
            default:
                errorPositions[172] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Sizes 3 followed by one empty pair give "[3][]"; the unsized form gives one "[]" per pair
     * followed by the initializer's text.
     */
    private static final String parseArrayDimsText() throws SyntaxException {
        String text = "";
        if (peekToken(2).kind != 87) {
            String index;
            do {
                expectToken(86);
                index = parseExpressionText();
                expectToken(87);
                text = text + "[" + index + "]";
            } while (peekToken(1).kind == 86 && peekToken(2).kind != 87);
            while (peekToken(1).kind == 86 && peekToken(2).kind == 87) {
                expectToken(86);
                expectToken(87);
                text = text + "[]";
            }
            return text;
        }
        switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
            case 86:
                while (true) {
                    expectToken(86);
                    expectToken(87);
                    text = text + "[]";
                    switch ((currentKind == -1) ? nextTokenKind() : currentKind) {
                        case 86:
                            continue;
                        default: {
                            errorPositions[173] = tokenPosition;
                            String init = parseArrayInitText();
                            return text + init;
                        }
                    }
                }
            default:
                errorPositions[174] = tokenPosition;
                expectToken(-1);
                throw new SyntaxException();
        }
    }

    /**
     * Block contents are never parsed: after kind 84 the tokens are skipped up to the matching 85.
     */
    private static final void parseBlock() throws SyntaxException {
        expectToken(84);
        skipBlock();
    }

    private static final void parseBlockStatement() throws SyntaxException {
        parseBlock();
    }

    /**
     * Set by the constructor and never cleared, so constructing a second time throws.
     */
    private static boolean initialized = false;
    private static TokenManager tokenManager;
    /**
     * Character source shared with the token manager; reInit points it at the next file's reader.
     */
    public static CharStreamReader charStream;
    /**
     * Last consumed token. Its next links hold tokens already fetched by lookahead, so peeked
     * tokens are consumed later in the same order instead of being read again.
     */
    private static Token currentToken;
    private static Token lookaheadToken;
    /**
     * Kind of the token after currentToken, cached by nextTokenKind; -1 means it has not been
     * looked at, and every consuming call sets it back to -1.
     */
    private static int currentKind;
    /**
     * Number of tokens consumed in this file. Choice points store it in errorPositions, and
     * generateParseError compares against it to find the points that fell through at the failing
     * token.
     */
    private static int tokenPosition;
    // token position at which each choice point last fell through, used for error reporting
    private static final int[] errorPositions = new int[198];
    /**
     * The four bit tables have one entry per choice point, indexed like errorPositions;
     * generateParseError reads an entry as the set of kinds that choice point expected.
     */
    private static final int[] firstSetA = {0, 0, 33816576, 0, 0, 33816576, 0, 0, 262144, 262144, 262144, 262144, 262144,
            262144, 0, 0, 0, 0, 1126957056, 1126957056, 262144, 262144, 1093140480, 0, 1093140480, 262144, 262144,
            262144, 262144, 262144, 262144, 262144, 262144, 262144, 262144, 0, 1126957056, 0, 1126957056, 1093140480,
            1093140480, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1093140480, 1093140480, 1093140480, 0, 1093140480, 0, 262144,
            262144, 0, 0, 262144, 262144, 0, 0, 0, 0, 0, 1093140480, 0, 1093140480, 0, 0, 0, 0, 0, 1798832128, 0, 0, 0,
            1798832128, 1093140480, 0, 1093140480, 0, 1093140480, 0, 1093140480, 0, 1093140480, 1093140480, 1093140480,
            1093140480, 1093140480, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1093140480, 0, 1093140480, 0, 0, 1093140480, 0, 0, 1093140480, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1093140480, 1093140480, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1765277696, 1798832128, 1798832128, 0, 0, 0, 0, 1093140480, 272629760, 1798832128, 272629760,
            Integer.MIN_VALUE, 0, 1093140480, 1093140480, 1093140480, 1093140480, 0, 0, 0, 1093140480, 8388608, 0};
    private static final int[] firstSetB = {262144, 1024, 3678212, 262144, 1024, 3678212, 0, 0, 3678208, 3678212, 2097156,
            2097156, 3670020, 3670020, 1, 512, 1, 512, -1984368620, -1984368620, 20447236, 20447236, -2118627308, 0,
            -2118627308, 3670016, 3670016, 3670020, 3670020, 20447236, 20447236, 20447236, 20447236, 20447236, 20447236,
            1, -1984368620, 1, -1984368620, -2118627308, -2118627308, -2127036412, -2127036412, 0, -2127036412,
            -2127036412, 0, 0, 0, 0, 0, 0, 310595602, 310595602, 310595602, 0, 310595602, 0, 154697732, 154697732,
            1073741824, 0, 154697732, 154697732, 1073741824, 0, 0, 0, 0, 8409108, 0, 8409108, 4, 4, 3670016, 3670016,
            1073741824, 1052987830, 3670016, 3670016, 1073741824, 1052987830, 310595602, 16777216, 8409104, 0, 8409104,
            0, 8409104, 0, 8409104, 8409104, 8409104, 8409104, 8409104, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 2048, 2048, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 310595602, 0, 310595602, 0,
            0, 310595602, 0, 0, 310595602, 0, 0, 0, 0, 0, 0, 302186498, 0, 302186498, 0, 0, 0, 131074, 131074, 2, 2,
            310595602, 310595602, 0, 0, 0, 0, 65536, 0, 0, 65536, 0, 0, 0, 0, 1052987826, 1052987830, 1052996018, 4, 0,
            0, 0, 310595602, 0, 1052987830, 0, 0, 0, 310595606, 310595602, 310595602, 310595602, 0, 0, 0, 310595602, 0,
            8};
    private static final int[] firstSetC = {0, 0, 8388608, 0, 0, 8388608, 33554432, 33554432, 8388608, 8388608, 32, 32, 32, 32,
            0, 0, 0, 0, 540684, 8929292, 32, 32, 16392, 8388608, 16392, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16396, 0,
            16396, 16392, 16392, 8, 8, 16777216, 8, 8, 524288, 16777216, 67108864, 67108864, 2097152, 2097152,
            1611297861, 1611297861, 1611297861, 16777216, 1611297861, 16777216, 0, 0, 0, 8912896, 0, 0, 0, 8912896,
            2097152, 2097152, 16777216, 16384, 16777216, 16384, 0, 0, 0, 0, 0, 9073751, 0, 0, 0, 9073751, 160837, 0,
            16384, 2097152, 16384, 2097152, 16384, 2097152, 0, 0, 16388, 16388, 16388, 16777216, 16777216, 67108864,
            67108864, 67108864, 67108864, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 402653184, 402653184, 402653184, 402653184, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1610773573, 0,
            1610773573, 1610612736, 1610612736, 160837, 1610612736, 1610612736, 160837, 0, 0, 0, 0, 131072, 131072,
            144449, 16384, 144449, 16384, 35782656, 35782656, 13377, 13377, 1, 1, 1610773573, 1610773573, 16777216,
            16777216, 524288, 2228224, 0, 524288, 2228224, 0, 2097152, 2097152, 2097152, 2097152, 9073751, 9073751,
            9073751, 0, 16777216, 67108864, 67108864, 160837, 0, 9073751, 0, 0, 0, 160837, 1610773573, 160837, 160837,
            16777216, 16384, 16384, 1610773573, 0, 0};
    private static final int[] firstSetD = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1920, 1920, 1920, 0, 1920, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 384, 0, 0, 0, 384, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 2146435072, 2146435072, 2146435072, 2146435072, 0, 0, 32, 32, 64, 64, 16384, 16384, 32768, 32768,
            8192, 8192, 18, 18, 18, 18, 0, 0, 12, 12, 12, 12, 917504, 917504, 917504, 917504, 1536, 1536, 1536, 1536,
            71680, 71680, 71680, 71680, 1536, 1920, 1536, 1920, 0, 0, 0, 0, 0, 0, 384, 384, 384, 384, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1920, 1920, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 384, 384, 384, 0, 0, 2146435456,
            2146435456, 384, 0, 384, 0, 0, 1, 384, 1920, 384, 384, 0, 0, 0, 1920, 0, 0};

    public JavaSourceParser(Reader stream) {
        if (initialized) {
            System.out.println("ERROR: Second call to constructor of static parser.  You must");
            System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
            System.out.println("       during parser generation.");
            throw new Error();
        }
        initialized = true;
        charStream = new CharStreamReader(stream, 1, 1);
        tokenManager = new TokenManager(charStream);
        currentToken = new Token();
        currentKind = -1;
        tokenPosition = 0;
        for (int i = 0; i < 198; i++) {
            errorPositions[i] = -1;
        }
    }

    /**
     * Resets the existing reader and token manager for the next file and clears the same state as
     * the constructor; the static lists and model fields are left as they are.
     */
    private static void reInit(Reader stream) {
        charStream.reInit(stream, 1, 1);
        TokenManager.reInit(charStream);
        currentToken = new Token();
        currentKind = -1;
        tokenPosition = 0;
        for (int i = 0; i < 198; i++) {
            errorPositions[i] = -1;
        }
    }

    /**
     * Consumes the next token, from the lookahead chain or the token manager, and returns it when
     * its kind matches. On a mismatch currentToken is restored, so nothing is consumed and a
     * caller can catch the exception and try another kind, as parseNameList and parseVariableName
     * do with 79 and then 32. Error paths call this with -1; generateParseError ignores a negative
     * requested kind, so that message lists only the kinds of the choice points recorded at the
     * failing position.
     */
    private static final Token expectToken(int kind) throws SyntaxException {
        Token oldToken;
        if ((oldToken = currentToken).next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next = TokenManager.getNextToken();
        }
        currentKind = -1;
        if (currentToken.kind == kind) {
            tokenPosition++;
            return currentToken;
        }
        // tokenPosition is not advanced on a mismatch, so the error is reported at the position of
        // the token that failed.
        currentToken = oldToken;
        lookaheadKind = kind;
        throw generateParseError();
    }

    /**
     * Consumes one token whatever its kind; the skipping methods use it where any token is
     * acceptable.
     */
    public static final Token nextToken() {
        if (currentToken.next != null) {
            currentToken = currentToken.next;
        } else {
            currentToken = currentToken.next = TokenManager.getNextToken();
        }
        currentKind = -1;
        tokenPosition++;
        return currentToken;
    }

    /**
     * Index 0 is the last consumed token and index n is n tokens beyond it. Missing tokens are
     * fetched and linked into the chain, so nothing fetched for lookahead is lost.
     */
    public static final Token peekToken(int index) {
        Token t = currentToken;
        for (int i = 0; i < index; i++) {
            if (t.next != null) {
                t = t.next;
            } else {
                t = t.next = TokenManager.getNextToken();
            }
        }
        return t;
    }

    /**
     * Fetches the next token into the chain if needed and caches its kind in currentKind without
     * consuming it.
     */
    private static final int nextTokenKind() {
        if ((lookaheadToken = currentToken.next) == null) {
            return currentKind = (currentToken.next = TokenManager.getNextToken()).kind;
        }
        return currentKind = lookaheadToken.kind;
    }

    /**
     * Holds one single-element int array per expected kind, rebuilt on each error.
     */
    private static Vector expectedEntries = new Vector();
    private static int[] expectedEntry;
    private static int lookaheadKind = -1;

    /**
     * Builds the set of expected kinds for the error message. It combines the explicitly requested
     * kind with every choice point whose errorPositions entry equals the current tokenPosition.
     * For each such choice point, bit b of firstSetA, B, C and D marks table kind b, 32+b, 64+b and
     * 96+b. The tables number the kinds without "enum" (32), "..." (91) and "@" (92), so
     * parserKind turns a table kind into the kind the parser and tokenImage use.
     */
    private static final SyntaxException generateParseError() {
        // The list is static, so it is emptied first to keep entries from an earlier error out of
        // this one.
        expectedEntries.removeAllElements();
        boolean[] expected = new boolean[tokenImage.length];
        for (int i = 0; i < tokenImage.length; i++) {
            expected[i] = false;
        }
        // The requested kind is cleared after use so a later error does not report it again.
        if (lookaheadKind >= 0) {
            expected[lookaheadKind] = true;
            lookaheadKind = -1;
        }
        // Only choice points whose recorded position equals the current one contribute, that is,
        // those that fell through at the token where parsing failed.
        for (int i = 0; i < 198; i++) {
            if (errorPositions[i] == tokenPosition) {
                for (int bit = 0; bit < 32; bit++) {
                    if ((firstSetA[i] & 1 << bit) != 0) {
                        expected[parserKind(bit)] = true;
                    }
                    if ((firstSetB[i] & 1 << bit) != 0) {
                        expected[parserKind(32 + bit)] = true;
                    }
                    if ((firstSetC[i] & 1 << bit) != 0) {
                        expected[parserKind(64 + bit)] = true;
                    }
                    // Bit 31 of firstSetD is skipped, so table kind 127 is never reported.
                    if ((firstSetD[i] & 1 << bit) != 0 && bit < 31) {
                        expected[parserKind(96 + bit)] = true;
                    }
                }
            }
        }
        // Expected kinds are listed in ascending kind order, each as a sequence of length one.
        for (int i = 0; i < tokenImage.length; i++) {
            if (expected[i]) {
                expectedEntry = new int[1];
                expectedEntry[0] = i;
                expectedEntries.addElement(expectedEntry);
            }
        }
        int[][] expectedSequences = new int[expectedEntries.size()][];
        for (int i = 0; i < expectedEntries.size(); i++) {
            expectedSequences[i] = (int[]) expectedEntries.elementAt(i);
        }
        // After a failed expectToken, currentToken is the last token consumed before the failure,
        // and the exception is built around it.
        return new SyntaxException(currentToken, expectedSequences, tokenImage);
    }

    /**
     * Table kinds 0 to 31 are unchanged, 32 to 89 move up by one, and 90 and above move up by
     * three. Table kind 31 stays 31, 32 becomes 33, 89 becomes 90 and 90 becomes 93, so parser
     * kinds 32, 91 and 92 are never produced.
     */
    private static int parserKind(int tableKind) {
        return tableKind < 32 ? tableKind : tableKind < 90 ? tableKind + 1 : tableKind + 3;
    }
}
