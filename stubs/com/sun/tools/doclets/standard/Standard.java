/*
 * Stands for com.sun.tools.doclets.standard.Standard of the JDK 1.4 tools.jar (the standard
 * doclet, gone from the JDK since 5 and served by no library). A plain replacement: it writes
 * index.html (the packages and all classes), a package-summary.html for each package and a page
 * for each class with its fields, constructors, methods and comments, into the folder of "-d",
 * each page starting with the text of "-header".
 */
package com.sun.tools.doclets.standard;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class Standard {

    private static ConfigurationStandard configuration;

    public static ConfigurationStandard configuration() {
        if (configuration == null) {
            configuration = new ConfigurationStandard();
        }
        return configuration;
    }

    /**
     * Every other option gives 0, which javadoc takes as an unknown option, while the JDK doclet
     * also accepts -footer, -doctitle, -link and many more.
     */
    public static int optionLength(String option) {
        if (option.equals("-d") || option.equals("-header")) {
            return 2;
        }
        return 0;
    }

    /**
     * "-d" must name a folder, or a path where one can be made.
     */
    public static boolean validOptions(String[][] options, DocErrorReporter reporter) {
        for (int i = 0; i < options.length; i++) {
            if (options[i][0].equals("-d")) {
                File dir = new File(options[i][1]);
                if (dir.exists() && !dir.isDirectory()) {
                    reporter.printError("destination directory not found " + options[i][1]);
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean start(RootDoc root) {
        configuration = new ConfigurationStandard();
        configuration.setOptions(root);
        try {
            new Standard(root).generate();
        } catch (IOException e) {
            root.printError(e.toString());
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- the pages

    private final RootDoc root;
    private final File destDir;
    private final Set documented = new HashSet();

    private Standard(RootDoc root) {
        this.root = root;
        this.destDir = new File(configuration.destDirName);
    }

    private static final Comparator BY_NAME = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((Doc) o1).name().compareToIgnoreCase(((Doc) o2).name());
        }
    };

    private void generate() throws IOException {
        ClassDoc[] classes = root.classes();
        Arrays.sort(classes, BY_NAME);
        // package name -> classes, in name order
        TreeMap packages = new TreeMap();
        for (int i = 0; i < classes.length; i++) {
            documented.add(classes[i]);
            String pkg = classes[i].containingPackage().name();
            List list = (List) packages.get(pkg);
            if (list == null) {
                list = new ArrayList();
                packages.put(pkg, list);
            }
            list.add(classes[i]);
        }
        // No frames, stylesheet, package-list, class tree or index pages follow, unlike the JDK
        // doclet.
        destDir.mkdirs();

        PrintWriter out = open("", "index.html", "Overview");
        out.println("<h1>Overview</h1>");
        out.println("<h2>Packages</h2>\n<ul>");
        for (Object pkg : packages.keySet()) {
            out.println("<li><a href=\"" + link("", (String) pkg, "package-summary.html") + "\">"
                        + packageLabel((String) pkg) + "</a></li>");
        }
        out.println("</ul>\n<h2>All Classes</h2>\n<ul>");
        for (int i = 0; i < classes.length; i++) {
            out.println("<li>" + classLink("", classes[i]) + "</li>");
        }
        out.println("</ul>");
        close(out);

        for (Object key : packages.keySet()) {
            String pkg = (String) key;
            List list = (List) packages.get(pkg);
            out = open(pkg, "package-summary.html", packageLabel(pkg));
            out.println("<h1>Package " + packageLabel(pkg) + "</h1>");
            out.println("<table border=\"1\"><tr><th colspan=\"2\">Class Summary</th></tr>");
            for (int i = 0; i < list.size(); i++) {
                ClassDoc cd = (ClassDoc) list.get(i);
                out.println("<tr><td>" + classLink(pkg, cd) + "</td><td>"
                            + firstSentence(cd) + "</td></tr>");
            }
            out.println("</table>");
            close(out);
            for (int i = 0; i < list.size(); i++) {
                writeClass(pkg, (ClassDoc) list.get(i));
            }
        }
    }

    private void writeClass(String pkg, ClassDoc cd) throws IOException {
        PrintWriter out = open(pkg, cd.name() + ".html", cd.name());
        out.println("<p>" + packageLabel(pkg) + "</p>");
        out.println("<h1>" + (cd.isInterface() ? "Interface " : "Class ") + escape(cd.name()) + "</h1>");
        StringBuffer decl = new StringBuffer(cd.modifiers());
        decl.append(cd.isInterface() ? " interface " : " class ").append(escape(cd.name()));
        if (cd.superclass() != null) {
            decl.append(" extends ").append(classLink(pkg, cd.superclass()));
        }
        ClassDoc[] interfaces = cd.interfaces();
        for (int i = 0; i < interfaces.length; i++) {
            decl.append(i == 0 ? (cd.isInterface() ? " extends " : " implements ") : ", ");
            decl.append(classLink(pkg, interfaces[i]));
        }
        out.println("<pre>" + decl.toString().trim() + "</pre>");
        writeComment(out, cd);

        FieldDoc[] fields = cd.fields();
        ConstructorDoc[] constructors = cd.constructors();
        MethodDoc[] methods = cd.methods();
        if (fields.length > 0) {
            out.println("<table border=\"1\"><tr><th colspan=\"2\">Field Summary</th></tr>");
            for (int i = 0; i < fields.length; i++) {
                out.println("<tr><td><code>" + fields[i].modifiers() + " "
                            + typeLink(pkg, fields[i].type()) + "</code></td><td><code><a href=\"#"
                            + fields[i].name() + "\">" + escape(fields[i].name()) + "</a></code> "
                            + firstSentence(fields[i]) + "</td></tr>");
            }
            out.println("</table>");
        }
        writeSummary(out, pkg, "Constructor Summary", constructors);
        writeSummary(out, pkg, "Method Summary", methods);

        if (fields.length > 0) {
            out.println("<h2>Field Detail</h2>");
            for (int i = 0; i < fields.length; i++) {
                out.println("<h3><a name=\"" + fields[i].name() + "\">" + escape(fields[i].name()) + "</a></h3>");
                out.println("<pre>" + fields[i].modifiers() + " " + typeLink(pkg, fields[i].type())
                            + " " + escape(fields[i].name()) + "</pre>");
                writeComment(out, fields[i]);
            }
        }
        writeDetail(out, pkg, "Constructor Detail", constructors);
        writeDetail(out, pkg, "Method Detail", methods);
        close(out);
    }

    private void writeSummary(PrintWriter out, String pkg, String title, ExecutableMemberDoc[] members) {
        if (members.length == 0) {
            return;
        }
        out.println("<table border=\"1\"><tr><th colspan=\"2\">" + title + "</th></tr>");
        for (int i = 0; i < members.length; i++) {
            out.println("<tr><td><code>" + members[i].modifiers() + " " + returnType(pkg, members[i])
                        + "</code></td><td><code><a href=\"#" + anchor(members[i]) + "\">"
                        + escape(members[i].name()) + "</a>" + signature(pkg, members[i]) + "</code> "
                        + firstSentence(members[i]) + "</td></tr>");
        }
        out.println("</table>");
    }

    private void writeDetail(PrintWriter out, String pkg, String title, ExecutableMemberDoc[] members) {
        if (members.length == 0) {
            return;
        }
        out.println("<h2>" + title + "</h2>");
        for (int i = 0; i < members.length; i++) {
            ExecutableMemberDoc member = members[i];
            out.println("<h3><a name=\"" + anchor(member) + "\">" + escape(member.name()) + "</a></h3>");
            StringBuffer decl = new StringBuffer(member.modifiers() + " " + returnType(pkg, member));
            decl.append(" ").append(escape(member.name())).append(signature(pkg, member));
            ClassDoc[] thrown = member.thrownExceptions();
            for (int j = 0; j < thrown.length; j++) {
                decl.append(j == 0 ? " throws " : ", ").append(classLink(pkg, thrown[j]));
            }
            out.println("<pre>" + decl.toString().trim() + "</pre>");
            writeComment(out, member);
        }
    }

    /**
     * The comment, then its tags: parameters, result, exceptions and the rest by name.
     */
    private void writeComment(PrintWriter out, Doc doc) {
        String text = doc.commentText();
        if (text != null && text.length() > 0) {
            // The raw comment goes out as it is, so inline tags such as {@link} show as text,
            // where the JDK doclet turns them into links.
            out.println("<p>" + text + "</p>");
        }
        Tag[] tags = doc.tags();
        if (tags.length == 0) {
            return;
        }
        out.println("<dl>");
        for (int i = 0; i < tags.length; i++) {
            Tag tag = tags[i];
            if (tag instanceof ParamTag) {
                out.println("<dt>Parameters:</dt><dd><code>" + escape(((ParamTag) tag).parameterName())
                            + "</code> - " + ((ParamTag) tag).parameterComment() + "</dd>");
            } else if (tag instanceof ThrowsTag) {
                out.println("<dt>Throws:</dt><dd><code>" + escape(((ThrowsTag) tag).exceptionName())
                            + "</code> - " + ((ThrowsTag) tag).exceptionComment() + "</dd>");
            } else if (tag.kind().equals("@return")) {
                out.println("<dt>Returns:</dt><dd>" + tag.text() + "</dd>");
            } else {
                // @author, @version, @see and @since all land here by tag name; the JDK doclet
                // gives @see as links and drops @author and @version without -author and -version.
                String name = tag.name().startsWith("@") ? tag.name().substring(1) : tag.name();
                out.println("<dt>" + escape(name) + ":</dt><dd>" + tag.text() + "</dd>");
            }
        }
        out.println("</dl>");
    }

    /**
     * Ends only at a period before whitespace ("Sets x. Else" gives "Sets x."); the JDK doclet
     * also ends the first sentence at HTML block tags such as <p>.
     */
    private String firstSentence(Doc doc) {
        String text = doc.commentText();
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '.' && Character.isWhitespace(text.charAt(i + 1))) {
                return text.substring(0, i + 1);
            }
        }
        return text;
    }

    private String returnType(String pkg, ExecutableMemberDoc member) {
        if (member instanceof MethodDoc) {
            Type type = ((MethodDoc) member).returnType();
            return type == null ? "void" : typeLink(pkg, type);
        }
        return "";
    }

    private String signature(String pkg, ExecutableMemberDoc member) {
        StringBuffer buf = new StringBuffer("(");
        Parameter[] params = member.parameters();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(typeLink(pkg, params[i].type())).append(" ").append(escape(params[i].name()));
        }
        return buf.append(")").toString();
    }

    /**
     * Uses simple type names, as "put(String,int)", where the JDK doclet's anchors use qualified
     * names.
     */
    private String anchor(ExecutableMemberDoc member) {
        StringBuffer buf = new StringBuffer(member.name()).append("(");
        Parameter[] params = member.parameters();
        for (int i = 0; i < params.length; i++) {
            buf.append(i > 0 ? "," : "").append(params[i].type() == null ? "" : params[i].type().typeName());
        }
        return buf.append(")").toString();
    }

    private String typeLink(String pkg, Type type) {
        if (type == null) {
            return "";
        }
        ClassDoc cd = type.asClassDoc();
        if (cd == null || !documented.contains(cd)) {
            return escape(type.qualifiedTypeName()) + type.dimension();
        }
        return classLink(pkg, cd) + type.dimension();
    }

    private String classLink(String fromPkg, ClassDoc cd) {
        if (!documented.contains(cd)) {
            return escape(cd.qualifiedName());
        }
        return "<a href=\"" + link(fromPkg, cd.containingPackage().name(), cd.name() + ".html")
               + "\">" + escape(cd.name()) + "</a>";
    }

    private static String packageLabel(String pkg) {
        return pkg.length() == 0 ? "&lt;Unnamed&gt;" : escape(pkg);
    }

    /**
     * The relative address of a page of package toPkg, seen from a page of package fromPkg.
     */
    static String link(String fromPkg, String toPkg, String page) {
        StringBuffer buf = new StringBuffer();
        if (fromPkg.equals(toPkg)) {
            return page.replace(" ", "%20");
        }
        String[] from = fromPkg.length() == 0 ? new String[0] : fromPkg.split("\\.");
        for (int i = 0; i < from.length; i++) {
            buf.append("../");
        }
        if (toPkg.length() > 0) {
            buf.append(toPkg.replace('.', '/')).append('/');
        }
        buf.append(page);
        return buf.toString().replace(" ", "%20");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private PrintWriter open(String pkg, String page, String title) throws IOException {
        File dir = pkg.length() == 0 ? destDir : new File(destDir, pkg.replace('.', File.separatorChar));
        dir.mkdirs();
        // Always UTF-8, where the JDK doclet uses -docencoding or the platform default.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dir, page)), "UTF-8"));
        out.println("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        out.println("<title>" + escape(title) + "</title>\n</head>\n<body>");
        out.println(configuration.header);
        out.println("<p><a href=\"" + link(pkg, "", "index.html") + "\">Overview</a>"
                    + (pkg.length() > 0 || !page.equals("index.html")
                       ? " | <a href=\"package-summary.html\">Package</a>" : "") + "</p><hr>");
        return out;
    }

    private void close(PrintWriter out) throws IOException {
        out.println("</body>\n</html>");
        out.close();
        if (out.checkError()) {
            throw new IOException("cannot write the pages to " + destDir);
        }
    }
}
