/*
 * Stands for com.sun.javadoc.FieldDoc, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface FieldDoc extends MemberDoc {

    Type type();

    boolean isTransient();

    boolean isVolatile();

    SerialFieldTag[] serialFieldTags();

    Object constantValue();

    String constantValueExpression();
}
