package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.extension.atelier.JudeMODEREARunner;
import JP.co.obnevio.caddies.jomt.jcontrol.AddReferedModelsCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePseudoState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import unnamed.AppContext;
import unnamed.ModelDocument;

/**
 * The command-line runners as a user calls them, each on project files the test wrote: the XMI
 * export with its log, the update of projects that refer to each other, the XPDL export of an
 * activity diagram, and the message for too few arguments.
 */
public class JudeRunnerTest extends JudeTestSupport.WithoutWindow {

    /** A project file with one class, written by the model as the program writes it. */
    private static File writeProject(File dir, String name, String className) throws Exception {
        // Each call builds its own document, so projects written in one test share nothing.
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        doc.startTransaction();
        // Classes go into the document's "ProjectModel" entry, which the runners then read.
        new SimpleClass(doc).createClass((UModel) doc.getEntry("ProjectModel"), className);
        doc.commitTransaction();
        File file = new File(dir, name);
        // The document name is the path that save() writes to.
        doc.setDocumentName(file.getPath());
        doc.setFilterStreams(false);
        doc.save();
        return file;
    }

    @Test
    public void xmlWritesTheXmiAndItsLogBesideIt() throws Exception {
        File project = writeProject(folder.newFolder("xml"), "orders.jude", "Order");
        File out = new File(folder.newFolder("xml-out"), "orders.xml");
        // The arguments are the project, the command, and the output file.
        JudeProRunner.main(new String[] {project.getPath(), "xml", out.getPath()});

        assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("Order"));
        // The log is written beside the output, and exactly one is expected.
        File[] logs = out.getParentFile().listFiles((d, n) -> n.endsWith("_jude_convert_command.log"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("End Command"));
    }

    @Test
    public void updateAllUpdatesProjectsThatReferToEachOther() throws Exception {
        File dir = folder.newFolder("update");
        File a = writeProject(dir, "a.jude", "A");
        File b = writeProject(dir, "b.jude", "B");
        JudeOpenAPI api = JudeOpenAPI.getInstance();
        // The API must run before any project is opened through it.
        api.run(false);
        // a refers to b and b refers to a, so the update meets a cycle.
        refer(api, a, "b.jude");
        refer(api, b, "a.jude");
        // b is made a minute newer, so a refers to a project changed after it. The log must show
        // a's update finished.
        b.setLastModified(System.currentTimeMillis() + 60000);

        // Given a folder, update-all works on the projects in it.
        JudeProRunner.main(new String[] {dir.getPath(), "update-all"});

        File[] logs = dir.listFiles((d, n) -> n.endsWith("_jude_convert_command.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // Log paths use forward slashes, so backslashes are turned before matching.
        assertTrue(log, log.contains("Finished Read-Only-Update [" + slashes(a) + "]"));
        // For b, any outcome counts, since the text also matches "Finished" or "Skipped" lines.
        assertTrue(log, log.contains("Read-Only-Update [" + slashes(b) + "]"));
        assertTrue(log, !log.contains("[ERROR]"));
    }

    private static void refer(JudeOpenAPI api, File project, String referred) throws Exception {
        api.openProject(project.getPath());
        AddReferedModelsCommand add = new AddReferedModelsCommand();
        add.setReferencePaths(new String[] {referred});
        // Performed directly, not through the dispatcher. Success is checked before saving.
        add.perform();
        assertTrue(add.isSucceeded());
        // Saved before closing, so the reference is in the file the runner reads.
        api.saveProject();
        api.closeProject();
    }

    private static String slashes(File file) {
        return file.getPath().replace('\\', '/');
    }

    @Test
    public void xpdlProcessWritesTheActivityDiagramAsAWorkflowProcess() throws Exception {
        File project = writeProject(folder.newFolder("xpdl"), "flow.jude", "Clerk");
        JudeOpenAPI api = JudeOpenAPI.getInstance();
        api.run(false);
        api.openProject(project.getPath());
        // The document of the project just opened is the one changed and then saved.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        doc.startTransaction();
        SimpleActivityDiagram simple = new SimpleActivityDiagram(doc);
        UActivityDiagram diagram = (UActivityDiagram) simple.createDiagram(
            (UModelElement) doc.getEntry("ProjectModel"), false);
        simple.setDiagramType("Activity Diagram");
        diagram.setNameString("Ordering");
        UActivityGraph graph = diagram.getActivityGraph();
        UCompositeState top = (UCompositeState) graph.getTop();
        SimplePseudoState initial = new SimplePseudoState(doc);
        // The initial state is created, given top as its container, then added among top's
        // subvertices.
        UStateVertex start = initial.createInitialState();
        initial.setContainer(top);
        new SimpleCompositeState(doc, top).addSubvertex(start);
        UActionState choose = new SimpleActionState(doc).createActionState(top);
        choose.setNameString("Choose");
        UActionState pay = new SimpleActionState(doc).createActionState(top);
        pay.setNameString("Pay");
        // start to Choose, then Choose to Pay under the guard "chosen".
        new SimpleTransition(doc).createTransition(graph, new UStateVertex[] {start, choose});
        SimpleTransition paid = new SimpleTransition(doc);
        paid.createTransition(graph, new UStateVertex[] {choose, pay});
        paid.setGuard("chosen");
        UPartition clerk = new SimplePartition(doc).createPartition(graph, "Clerk");
        // Only Choose is in the partition, so only it gets a Performer.
        new SimplePartition(doc, clerk).addContent(choose);
        doc.commitTransaction();
        api.saveProject();
        api.closeProject();
        File out = new File(project.getParentFile(), "flow.xpdl");

        JudeMODEREARunner.main(new String[] {project.getPath(), "xpdl", "process", out.getPath()});

        Document xpdl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
        Element process = (Element) xpdl.getElementsByTagName("WorkflowProcess").item(0);
        assertEquals("Ordering", process.getAttribute("Name"));
        NodeList activities = process.getElementsByTagName("Activity");
        // The initial state, Choose and Pay, in the order created. item(1) is Choose.
        assertEquals(3, activities.getLength());
        Element chooseActivity = (Element) activities.item(1);
        assertEquals("Choose", chooseActivity.getAttribute("Name"));
        // The Performer holds the partition's ID.
        assertEquals(clerk.getId(), chooseActivity.getElementsByTagName("Performer").item(0).getTextContent());
        NodeList transitions = process.getElementsByTagName("Transition");
        assertEquals(2, transitions.getLength());
        Element second = (Element) transitions.item(1);
        assertEquals(choose.getId(), second.getAttribute("From"));
        assertEquals(pay.getId(), second.getAttribute("To"));
        // The guard text is written as the transition's Condition.
        assertEquals("chosen", second.getElementsByTagName("Condition").item(0).getTextContent());
    }

    @Test
    public void tooFewArgumentsGiveTheRunnersMessage() {
        // System.err is swapped for a buffer and put back in finally, even when a runner throws.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Auto-flush, so each line reaches the buffer at once.
        System.setErr(new PrintStream(captured, true));
        try {
            JudeProRunner.main(new String[] {"orders.jude"});
            JudeMODEREARunner.main(new String[] {"orders.jude"});
        } finally {
            System.setErr(err);
        }
        // Carriage returns are removed so line ends match on any platform. One message per runner.
        assertEquals("no command!\nno command!\n", captured.toString().replace("\r", ""));
    }

    @Test
    public void aProjectThatDoesNotOpenIsReportedAndNothingIsExported() throws Exception {
        File dir = folder.newFolder("missing");
        String project = new File(dir, "orders.jude").getPath();
        File out = new File(dir, "orders.xml");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            JudeProRunner.main(new String[] {project, "xml", out.getPath()});
            JudeMODEREARunner.main(new String[] {project, "xml", out.getPath()});
        } finally {
            System.setErr(err);
        }
        String said = captured.toString();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the matches.
        // Two messages give three pieces.
        assertEquals(said, 2, said.split("cannot open project: " + project, -1).length - 1);
        // The folder stays empty: no output and no log for a project that did not open.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void anUpdateWithAReferredProjectGoneSaysSoThoughAnotherWasMerged() throws Exception {
        File dir = folder.newFolder("gone");
        File a = writeProject(dir, "a.jude", "A");
        File b = writeProject(dir, "b.jude", "B");
        File c = writeProject(dir, "c.jude", "C");
        JudeOpenAPI api = JudeOpenAPI.getInstance();
        api.run(false);
        api.openProject(a.getPath());
        AddReferedModelsCommand add = new AddReferedModelsCommand();
        add.setReferencePaths(new String[] {"b.jude", "c.jude"});
        add.perform();
        assertTrue(add.isSucceeded());
        api.saveProject();
        api.closeProject();
        // c is deleted after a's reference to it was saved, while b remains.
        assertTrue(c.delete());
        b.setLastModified(System.currentTimeMillis() + 60000);

        JudeProRunner.main(new String[] {dir.getPath(), "update-all"});

        File[] logs = dir.listFiles((d, n) -> n.endsWith("_jude_convert_command.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The text is matched exactly as the runner writes it.
        assertTrue(log, log.contains("Skipped Read-Only-Update [" + slashes(a)
            + "] because of not found referd project."));
    }
}
