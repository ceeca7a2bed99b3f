/*
 * Stands for com.sun.javadoc.ProgramElementDoc, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface ProgramElementDoc extends Doc {

    ClassDoc containingClass();

    PackageDoc containingPackage();

    String qualifiedName();

    int modifierSpecifier();

    String modifiers();

    boolean isPublic();

    boolean isProtected();

    boolean isPrivate();

    boolean isPackagePrivate();

    boolean isStatic();

    boolean isFinal();
}
