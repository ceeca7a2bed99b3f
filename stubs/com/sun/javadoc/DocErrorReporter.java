/*
 * Stands for com.sun.javadoc.DocErrorReporter, the JDK 1.4 doclet API (removed from the JDK in 13, served by no
 * library): only the members that the doclets and doc classes of this program implement and call.
 */
package com.sun.javadoc;

public interface DocErrorReporter {

    void printError(String msg);

    void printError(SourcePosition pos, String msg);

    void printWarning(String msg);

    void printWarning(SourcePosition pos, String msg);

    void printNotice(String msg);

    void printNotice(SourcePosition pos, String msg);
}
