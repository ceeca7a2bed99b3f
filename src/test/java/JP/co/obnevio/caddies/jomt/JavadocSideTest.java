package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.doclets.JavaToJudeDoclet;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import com.sun.tools.javadoc.Main;

import unnamed.CommandDispatcher;
import unnamed.ElementUtil;
import unnamed.ModelDocument;
import unnamed.ResourceManager;

/**
 * The HTML export of a model from the Tool menu, a Java import of a class implementing an interface
 * and of a file that does not parse.
 */
public class JavadocSideTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
        // The watcher approves the export folder in the chooser and records the closing question.
        watchDialogs();
    }

    @Test(timeout = 120000)
    public void aPackageWithTwoClassesAndTheirDiagramIsExportedAsPages() throws Exception {
        shapesModel();
        File out = new File(folder.getRoot(), "html");
        // choose holds a folder, not a file: the pages are written into it.
        choose = new File[] {out};
        menu("managementview.menu.tool.export_html");

        // The run ends with the question whether to open the pages.
        List<String> shown = takeAlerts();
        // The export shows exactly one message dialog, with no error before the question.
        assertEquals(shown.toString(), 1, shown.size());
        String ask = ResourceManager.getAppMessages().getString("open_exported_html.message");
        // The message pattern takes the output path as {0}.
        assertTrue(shown.get(0), shown.get(0).contains(ask.replace("{0}", out.getPath())));

        assertTrue(read(new File(out, "index.html")).contains("shapes/package-summary.html"));
        String summary = read(new File(out, "shapes/package-summary.html"));
        assertTrue(summary, summary.contains("Shape.html") && summary.contains("Circle.html"));
        String shape = read(new File(out, "shapes/Shape.html"));
        assertTrue(shape, shape.contains("name") && shape.contains("describe")
            && shape.contains("int prefix"));
        String circle = read(new File(out, "shapes/Circle.html"));
        // Circle's page links its superclass's page and its own uml- page.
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
        // The class is in the same package zoo as other imports, so only the class name is
        // checked.
        File broken = write("Broken.java", "package zoo;\npublic class Broken { int x = ; }\n");
        choose = new File[] {broken};
        menu("managementview.menu.file.open_java_file");

        String refused = ResourceManager.getAppMessages().getString("tell_not_imported.message");
        List<String> shown = takeAlerts();
        assertEquals(shown.toString(), 1, shown.size());
        // Containment, because the recorded text joins every label of the dialog.
        assertTrue(shown.get(0), shown.get(0).contains(refused));
        assertNull(element(UClassifier.class, "Broken"));
    }

    @Test(timeout = 120000)
    public void aClassImplementingAnInterfaceIsTheClientOfItsRealization() throws Exception {
        File sized = write("Sized.java", "package boxes;\npublic interface Sized { }\n");
        File box = write("Box.java", "package boxes;\npublic class Box implements Sized { }\n");
        // File > Import Java Files... imports once a run, so the javadoc tool runs its doclet on
        // the open project with the command's options.
        assertEquals(0, onEdt(() -> Main.execute(new String[] {"-private", "-doclet",
            JavaToJudeDoclet.class.getName(), "-appendToCurrentDoc", sized.getPath(), box.getPath()})).intValue());

        UClassifier boxClass = element(UClassifier.class, "Box");
        // The realization is read as a dependency, with Box as its only client and Sized as its
        // only supplier.
        UDependency realization = (UDependency) boxClass.getClientDependencys().get(0);
        assertEquals(Arrays.asList(boxClass), realization.getClient());
        assertEquals(Arrays.asList(element(UClassifier.class, "Sized")), realization.getSupplier());
    }

    /**
     * Package "shapes" with Shape (name, describe(String prefix)) and Circle extends Shape
     * (radius, area(double scale) : double), both on the class diagram "Overview" in the package.
     */
    private static UDiagram shapesModel() throws Exception {
        // A one-element array lets the lambda hand the diagram out.
        UDiagram[] diagram = new UDiagram[1];
        List<UClassifier> classes = new ArrayList<>();
        onEdt(() -> {
            ModelDocument doc = doc();
            // The model elements are made in one transaction and committed before the presentation
            // command, which the dispatcher runs by itself.
            doc.startTransaction();
            UPackage shapes = new SimplePackage(doc).createPackage(ElementUtil.getCurrentModel(), "shapes");
            UClassifier shape = new SimpleClass(doc).createClass(shapes, "Shape");
            UClassifier circle = new SimpleClass(doc).createClass(shapes, "Circle");
            // Typed INT, so the Shape page shows "int prefix" for describe's parameter.
            new SimpleAttribute(doc).createAttribute(shape, JUPrimitive.INT, "name");
            UOperation describe = new SimpleOperation(doc).createOperation(shape, "describe");
            new JSimpleParameter(doc).createParameter(describe, JUPrimitive.INT, "prefix",
                UParameterDirectionKind.IN);
            new SimpleAttribute(doc).createAttribute(circle, JUPrimitive.DOUBLE, "radius");
            UOperation area = new SimpleOperation(doc).createOperation(circle, "area");
            new JSimpleParameter(doc).createParameter(area, JUPrimitive.DOUBLE, "scale",
                UParameterDirectionKind.IN);
            // The RETURN parameter gives area its double result. Only scale is an input.
            new JSimpleParameter(doc).createParameter(area, JUPrimitive.DOUBLE, "area",
                UParameterDirectionKind.RETURN);
            // Parent first, then child: Circle extends Shape.
            new SimpleGeneralization(doc).createGeneralization(shape, circle);
            SimpleDiagram sd = new SimpleDiagram(doc);
            diagram[0] = sd.createDiagram(shapes);
            // Type and name are set through the same SimpleDiagram that created the diagram.
            sd.setDiagramType("Class Diagram");
            sd.setName("Overview");
            doc.commitTransaction();
            classes.add(shape);
            classes.add(circle);
            // The classes and their generalization drawn on the diagram, as a drop from the tree.
            CreateModelPresentationCommand show = new CreateModelPresentationCommand();
            // LinkedHashSet keeps Shape placed before Circle.
            show.setElements(new java.util.LinkedHashSet<>(classes));
            show.setDiagram(diagram[0]);
            show.setLocation(new Pnt2d(50, 50));
            CommandDispatcher.getInstance().execute(show);
            return null;
        });
        return diagram[0];
    }

    private static int imageWidth(File file) throws Exception {
        assertTrue(file + " written", file.isFile());
        // ImageIO.read gives null for a file it cannot decode, so the file is checked first.
        return ImageIO.read(file).getWidth();
    }
}
