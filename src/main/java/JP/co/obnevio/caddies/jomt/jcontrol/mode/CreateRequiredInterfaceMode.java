/*
 * Places a required-interface classifier and connects it to its user with a Usage relation. The
 * new presentation is a classifier in notation type 3, coloured as an interface. Each release
 * first creates an arc handle at the cursor if none exists, then defers to the parent mode.
 * commitRelation checks both ends with isValidUsage, copies the bend points and end anchors onto
 * the relation, then executes a CreateUsageCommand inside the current transaction. isTargetable
 * and onDirectionFlip tie end selection and end order to the change-direction preference.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateInterfaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateUsageCommand;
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
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.ArcFigure;
import unnamed.ClassifierFactory;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.PresentationUtils;

/**
 * 必須インターフェース作成モード. <BR>
 */

public class CreateRequiredInterfaceMode
    extends
        CreateSpecialInterfaceMode {

    /**
     * コマンドを取得する.
     */
    public CreateClassifierCommand createCommand() {
        // Model elements for this mode are created by an interface command.
        return new CreateInterfaceCommand();
    }

    public ILabelPresentation createPresentation() {
        IClassifierPresentation requiredIterface = new ClassifierPresentation();
        requiredIterface.setNotationType(3);
        requiredIterface.setBodyColor(AppContext.FigureFactory
            .getColor("interface"));
        // Standard classifier display settings are applied after notation and colour are set.
        ClassifierFactory.applyClassifierDisplay(requiredIterface);

        return requiredIterface;
    }

    /**
     * {@inheritDoc}
     */
    public void mouseReleased(MouseEvent e) {
        // The arc handle is made only on a left-click release while none exists, and is not
        // replaced while one is set.
        if (selectionHandle == null) {
            if (MouseButtonUtil.isLeftButtonClick(e)) {
                double x = coordinateConverter.toModelX(e.getX());
                double y = coordinateConverter.toModelY(e.getY());
                // Offsetting by 12 with a 24x24 size centres the arc's bounds on the release
                // point.
                selectionHandle =
                    new ArcFigure(x - 12, y - 12, 24, 24, 105, 150, Arc2D.OPEN);
            }
        }

        super.mouseReleased(e);
    }

    /**
     * {@inheritDoc}
     */
    public String getCommandName3() {
        return "CreateRequiredInterface";
    }

    /**
     * {@inheritDoc} Usageリレーションの作成を行う.
     */
    public void commitRelation(MouseEvent e) {
        UsagePresentation rel = new UsagePresentation();

        // An invalid pair of ends shows an error and resets without creating anything.
        if (!isValidUsage()) {
            MessageView.showError("uml", "invalid_usage.message");
            reset();

            return;
        }

        // End 0 is taken as the classifier that uses the interface and end 1 as the interface box;
        // the casts require those presentation classes.
        ClassifierPresentation cls = (ClassifierPresentation) endPresentations[0];
        RectPresentation requiredif = (RectPresentation) endPresentations[1];

        applyBendPoints(rel);
        applySourceEnd(rel, cls);
        applyTargetEnd(rel, requiredif);

        diagramCanvas.activate();

        // Depth is one less than the number of presentations on the diagram.
        rel.setDepth(PresentationUtils.countPresentations(editor
            .getDiagram2()) - 1);

        CreateUsageCommand command = new CreateUsageCommand();

        command.setPresentation(rel);
        command.setTargetPresentation(requiredif);
        command.setSourcePresentation(cls);
        command.setDiagram(editor.getDiagram2());
        command.setShiftDown(e.isShiftDown()); // ShiftKey is used when create command
        // The command runs inside the surrounding transaction instead of opening its own.
        command.setStartsTransaction(false);
        executeCommand(new CommandEvent(
            e.getSource(),
            e.getID(),
            "CreateUsage",
            command,
            e.getModifiers()));
    }

    /**
     * Usageリレーションが有効であるかどうかを返す.
     */
    public boolean isValidUsage() {
        // The first end's model must be a classifier, component or component instance and not a
        // use case; the second a classifier, component instance, port or property.
        UModelElement cls = endPresentations[0].getModel();
        UModelElement req = endPresentations[1].getModel();

        // Usage association must originate from a classifier.
        if (!(cls instanceof UClassifier)
            && !(cls instanceof UComponent)
            && !(cls instanceof UComponentInstance)) {
            return false;
        }
        if (cls instanceof UUseCase) {
            return false;
        }

        if (!(req instanceof UClassifier)
            && !(req instanceof UComponentInstance)
            && !(req instanceof UPort)
            && !(req instanceof UProperty)) {
            return false;
        }

        // The first end must carry the interface stereotype.
        if (!SimpleModelElement.containsSpecifiedStereotype(
            cls,
            "interface")) {
            return false;
        }

        return true;
    }

    public int getPresentationKind() {
        return 4;
    }

    public void configureBendLine() {
        bendLine.setLineStyle(1);
        bendLine.setStartPointIndex(5);
    }

    /**
     * Going forward, decoration (0,1) is set only while the preview still starts at the source;
     * reversed previews always get (1,1); forward previews after a bend get none.
     */
    public void configureLine(boolean forward, boolean showSource) {
        tempLine.setLineWidth(4);
        tempLine.setEndPointIndex(0);
        tempLine.setLineStyle(1);
        tempLine.setBarbLength(5);

        if (forward) {
            if (showSource) {
                tempLine.setDecoration(0, 1);
            }
        }
        else {
            tempLine.setDecoration(1, 1);
        }
    }

    /**
     * Reverses the path into a new list and swaps the two ends, so two calls restore the original
     * order. Example: [a, b, c] becomes [c, b, a].
     */
    public void onDirectionFlip() {
        List reversed = new ArrayList();
        for (int i = points.size() - 1; i >= 0; i--) {
            reversed.add(points.get(i));
        }
        points = reversed;

        IJomtPresentation tmp = endPresentations[1];
        endPresentations[1] = endPresentations[0];
        endPresentations[0] = tmp;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTargetable(IJomtPresentation target) {
        // With the preference on, only classifiers carrying the interface stereotype qualify; with
        // it off, any classifier, subsystem, component instance, port or part does.
        if (AppContext.viewPreferences
            .getBooleanWithDefault("basic.change_direction_of_relation")) {
            if (target instanceof IClassifierPresentation) {
                if (SimpleModelElement.containsSpecifiedStereotype(
                    target.getModel(),
                    "interface")) {
                    return true;
                }
            }
        }
        else {
            if (target instanceof IClassifierPresentation
                || target instanceof ISubsystemPresentation
                || target instanceof IComponentInstancePresentation
                || target instanceof IPortPresentation
                || target instanceof IPartPresentation) {
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

}
