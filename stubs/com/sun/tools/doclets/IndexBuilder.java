/*
 * Stands for com.sun.tools.doclets.IndexBuilder of the JDK 1.4 tools.jar (the doclet toolkit,
 * gone from the JDK since 5 and served by no library): the docs of a run gathered into an index,
 * by first letter or in one list, each list sorted by name.
 */
package com.sun.tools.doclets;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.RootDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IndexBuilder {

    private final Map indexMap = new HashMap();
    private final boolean noScope;
    private final boolean splitByLetter;

    /**
     * @param noScope       true takes every doc, false only those that are included
     * @param splitByLetter true keys the lists by the upper-case first letter of the names,
     *                      false puts all docs into one list under the key ""
     */
    public IndexBuilder(Configuration configuration, boolean noScope, boolean splitByLetter) {
        this.noScope = noScope;
        this.splitByLetter = splitByLetter;
        buildIndexMap(configuration.root);
    }

    /**
     * Indexes the classes of the run and their members.
     */
    protected void buildIndexMap(RootDoc root) {
        ClassDoc[] classes = root.classes();
        adjustIndexMap(classes);
        for (int i = 0; i < classes.length; i++) {
            adjustIndexMap(classes[i].fields());
            adjustIndexMap(classes[i].constructors());
            adjustIndexMap(classes[i].methods());
        }
        sortIndexMap();
    }

    protected void adjustIndexMap(Doc[] elements) {
        for (int i = 0; i < elements.length; i++) {
            Doc doc = elements[i];
            if (!noScope && !doc.isIncluded()) {
                continue;
            }
            String name = doc.name();
            Object key = "";
            if (splitByLetter && name != null && name.length() > 0) {
                key = Character.valueOf(Character.toUpperCase(name.charAt(0)));
            }
            List list = (List) indexMap.get(key);
            if (list == null) {
                list = new ArrayList();
                indexMap.put(key, list);
            }
            list.add(doc);
        }
    }

    protected void sortIndexMap() {
        for (Iterator it = indexMap.values().iterator(); it.hasNext();) {
            Collections.sort((List) it.next(), new Comparator() {
                public int compare(Object o1, Object o2) {
                    return String.valueOf(((Doc) o1).name()).compareToIgnoreCase(
                            String.valueOf(((Doc) o2).name()));
                }
            });
        }
    }

    public Map getIndexMap() {
        return indexMap;
    }

    public List getMemberList(Object key) {
        return (List) indexMap.get(key);
    }

    /**
     * The keys of the index, sorted.
     */
    public Object[] elements() {
        Object[] keys = indexMap.keySet().toArray();
        Arrays.sort(keys);
        return keys;
    }
}
