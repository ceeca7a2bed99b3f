/*
 * Supplies the move-up hooks of EditAttributeFromPropViewCommand: one moves the given attribute up
 * within a classifier, the other within an association end.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

/**
 * 属性編集Commandクラス（プロパティビューより）
 */
public class UpAttributeFromPropViewCommand extends
    EditAttributeFromPropViewCommand {

  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditAttributeFromPropViewCommand
   * #applyToClassifier
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier)
   */
  @Override
  public void applyToClassifier(UAttribute attribute,
      SimpleClassifier clazz) {
    // Delegates the reordering to the classifier's own upAttribute.
    clazz.upAttribute(attribute);
  }

  /* (非 Javadoc)
   * @see JP.co.obnevio.caddies.jomt.jcontrol.EditAttributeFromPropViewCommand
   * #applyToAssociationEnd
   * (JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute,
   * JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd)
   */
  @Override
  public void applyToAssociationEnd(UAttribute attribute,
      SimpleAssociationEnd end) {
    // The same move-up, delegated to the association end instead.
    end.upAttribute(attribute);
  }

}
