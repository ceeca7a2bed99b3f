/*
 * Replaces a selected association on the active diagram with an association class that keeps its
 * name, stereotypes, constraints, tagged values and end settings. execute checks the selection and
 * stores the association and its presentation in the two fields. The private helpers then build
 * the new path, anchor and class-box presentations from that stored presentation, so they only
 * work after execute has filled the fields. All model changes run in one transaction opened by
 * execute: a sub-command creates the class, the properties are copied, each other diagram showing
 * the association gets a presentation of the new class, connectors are re-based, and the old
 * association is removed before commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.HashSet;
import java.util.List;

import unnamed.PresentationUtils;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;

public class ConvertAssociationToAssociationClassCommand extends BaseCommand {
  /**
   * Set by execute to the association being converted; read afterwards when copying stereotypes,
   * ends and connectors.
   */
  private UAssociation association = null;
  /**
   * The selected presentation of the association; the helpers copy its points, ends and name
   * label, and the loop over the association's presentations skips it because the sub-command
   * already draws the class there.
   */
  private IAssociationPresentation associationPresentation = null;

  public void execute() {
    EntityStore em = AppContext.recentHistory.getCurrentProject().doc;
    // Without an open project document nothing is done and no transaction is started.
    if (em == null) {
      return;
    }
    SimpleUmlUtil.setEntityStore(em);

    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
    if (editor == null) {

      return;
    }
    Object[] selected = editor.getSelectedObjects();
    // Only a single selected element is converted; an empty or multiple selection ends the command
    // without a message.
    if (selected.length != 1) {

      return;
    }

    // The selected object is cast to PresentationRef, and its presentation must show an
    // association model or the command stops.
    IUPresentation pres = ((PresentationRef) selected[0]).getPresentation();
    if (pres instanceof IAssociationPresentation == false) {

      return;
    }

    associationPresentation = (IAssociationPresentation) pres;

    UModelElement model = associationPresentation.getModel();
    if (model instanceof UAssociation == false) {

      return;
    }

    association = (UAssociation) model;

    // Both ends of the old line are cast to rectangle presentations because their locations place
    // the new class box.
    IRectPresentation source = (IRectPresentation) associationPresentation
        .getSourcePresentation();
    IRectPresentation target = (IRectPresentation) associationPresentation
        .getTargetPresentation();
    // The path is built before the transaction starts; it only copies geometry from the old
    // presentation, and the created class is later read back from it.
    AssociationPathPresentation link = createPathPresentation(editor);

    try {
      em.startTransaction();

      UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
      CreateAssociationClassCommand command = new CreateAssociationClassCommand();
      command.setSourcePresentation(source);
      command.setTargetPresentation(target);
      command.setPathPresentation(link);
      // The class box goes beside the old line, and the class is named after the association.
      command.setClassPresentation(createAssociationClassPresentation(source, target));
      command.setClassName(association.getNameString());
      command.setAnchorPresentation(createAnchorPresentation());
      command.setDiagram(diagram);
      // The sub-command runs inside this command's transaction and leaves the creation mode, so a later
      // failure rolls back the class creation too.
      command.setUseTransaction(false);
      command.setShiftDown(false);
      executeCommand(command);
      // A null model on the path means the sub-command created nothing, so the transaction is
      // rolled back before anything is copied.
      UAssociationClass ac = (UAssociationClass) link.getModel();
      if (ac == null) {
        em.rollbackTransaction();
        return;
      }
      EntityStore.markActiveModified(ac);

      // Stereotypes and constraints are copied by name, and tagged values by tag name and body
      // text.
      SimpleModelElement sac = (SimpleModelElement) SimpleUmlUtil
          .getSimpleUml(ac);
      for (int i = 0; i < association.getStereotypes().size(); i++) {
        sac.addStereotype(((UStereotype) association.getStereotypes().get(i))
            .getNameString());
      }
      for (int i = 0; i < association.getConstraints().size(); i++) {
        sac.addConstraint(((UConstraint) association.getConstraints().get(i))
            .getNameString());
      }
      for (int i = 0; i < association.getTaggedValue().size(); i++) {
        UTaggedValue old = (UTaggedValue) association.getTaggedValue()
            .get(i);
        sac.setTaggedValue(old.getTag().getName(), old.getValue()
            .getBody());
      }
      // Ends are paired by index, end 0 to end 0 and end 1 to end 1, so source and target settings
      // keep their sides.
      UAssociationEnd oldEnd0 = association.getConnection(0);
      UAssociationEnd oldEnd1 = association.getConnection(1);
      UAssociationEnd newEnd0 = ac.getConnection(0);
      UAssociationEnd newEnd1 = ac.getConnection(1);
      copyEndProperties(oldEnd0, newEnd0);
      copyEndProperties(oldEnd1, newEnd1);
      // Each other diagram that shows the association gets a presentation of the new class through
      // CreateModelPresentationCommand, also without its own transaction.
      for (int i = 0; i < association.getPresentations().size(); i++) {
        AssociationPresentation presentation = (AssociationPresentation) association
            .getPresentations().get(i);
        if (presentation.equals(associationPresentation)) {
          continue;
        }
        HashSet<UModelElement> models = new HashSet<UModelElement>();
        models.add(ac);
        CreateModelPresentationCommand cmd2 = new CreateModelPresentationCommand();
        cmd2.setElements(models);
        cmd2.setDiagram(presentation.getDiagram());
        // This box is built only for the location it computes from that diagram's two end
        // presentations; the object itself is not passed on.
        AssociationClassPresentation clone = createAssociationClassPresentation(
                                             (IRectPresentation)presentation.getSourcePresentation(),
                                             (IRectPresentation)presentation.getTargetPresentation());
        cmd2.setLocation(clone.getLocation());
        cmd2.setUseTransaction(false);
        executeCommand(cmd2);

      }
      // Connectors based on the old association are re-based on the new class before the
      // association is removed.
      List connectors = association.getConnectorInv();
      for (int i = 0; i < connectors.size(); i++) {
        UConnector c = (UConnector) connectors.get(i);
        SimpleConnector sc = (SimpleConnector) SimpleUmlUtil.getSimpleUml(c);
        sc.setBase(ac);
      }
      // Removal comes last, after every copy step has read from the old association.
      SimpleUmlUtil.getSimpleUml(association).remove();

      em.commitTransaction();
    } catch (BadTransactionException e) {
      MessageView.reportException(e);
      em.rollbackTransaction();
    }
  }

  /**
   * Copies an end's settings onto an end of the new class: a fresh SimpleAssociationEnd reads the
   * old end, and the wrapper from SimpleUmlUtil writes the new one. Multiplicity travels as its
   * range string, each qualifier is cloned so the new end gets its own attribute, and constraints
   * are re-added from their toString text.
   */
  private void copyEndProperties(UAssociationEnd fromEnd, UAssociationEnd toEnd) {
    ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

    SimpleAssociationEnd sae = (SimpleAssociationEnd) SimpleUmlUtil
        .getSimpleUml(toEnd);
    SimpleAssociationEnd sold = new SimpleAssociationEnd(doc, fromEnd);

    sae.setName(sold.getName());
    sae.setNavigableType(sold.getNavigableType());
    sae.setMultiplicity(sold.getMultiplicityRangeString());
    sae.setAggregation(sold.getAggregation());
    sae.setInitialValue(sold.getInitialValue());
    sae.setVisibility(sold.getVisibility());
    sae.setTargetScope(sold.getTargetScope());
    sae.setDefinition(sold.getDefinition());

    sae.setChangeable(sold.getChangeable());
    sae.setIsDerivedElement(sold.isDerivedElement());
    for (int i = 0; i < fromEnd.getQualifiers().size(); i++) {
      UAttribute attr = (UAttribute) fromEnd.getQualifiers().get(i);
      sae.addQualifier((UAttribute) attr.clone());
    }
    for (int i = 0; i < fromEnd.getConstraints().size(); i++) {
      UConstraint cont = (UConstraint) fromEnd.getConstraints().get(i);
      sae.addConstraint(cont.toString());
    }
  }

  /**
   * Builds the anchor tying the class box to the path; it gets a clone of the old name label when
   * one exists, otherwise no label.
   */
  private AssociationClassAnchorPresentation createAnchorPresentation() {
    AssociationClassAnchorPresentation pres = new AssociationClassAnchorPresentation();
    if (associationPresentation.getNamePresentation() != null) {
      pres.setNamePresentation((ILabelPresentation) associationPresentation
          .getNamePresentation().clone());
    }
    return pres;
  }

  /**
   * Places the class box relative to the two ends: for a source at (100, 50) and a target at (300,
   * 150) the midpoint is (200, 100), which is shifted to (167, 180).
   */
  private AssociationClassPresentation createAssociationClassPresentation(IRectPresentation source, IRectPresentation target) {
    AssociationClassPresentation aPresentation = new AssociationClassPresentation();
    Pnt2d location = source.getLocation();
    Pnt2d loc1 = target.getLocation();
    Pnt2d center = new Pnt2d((location.x + loc1.x) / 2.0,
                              (location.y + loc1.y) / 2.0);
    // placed below the midpoint between both ends
    center = new Pnt2d(center.x - 33.0,
                       center.y + 80.0);
    aPresentation.setLocation(center);
    return aPresentation;
  }

  /**
   * Builds the new path from the old one, using the same bend points and end positions, with name
   * direction visibility taken from the view preference.
   */
  private AssociationPathPresentation createPathPresentation(DiagramEditorView ctx) {
    AssociationPathPresentation aPresentation = new AssociationPathPresentation();

    aPresentation.setNameDirectionVisible(AppContext.viewPreferences
                                             .getBooleanWithDefault("uml.association_name_direction_visibility"));
    aPresentation.setPoints(associationPresentation.getPoints());
    // A self relation drawn with no bend points gets a right-angle constraint; all other paths
    // keep the copied points as they are.
    if(associationPresentation.isSelfRelation() && associationPresentation.getPoints().length == 0){
      aPresentation.setRightAngleConstraint(true);
    }
    aPresentation.setSourceEnd(associationPresentation.getSourceEndX(),
                               associationPresentation.getSourceEndY());
    aPresentation.setTargetEnd(associationPresentation.getTargetEndX(),
                               associationPresentation.getTargetEndY());
    // Depth is the diagram's presentation count minus one, for example 4 for a diagram with 5
    // presentations, and -1 for an empty diagram.
    int depth = PresentationUtils.countPresentations(ctx.getDiagram2()) - 1;
    aPresentation.setDepth(depth);

    // As with the anchor, the name label is optional; without one the path gets no label.
    if (associationPresentation.getNamePresentation() != null) {
      aPresentation.setNamePresentation((ILabelPresentation) associationPresentation
          .getNamePresentation().clone());
    }
    return aPresentation;
  }

}
