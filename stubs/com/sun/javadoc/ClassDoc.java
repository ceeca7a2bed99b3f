/*
 * Stands for com.sun.javadoc.ClassDoc, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface ClassDoc extends ProgramElementDoc, Type {

    boolean isAbstract();

    boolean isSerializable();

    boolean isExternalizable();

    MethodDoc[] serializationMethods();

    FieldDoc[] serializableFields();

    boolean definesSerializableFields();

    ClassDoc superclass();

    boolean subclassOf(ClassDoc cd);

    ClassDoc[] interfaces();

    FieldDoc[] fields();

    FieldDoc[] fields(boolean filter);

    MethodDoc[] methods();

    MethodDoc[] methods(boolean filter);

    ConstructorDoc[] constructors();

    ConstructorDoc[] constructors(boolean filter);

    ClassDoc[] innerClasses();

    ClassDoc[] innerClasses(boolean filter);

    ClassDoc findClass(String className);

    ClassDoc[] importedClasses();

    PackageDoc[] importedPackages();
}
