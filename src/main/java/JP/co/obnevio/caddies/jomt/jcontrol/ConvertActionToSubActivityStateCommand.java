/*
 * Replaces the action state selected in the active diagram with a subactivity state within one
 * document transaction. convertActionState creates the new state through
 * CreateSubactivityStateCommand at a copy of the old location, then copies colour, width,
 * hyperlinks, tagged values, stereotypes and definition, moves connected transitions,
 * dependencies, other binary relations and this diagram's annotations over, gives the new
 * presentation and model the old IDs, and finally removes the old model. The document and diagram
 * are captured from AppContext at construction, so a current project and active diagram editor are
 * needed then.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubactivityState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ConvertActionToSubActivityStateCommand extends BaseCommand {

    private EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
    private UDiagram diagram =
        AppContext.sessionManager
            .getActiveDiagramEditor()
            .getDiagram2();

    public void execute() {

        try {
            document.startTransaction();
            // With no selection, null reaches convertActionState and the exception is reported
            // and rolled back instead of committed.
            convertActionState(getSelectedActionState());
            document.commitTransaction();

        } catch (Exception e) {
            MessageView.reportException(e);
            // Any step of the conversion may already have run before the failure; the rollback is
            // the only undo step taken here.
            document.rollbackTransaction();
        }
    }

    /**
     * Only the first selected presentation is used; if it is not an action state presentation the
     * cast throws and execute rolls back.
     */
    private IActionStatePresentation getSelectedActionState() {
        UPresentation[] selectedPresentations =
            AppContext.sessionManager.getActiveDiagramEditor()
                .getPresentations();
        if (selectedPresentations == null || selectedPresentations.length == 0) {
            return null;
        }
        return (IActionStatePresentation) selectedPresentations[0];
    }

    private void convertActionState(IActionStatePresentation presentation) {

        // The old model goes in as the command's element set, and setUseTransaction(false) keeps
        // the create command inside the transaction execute has already opened.
        String name = presentation.getName();
        Set elementSet = new HashSet();
        elementSet.add(presentation.getModel());

        CreateSubactivityStateCommand command =
            new CreateSubactivityStateCommand();
        command.setUseTransaction(false);
        command.setLabel(name);
        command.setElements(elementSet);
        command.setDiagram(diagram);
        command.setLocation(getLocationCopy(presentation));
        executeCommand(command);

        // The first presentation the command reports is taken as the new state's presentation.
        ISubactivityStatePresentation newPresentation =
            (ISubactivityStatePresentation) command
                .getPresentations()
                .get(0);

        copyBodyColor(newPresentation, presentation);
        copySize(newPresentation, presentation);
        copyHyperlinksAndTags(newPresentation, presentation);
        // Relations and annotations are moved before removeSimpleUml runs on the old model, so
        // they already point at the new state when the old one is removed.
        reconnectRelations(newPresentation, presentation);
        copyStereotypes(newPresentation, presentation);
        copyDefinition(newPresentation, presentation);

        // The new presentation and model take over the old IDs after all copying, just before the
        // old model is removed.
        newPresentation.setId(presentation.getId());
        newPresentation.getModel().setId(presentation.getModel().getId());

        removeSimpleUml(presentation);
    }

    /**
     * Each stereotype is added to the new state by its toString text.
     */
    private void copyStereotypes(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {
        SimpleSubactivityState simpleUml =
            (SimpleSubactivityState) SimpleUmlUtil.getSimpleUml(
                newPresentation.getModel());
        List stereotypes = presentation.getModel().getStereotypes();
        for (int i = 0; i < stereotypes.size(); i++) {
            simpleUml.addStereotype(stereotypes.get(i).toString());
        }
    }

    private void copyDefinition(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {
        SimpleSubactivityState simpleUml =
            (SimpleSubactivityState) SimpleUmlUtil.getSimpleUml(
                newPresentation.getModel());
        simpleUml.setDefinition(presentation.getModel().getDefinitionString());
    }

    /**
     * A new point with the same coordinates, so the new presentation does not share the old point
     * object.
     */
    private Pnt2d getLocationCopy(IActionStatePresentation presentation) {
        return new Pnt2d(
            presentation.getLocation().x,
            presentation.getLocation().y);
    }

    private void removeSimpleUml(IActionStatePresentation presentation) {
        SimpleUmlUtil.getSimpleUml(presentation.getModel()).remove();
    }

    private void copyBodyColor(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {
        newPresentation.setBodyColor(presentation.getBodyColor());
    }

    /**
     * Hyperlink objects are added as they are, not copied; each tagged value is recreated on the
     * new model from the toString of its tag and of its value.
     */
    private void copyHyperlinksAndTags(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {
        for (int i = 0; i < presentation.getHyperlinks().size(); i++) {
            newPresentation.addHyperlink(
                (Hyperlink) presentation.getHyperlinks().get(i));
        }
        UActionState actionState = (UActionState) presentation.getModel();
        for (int i = 0; i < actionState.getTaggedValue().size(); i++) {
            UTaggedValue taggedValue =
                (UTaggedValue) (actionState.getTaggedValue().get(i));
            SimpleTaggedValue simpleTaggedValue = new SimpleTaggedValue(
                document);
            simpleTaggedValue.createTaggedValue(newPresentation.getModel());
            simpleTaggedValue.setTag(taggedValue.getTag().toString());
            simpleTaggedValue.setValue(taggedValue.getValue().toString());
        }
    }

    private void reconnectRelations(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {

        // Iterates over an array snapshot of the clients, so any change that reconnecting makes to
        // that collection does not affect the loop.
        Object[] conns = presentation.getClients().toArray();
        for (int i = 0; i < conns.length; i++) {
            if (!(conns[i] instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation conn =
                (IBinaryRelationPresentation) conns[i];
            // A transition that starts at the old state becomes outgoing from the new one and any
            // other becomes incoming; a self loop gets both ends and both roles.
            if (conn instanceof ITransitionPresentation) {
                ITransitionPresentation trans = (ITransitionPresentation) conn;
                SimpleSubactivityState simple =
                    (SimpleSubactivityState) SimpleUmlUtil.getSimpleUml(
                        newPresentation.getModel());
                if (isSelfLoop(conn)) {
                    trans.setSourcePresentation(newPresentation);
                    simple.addOutgoing((UTransition) trans.getModel());
                    trans.setTargetPresentation(newPresentation);
                    simple.addIncoming((UTransition) trans.getModel());
                } else {
                    if (trans.getSourcePresentation() == presentation) {
                        trans.setSourcePresentation(newPresentation);
                        simple.addOutgoing((UTransition) trans.getModel());
                    } else {
                        trans.setTargetPresentation(newPresentation);
                        simple.addIncoming((UTransition) trans.getModel());
                    }
                }
            } else if (conn instanceof IDependencyPresentation) {
                if (isSelfLoop(conn)) {
                    conn.setSourcePresentation(newPresentation);
                    conn.setTargetPresentation(newPresentation);
                    setClientOf(
                        (USubactivityState) newPresentation.getModel(),
                        (UDependency) conn.getModel());
                    setSupplierOf(
                        (USubactivityState) newPresentation.getModel(),
                        (UDependency) conn.getModel());
                } else {
                    // When the old state is the source, the new state is set as the dependency's
                    // supplier; when it is the target, as its client. A self loop sets both.
                    if (conn.getSourcePresentation() == presentation) {
                        conn.setSourcePresentation(newPresentation);
                        setSupplierOf(
                            (USubactivityState) newPresentation.getModel(),
                            (UDependency) conn.getModel());
                    } else {
                        conn.setTargetPresentation(newPresentation);
                        setClientOf(
                            (USubactivityState) newPresentation.getModel(),
                            (UDependency) conn.getModel());
                    }
                }
            } else {
                // Any other binary relation only has its presentation end moved; its model is left
                // as it is.
                if (conn.getSourcePresentation() == presentation) {
                    conn.setSourcePresentation(newPresentation);
                } else {
                    conn.setTargetPresentation(newPresentation);
                }
            }
        }

        moveAnnotations(newPresentation.getModel(), presentation.getModel());
    }

    /**
     * Moves only comments whose first presentation is on this command's diagram; comments drawn
     * elsewhere keep annotating the old model.
     */
    public void moveAnnotations(UModelElement newModel, UModelElement model) {
        Object[] notes = model.getAnnotatedElementInv().toArray();
        for (int i = 0; i < notes.length; i++) {
            UComment ann = (UComment) notes[i];
            IUPresentation pres = (IUPresentation) ann.getPresentations().get(0);
            if (!diagram.getPresentations().contains(pres)) {
                continue;
            }

            SimpleComment simpleUml =
                (SimpleComment) SimpleUmlUtil.getSimpleUml(ann);
            simpleUml.removeAnnotatedElement(model);
            simpleUml.addAnnotatedElement(newModel);
        }
    }

    /**
     * Compares the two ends by identity.
     */
    private boolean isSelfLoop(IBinaryRelationPresentation conn) {
        if (conn.getSourcePresentation() == conn.getTargetPresentation()) {
            return true;
        }
        return false;
    }

    private void setSupplierOf(
        USubactivityState newState,
        UDependency dependency) {
        SimpleDependency simpleUml =
            (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
        simpleUml.setSupplier(newState);
    }

    private void setClientOf(
        USubactivityState newState,
        UDependency dependency) {
        SimpleDependency simpleUml =
            (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
        simpleUml.setClient(newState);
    }

    /**
     * Only the width is copied, not the height; resize is called after the width is set.
     */
    private void copySize(
        ISubactivityStatePresentation newPresentation,
        IActionStatePresentation presentation) {
        newPresentation.setWidth(presentation.getWidth());
        newPresentation.resize();
    }
}
