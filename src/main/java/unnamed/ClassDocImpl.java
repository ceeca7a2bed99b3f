/*
 * Builds a javadoc ClassDoc from diagram data: each instance registers itself in a static map
 * keyed by qualified name and adds itself to its package doc during construction. Callers then
 * supply the superclass, outer class, interfaces, inner classes and members through setters and
 * adders, which only collect them into lists. The first accessor that finds its array null runs
 * ready(), which classifies the class by walking the superclass chain, splits members into typed
 * arrays and drops the lists. So every add call and setSuperClass must come before the first
 * accessor call.
 */
package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class ClassDocImpl extends DocElement implements ClassDoc {

    // Shared by findClass and getClassDocImpl; a later instance with the same qualified name
    // replaces the earlier entry.
    public static Map classRegistry;

    static {
        init();
    }

    // Runs once at class load and can be called again to forget every registered class, though
    // existing instances keep their own state.
    public static void init() {
        classRegistry = new HashMap();
        noClasses = new ClassDoc[0];
    }

    public static ClassDocImpl getClassDocImpl(String qualifiedName) {
        return (ClassDocImpl) classRegistry.get(qualifiedName);
    }

    public static ClassDocImpl[] classes() {
        return (ClassDocImpl[]) classRegistry.values().toArray(new ClassDocImpl[classRegistry.size()]);
    }

    // Filled by the add methods; ready() copies them into the arrays below and then sets them to
    // null, so the add methods must not be called after ready().
    public List members = new ArrayList();
    public List innerClassList = new ArrayList();
    public List interfaceList = new ArrayList();
    public String qualifiedName;
    // Set only by ready(); the no-argument accessors treat null as the signal to run it.
    public ConstructorDoc[] constructorArray;
    public FieldDoc[] fieldArray;
    public MethodDoc[] methodArray;
    public ClassDoc[] innerClassArray;
    public ClassDoc[] interfaceArray;

    public ClassDoc superClassDoc;
    // 1: 例外, 2: エラー, 4: インターフェース, 8: 通常のクラス
    public int modifierFlags;
    public static ClassDoc[] noClasses;
    public List diagrams = new ArrayList();

    public List getDiagrams() {
        return diagrams;
    }

    public ClassDocImpl(String name,
                        int modifier,
                        boolean isInterface,
                        DiagramPackageDoc packageDoc,
                        List diagrams) {
        super(name, modifier, packageDoc);
        this.diagrams = diagrams;
        if (isInterface) {
            modifierFlags |= 4;
        }
        // In the default package the bare name is used, so name C gives C; otherwise the package
        // name is prefixed, so package a.b and name C give a.b.C.
        if (packageDoc == DiagramPackageDoc.defaultPackage) {
            qualifiedName = name();//デフォルトパッケージの場合
        } else {
            qualifiedName = packageDoc.name() + "." + name();
        }
        classRegistry.put(qualifiedName, this);

        packageDoc.addClass(this);
    }

    public void setOuterClass(ClassDoc outerClass) {
        this.outerClass = outerClass;
    }

    public void setSuperClass(ClassDoc superClass) {
        superClassDoc = superClass;
    }

    public void addInnerClass(ClassDoc innerClass) {
        innerClassList.add(innerClass);
    }

    public void addInterface(ClassDoc interfaceDoc) {
        interfaceList.add(interfaceDoc);
    }

    public void addMember(MemberDoc member) {
        members.add(member);
    }

    public void ready() {

        //TODO クラス情報の登録が正しい順序通りでないことを確認する必要がある。
        if (!isInterface()) {
            // Error is tested before Exception, and the chain walk reads superClassDoc, so
            // setSuperClass must already have been called; a class under neither gets bit 8.
            if (subclassOf("java.lang.Error")) {
                modifierFlags |= 2;
            } else if (subclassOf("java.lang.Exception")) {
                modifierFlags |= 1;
            } else {
                modifierFlags |= 8;
            }
        } else {
            modifierFlags |= 8;
        }

        // The lists are cleared at the end of the first run, so a repeated call only ORs the same
        // bits in again and returns here.
        if (innerClassList == null) return;

        innerClassArray = (ClassDoc[]) innerClassList.toArray(new ClassDoc[innerClassList.size()]);
        interfaceArray = (ClassDoc[]) interfaceList.toArray(new ClassDoc[interfaceList.size()]);
        int length;
        int memberIndex;
        int constructorCount = 0;
        int methodCount = 0;
        int fieldCount = 0;

        // The first pass counts each kind so the arrays can be sized exactly; members of any other
        // type are counted nowhere and are dropped.
        for (memberIndex = 0, length = members.size(); memberIndex < length; memberIndex++) {
            Object member = members.get(memberIndex);
            if (member instanceof ConstructorDoc) {
                constructorCount++;
            } else if (member instanceof MethodDoc) {
                methodCount++;
            } else if (member instanceof FieldDoc) {
                fieldCount++;
            }
        }

        fieldArray = new FieldDoc[fieldCount];
        methodArray = new MethodDoc[methodCount];
        constructorArray = new ConstructorDoc[constructorCount];
        int constructorIndex = 0;
        int methodIndex = 0;
        int fieldIndex = 0;
        // The second pass keeps list order within each kind, e.g. members [field f, method m,
        // field g] give fields [f, g] and methods [m].
        for (memberIndex = 0, length = members.size(); memberIndex < length; memberIndex++) {
            Object member = members.get(memberIndex);
            if (member instanceof ConstructorDoc) {
                constructorArray[constructorIndex++] = (ConstructorDoc) member;
            } else if (member instanceof MethodDoc) {
                methodArray[methodIndex++] = (MethodDoc) member;
            } else if (member instanceof FieldDoc) {
                fieldArray[fieldIndex++] = (FieldDoc) member;
            }
        }


        //使い終わったオブジェクトの参照を解放する。
        innerClassList = null;
        interfaceList = null;
        members = null;
    }

    public boolean isIncluded() {
        return DiagramFilter.isIncluded(this);
    }

    public boolean isClass() {
        return true;
    }

    // Valid from construction because bit 4 is set there; isOrdinaryClass, isError and isException
    // read bits set only in ready(), so they report false until an accessor has triggered it.
    public boolean isInterface() {
        return (modifierFlags & 4) > 0;
    }

    public boolean isOrdinaryClass() {
        return (modifierFlags & 8) > 0;
    }

    public boolean isError() {
        return (modifierFlags & 2) > 0;
    }

    public boolean isException() {
        return (modifierFlags & 1) > 0;
    }

    // Searches the static registry by exact key, so only the qualified name of an already
    // constructed instance matches; the receiver plays no part.
    public ClassDoc findClass(String className) {
        return (ClassDoc) classRegistry.get(className);
    }

    /**
     * Return the constructors in this class.
     */
    public ConstructorDoc[] constructors() {
        // The first call runs ready(); later calls return the cached array, which is empty when no
        // constructors were added.
        if (constructorArray == null) ready();
        return constructorArray;
    }

    /**
     * Return the fields in this class.
     */
    public FieldDoc[] fields() {
        if (fieldArray == null) ready();
        return fieldArray;
    }

    /**
     * Return the inner classes in this class.
     */
    public ClassDoc[] innerClasses() {
        if (innerClassArray == null) ready();
        return innerClassArray;
    }

    /**
     * Return the interfaces implemented by this class or interfaces
     * extended by this interface.
     */
    public ClassDoc[] interfaces() {
        if (interfaceArray == null) ready();
        return interfaceArray;
    }

    /**
     * Return the methods in this class.
     */
    public MethodDoc[] methods() {
        if (methodArray == null) ready();
        return methodArray;
    }

    /**
     * Returns the class doc of the super class
     */
    public ClassDoc superclass() {
        return superClassDoc;
    }

    // Matches by qualified name, following superclass links one at a time, and returns false at a
    // superclass that is not a ClassDocImpl; so for X extends Y, subclassOf("java.lang.Exception")
    // is true only if Exception itself appears in that chain as a ClassDocImpl.
    public boolean subclassOf(String targetClassName) {
        if (targetClassName == null) {
            return false;
        }

        if (targetClassName.equals(qualifiedName)) {
            return true;
        }

        ClassDoc sClass = this.superclass();
        if (sClass == null) {
            return false;
        } else if (sClass instanceof ClassDocImpl) {
            return ((ClassDocImpl) sClass).subclassOf(targetClassName);
        }

        return false;
    }

    public boolean subclassOf(ClassDoc superClassDoc) {
        if (superClassDoc == null) return false;
        if (superClassDoc == this) return true;
        ClassDoc sClass = this.superclass();
        if (sClass == null) return false;
        return sClass.subclassOf(superClassDoc);
    }

    // Calls interfaces(), so it may trigger ready(), and compares each interface's name() with the
    // given string.
    public boolean isExternalizable() {
        ClassDoc[] ifaces = interfaces();
        for (int index = 0; index < ifaces.length; index++) {
            ClassDoc interfaceDoc = ifaces[index];
            if (interfaceDoc.name().equals("java.io.Externalizable")) {
                return true;
            }
        }
        return false;
    }

    public boolean isSerializable() {
        ClassDoc[] ifaces = interfaces();
        for (int index = 0; index < ifaces.length; index++) {
            ClassDoc interfaceDoc = ifaces[index];
            if (interfaceDoc.name().equals("java.io.Serializable")) {
                return true;
            }
        }
        return false;
    }


    public boolean isAbstract() {
        return Modifier.isAbstract(modifiers);
    }

    // Serialization data is not modelled here: these methods return shared empty constants or
    // false, whatever the interfaces are.
    public FieldDoc[] serializableFields() {
        return FieldDocImpl.EMPTY;
    }

    public MethodDoc[] serializationMethods() {
        return MethodDocImpl.NO_METHODS;
    }

    public boolean definesSerializableFields() {
        return false;
    }

    public ClassDoc[] importedClasses() {
        return noClasses;
    }

    public PackageDoc[] importedPackages() {
        return DiagramPackageDoc.noPackages;
    }

    public ClassDoc asClassDoc() {
        return this;
    }

    public String dimension() {
        return "";
    }

    public String qualifiedTypeName() {
        return qualifiedName();
    }

    public String toString() {
        return qualifiedName();
    }

    public String typeName() {
        return name();
    }

    public String qualifiedName() {
        return qualifiedName;
    }

    // The filter flag is ignored, and unlike the no-argument forms these methods do not call
    // ready(), so they return null until it has run.
    public ClassDoc[] innerClasses(boolean filter) {
        return innerClassArray;
    }

    public ConstructorDoc[] constructors(boolean filter) {
        return constructorArray;
    }

    public FieldDoc[] fields(boolean filter) {
        return fieldArray;
    }

    public MethodDoc[] methods(boolean filter) {
        return methodArray;
    }

}
