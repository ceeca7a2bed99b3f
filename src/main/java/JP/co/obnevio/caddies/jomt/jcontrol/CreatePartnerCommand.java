/*
 * Gives a classifier presentation a partner presentation of the same model element in the other of
 * two notation types, and links each partner to it by an invisible dependency. execute picks the
 * partner notation from the classifier's current one, getOrCreatePartners reuses any partners
 * already set or builds one through a model-presentation command, and connectPartners adds one
 * hidden dependency per partner. Every sub-command runs with useTransaction off, and this command
 * starts no transaction itself. The diagram, classifier presentation and, when a partner must be
 * built, the relation must be set before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.IconLoader;
import unnamed.MessageView;

/**
 * Provided interface を表すクラスのプレゼンテーションを作成します。
 */
public class CreatePartnerCommand extends BaseCommand {

    private UDiagram diagram;
    private IBinaryRelationPresentation relation;
    private IClassifierPresentation classifierPresentation;
    /**
     * Starts empty; setPartners can supply existing partners so that they are reused instead of
     * creating a new one.
     */
    private List partners = new ArrayList();

    /**
     * partnerを更新します。
     */
    public void execute() {
        // With no known partners and no relation there is nothing to reuse and no points to place
        // a new partner from, so it stops.
        if ((partners == null || partners.isEmpty()) && relation == null) {
            return;
        }
        try {
            // partners is replaced by the result, which is null when the classifier's notation is
            // neither of the two handled types.
            partners = determinePartnerNotation();
            classifierPresentation.updatePartner();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private List determinePartnerNotation() {
        // Notation 1 maps to partners in notation 3 and notation 3 to notation 1; any other
        // notation produces no partners.
        if (classifierPresentation.getNotationType() == 1) {
            return getOrCreatePartners(3);
        } else if (classifierPresentation.getNotationType() == 3) {
            return getOrCreatePartners(1);
        }
        return null;
    }

    /**
     * partner の取得または作成を行います。
     * @param notationType
     * 取得または作成する partner の表記法を表します。
     * @return
     * partner のリスト。
     */
    public List getOrCreatePartners(int notationType) {
        // A partner is created only when none exist, so at most one is created per call.
        if (partners == null || partners.isEmpty()) {
            IClassifierPresentation partner =
                createPartner(notationType);
            if (partners == null) {
                partners = new ArrayList();
            }
            partners.add(partner);
        }
        // Runs for every partner in the list, including reused ones, so each call adds a new
        // hidden dependency for each of them.
        connectPartners();
        return partners;
    }

    private void connectPartners() {
        Iterator it = partners.iterator();
        while (it.hasNext()) {
            IDependencyPresentation relation =
                new DependencyPresentation();
            // Both ends use the same fixed offsets, and the dependency is made invisible before it
            // is added.
            relation.setSourceEnd(.5, .3);
            relation.setTargetEnd(.5, .3);
            relation.setVisibility(false);
            IClassifierPresentation partner =
                (IClassifierPresentation) it.next();
            CreateHiddenDependencyCommand command =
                new CreateHiddenDependencyCommand();
            command.setUseTransaction(false);
            command.setPresentation(relation);
            command.setTargetPresentation(classifierPresentation);
            // The partner is the source and the classifier presentation the target of each
            // dependency.
            command.setSourcePresentation(partner);
            command.setDiagram(diagram);
            executeCommand(command);

            // When both sides are association class presentations, only one of their anchors is
            // kept.
            if (partner instanceof IAssociationClassPresentation) {
                if (classifierPresentation instanceof IAssociationClassPresentation) {
                    removeDuplicateAnchor(
                            (IAssociationClassPresentation)partner,
                            (IAssociationClassPresentation)classifierPresentation);
                }
            }
        }
    }

    private IClassifierPresentation createPartner(int notationType) {
        Set elements = new HashSet();
        elements.add(classifierPresentation.getModel());
        CreateModelPresentationCommand command =
            new CreateModelPresentationCommand();
        command.setUseTransaction(false);
        command.setElements(elements);
        command.setDiagram(diagram);
        // The partner's position comes from the classifier presentation and the relation's points,
        // so relation must be set here.
        command.setLocation(classifierPresentation.getPartnerLoc(
            relation.getAllPoints()));
        command.setContainerPresentation(classifierPresentation.getContainer());
        // Only the presentation is created; no relations to other elements are added for the
        // partner.
        command.setCreateRelations(false);
        executeCommand(command);
        // The first presentation the command produced is taken as the partner.
        IClassifierPresentation partner = (IClassifierPresentation) command.getPresentations().get(0);
        partner.setNotationType(notationType);
        partner.setBodyColor(
            AppContext.FigureFactory.getColor("interface"));
        ClassifierFactory.applyClassifierDisplay(partner);
        return partner;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setClassifierPresentation(IClassifierPresentation classifier) {
        this.classifierPresentation = classifier;
    }

    public void setRelation(IBinaryRelationPresentation relation) {
        this.relation = relation;
    }

    public List getPartners() {
        return partners;
    }

    public void setPartners(List partners) {
        this.partners = partners;
    }

    private void removeDuplicateAnchor(
        IAssociationClassPresentation partner,
        IAssociationClassPresentation classifierPresentation) {
        IAssociationClassAnchorPresentation anchor1 =
            IconLoader.findAnchorPresentation(partner);
        IAssociationClassAnchorPresentation anchor2 =
            IconLoader.findAnchorPresentation(classifierPresentation);
        // The classifier presentation's anchor is removed only when both anchors exist; the
        // partner's anchor stays.
        if (anchor1 != null && anchor2 != null) {
            anchor2.remove();
        }
    }
}
