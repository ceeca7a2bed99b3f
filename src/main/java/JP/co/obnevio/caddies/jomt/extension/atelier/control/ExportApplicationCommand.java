package JP.co.obnevio.caddies.jomt.extension.atelier.control;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.ElementUtil;
import unnamed.ModelDocument;

/**
 * XPDL アプリケーションのエクスポートコマンド. Writes the activities (action states) of the
 * current project's activity diagrams as the applications of an XPDL package, each with its name
 * and definition.
 */
public class ExportApplicationCommand extends ExportXPDLCommand {

    /**
     * Replaces the process output of the parent command. The package gets a single Applications
     * element with one Application per action state, across all activity diagrams.
     */
    protected void writeContents(Document xml, Element pkg, ModelDocument doc) {
        Element applications = addElement(pkg, "Applications");
        List diagrams = ElementUtil.getDiagramsOfType(doc.getRoot(), "Activity Diagram");
        for (Iterator it = diagrams.iterator(); it.hasNext();) {
            UActivityGraph graph = ((UActivityDiagram) it.next()).getActivityGraph();
            // A diagram with no graph, or whose top is not a composite state, has no vertexes to
            // read and adds nothing.
            if (graph == null || !(graph.getTop() instanceof UCompositeState)) {
                continue;
            }
            List vertexes = ((UCompositeState) graph.getTop()).getAllSubSubvertexes(new ArrayList());
            for (Iterator iter = vertexes.iterator(); iter.hasNext();) {
                Object vertex = iter.next();
                // Only action states become applications; pseudostates, final states and other
                // vertexes are skipped.
                if (!(vertex instanceof UActionState)) {
                    continue;
                }
                UActionState action = (UActionState) vertex;
                Element application = addElement(applications, "Application");
                application.setAttribute("Id", action.getId());
                application.setAttribute("Name", action.getNameString());
                String definition = action.getDefinitionString();
                // Description is written only for a non-empty definition, so an empty one leaves
                // no empty element behind.
                if (definition != null && definition.length() > 0) {
                    addElement(application, "Description").setTextContent(definition);
                }
            }
        }
    }
}
