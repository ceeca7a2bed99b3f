/*
 * Stores the chosen name/ID display mode for diagrams in the view preferences, then makes
 * classifier and use case presentations on open use case, class, component and deployment diagrams
 * refresh before every editor is repainted. setParameter supplies "name", "nameid" or "id"; a null
 * mode makes execute do nothing, and any other string leaves the preferences as they were but
 * still runs the refresh.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierInStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.RecentHistory;

/**
 * 図上の名前・ID表示を切り替えるアクションクラス。
 */
public class ShowNameInDiagramCommand extends BaseCommand {

    public String showMode = null;

    public void setParameter(String showMode) {
        this.showMode = showMode;
    }

    public void execute() {
        if (showMode == null) {
            return;
        }
        // Each mode sets both flags, so one of three combinations is stored: name only, name and
        // ID, or ID only.
        if (showMode
                .equals("name")) {
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_name", true);
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_id", false);
        } else if (showMode
                .equals("nameid")) {
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_name", true);
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_id", true);
        } else if (showMode
                .equals("id")) {
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_name", false);
            AppContext.viewPreferences
                    .setBoolean("view.diagram.show_id", true);
        }

        // The refresh needs a current project with a store; if any link is missing, the
        // preferences are already saved but no diagram is refreshed.
        RecentHistory cs = AppContext.recentHistory;
        if (cs == null) {
            return;
        }
        Project project = cs.getCurrentProject();
        if (project == null) {
            return;
        }
        EntityStore document = project.doc;
        if (document == null) {
            return;
        }
        List diagrams  = AppContext.sessionManager.getDiagramEditors();
        try {
            for (Iterator iter = diagrams.iterator(); iter.hasNext();) {
                DiagramEditorView dp = (DiagramEditorView) iter.next();
                UDiagram diagram = dp.getDiagram2();
                // Diagrams are filtered by type string, and only these four kinds have their
                // presentations refreshed.
                if (!diagram.getDiagramType()
                        .equals("UseCase Diagram")
                        && !diagram.getDiagramType()
                                .equals("Class Diagram")
                        && !diagram.getDiagramType()
                                .equals("Component Diagram")
                        && !diagram.getDiagramType()
                                .equals("Deployment Diagram")) {
                    continue;
                }
                for (Iterator iterator = diagram.getPresentations().iterator();
                        iterator.hasNext();) {
                    IJomtPresentation p = (IJomtPresentation) iterator.next();
                    // Use case presentations are notified without update(null, null);
                    // needsNameRefresh excludes them, so they are not notified twice.
                    if (p instanceof IUseCasePresentation) {
                        p.setChanged();
                        p.notifyObservers(null);
                    }

                    // Plain classifier presentations are recomputed with update(null, null) before
                    // their observers are told of the change.
                    if (needsNameRefresh(p)) {
                        p.update(null, null);
                        p.setChanged();
                        p.notifyObservers(null);
                    }
                }
            }
            // Every diagram editor is repainted, including those whose diagram type was skipped
            // above; with none open the method returns early.
            List views = AppContext.sessionManager.getDiagramEditors();
            if (views == null || views.size() == 0) {
                return;
            }
            for (Iterator iteraotr = views.iterator(); iteraotr.hasNext();) {
                DiagramEditorView view = (DiagramEditorView) iteraotr
                        .next();
                view.repaintView();
            }
        } catch (BadTransactionException bte) {
            MessageView.reportException(bte);
            document.rollbackTransaction();
        }
    }

    /**
     * True only for classifier presentations that are none of the six listed subtypes, so
     * artifacts, association classes, classifiers in state, components, nodes and use cases are
     * left out.
     */
    private boolean needsNameRefresh(IJomtPresentation p) {
        if (p instanceof IClassifierPresentation
                && !(p instanceof IArtifactPresentation)
                && !(p instanceof IAssociationClassPresentation)
                && !(p instanceof IClassifierInStatePresentation)
                && !(p instanceof IComponentPresentation)
                && !(p instanceof INodePresentation)
                && !(p instanceof IUseCasePresentation)) {
            return true;
        }
        return false;
    }

}
