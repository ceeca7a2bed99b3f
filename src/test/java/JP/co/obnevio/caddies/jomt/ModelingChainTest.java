package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.ChangeOrderCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.QuitCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ShowPortPresentationsCommand;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.CommandDispatcher;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.ViewCanvas;
import unnamed.WaitCursorManager;

/**
 * A new user's first model, done through the menus, the mode tool bar and the mouse on the
 * canvas: two classes, an attribute and an operation, an association and a generalization; the
 * project saved, closed and opened again. Then the cases that the feature commands refuse.
 */
public class ModelingChainTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
        watchDialogs();
    }

    @After
    public void noAlert() {
        assertNoAlert();
    }

    @Test(timeout = 120000)
    public void twoClassesWithFeaturesAndRelationsAreSavedClosedAndOpenedAgain() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        List<UClassifier> classes = classesOf(diagram);
        assertEquals(2, classes.size());

        // The first class selected with the mouse; an attribute and an operation added to it.
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        assertEquals(1, onEdt(() -> editor().getSelectedObjects().length).intValue());
        perform("CreateAttribute");
        click(canvas, 103, 126);
        perform("CreateMethod");
        // The first class shows them below its name, so it is now taller than the second.
        assertTrue(onEdt(() -> heightOf(diagram, 0) > heightOf(diagram, 1)));

        // An association from the first class to the second, a generalization back.
        mode("CreateAssociationMode");
        drag(canvas, 120, 112, 370, 132);
        mode("CreateGeneralizationMode");
        drag(canvas, 375, 132, 125, 112);
        // The diagram's frame, the two classes, the association and the generalization.
        assertEquals(5, onEdt(() -> diagram.getPresentations().size()).intValue());

        File file = saveAs("first.jude");
        assertTrue(file.length() > 0);
        menu("managementview.menu.file.close");
        assertEquals(null, onEdt(() -> AppContext.recentHistory.getCurrentProject()));

        perform("OpenPrjSeq%" + file.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);
        UDiagram reopened = onEdt(() -> {
            for (Object each : AppContext.recentHistory.getCurrentProject().doc.getAllElements()) {
                if (each instanceof UDiagram
                        && diagram.getNameString().equals(((UDiagram) each).getNameString())) {
                    return (UDiagram) each;
                }
            }
            return null;
        });
        assertNotNull(reopened);
        List<UClassifier> reopenedClasses = classesOf(reopened);
        assertEquals(2, reopenedClasses.size());
        UClassifier first = reopenedClasses.get(0);
        UClassifier second = reopenedClasses.get(1);
        assertEquals(1, first.getStructuralFeatures().size());
        assertTrue(first.getStructuralFeatures().get(0) instanceof UAttribute);
        assertEquals(1, first.getBehavioralFeatures().size());
        assertTrue(first.getBehavioralFeatures().get(0) instanceof UOperation);
        UAssociation association = (UAssociation) modelOf(reopened, UAssociation.class);
        assertSame(first, ((UAssociationEnd) association.getConnections().get(0)).getType());
        assertSame(second, ((UAssociationEnd) association.getConnections().get(1)).getType());
        UGeneralization generalization = (UGeneralization) modelOf(reopened, UGeneralization.class);
        assertSame(second, generalization.getSubtype());
        assertSame(first, generalization.getSupertype());

        // Opened again, the diagram shows every presentation as a figure on its canvas.
        onEdt(() -> {
            OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
            open.setViewInfo(new DiagramViewInfo(reopened, new CoordinateMapper()));
            CommandDispatcher.getInstance().execute(open);
            return null;
        });
        assertSame(reopened, onEdt(() -> editor().getDiagram2()));
        assertTrue("the canvas shows the diagram", onEdt(() -> drawn(canvasOf(editor()))));
        for (Object each : reopened.getPresentations()) {
            assertTrue(each.toString(), onEdt(() -> editor().getDiagramElement().getViewElement()
                .findFiguresFor((IUPresentation) each).size() > 0));
        }
    }

    @Test(timeout = 120000)
    public void aProjectSavedAndOpenedTwiceIsTheProjectThatWasSaved() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateInterfaceMode");
        click(canvas, 350, 100);
        mode("CreateRealizationMode");
        drag(canvas, 120, 112, 370, 112);
        canvas = newDiagram("managementview.menu.diagram.activity_diagram.new");
        for (int x : new int[] {100, 400}) {
            mode("CreateSwimlaneMode");
            click(canvas, x, 100);
        }
        canvas = newDiagram("managementview.menu.diagram.deployment_diagram");
        mode("CreateNodeMode");
        click(canvas, 100, 100);
        String diagramName = diagram().getNameString();
        UNode node = modelsOf(diagram(), UNode.class).get(0);
        onEdt(() -> {
            doc().startTransaction();
            ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(node)).addStereotype("service");
            doc().commitTransaction();
            return null;
        });
        List<String> saved = figures();
        File file = saveAs("again.jude");

        // Opened, saved and opened again: each element once in the tree, one «realize», every
        // figure (the partitions with their names) where it was.
        for (int round = 0; round < 2; round++) {
            menu("managementview.menu.file.close");
            perform("OpenPrjSeq%" + file.getPath());
            waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);
            List<String> tree = onEdt(() -> treeLabels());
            assertEquals(tree.toString(), new HashSet<>(tree).size(), tree.size());
            UUsage realization = element(UUsage.class, "");
            assertEquals(1, onEdt(() -> realization.getStereotypes().size()).intValue());
            assertEquals(saved, figures());
            // The reopened activity diagram shows its partitions' name headers (above 0) in view.
            assertTrue(onEdt(() -> ((List<?>) AppContext.sessionManager.getDiagramEditors()).stream()
                .map(each -> (DiagramEditorView) each)
                .anyMatch(each -> each.getDiagram2().getDiagramType().equals("Activity Diagram")
                    && each.getVisibleBounds().getMinY() <= PresentationUtils.unionVisibleBounds(
                        each.getDiagram2().getPresentations(), false).getMinY())));
            menu("managementview.menu.file.save");
        }

        // The node shows its stereotype and is moved by a drag of its body.
        UDiagram deployment = element(UDiagram.class, diagramName);
        onEdt(() -> {
            OpenDiagramEditorCommand open = new OpenDiagramEditorCommand();
            open.setViewInfo(new DiagramViewInfo(deployment, new CoordinateMapper()));
            CommandDispatcher.getInstance().execute(open);
            return null;
        });
        IRectPresentation shown = (IRectPresentation) onEdt(() -> deployment.getPresentations().stream()
            .filter(each -> ((UPresentation) each).getModel() instanceof UNode).findFirst().get());
        Point at = onEdt(() -> new Point(editor().getViewport().toScreenX(shown.getLocation().x),
            editor().getViewport().toScreenY(shown.getLocation().y)));
        waitFor(() -> dark(canvasOf(editor()), at.x + 10, at.y + 4, 60, 12));
        mode("DefaultSelectionMode");
        click(canvasOf(editor()), at.x + 30, at.y + 40);
        drag(canvasOf(editor()), at.x + 30, at.y + 40, at.x + 70, at.y + 70);
        assertEquals("Point2D.Double[140.0, 130.0]", onEdt(() -> shown.getLocation().toString()));
    }

    @Test(timeout = 60000)
    public void noFeatureIsAddedWithoutASelectedClassOrWithTwo() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        List<UClassifier> classes = classesOf(onEdt(() -> editor().getDiagram2()));

        // A click on the empty canvas leaves nothing selected.
        mode("DefaultSelectionMode");
        click(canvas, 250, 400);
        assertEquals(0, onEdt(() -> editor().getSelectedObjects().length).intValue());
        perform("CreateAttribute");
        // Both classes selected: a click on the first, a shift-click on the second.
        click(canvas, 103, 126);
        click(canvas, 353, 146, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(2, onEdt(() -> editor().getSelectedObjects().length).intValue());
        perform("CreateMethod");

        for (UClassifier each : classes) {
            assertEquals(0, each.getStructuralFeatures().size());
            assertEquals(0, each.getBehavioralFeatures().size());
        }
    }

    @Test(timeout = 60000)
    public void aFileThatCannotBeReadOrIsNoProjectIsNotOpened() throws Exception {
        Object before = onEdt(() -> AppContext.recentHistory.getCurrentProject());
        String refused = ResourceManager.getAppMessages().getString("tell_open_fail.message");
        File missing = new File(folder.getRoot(), "missing.jude");
        File text = folder.newFile("notes.jude");
        java.nio.file.Files.write(text.toPath(), "not a project".getBytes("US-ASCII"));

        for (File file : new File[] {missing, text}) {
            onEdt(() -> {
                OpenPrjCommand open = new OpenPrjCommand();
                open.setFile(file);
                CommandDispatcher.getInstance().execute(open);
                return null;
            });
            waitFor(() -> !alerts.isEmpty());
            assertTrue(file.getName(), alerts.remove(0).contains(refused));
            assertSame(before, onEdt(() -> AppContext.recentHistory.getCurrentProject()));
        }
    }

    @Test(timeout = 60000)
    public void aClassDroppedFromTheStructureTreeIsShownWhereItFalls() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UDiagram diagram = onEdt(() -> editor().getDiagram2());
        UClassifier type = classesOf(diagram).get(0);
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(type);
            // The drop of a drag from the tree, as the canvas's drop target receives it.
            canvas.getDropTarget().drop(new DropTargetDropEvent(
                    canvas.getDropTarget().getDropTargetContext(), new Point(300, 250),
                    DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                public boolean isLocalTransfer() {
                    return true;
                }

                public void dropComplete(boolean success) {
                }
            });
            return null;
        });
        assertEquals(2, classesOf(diagram).size());
        assertSame(type, classesOf(diagram).get(1));
        IRectPresentation dropped = onEdt(() -> (IRectPresentation) type.getPresentations().get(1));
        assertEquals(250, onEdt(() -> editor().getViewport().toScreenY(dropped.getLocation().y)), 1);
    }

    @Test(timeout = 60000)
    public void aClickOnTheCanvasTakesTheKeyboardForTheEditorsKeys() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        // The new editor has the keyboard.
        waitFor(() -> canvas.isFocusOwner());
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UClassifier type = classesOf(onEdt(() -> editor().getDiagram2())).get(0);
        String name = type.getNameString();
        mode("DefaultSelectionMode");
        // The keyboard is elsewhere in the editor's frame.
        Component pane = onEdt(() -> ((JInternalFrame) SwingUtilities.getAncestorOfClass(
            JInternalFrame.class, canvas)).getContentPane());
        onEdt(() -> pane.requestFocusInWindow());
        waitFor(() -> pane.isFocusOwner());

        // A real click on the class, then Ctrl+B, F2, a letter and Enter from the keyboard.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        Point at = onEdt(() -> canvas.getLocationOnScreen());
        robot.mouseMove(at.x + 103, at.y + 126);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> canvas.isFocusOwner());
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(KeyEvent.VK_B);
        robot.keyRelease(KeyEvent.VK_B);
        robot.keyRelease(KeyEvent.VK_CONTROL);
        waitFor(() -> "BOLD".equals(ArrowStyleUtil.getStyleValue(
            (UPresentation) type.getPresentations().get(0), "font.style")));
        for (int key : new int[] {KeyEvent.VK_F2, KeyEvent.VK_X, KeyEvent.VK_ENTER}) {
            robot.keyPress(key);
            robot.keyRelease(key);
        }
        // F2 edits the name as it is: the letter is added to it.
        waitFor(() -> type.getNameString().equals(name + "x"));
    }

    @Test(timeout = 120000)
    public void theRecentFilesKeepTheirShippedLimitAfterAQuit() throws Exception {
        newClassDiagram();
        saveAs("recent1.jude");
        saveAs("recent2.jude");
        int before = onEdt(() -> AppContext.recentHistory.getRecentFileNames().size());
        // Quit, with the exit vetoed as the program's own commands veto it (the dispatcher reports
        // the veto), and start again.
        WaitCursorManager.getInstance().setExitAllowed(false);
        try {
            perform(new QuitCommand());
        } finally {
            WaitCursorManager.getInstance().setExitAllowed(true);
        }
        takeAlerts();
        startProgram();
        newProject();
        saveAs("recent3.jude");
        // The list takes one project more, and each keeps its entry of the diagrams open.
        List<?> files = onEdt(() -> new ArrayList<Object>(AppContext.recentHistory.getRecentFileNames()));
        assertEquals(files.toString(), before + 1, files.size());
        assertTrue(files.toString(), ((String) files.get(2)).endsWith("recent1.jude"));
        assertEquals(before + 1, onEdt(() -> AppContext.recentHistory.getRecentFileDiagrams().size()).intValue());
    }

    @Test(timeout = 120000)
    public void anOrderChangeOfNoFeatureAndAPackageConvertedToAnEntityLeaveTheNextEditFree()
            throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UClassifier first = classesOf(onEdt(() -> editor().getDiagram2())).get(0);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UModelElement attribute = (UModelElement) first.getStructuralFeatures().get(0);

        // An order change with no feature to move changes nothing and ends its edit.
        ChangeOrderCommand order = new ChangeOrderCommand();
        order.setTarget(attribute);
        order.setElements(new UModelElement[0]);
        perform(order);
        assertFalse(onEdt(() -> doc().isInTransaction()));

        // A package is no class: its conversion to an entity is refused and undone.
        selectInTree(first.getNamespace());
        perform("ConvertClassToEntityFromPrj");
        takeAlerts();
        assertFalse(onEdt(() -> doc().isInTransaction()));

        // The next edit is made.
        mode("CreateClassMode");
        click(canvas, 350, 120);
        assertEquals(2, classesOf(onEdt(() -> editor().getDiagram2())).size());
    }

    @Test(timeout = 60000)
    public void anAttributeTextOfOnlyAConstraintSetsItAndTheNextEditGoesThrough() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UClassifier owner = classesOf(onEdt(() -> editor().getDiagram2())).get(0);
        UAttribute attribute = (UAttribute) owner.getStructuralFeatures().get(0);
        String name = attribute.getNameString();

        // The text is a brace block alone: the constraint is set, the name stays.
        ModifyNameCommand constraint = new ModifyNameCommand();
        constraint.setTarget(attribute);
        constraint.setNewText("{readOnly}");
        perform(constraint);
        assertFalse(onEdt(() -> doc().isInTransaction()));
        assertEquals(name, attribute.getNameString());
        assertEquals(1, attribute.getConstraints().size());

        // The next edit opens its own transaction and renames the attribute.
        ModifyNameCommand rename = new ModifyNameCommand();
        rename.setTarget(attribute);
        rename.setNewText("size : int");
        perform(rename);
        assertEquals("size", attribute.getNameString());
    }

    @Test(timeout = 60000)
    public void aSaveOntoAFolderOfTheSameNameFailsAndSaysSo() throws Exception {
        newClassDiagram();
        File taken = new File(folder.getRoot(), "taken.jude");
        assertTrue(taken.mkdirs() && new File(taken, "inside.txt").createNewFile());
        SaveAsPrjCommand save = new SaveAsPrjCommand();
        save.setFilePath(taken.getPath());
        save.setConfirmOverwrite(false);
        SwingUtilities.invokeLater(() -> CommandDispatcher.getInstance().execute(save));
        assertTrue(alert().contains(ResourceManager.getAppMessages().getString("tell_save_fail.message")));
        assertFalse(onEdt(() -> save.getSucceeded()));
    }

    @Test(timeout = 60000)
    public void theProjectDroppedOnADiagramLeavesTheDiagramEditable() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(ElementUtil.getCurrentModel());
            // The project is no element of a diagram: nothing is dropped.
            canvas.getDropTarget().drop(new DropTargetDropEvent(
                    canvas.getDropTarget().getDropTargetContext(), new Point(300, 250),
                    DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                public boolean isLocalTransfer() {
                    return true;
                }

                public void dropComplete(boolean success) {
                }
            });
            return null;
        });
        assertTrue(onEdt(() -> editor().getDiagramElement().getViewElement().isEditEnabled()));
    }

    @Test(timeout = 60000)
    public void aRecentFileThatIsGoneLeavesEachOtherFileWithItsDiagrams() throws Exception {
        newClassDiagram();
        File gone = saveAs("gone.jude");
        saveAs("kept.jude");
        assertTrue(gone.delete());
        onEdt(() -> {
            AppContext.recentHistory.removeMissingFiles();
            return null;
        });
        assertEquals(onEdt(() -> AppContext.recentHistory.getRecentFileNames().size()),
            onEdt(() -> AppContext.recentHistory.getRecentFileDiagrams().size()));
    }

    @Test(timeout = 120000)
    public void anAssociationClassLineKeepsItsHiddenMultiplicityAndQualifierTypesWhenReopened()
            throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("CreateAssociationClassMode");
        drag(canvas, 120, 112, 370, 132);
        // The association class's line hides its multiplicities and one end's qualifier types.
        onEdt(() -> {
            doc().startTransaction();
            for (Object each : doc().getAllElements()) {
                if (each instanceof AssociationPathPresentation) {
                    ((AssociationPathPresentation) each).setMultiplicityVisibility(false);
                    ((AssociationPathPresentation) each).setQualifierBoxBTypeVisibility(false);
                }
            }
            doc().commitTransaction();
            return null;
        });
        File file = saveAs("path.jude");
        menu("managementview.menu.file.close");
        perform("OpenPrjSeq%" + file.getPath());
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null);
        AssociationPathPresentation path = onEdt(() -> (AssociationPathPresentation) doc()
            .getAllElements().stream().filter(each -> each instanceof AssociationPathPresentation)
            .findFirst().get());
        assertFalse(path.getMultiplicityVisibility());
        assertFalse(path.getQualifierBoxBTypeVisibility());
        assertTrue(path.getQualifierBoxATypeVisibility());
    }

    @Test(timeout = 60000)
    public void anAssociationEndThatARealizationMovesOnItsInterfaceIsGivenBackByUndo() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateInterfaceMode");
        click(canvas, 350, 100);
        mode("CreateClassMode");
        click(canvas, 100, 300);
        mode("CreateAssociationMode");
        drag(canvas, 120, 112, 370, 112);
        IBinaryRelationPresentation association = (IBinaryRelationPresentation) onEdt(() -> diagram()
            .getPresentations().stream().filter(each -> ((UPresentation) each).getModel() instanceof UAssociation)
            .findFirst().get());
        // The association's end is moved off the middle of the interface.
        onEdt(() -> {
            doc().startTransaction();
            association.setTargetEnd(0.2, 0.8);
            doc().commitTransaction();
            return null;
        });
        // The realization to the interface puts the association's end back to the middle.
        mode("CreateRealizationMode");
        drag(canvas, 120, 312, 370, 112);
        assertEquals(0.5, onEdt(() -> association.getTargetEndX()), 0);
        menu("managementview.menu.edit.undo");
        assertEquals(0.2, onEdt(() -> association.getTargetEndX()), 0);
        assertEquals(0.8, onEdt(() -> association.getTargetEndY()), 0);
    }

    @Test(timeout = 60000)
    public void aShownPortKeepsItsPlaceOnAClassThatAnAttributeMakesTaller() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        IClassifierPresentation type = (IClassifierPresentation) onEdt(() -> diagram().getPresentations()
            .stream().filter(each -> each instanceof IClassifierPresentation).findFirst().get());
        // The class owns a port, shown on it as the Show Port dialog's OK shows it.
        IPortPresentation port = onEdt(() -> {
            doc().startTransaction();
            UPort owned = new SimplePort(doc()).createPort((UClassifier) type.getModel());
            new ShowPortPresentationsCommand().updatePortVisibility(
                Collections.singletonList(owned), (JomtPresentation) type);
            doc().commitTransaction();
            return (IPortPresentation) owned.getPresentations().get(0);
        });
        double height = type.getHeight();
        double before = onEdt(() -> (port.getCenterY() - type.getLocation().y) / type.getHeight());

        perform("CreateAttribute");
        assertTrue(type.getHeight() > height);
        assertEquals(before, onEdt(() -> (port.getCenterY() - type.getLocation().y) / type.getHeight()), 0.001);
    }

    @Test(timeout = 60000)
    public void aClassConvertedToPartsLosesItsAssociationLineButNotTheClassAtItsOtherEnd() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("CreateAssociationMode");
        drag(canvas, 120, 112, 370, 132);
        List<UClassifier> classes = classesOf(diagram());
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("ConvertToPart");
        assertEquals(classes, classesOf(diagram()));
        assertEquals(0, modelsOf(diagram(), UAssociation.class).size());
    }

    @Test(timeout = 60000)
    public void aClassUsingAnInterfaceWhoseOtherPresentationShowsAPortIsMoved() throws Exception {
        ViewCanvas canvas = newClassDiagram();
        mode("CreateInterfaceMode");
        click(canvas, 350, 100);
        IClassifierPresentation provided = (IClassifierPresentation) onEdt(() -> diagram().getPresentations()
            .stream().filter(each -> each instanceof IClassifierPresentation).findFirst().get());
        // The interface shows a port of its own, as the Show Port dialog's OK shows it.
        onEdt(() -> {
            doc().startTransaction();
            UPort owned = new SimplePort(doc()).createPort((UClassifier) provided.getModel());
            new ShowPortPresentationsCommand().updatePortVisibility(
                Collections.singletonList(owned), (JomtPresentation) provided);
            doc().commitTransaction();
            return null;
        });
        // A class realizes it and another uses it, which shows the interface a second time.
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateRealizationMode");
        drag(canvas, 120, 112, 362, 104);
        mode("CreateClassMode");
        click(canvas, 100, 300);
        mode("CreateUsageMode");
        drag(canvas, 120, 312, 362, 104);
        assertEquals(1, onEdt(() -> provided.getPartner().size()).intValue());

        // The using class is dragged away.
        IRectPresentation user = (IRectPresentation) onEdt(() -> classesOf(diagram()).get(2).getPresentations().get(0));
        mode("DefaultSelectionMode");
        click(canvas, 103, 326);
        drag(canvas, 103, 326, 143, 366);
        assertEquals("Point2D.Double[140.0, 340.0]", onEdt(() -> user.getLocation().toString()));
    }

    /** Opens a new class diagram from the Diagram menu and returns its canvas. */
    private static ViewCanvas newClassDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        assertTrue(onEdt(() -> canvas.isShowing()));
        return canvas;
    }

    /** Each figure of an element in the project: the element's name, its kind and where it lies. */
    private static List<String> figures() throws Exception {
        return onEdt(() -> {
            List<String> figures = new ArrayList<>();
            for (Object each : doc().getAllElements()) {
                if (each instanceof IRectPresentation && ((UPresentation) each).getModel() != null) {
                    IRectPresentation shape = (IRectPresentation) each;
                    figures.add(shape.getModel().getNameString() + " " + each.getClass().getSimpleName()
                        + " " + shape.getLocation() + " " + shape.getWidth() + " " + shape.getHeight());
                }
            }
            Collections.sort(figures);
            return figures;
        });
    }

    /** Whether the canvas buffer shows dark (text) pixels in the area. */
    private static boolean dark(ViewCanvas canvas, int x, int y, int width, int height) {
        BufferedImage image = (BufferedImage) canvas.offscreenImage;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                if ((image.getRGB(i, j) & 0xFF) < 0x60) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the canvas buffer holds its background and something drawn over it. */
    private static boolean drawn(ViewCanvas canvas) {
        BufferedImage image = (BufferedImage) canvas.offscreenImage;
        int background = canvas.getBackground().getRGB();
        boolean clear = false;
        boolean figure = false;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                boolean same = image.getRGB(x, y) == background;
                clear |= same;
                figure |= !same;
            }
        }
        return clear && figure;
    }

    /** The height of the n-th class presentation of the diagram. */
    private static double heightOf(UDiagram diagram, int n) {
        List<IRectPresentation> shapes = new ArrayList<>();
        for (Object each : diagram.getPresentations()) {
            if (((UPresentation) each).getModel() instanceof UClassifier) {
                shapes.add((IRectPresentation) each);
            }
        }
        return shapes.get(n).getHeight();
    }
}
