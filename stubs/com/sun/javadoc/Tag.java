/*
 * Stands for com.sun.javadoc.Tag, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface Tag {

    String name();

    Doc holder();

    String kind();

    String text();

    String toString();

    Tag[] inlineTags();

    Tag[] firstSentenceTags();

    SourcePosition position();
}
