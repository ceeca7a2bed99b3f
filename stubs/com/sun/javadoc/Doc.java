/*
 * Stands for com.sun.javadoc.Doc, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface Doc {

    String name();

    String commentText();

    Tag[] tags();

    Tag[] tags(String tagname);

    boolean isIncluded();

    boolean isClass();

    boolean isInterface();

    boolean isOrdinaryClass();

    boolean isError();

    boolean isException();

    boolean isField();

    boolean isMethod();

    boolean isConstructor();
}
