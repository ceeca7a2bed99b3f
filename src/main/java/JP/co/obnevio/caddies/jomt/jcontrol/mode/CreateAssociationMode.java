/*
 * Drives the drawing of an association between two diagram elements. It keeps a navigability
 * string and an aggregation kind for each end, and it accepts a pair of ends only when both are
 * classifier or subsystem presentations. createRelation builds an AssociationPresentation whose
 * visibility flags come from the view preferences, binds its ends, and hands it with the end
 * settings to a CreateAssociationCommand run through executeCommand. The end fields are public and
 * have setters, so createRelation sends whatever values they hold at the click.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateAssociationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.awt.event.MouseEvent;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;

public class CreateAssociationMode extends CreateRelationMode {
    /**
     * Sent to the command as end one's name. The constructor replaces this empty start value, and
     * subclass constructors replace it again after super().
     */
    public String firstEndNavigability = "";
    public String secondEndNavigability = "";
    /**
     * Both aggregation kinds start as NONE and reach the command unchanged unless a setter is
     * called before the click.
     */
    public UAggregationKind firstEndAggregation = UAggregationKind.NONE;
    public UAggregationKind secondEndAggregation = UAggregationKind.NONE;

    public CreateAssociationMode() {
        super();

        // Both ends start unspecified. A subclass constructor runs after this and can overwrite
        // either value.
        setFirstEndNavigability("unspecified navigable");
        setSecondEndNavigability("unspecified navigable");
    }

    public void setFirstEndNavigability(String type) {
        firstEndNavigability = type;
    }

    public void setSecondEndNavigability(String type) {
        secondEndNavigability = type;
    }

    public void setFirstEndAggregation(UAggregationKind type) {
        firstEndAggregation = type;
    }

    public void setSecondEndAggregation(UAggregationKind type) {
        secondEndAggregation = type;
    }

    /**
     * アソシエーションプレゼンテーションを作成します。
     * 
     * @param e
     */
    @Override
    public void createRelation(MouseEvent e) {
        // The presentation and its three visibility flags are prepared before the endpoint check,
        // so an invalid pair only throws this object away.
        AssociationPresentation newRelation = new AssociationPresentation();
        boolean visibility = AppContext.viewPreferences
                .getBooleanWithDefault("uml.association_name_direction_visibility");
        newRelation
                .setNameDirectionVisible(visibility);
        newRelation
                .setStereotypeVisibility(AppContext.viewPreferences
                        .getBooleanWithDefault("uml.association.stereotype_visibility"));
        newRelation
                .setConstraintVisibility(AppContext.viewPreferences
                        .getBooleanWithDefault("uml.association.constraint_visibility"));

        // This is the same test that backs canConnectToPresentation. On failure the error key is
        // shown and reset() clears the mode before anything reaches the diagram.
        if (!isValidEndpoints()) {
            MessageView.showError("uml", "invalid_association.message");
            reset();
            return;
        }

        LabelPresentation lblPre1 = null;
        LabelPresentation lblPre2 = null;
        // After the check above, each endpoint is a ClassifierPresentation or a
        // SubsystemPresentation, and both can be held as LabelPresentation. endpoints[0] becomes
        // the source end and endpoints[1] the target end.
        if (endpoints[0] instanceof ClassifierPresentation) {
            lblPre1 = (ClassifierPresentation) endpoints[0];
        } else if (endpoints[0] instanceof SubsystemPresentation) {
            lblPre1 = (SubsystemPresentation) endpoints[0];
        } else {
            ErrorReporter
                    .reportImpossibleActionDetail("Invalid association");
        }
        
        if (endpoints[1] instanceof ClassifierPresentation) {
            lblPre2 = (ClassifierPresentation) endpoints[1];
        } else if (endpoints[1] instanceof SubsystemPresentation) {
            lblPre2 = (SubsystemPresentation) endpoints[1];
        } else {
            ErrorReporter
            .reportImpossibleActionDetail("Invalid association");
        }

        // The path points are applied first, then each end is bound to its label presentation.
        applyPoints(newRelation);
        applySourceEnd(newRelation, lblPre1);
        applyTargetEnd(newRelation, lblPre2);

        // Depth is the presentation count minus one. For example, with five presentations already
        // on the diagram, the new association gets depth 4.
        int newDepth = PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        newRelation.setDepth(newDepth);

        ILabelPresentation namePre = newRelation.getNamePresentation();
        // The name label may be absent, so its visibility is set only when one exists.
        if (namePre != null) {
            namePre
                    .setVisibility(AppContext.viewPreferences
                            .getBooleanWithDefault("uml.association_name_visibility"));
        }

        diagramCanvas.activate();

        CreateAssociationCommand cmd = new CreateAssociationCommand();
        // The end settings are passed after setDiagram. The command therefore has to read
        // them when it runs, not when the association is built.
        cmd.setSourcePresentation(lblPre1);
        cmd.setTargetPresentation(lblPre2);
        cmd.setPresentation(newRelation);
        cmd.setDiagram(editor.getDiagram2());
        // The navigability strings travel as the end names. With the defaults, both are
        // "unspecified navigable".
        cmd.setEndOneName(firstEndNavigability);
        cmd.setEndTwoName(secondEndNavigability);
        cmd.setEndOneAggregation(firstEndAggregation);
        cmd.setEndTwoAggregation(secondEndAggregation);
        // The click's shift state is copied into the command. The mouse event is marked consumed
        // after the command runs.
        cmd.setShiftDown(e.isShiftDown());

        executeCommand(new CommandEvent(e.getSource(), e.getID(),
                "CreateAssociation", cmd, e.getModifiers()));
        e.consume();
    }

    @Override
    public boolean canConnectToPresentation() {
        // Connection is allowed for the same pairs that createRelation accepts.
        return isValidEndpoints();
    }

    private boolean isValidEndpoints() {
        // A component end is refused first, so a component that is also a ClassifierPresentation
        // cannot pass the test below.
        if ((endpoints[0] instanceof ComponentPresentation)
                || (endpoints[1] instanceof ComponentPresentation)) {
            return false;
        }
        if ((endpoints[0] instanceof ClassifierPresentation || endpoints[0] instanceof SubsystemPresentation)
                && (endpoints[1] instanceof ClassifierPresentation || endpoints[1] instanceof SubsystemPresentation)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getSearchLevel() {
        return 4;
    }

    /**
     * @return コンポーネント以外のクラシファイアかサブシステムならtrue
     */
    public boolean isValidTarget(IJomtPresentation target){
        // Because && binds tighter than ||, this reads (classifier and not component) or
        // subsystem. A component classifier gives false, while any subsystem gives true even if it
        // is also a component.
        if(target instanceof IClassifierPresentation 
        		&& !(target instanceof IComponentPresentation)
					||(target instanceof ISubsystemPresentation)){
            return true;
        }
        return false;
    }

}
