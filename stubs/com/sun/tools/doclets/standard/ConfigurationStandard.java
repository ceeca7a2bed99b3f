/*
 * Stands for com.sun.tools.doclets.standard.ConfigurationStandard of the JDK 1.4 tools.jar (the
 * standard doclet, gone from the JDK since 5 and served by no library): the options of the
 * standard doclet that this program passes.
 */
package com.sun.tools.doclets.standard;

import com.sun.javadoc.RootDoc;
import com.sun.tools.doclets.Configuration;

public class ConfigurationStandard extends Configuration {

    /**
     * Text put at the top of every page ("-header"), as HTML.
     */
    public String header = "";

    public void setOptions(RootDoc root) {
        super.setOptions(root);
        String[][] options = root.options();
        // Only -header is read, unlike the JDK's standard doclet.
        for (int i = 0; i < options.length; i++) {
            if (options[i][0].equals("-header")) {
                header = options[i][1];
            }
        }
    }
}
