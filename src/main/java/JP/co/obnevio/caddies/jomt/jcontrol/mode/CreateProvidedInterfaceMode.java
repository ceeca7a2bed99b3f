/*
 * Adds the provided-interface specifics to the special-interface creation mode: a factory for the
 * interface command and presentation, rules for which presentations a realization may join,
 * styling of the bend and preview lines, and commitRelation, which issues the realization command.
 * A left release with no selection handle first gets a 24-unit handle box around the click before
 * the parent's release handling runs. onDirectionFlip keeps the index roles of endPresentations
 * when the user reverses the drag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInterfaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRealizationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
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
import unnamed.BodyShape;
import unnamed.ClassifierFactory;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * Creates an interface presentation and, through commitRelation, a realization from
 * endPresentations[0] (the interface) to endPresentations[1] (the implementor).
 */
public class CreateProvidedInterfaceMode
    extends CreateSpecialInterfaceMode {
    /**
     * When the check fails, the error is shown and reset() abandons the gesture, so no realization
     * command is issued.
     */
    public void commitRelation(MouseEvent event) {
        UsagePresentation realization = new UsagePresentation();

        if (!isValidRealization()) {
            MessageView.showError(
                "uml",
                "invalid_realization.message");
            reset();
            return;
        }

        // Index 0 becomes the source end and index 1 the target end of the realization.
        ClassifierPresentation _if = (ClassifierPresentation)
            endPresentations[0];
        RectPresentation component = (RectPresentation) endPresentations[1];
        applyBendPoints(realization);
        applySourceEnd(realization, _if);
        applyTargetEnd(realization, component);

        diagramCanvas.validateView();

        // Places the realization at depth one less than the diagram's presentation count, e.g. 9
        // presentations give depth 8.
        int depth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        realization.setDepth(depth);

        CreateRealizationCommand command = new CreateRealizationCommand();
        command.setPresentation(realization);
        command.setTargetPresentation(component);
        command.setSourcePresentation(_if);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(event.isShiftDown());
        // The interface command left its transaction open, so this command commits it.
        command.setStartsTransaction(false); // 必ず false

        CommandEvent commandEvent = new CommandEvent(
            event.getSource(), event.getID(),
            "CreateRealization", command,
            event.getModifiers());
        executeCommand(commandEvent);
    }

    public void mouseReleased(MouseEvent event) {

        // Only when no handle exists yet: a 24 by 24 box centred on the click, e.g. a click at
        // model (100, 60) gives a box from (88, 48).
        if (selectionHandle == null && MouseButtonUtil.isLeftButtonClick(event) == true) {
            double x = coordinateConverter.toModelX(event.getX());
            double y = coordinateConverter.toModelY(event.getY());
            selectionHandle = new BodyShape(x - 12.0, y - 12.0, 24.0, 24.0);
        }

        super.mouseReleased(event);
    }

    /**
     * Checks three rules in order: the client at index 0 must be a classifier, component or
     * component instance and not a use case; the supplier at index 1 must be a classifier,
     * component instance, port or property; and the client must carry the interface stereotype.
     * The first failing rule returns false.
     */
    public boolean isValidRealization() {

        UModelElement client = endPresentations[0].getModel();
        UModelElement supplier = endPresentations[1].getModel();

        boolean result = (client instanceof UClassifier)
            || (client instanceof UComponent)
            || (client instanceof UComponentInstance);

        // A use case client is refused even when it passes the type test above.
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

    public int getPresentationKind() {
        return 4;
    }

    public void configureBendLine() {
        bendLine.setLineStyle(1);
        bendLine.setStartPointIndex(5);
    }

    /**
     * Sets the fixed line geometry, then the decoration: (0, 2) when supported and valid,
     * unchanged when supported but invalid, and (1, 2) when unsupported.
     */
    public void configureLine(boolean supported, boolean validRelation) {

        tempLine.setStartPointIndex(4);
        tempLine.setEndPointIndex(0);
        tempLine.setLineStyle(1);
        tempLine.setBarbLength(5);

        if (supported) {
            if (validRelation) {
                tempLine.setDecoration(0, 2);
            }
        } else {
            tempLine.setDecoration(1, 2);
        }
    }

    /**
     * Reverses the bend points into a new list and swaps the two ends, e.g. points [a, b, c]
     * become [c, b, a], so the path still runs from endPresentations[0] to endPresentations[1].
     */
    public void onDirectionFlip() {
        List buf = new ArrayList();

        for (int i = points.size() - 1; i >= 0; i--) {
            buf.add(points.get(i));
        }

        points = buf;
        IJomtPresentation p = endPresentations[1];
        endPresentations[1] = endPresentations[0];
        endPresentations[0] = p;
    }

    /**
     * With the change-direction preference on, only classifier presentations whose model carries
     * the interface stereotype can be targets; with it off, any classifier, subsystem, component
     * instance, port or part presentation can.
     */
    public boolean isTargetable(IJomtPresentation presentation) {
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

    public CreateClassifierCommand createCommand() {
        return new CreateInterfaceCommand();
    }

    /**
     * Builds a classifier presentation with notation type 1 and the interface body colour, then
     * applies the shared classifier display settings.
     */
    public ILabelPresentation createPresentation() {
        IClassifierPresentation p = new ClassifierPresentation();
        p.setNotationType(1);

        p.setBodyColor(AppContext.FigureFactory.getColor("interface"));
        ClassifierFactory.applyClassifierDisplay(p);

        return p;
    }

    public String getCommandName3() {
        return "CreateInterface";
    }
}
