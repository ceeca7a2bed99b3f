/*
 * Turns each association end on the far side of a classifier's associations into an attribute,
 * moves connectors from the end to that attribute and deletes the association, then resizes the
 * classifier box to its default size.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

/**
 * 関連を属性に変換するコマンドです。
 */
public class ConvertAssociationToAttributeCommand extends
    ConvertClassifierCommand {

  /**
   * 他クラスで参照されている関連を他クラスに属性として再作成し、もとの関連を削除します。
   */
  public void convert(IClassifierPresentation plpre) {
    UClassifier classifier = (UClassifier) plpre.getModel();
    List<UAssociationEnd> ends = classifier.getOppositeAssociationEnds();
    // Each association is removed right after its end is converted, so its connectors are
    // re-targeted first.
    for (UAssociationEnd end : ends) {
      UAttribute attribute = createPartAttribute(end, classifier);
      retargetConnectors(end, attribute);
      SimpleUmlUtil.getSimpleUml(end.getAssociation()).remove();
    }
    resizeToDefault(plpre);
  }
}
