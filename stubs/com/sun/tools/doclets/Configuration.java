/*
 * Stands for com.sun.tools.doclets.Configuration of the JDK 1.4 tools.jar (the doclet toolkit,
 * gone from the JDK since 5 and served by no library): the options every doclet of the toolkit
 * reads, and the RootDoc it runs on.
 */
package com.sun.tools.doclets;

import com.sun.javadoc.RootDoc;

public class Configuration {

    /**
     * The RootDoc of the run, set by setOptions.
     */
    public RootDoc root;

    /**
     * The folder the pages go to ("-d"); "" is the current folder.
     */
    public String destDirName = "";

    public void setOptions(RootDoc root) {
        this.root = root;
        String[][] options = root.options();
        // Only -d is read, unlike the JDK doclet toolkit.
        for (int i = 0; i < options.length; i++) {
            if (options[i][0].equals("-d")) {
                destDirName = options[i][1];
            }
        }
    }
}
