package JP.co.obnevio.caddies.doclets;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;
import com.sun.tools.doclets.standard.ConfigurationStandard;
import com.sun.tools.doclets.standard.Standard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import unnamed.AppContext;
import unnamed.ClassDocImpl;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.DiagramHolder;
import unnamed.DiagramIndexBuilder;
import unnamed.DiagramViewWrapper;
import unnamed.GraphicsAdapter;
import unnamed.PresentationUtils;
import unnamed.PrintableDiagram;

/**
 * <p>モデルを javadoc 形式の HTML に出力するドックレットです。
 *
 * The pages of the standard doclet, and the diagrams of the model beside them: each diagram is
 * drawn into diagram-NAME.png with its page diagram-NAME.html in its package's folder;
 * uml-index.html lists every diagram by package, and uml-CLASS.html, next to the page of each
 * class, shows the diagrams that the class appears in. The header that JudeToHtmlCommand passes
 * links each page P.html to uml-P.html.
 */
public class UMLDoclet {

    public static int optionLength(String option) {
        return Standard.optionLength(option);
    }

    public static boolean validOptions(String[][] options, DocErrorReporter reporter) {
        return Standard.validOptions(options, reporter);
    }

    /**
     * The standard doclet runs first, and a failure stops here, so the diagram pages are only
     * added to a finished set of standard pages.
     */
    public static boolean start(RootDoc root) {
        if (!Standard.start(root)) {
            return false;
        }
        ConfigurationStandard configuration = Standard.configuration();
        File destDir = new File(configuration.destDirName);
        DiagramIndexBuilder index = new DiagramIndexBuilder(configuration, false);
        try {
            // diagram -> its doc, for the class pages
            Map diagramDocs = new HashMap();
            // Every diagram of every index entry goes into one list, whose order is the order of
            // the image files and of the index page.
            List diagrams = new ArrayList();
            Object[] keys = index.elements();
            for (int i = 0; i < keys.length; i++) {
                diagrams.addAll(index.getMemberList(keys[i]));
            }
            // All diagrams are written and entered in diagramDocs before any class page is
            // written, because a class page looks its diagrams up there.
            for (int i = 0; i < diagrams.size(); i++) {
                DiagramHolder doc = (DiagramHolder) diagrams.get(i);
                // The key is the diagram itself, because a class holds its diagrams rather than
                // their docs.
                diagramDocs.put(doc.getDiagram(), doc);
                writeDiagram(destDir, doc);
            }

            // The index lies in destDir itself, so its links are made from the empty package.
            PrintWriter out = open(destDir, "", "uml-index.html", "UML");
            out.println("<h1>Diagrams</h1>\n<ul>");
            for (int i = 0; i < diagrams.size(); i++) {
                DiagramHolder doc = (DiagramHolder) diagrams.get(i);
                String pkg = packageName(doc);
                out.println("<li>" + link(doc, "", "html") + (pkg.length() > 0 ? " (" + escape(pkg) + ")" : "")
                            + "</li>");
            }
            out.println("</ul>");
            close(out);

            ClassDoc[] classes = root.classes();
            for (int i = 0; i < classes.length; i++) {
                String pkg = classes[i].containingPackage().name();
                // uml-NAME.html sits in the package folder beside NAME.html, so the link back to
                // the class page needs no path.
                out = open(destDir, pkg, "uml-" + classes[i].name() + ".html", classes[i].name());
                out.println("<h1>" + escape(classes[i].name()) + "</h1>");
                out.println("<p><a href=\"" + url(classes[i].name() + ".html") + "\">" + escape(classes[i].qualifiedName())
                            + "</a></p>");
                // A class not of ClassDocImpl has no diagrams, so its page keeps only the heading
                // and the link.
                List shown = classes[i] instanceof ClassDocImpl
                        ? ((ClassDocImpl) classes[i]).getDiagrams() : new ArrayList();
                for (int j = 0; j < shown.size(); j++) {
                    DiagramHolder doc = (DiagramHolder) diagramDocs.get(shown.get(j));
                    // A diagram that is not in diagramDocs is left out instead of being linked to
                    // a page that was never written.
                    if (doc != null) {
                        out.println("<h2>" + link(doc, pkg, "html") + "</h2>");
                        out.println("<p><img src=\"" + relative(pkg, doc, "png") + "\" alt=\""
                                    + escape(doc.name()) + "\"></p>");
                    }
                }
                close(out);
            }
        } catch (IOException e) {
            // Any write failure is reported and ends the run as a failed doclet.
            root.printError(e.toString());
            return false;
        }
        return true;
    }

    private static void writeDiagram(File destDir, DiagramHolder doc)
            throws IOException {
        String pkg = packageName(doc);
        // A package a.b gives the folder a/b under destDir, and the default package writes into
        // destDir itself.
        File dir = pkg.length() == 0 ? destDir : new File(destDir, pkg.replace('.', File.separatorChar));
        dir.mkdirs();
        ImageIO.write(drawDiagram(doc.getDiagram()), "png", new File(dir, fileName(doc, "png")));

        PrintWriter out = open(destDir, pkg, fileName(doc, "html"), doc.name());
        out.println("<h1>" + escape(doc.name()) + "</h1>");
        String text = doc.commentText();
        if (text != null && text.length() > 0) {
            // The comment text goes out unescaped, so any markup in it takes effect on the page.
            out.println("<p>" + text + "</p>");
        }
        // The page and the picture share a folder, so the file name alone is the address.
        out.println("<p><img src=\"" + url(fileName(doc, "png")) + "\" alt=\"" + escape(doc.name()) + "\"></p>");
        close(out);
    }

    /**
     * Draws the diagram through an editor made for it alone, as the image export does, with a
     * margin of 10 around its figures on a white ground.
     */
    private static BufferedImage drawDiagram(UDiagram diagram) {
        DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateMapper());
        DiagramEditorView view = new DiagramEditorView(info,
                AppContext.sessionManager.getProjectPane().getPalette(), false);
        try {
            PrintableDiagram pd = (PrintableDiagram) ((DiagramViewWrapper) view.getSelectionModel()).getComponent();
            Rectangle2D bounds = PresentationUtils.unionVisibleBounds(diagram.getPresentations(), true);
            // A margin of 10 on each side. Bounds at (30, 40) of 100 by 50 give an origin of (20,
            // 30) and an image of 120 by 70. An empty diagram still gets at least 10 by 10.
            double x = bounds.getX() - 10.0;
            double y = bounds.getY() - 10.0;
            int width = Math.max(10, (int) (Math.round(bounds.getWidth()) + 20.0));
            int height = Math.max(10, (int) (Math.round(bounds.getHeight()) + 20.0));
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            pd.drawPage(new GraphicsAdapter(g), PrintableDiagram.createUnscaledTransform(x, y, width, height),
                        new Rectangle2d(x, y, width, height));
            g.dispose();
            return img;
        } finally {
            view.open();
        }
    }

    private static String packageName(DiagramHolder doc) {
        return doc.containingPackage().name();
    }

    private static String fileName(DiagramHolder doc, String extension) {
        return "diagram-" + doc.name() + "." + extension;
    }

    /**
     * The address of the diagram's page or picture, seen from a page of package fromPkg.
     */
    private static String relative(String fromPkg, DiagramHolder doc, String extension) {
        String pkg = packageName(doc);
        // In the same package the address is the file name alone. Otherwise it climbs one folder
        // per package name part and then goes down: from a.b to c it is ../../c/diagram-X.png, and
        // from the top folder nothing is climbed.
        if (pkg.equals(fromPkg)) {
            return url(fileName(doc, extension));
        }
        StringBuffer buf = new StringBuffer();
        if (fromPkg.length() > 0) {
            for (int i = fromPkg.split("\\.").length; i > 0; i--) {
                buf.append("../");
            }
        }
        if (pkg.length() > 0) {
            buf.append(pkg.replace('.', '/')).append('/');
        }
        return buf.append(url(fileName(doc, extension))).toString();
    }

    private static String link(DiagramHolder doc, String fromPkg, String extension) {
        return "<a href=\"" + relative(fromPkg, doc, extension) + "\">" + escape(doc.name()) + "</a>";
    }

    private static String url(String name) {
        // % is replaced first so that the escapes added after it are not escaped again: "a b"
        // becomes "a%20b", and "50%" becomes "50%25".
        return name.replace("%", "%25").replace(" ", "%20").replace("#", "%23");
    }

    private static String escape(String s) {
        // & is replaced first so that the entities made for < and > are not escaped again. Null
        // gives the empty string.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static PrintWriter open(File destDir, String pkg, String page, String title) throws IOException {
        File dir = pkg.length() == 0 ? destDir : new File(destDir, pkg.replace('.', File.separatorChar));
        dir.mkdirs();
        // The page is written as UTF-8, the charset that its meta tag names.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(dir, page)), "UTF-8"));
        out.println("<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        out.println("<title>" + escape(title) + "</title>\n</head>\n<body>");
        StringBuffer up = new StringBuffer();
        if (pkg.length() > 0) {
            for (int i = pkg.split("\\.").length; i > 0; i--) {
                up.append("../");
            }
        }
        out.println("<p><a href=\"" + up + "index.html\">Overview</a> | <a href=\"" + up
                    + "uml-index.html\">Diagrams</a></p><hr>");
        return out;
    }

    private static void close(PrintWriter out) throws IOException {
        out.println("</body>\n</html>");
        out.close();
        // PrintWriter keeps write errors to itself; checkError brings them out so that start can
        // report the failure.
        if (out.checkError()) {
            throw new IOException("cannot write the diagram pages");
        }
    }
}
