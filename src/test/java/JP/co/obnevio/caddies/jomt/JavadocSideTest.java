package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import unnamed.ResourceManager;

/**
 * The HTML export of a model from the Tool menu, and a Java import of a file that does not parse.
 */
public class JavadocSideTest extends JavadocSideSupport {

    @Test(timeout = 120000)
    public void aPackageWithTwoClassesAndTheirDiagramIsExportedAsPages() throws Exception {
        shapesModel();
        File out = new File(folder.getRoot(), "html");
        choose = new File[] {out};
        menu("managementview.menu.tool.export_html");

        // The run ends with the question whether to open the pages.
        List<String> shown = takeAlerts();
        assertEquals(shown.toString(), 1, shown.size());
        String ask = ResourceManager.getAppMessages().getString("open_exported_html.message");
        assertTrue(shown.get(0), shown.get(0).contains(ask.replace("{0}", out.getPath())));

        assertTrue(read(new File(out, "index.html")).contains("shapes/package-summary.html"));
        String summary = read(new File(out, "shapes/package-summary.html"));
        assertTrue(summary, summary.contains("Shape.html") && summary.contains("Circle.html"));
        String shape = read(new File(out, "shapes/Shape.html"));
        assertTrue(shape, shape.contains("name") && shape.contains("describe")
            && shape.contains("int prefix"));
        String circle = read(new File(out, "shapes/Circle.html"));
        assertTrue(circle, circle.contains("extends <a href=\"Shape.html\">Shape</a>")
            && circle.contains("radius") && circle.contains("double scale") && circle.contains("uml-"));
        // The diagram drawn with the two classes, on its own page and on the classes' UML pages.
        assertTrue(imageWidth(new File(out, "shapes/diagram-Overview.png")) > 100);
        assertTrue(read(new File(out, "shapes/diagram-Overview.html")).contains("diagram-Overview.png"));
        assertTrue(read(new File(out, "shapes/uml-Circle.html")).contains("diagram-Overview.png"));
        assertTrue(read(new File(out, "uml-index.html")).contains("shapes/diagram-Overview.html"));
    }

    @Test(timeout = 120000)
    public void aJavaFileThatDoesNotParseIsNotImported() throws Exception {
        File broken = source("Broken.java", "package zoo;\npublic class Broken { int x = ; }\n");
        choose = new File[] {broken};
        menu("managementview.menu.file.open_java_file");

        String refused = ResourceManager.getAppMessages().getString("tell_not_imported.message");
        List<String> shown = takeAlerts();
        assertEquals(shown.toString(), 1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains(refused));
        assertNull(element(UClassifier.class, "Broken"));
    }
}
