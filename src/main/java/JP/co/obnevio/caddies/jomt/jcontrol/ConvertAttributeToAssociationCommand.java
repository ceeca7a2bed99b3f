/*
 * Turns each attribute of the classifier whose type is not primitive into an association between
 * the classifier and that type, moves its connectors to the new association end and removes the
 * attribute. It then resizes the box and adds dependent presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

/**
 * 属性を関連に変換するコマンドです。
 */
public class ConvertAttributeToAssociationCommand extends
    ConvertClassifierCommand {

  /**
   * このクラスの属性として存在する他クラスの属性を、元のクラスと他クラスクラスを端点とする関連として<br>
   * 再作成し、もとの属性を削除します。
   */
  public void convert(IClassifierPresentation plpre) {
    UClassifier classifier = (UClassifier) plpre.getModel();
    List features = classifier.getStructuralFeatures();
    // Removing an attribute can shorten this list, so it is walked from the last index down to
    // keep the indices still to be visited unchanged.
    for (int i = features.size() - 1; i >= 0; i--) {
      UAttribute attribute = (UAttribute) features.get(i);
      String name = attribute.getType().toString();
      if (!isPrimitiveType(name)) {
        UAssociation association = createPartAssociation(attribute, new UClassifier[] {
            classifier, attribute.getType()});
        // End 1 of the new association takes over the attribute's connectors.
        UAssociationEnd end = association.getConnection(1);
        retargetConnectors(attribute, end);
        SimpleUmlUtil.getSimpleUml(attribute).remove();
      }
    }
    resizeToDefault(plpre);

    AddDependedPresentationsCommand cmd = new AddDependedPresentationsCommand();
    cmd.setTransactional(false);
    executeCommand(cmd);
  }
}
