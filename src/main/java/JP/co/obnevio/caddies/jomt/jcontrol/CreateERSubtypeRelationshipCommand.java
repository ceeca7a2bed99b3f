/*
 * Creates ER subtype relationships through the generalization-command flow. createGeneralization
 * links a supertype entity and a subtype entity and names the link from a label plus the project's
 * subtype counter. It copies the name into the alias when the diagram is a physical model. When a
 * group presentation exists, it also copies the conclusive flag and any discriminator attribute
 * from that group's relationship. The remaining overrides supply the group presentation type, the
 * loop and duplicate error messages, and the vertical offset at which a subtype bundle is drawn.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateERSubtypeRelationshipCommand extends CreateGeneralizationCommand {

  public UGeneralization createGeneralization(EntityStore ctx,
                                                   UGeneralizableElement supertype, UGeneralizableElement subtype) {
    SimpleERSubtypeRelationship simple = new SimpleERSubtypeRelationship(ctx);
    ERSubtypeRelationship relationship = simple.createERSubtypeRelationship((EREntity) supertype, (EREntity) subtype);
    simple.changeChild((EREntity) subtype);
    // The counter is post-incremented: the current value goes into this name and the next
    // relationship gets value + 1.
    simple.setName(ResourceManager.getInstance().getString("er.subtype_relationship.label") +
      AppContext.recentHistory.getCurrentProject().subtypeRelationshipNum++);

    // The first alias check uses the command's diagram field. The second uses the active editor's
    // diagram and tests it for null first, because its model type is read only when it is present.
    setSubtypePhysicalAlias(simple, relationship);
    UERDiagram diagram = (UERDiagram) AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
    // インスタンスがnullでないことをはじめに判定しないとNullPointerException起こるじゃん
    if ((diagram != null) && ("Physical Model".equals(diagram.getModelType()))) {
      simple.setAlias3(relationship.getName().getName());
    }
    // Copying from the group's existing relationship keeps the conclusive flag consistent across
    // subtypes in one group. The discriminator is copied only when the source has one, so a null
    // never overwrites the new relationship's own value.
    if (groupPresentation != null) {
      ERSubtypeRelationship copyFrom = (ERSubtypeRelationship) (groupPresentation.getModel());
      simple.setConclusive(copyFrom.isConclusive());
      if (copyFrom.getDiscriminatorAttribute() != null) {
        simple.setDiscriminatorAttribute(copyFrom.getDiscriminatorAttribute());
      }
    }
    return relationship;
  }

  private void setSubtypePhysicalAlias(SimpleERSubtypeRelationship simple, ERSubtypeRelationship relationship) {
    if (((UERDiagram) diagram).getModelType().equals("Physical Model")) {
      simple.setAlias3(relationship.getName().getName());
    }
  }

  public void afterRelation() {
    // The cast requires groupPresentation to be set and to implement
    // IERSubtypeRelationshipPresentation.
    IERSubtypeRelationshipPresentation rp = (IERSubtypeRelationshipPresentation) groupPresentation;
    rp.setRectForErSubType();
  }

  public IGeneralizationGroupPresentation createGroupPresentation() {
    return new ERSubtypeRelationshipGroupPresentation();
  }

  public void reportLoop() {
    MessageView.showError("er", "subtype_loop_detected.message");
  }

  public void reportDuplicated() {
    MessageView.showError("er", "duplicated_subtype.message");
  }

  /**
   * With a presentation below, the offset is two thirds of the gap down to the nearest subtype
   * top, at least 15. For startY 100 and a top at 160, it gives 40; a top at 110 gives 15.
   * Otherwise the offset is half of (maxBottom - startY + height), capped at -15, minus height.
   * For startY 100, height 20 and maxBottom 40, it gives -20 - 20 = -40; maxBottom 90 gives a half
   * of 5, capped to -15, so -35.
   */
  public double calcBundleOffset(List startYList, double startY, double height) {
    double offset = 0;
    if (hasPresentationBelow(startYList, startY, height)) {
      double result = findNearestSubTop(startYList, startY) - startY;
      double tmp = result / 3 * 2;
      if (tmp < 15.0) {
        tmp = 15.0;
      }
      offset = tmp;
    } else {
      double result = findMaxSubBottom(startYList, startY) - startY + height;
      double tmp = result / 2;
      if (tmp > -15.0) {
        tmp = -15.0;
      }
      offset = tmp - height;
    }
    return offset;
  }
}
