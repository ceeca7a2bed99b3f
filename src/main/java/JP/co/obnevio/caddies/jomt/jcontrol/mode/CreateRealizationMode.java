/*
 * Drives the drawing of a realization between two presentations. isValidTarget decides which
 * presentations the pointer may connect to, stylePreview and styleRelationLine set up the figures
 * drawn while dragging, onDirectionSwap reverses the gesture, and createRelation checks the chosen
 * endpoints and executes a CreateRealization command. endpoints[0] is handled as the interface
 * side and endpoints[1] as the implementing side throughout.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateRealizationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CreateRealizationMode
    extends CreateRelationMode {
    /**
     * Nothing is created when the endpoint check fails: an error message is shown and reset()
     * abandons the gesture.
     */
    public void createRelation(MouseEvent event) {
        UsagePresentation realization = new UsagePresentation();

        if (!canConnectToPresentation()) {
            MessageView.showError(
                "uml",
                "invalid_realization.message");

            reset();
            return;
        }

        // 現在必ずプレゼンテーションが source/target の順に入っているとは限らない

        ClassifierPresentation _if = (ClassifierPresentation)
            endpoints[0];
        RectPresentation _cls = (RectPresentation) endpoints[1];
        // Bend points go on first, then the source end on the interface and the target end on the
        // other presentation.
        applyPoints(realization);
        applySourceEnd(realization, _if);
        applyTargetEnd(realization, _cls);
        diagramCanvas.validateView();

        // Depth is one less than the diagram's presentation count, e.g. 12 presentations give
        // depth 11.
        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        realization.setDepth(depth);

        CreateRealizationCommand command = new CreateRealizationCommand();
        command.setPresentation(realization);
        command.setTargetPresentation(_cls);
        command.setSourcePresentation(_if);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(event.isShiftDown());
        CommandEvent commandEvent = new CommandEvent(
            event.getSource(), event.getID(),
            "CreateRealization", command, event.getModifiers());
        executeCommand(commandEvent);
    }

    public int getSearchLevel() {
        return 4;
    }

    public void styleRelationLine() {
        relationLine.setLineStyle(1);
        relationLine.setStartPointIndex(5);
    }

    /**
     * Fixed geometry first; then decoration (0, 2) when supported and valid, unchanged when
     * supported but invalid, and (1, 2) when unsupported.
     */
    public void stylePreview(boolean supported, boolean validTarget) {
        previewShape.setStartPointIndex(4);
        previewShape.setEndPointIndex(0);
        previewShape.setLineStyle(1);
        previewShape.setBarbLength(5);

        if (supported) {
            if (validTarget) {
                previewShape.setDecoration(0, 2);
            }
        } else {
            previewShape.setDecoration(1, 2);
        }
    }

    /**
     * Builds a reversed copy of the points, e.g. [p1, p2, p3] becomes [p3, p2, p1], and swaps the
     * two endpoints so the path and the ends keep the same orientation.
     */
    public void onDirectionSwap() {
        List buf = new ArrayList();

        for (int i = points.size() - 1; i >= 0; i--) {
            buf.add(points.get(i));
        }

        points = buf;
        IJomtPresentation p = endpoints[1];
        endpoints[1] = endpoints[0];
        endpoints[0] = p;
    }

    /**
     * With the change-direction preference on, only interface-stereotyped classifier presentations
     * qualify; with it off, classifier, subsystem, component instance, port and part presentations
     * all qualify.
     */
    public boolean isValidTarget(IJomtPresentation presentation) {
        boolean predicate = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.change_direction_of_relation");

        if (predicate) {
            boolean classifier =
                presentation instanceof IClassifierPresentation;

            if (classifier) {
                UModelElement me = presentation.getModel();
                if (SimpleModelElement.containsSpecifiedStereotype(
                    me, "interface")) {
                    return true;
                }
            }
        } else {
            if (presentation instanceof IClassifierPresentation
                || presentation instanceof ISubsystemPresentation
                || presentation instanceof IComponentInstancePresentation
                || presentation instanceof IPortPresentation
                || presentation instanceof IPartPresentation) {
                return true;
            }
        }

        return false;
    }

    /**
     * The client at index 0 must be a classifier, component or component instance but not a use
     * case; the supplier at index 1 must be a classifier, component instance, port or property;
     * finally the client must carry the interface stereotype. The first failing rule returns
     * false.
     */
    public boolean canConnectToPresentation() {
        UModelElement client = endpoints[0].getModel();
        UModelElement supplier = endpoints[1].getModel();

        boolean result = (client instanceof UClassifier)
            || (client instanceof UComponent)
            || (client instanceof UComponentInstance);

        if (!result || (client instanceof UUseCase)) {
            return false;
        }

        result = (supplier instanceof UClassifier)
            || (supplier instanceof UComponentInstance)
            || (supplier instanceof UPort)
            || (supplier instanceof UProperty);

        if (!result) {
            return false;
        }

        return SimpleModelElement.containsSpecifiedStereotype(
            client, "interface");
    }
}
