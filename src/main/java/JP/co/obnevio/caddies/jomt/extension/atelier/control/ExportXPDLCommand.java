package JP.co.obnevio.caddies.jomt.extension.atelier.control;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementUtil;
import unnamed.MessageView;
import unnamed.ModelDocument;

/**
 * XPDL (1.0) エクスポートコマンド. Writes each activity diagram of the current project as a
 * workflow process: its action states, subactivity states and object flow states as activities,
 * its initial, final and pseudo states as route activities, its partitions as participants and
 * its transitions, with their guards as conditions.
 */
public class ExportXPDLCommand extends BaseCommand {

    /**
     * Every element, the Package root included, is created in this namespace through addElement or
     * createPackage.
     */
    public static final String XPDL_NAMESPACE = "http://www.wfmc.org/2002/XPDL1.0";

    /** 出力先ファイル. */
    private File file = null;

    /**
     * Must be set before execute; while it is null, execute writes nothing.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns without any message when there is no current project or no file. Any failure while
     * building or writing shows one error message and the stack trace.
     */
    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null || file == null) {
            return;
        }
        try {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // createPackage must run first: it appends the document root, and writeContents adds
            // everything under the element it returns.
            Element pkg = createPackage(xml, project.doc);
            writeContents(xml, pkg, project.doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone sets no width; this Apache transformer key makes each level two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(xml), new StreamResult(file));
        } catch (Exception e) {
            MessageView.showError("app", "cannot_write_export_file.message");
            e.printStackTrace();
        }
    }

    /**
     * The package, named after the project's model, with its header.
     */
    protected Element createPackage(Document xml, ModelDocument doc) {
        UModel model = ElementUtil.getModel(doc);
        // A DOM document takes a single root element, so createPackage can run only once per
        // document.
        Element pkg = xml.createElementNS(XPDL_NAMESPACE, "Package");
        xml.appendChild(pkg);
        pkg.setAttribute("Id", model.getId());
        pkg.setAttribute("Name", model.getNameString());
        Element header = addElement(pkg, "PackageHeader");
        addElement(header, "XPDLVersion").setTextContent("1.0");
        // Vendor is written as an empty element.
        addElement(header, "Vendor");
        // Local time without a zone, to the second, in the pattern yyyy-MM-dd HH:mm:ss.
        addElement(header, "Created").setTextContent(
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return pkg;
    }

    /**
     * The workflow processes, one for each activity diagram.
     */
    protected void writeContents(Document xml, Element pkg, ModelDocument doc) {
        List diagrams = ElementUtil.getDiagramsOfType(doc.getRoot(), "Activity Diagram");
        Element processes = addElement(pkg, "WorkflowProcesses");
        for (Iterator it = diagrams.iterator(); it.hasNext();) {
            UActivityDiagram diagram = (UActivityDiagram) it.next();
            UActivityGraph graph = diagram.getActivityGraph();
            // Diagrams without an activity graph produce no process.
            if (graph != null) {
                writeProcess(processes, diagram, graph);
            }
        }
    }

    /**
     * The process takes the graph's id, which subactivity states of other processes name as
     * their sub-flow.
     */
    private void writeProcess(Element processes, UActivityDiagram diagram, UActivityGraph graph) {
        Element process = addElement(processes, "WorkflowProcess");
        process.setAttribute("Id", graph.getId());
        process.setAttribute("Name", diagram.getNameString());
        addElement(process, "ProcessHeader");

        List partitions = new ArrayList();
        // Partitions are flattened parents first, so nested partitions become participants too.
        // Participants is left out when there are none.
        collectPartitions(graph.getPartitions(), partitions);
        if (!partitions.isEmpty()) {
            Element participants = addElement(process, "Participants");
            for (Iterator it = partitions.iterator(); it.hasNext();) {
                UPartition partition = (UPartition) it.next();
                Element participant = addElement(participants, "Participant");
                participant.setAttribute("Id", partition.getId());
                participant.setAttribute("Name", partition.getNameString());
                // Every partition is exported as a ROLE participant.
                addElement(participant, "ParticipantType").setAttribute("Type", "ROLE");
            }
        }

        Element activities = addElement(process, "Activities");
        List vertexes = new ArrayList();
        // When the top is not a composite state the list stays empty, and Activities is still
        // written with no children.
        if (graph.getTop() instanceof UCompositeState) {
            ((UCompositeState) graph.getTop()).getAllSubSubvertexes(vertexes);
        }
        for (Iterator it = vertexes.iterator(); it.hasNext();) {
            UStateVertex vertex = (UStateVertex) it.next();
            // A composite state only groups other vertexes, which were collected on their own, so
            // it is not an activity. A subactivity state is also composite but stands for a
            // sub-flow, so it is kept.
            if (vertex instanceof UCompositeState && !(vertex instanceof USubactivityState)) {
                continue;
            }
            writeActivity(activities, vertex, partitions);
        }

        Element transitions = addElement(process, "Transitions");
        for (Iterator it = graph.getTransitions().iterator(); it.hasNext();) {
            UTransition transition = (UTransition) it.next();
            // From and To must name activities, so a transition that lacks either end is dropped.
            if (transition.getSource() == null || transition.getTarget() == null) {
                continue;
            }
            Element element = addElement(transitions, "Transition");
            element.setAttribute("Id", transition.getId());
            element.setAttribute("From", transition.getSource().getId());
            element.setAttribute("To", transition.getTarget().getId());
            if (transition.getNameString() != null && transition.getNameString().length() > 0) {
                element.setAttribute("Name", transition.getNameString());
            }
            // A null guard or one with no name gives "", and a guard of only spaces trims to "",
            // so neither writes a Condition.
            String guard = getGuardText(transition.getGuard());
            if (guard.length() > 0) {
                Element condition = addElement(element, "Condition");
                condition.setAttribute("Type", "CONDITION");
                condition.setTextContent(guard);
            }
        }
    }

    /**
     * Pseudo and final states are routes; a fork or join, and a decision or merge with more than
     * one way out or in, split or join its transitions.
     */
    private void writeActivity(Element activities, UStateVertex vertex, List partitions) {
        Element activity = addElement(activities, "Activity");
        activity.setAttribute("Id", vertex.getId());
        // Name is left out when it is empty.
        if (vertex.getNameString() != null && vertex.getNameString().length() > 0) {
            activity.setAttribute("Name", vertex.getNameString());
        }
        String definition = vertex.getDefinitionString();
        if (definition != null && definition.length() > 0) {
            addElement(activity, "Description").setTextContent(definition);
        }
        // Pseudostates and final states do no work of their own, so they become Route activities;
        // everything else gets an Implementation.
        if (vertex instanceof UPseudostate || vertex instanceof UFinalState) {
            addElement(activity, "Route");
        } else {
            Element implementation = addElement(activity, "Implementation");
            // A subactivity state without a submachine is written like a plain action, with No as
            // its implementation.
            if (vertex instanceof USubactivityState
                && ((USubactivityState) vertex).getSubmachine() != null) {
                addElement(implementation, "SubFlow").setAttribute(
                    "Id", ((USubactivityState) vertex).getSubmachine().getId());
            } else {
                addElement(implementation, "No");
            }
        }
        // The value is the Id already written for that partition's Participant.
        UPartition performer = findPartition(vertex, partitions);
        if (performer != null) {
            addElement(activity, "Performer").setTextContent(performer.getId());
        }
        if (vertex instanceof UPseudostate) {
            UPseudostateKind kind = ((UPseudostate) vertex).getKind();
            String type = null;
            // Fork and join map to AND, choice and junction to XOR. Every other pseudostate kind,
            // such as the initial state, gets no restriction.
            if (UPseudostateKind.FORK.equals(kind) || UPseudostateKind.JOIN.equals(kind)) {
                type = "AND";
            } else if (UPseudostateKind.CHOICE.equals(kind)
                       || UPseudostateKind.JUNCTION.equals(kind)) {
                type = "XOR";
            }
            if (type != null) {
                writeRestriction(activity, vertex, type);
            }
        }
    }

    private void writeRestriction(Element activity, UStateVertex vertex, String type) {
        // Counts decide what is written. A fork with 1 in and 3 out gets only a Split with 3
        // TransitionRefs; a join with 2 in and 1 out gets only a Join; 1 in and 1 out gets
        // nothing.
        boolean join = vertex.getIncomings().size() > 1;
        boolean split = vertex.getOutgoings().size() > 1;
        if (!join && !split) {
            return;
        }
        Element restriction = addElement(
            addElement(activity, "TransitionRestrictions"), "TransitionRestriction");
        if (join) {
            addElement(restriction, "Join").setAttribute("Type", type);
        }
        if (split) {
            Element splitElement = addElement(restriction, "Split");
            splitElement.setAttribute("Type", type);
            Element refs = addElement(splitElement, "TransitionRefs");
            // The refs follow the order of getOutgoings.
            for (Iterator it = vertex.getOutgoings().iterator(); it.hasNext();) {
                addElement(refs, "TransitionRef").setAttribute(
                    "Id", ((UTransition) it.next()).getId());
            }
        }
    }

    /**
     * Depth-first and parents first: a partition is appended before its subgroups, into the
     * caller's list.
     */
    private void collectPartitions(List partitions, List result) {
        for (Iterator it = partitions.iterator(); it.hasNext();) {
            UPartition partition = (UPartition) it.next();
            result.add(partition);
            collectPartitions(partition.getSubGroup(), result);
        }
    }

    /**
     * The innermost partition that holds the vertex, or null.
     */
    private UPartition findPartition(UModelElement vertex, List partitions) {
        UPartition found = null;
        for (Iterator it = partitions.iterator(); it.hasNext();) {
            UPartition partition = (UPartition) it.next();
            // A deeper partition wins, for example a subgroup at level 2 over its parent at level
            // 1. At equal level the earlier one in the list is kept, because the test is strictly
            // greater.
            if (partition.containsContent(vertex)
                && (found == null || partition.getLevel() > found.getLevel())) {
                found = partition;
            }
        }
        return found;
    }

    /**
     * The guard's text is its name, as the diagrams show it.
     */
    private String getGuardText(UGuard guard) {
        if (guard == null || guard.getNameString() == null) {
            return "";
        }
        return guard.getNameString().trim();
    }

    /**
     * Elements are appended in call order, so the order of addElement calls is the element order
     * in the written file.
     */
    protected Element addElement(Element parent, String name) {
        Element element = parent.getOwnerDocument().createElementNS(XPDL_NAMESPACE, name);
        parent.appendChild(element);
        return element;
    }
}
