package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.ImportModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SetFontCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.EasyMergeDialog;
import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelDocument;
import unnamed.TextMetrics;
import unnamed.ViewCanvas;

/**
 * File > Import Model and File > Merge Project with project files made by the program itself (two
 * classes each), and a stereotype definition kept in a project read back after it is opened again.
 */
public class ImportMergeTest extends JudeTestSupport {

    private static File gammaDelta;
    private static File epsilonZeta;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        newUserHome();
        startProgram();
        // The merge dialog is answered with OK (keep the other project's elements), the question
        // whether to save a changed project with No; any other modal dialog has its text kept and
        // is closed.
        watchDialogs(dialog -> {
            if (dialog instanceof EasyMergeDialog) {
                press(dialog, "OK");
                return true;
            }
            return labels(dialog).contains("Save the changes") && press(dialog, "No");
        });

        gammaDelta = projectWithTwoClasses("gammaDelta.jude", "Gamma", "Delta");
        epsilonZeta = projectWithTwoClasses("epsilonZeta.jude", "Epsilon", "Zeta");
    }

    @After
    public void noAlert() {
        assertNoAlert();
    }

    @Test(timeout = 120000)
    public void importModelBringsTheClassesAndTheirDiagramIn() throws Exception {
        newProjectWithClassDiagram();
        perform("ImportModel%" + gammaDelta.getPath());

        assertEquals(Arrays.asList("Delta", "Gamma"), classNames());
        // The imported diagram joined the one of the same name: one frame, both classes, and an
        // editor opened on it shows them.
        UDiagram diagram = onEdt(() -> diagram("Class Diagram0"));
        assertEquals(3, onEdt(() -> diagram.getPresentations().size()).intValue());
        assertEquals(1, onEdt(() -> frames(diagram)).intValue());
        DiagramEditorView editor = open(diagram);
        for (Object each : onEdt(() -> new ArrayList<Object>(diagram.getPresentations()))) {
            assertTrue(each.toString(), onEdt(() -> editor.getDiagramElement().getViewElement()
                .findFiguresFor((IUPresentation) each).size() > 0));
        }
    }

    @Test(timeout = 120000)
    public void mergeProjectBringsTheSecondProjectsClassesIn() throws Exception {
        newProjectWithClassDiagram();
        perform("ImportModel%" + gammaDelta.getPath());
        perform("MergeByUUID%" + epsilonZeta.getPath());

        assertEquals(Arrays.asList("Delta", "Epsilon", "Gamma", "Zeta"), classNames());
        UDiagram diagram = onEdt(() -> diagram("Class Diagram0"));
        assertEquals(1, onEdt(() -> frames(diagram)).intValue());
        assertEquals(5, onEdt(() -> diagram.getPresentations().size()).intValue());
    }

    @Test(timeout = 120000)
    public void anImportThatFailsLeavesTheProjectAsItWasAndTheNextOneRuns() throws Exception {
        newProjectWithClassDiagram();
        ImportModelCommand broken = new ImportModelCommand();
        broken.setParameter(gammaDelta.getPath());
        broken.nodes = Collections.singletonList("no merge item");
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(broken);
            return null;
        });
        waitFor(() -> !alerts.isEmpty());
        alerts.clear();
        EntityStore doc = onEdt(() -> AppContext.recentHistory.getCurrentProject().doc);
        assertFalse(onEdt(() -> doc.isInTransaction()));
        assertEquals(new ArrayList<String>(), classNames());

        perform("MergeByUUID%" + epsilonZeta.getPath());
        assertEquals(Arrays.asList("Epsilon", "Zeta"), classNames());
    }

    @Test(timeout = 120000)
    public void aStereotypeDefinitionIsThereWhenTheProjectIsOpenedAgain() throws Exception {
        newProjectWithClassDiagram();
        perform("AddStereotypeDefinition");
        onEdt(() -> {
            // What the stereotype definition dialog stores when it is confirmed.
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            List definitions = UMLProfileManager.instance().getProfile("jude.profiles")
                .getAllStereotypeDefinitions();
            StereotypeDefinition added =
                (StereotypeDefinition) definitions.get(definitions.size() - 1);
            doc.startTransaction();
            added.setStereotype("entity");
            added.setDefinition("a thing that is stored");
            UMLProfileManager.instance().store(doc);
            doc.commitTransaction();
            return null;
        });
        File file = saveAs("profile.jude");
        assertTrue(file.length() > 0);
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + file.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);

        StereotypeDefinition read = onEdt(() -> {
            for (Object each : UMLProfileManager.instance().getProfile("jude.profiles")
                    .getAllStereotypeDefinitions()) {
                if ("entity".equals(((StereotypeDefinition) each).getStereotype())) {
                    return (StereotypeDefinition) each;
                }
            }
            return null;
        });
        assertNotNull(read);
        assertEquals("a thing that is stored", read.getDefinition());
    }

    @Test(timeout = 120000)
    public void mergeProjectKeepsTheTypesOfTheOperations() throws Exception {
        // billing.Price with amount : int, getPrice() : int and setPrice(price : int), saved once
        // as it is and once with the attribute renamed; the second is merged into the first.
        newProjectWithClassDiagram();
        onEdt(() -> {
            ModelDocument doc = doc();
            doc.startTransaction();
            UPackage billing = new SimplePackage(doc).createPackage(ElementUtil.getCurrentModel(), "billing");
            UClassifier price = new SimpleClass(doc).createClass(billing, "Price");
            new SimpleAttribute(doc).createAttribute(price, JUPrimitive.INT, "amount");
            UOperation getPrice = new SimpleOperation(doc).createOperation(price, "getPrice");
            new JSimpleParameter(doc).createParameter(getPrice, JUPrimitive.INT, "",
                UParameterDirectionKind.RETURN);
            UOperation setPrice = new SimpleOperation(doc).createOperation(price, "setPrice");
            new JSimpleParameter(doc).createParameter(setPrice, JUPrimitive.INT, "price",
                UParameterDirectionKind.IN);
            doc.commitTransaction();
            return null;
        });
        File base = saveAs("billing.jude");
        onEdt(() -> {
            doc().startTransaction();
            element(UAttribute.class, "amount").setNameString("total");
            doc().commitTransaction();
            return null;
        });
        File renamed = saveAs("billingRenamed.jude");
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + base.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);
        perform("MergeByUUID%" + renamed.getPath());

        assertNotNull(element(UAttribute.class, "total"));
        for (String name : Arrays.asList("getPrice", "setPrice")) {
            UParameter parameter =
                (UParameter) element(UOperation.class, name).getParameters().get(0);
            assertSame(name, JUPrimitive.INT, onEdt(() -> parameter.getType()));
        }
    }

    @Test(timeout = 120000)
    public void importModelKeepsTheProjectsOwnDefaultFont() throws Exception {
        newProjectWithClassDiagram();
        defaultFont(14);
        File fourteen = saveAs("fourteen.jude");
        newProjectWithClassDiagram();
        defaultFont(16);
        perform("ImportModel%" + fourteen.getPath());

        assertEquals(16, onEdt(() -> TextMetrics.getProjectFont().getSize()).intValue());
    }

    /** Sets the project's default font to Dialog of that size, as the Font tab's button does. */
    private static void defaultFont(int size) throws Exception {
        SetFontCommand font = new SetFontCommand();
        font.setDocumentScope(true);
        font.setFont(new JFont("Dialog", "PLAIN", size));
        perform(font);
    }

    /** A project saved under name whose class diagram holds two classes of the given names. */
    private static File projectWithTwoClasses(String name, String first, String second)
            throws Exception {
        newProjectWithClassDiagram();
        ViewCanvas canvas = canvas();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        onEdt(() -> {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            List<UClassifierImp> classes = classes();
            doc.startTransaction();
            classes.get(0).setNameString(first);
            classes.get(1).setNameString(second);
            doc.commitTransaction();
            return null;
        });
        File file = saveAs(name);
        assertTrue(file.length() > 0);
        return file;
    }

    private static void newProjectWithClassDiagram() throws Exception {
        newProject();
        menu("managementview.menu.diagram.class_diagram");
        waitFor(() -> editor() != null);
    }

    private static List<UClassifierImp> classes() {
        List<UClassifierImp> classes = new ArrayList<>();
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (each.getClass() == UClassifierImp.class) {
                classes.add((UClassifierImp) each);
            }
        }
        return classes;
    }

    private static List<String> classNames() throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (UClassifierImp each : classes()) {
                names.add(each.getNameString());
            }
            Collections.sort(names);
            return names;
        });
    }

    private static UDiagram diagram(String name) {
        for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
            if (each instanceof UDiagram && name.equals(((UDiagram) each).getNameString())) {
                return (UDiagram) each;
            }
        }
        throw new AssertionError("no diagram " + name);
    }

    private static int frames(UDiagram diagram) {
        int frames = 0;
        for (Object each : diagram.getPresentations()) {
            if (each instanceof IFramePresentation) {
                frames++;
            }
        }
        return frames;
    }

    private static DiagramEditorView open(UDiagram diagram) throws Exception {
        return onEdt(() -> {
            OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
            open.setViewInfo(new DiagramViewInfo(diagram, new CoordinateMapper()));
            CommandDispatcher.getInstance().execute(open);
            return editor();
        });
    }

    /** Clicks the button whose action command is the given one; false when there is none. */
    private static boolean press(Container container, String command) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton
                    && command.equals(((AbstractButton) child).getActionCommand())) {
                ((AbstractButton) child).doClick();
                return true;
            }
            if (child instanceof Container && press((Container) child, command)) {
                return true;
            }
        }
        return false;
    }
}
