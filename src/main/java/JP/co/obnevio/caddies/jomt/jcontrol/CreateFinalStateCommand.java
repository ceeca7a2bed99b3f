/*
 * Creates a UML final state for a presentation already placed on a state chart or activity
 * diagram. execute needs presentation, diagram and the project document. It takes the enclosing
 * composite state from the presentation's location unless setParentState supplied one. Then, in
 * one transaction, it creates and names the state, adds it to a swimlane on activity diagrams,
 * binds the presentation to it and applies the default size. Semantic and model-type errors roll
 * back and are reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UFinalState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleFinalState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateChartDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.ResourceManager;
import unnamed.EntityStoreBase;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;

public class CreateFinalStateCommand extends BaseCommand {

    public IFinalStatePresentation presentation;
    public UDiagram diagram;
    /**
     * Passed to the mode manager after a successful commit.
     */
    public boolean notifyListeners = false;
    /**
     * Composite state that will own the new final state; when left null it is looked up from the
     * presentation's location.
     */
    public UCompositeState parentState = null;

    private UFinalState finalState;

    public void setPresentation(IFinalStatePresentation presentation) {
        this.presentation = presentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setNotifyListeners(boolean notifyListeners) {
        this.notifyListeners = notifyListeners;
    }

    public void setParentState(UCompositeState compositeState) {
        parentState = compositeState;
    }

    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        EntityStore doc = project.doc;
        try {
            // Any missing input ends the command silently with nothing created.
            if (presentation == null || doc == null || diagram == null) {
                return;
            }
            if (parentState == null) {
                // Looked up before the transaction starts, from the presentation's current
                // location.
                parentState = EntityStoreBase.findCompositeState((UStateChartDiagram) diagram, presentation.getLocation());
            }

            try {
                // Uses the inherited useTransaction flag; when false, no start, commit or rollback
                // is issued here.
                if (useTransaction) {
                    doc.startTransaction();
                }

                SimpleStateChartDiagram sscd = new SimpleStateChartDiagram(doc, diagram);

                SimpleFinalState ssfs = new SimpleFinalState(doc);
                finalState = ssfs.createFinalState(parentState);

                if (diagram instanceof UActivityDiagram) {
                    SwimlaneUtils.addElementToLane(doc, (UActivityDiagram) diagram, finalState, presentation);
                }

                // Names the state from the final-state label and the project counter, so counter 2
                // gives the label followed by 2 and advances the counter to 3.
                ssfs.setName(new StringBuffer().append(
                        ResourceManager.getInstance().getString("uml.final_state.label")).append(
                        project.finalStateNum++).toString());

                // The presentation is added to the store before it is bound to the state, within
                // the same transaction.
                doc.addEntity(presentation);
                sscd.addPresentation(presentation, finalState);

                finalState.ensureWellFormed();

                DefaultSizeResolver resolver = new DefaultSizeResolver(presentation);
                // When the resolver supplies a default, auto-resize is turned off and the default
                // width and height replace the current size.
                if (resolver.isDefaultUse()) {
                    presentation.setAutoResize(false);
                    presentation.setWidth(resolver.getDefaultWidth());
                    presentation.setHeight(resolver.getDefaultHeight());
                }

                // Called after sizing, so it sees the final width and height.
                presentation.resizeContainer();

                if (useTransaction) {
                    doc.commitTransaction();
                }
                // Only on success is the creation mode left; the error paths keep it.
                AppContext.modeManager.update(notifyListeners);

            } catch (UMLSemanticsException err) {

                // The exception message is passed where other calls pass a message key.
                MessageView.showError("uml", err.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (BadTransactionException err) {
                MessageView.reportException(err);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException err) {
                MessageView.reportException(err);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            }
        } catch (Exception err) {
            // Catches anything else, including failures outside the transaction block, and only
            // reports it; no rollback happens at this level.
            MessageView.reportException(err);
        }

    }
}
