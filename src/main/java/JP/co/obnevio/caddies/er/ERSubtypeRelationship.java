/*
 * Contract for an ER subtype link on a UML generalization, adding a group number, a discriminator
 * attribute, a conclusive flag and a managed list of subtype foreign-key attributes.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

import java.util.List;

public interface ERSubtypeRelationship extends UGeneralization {

  public int getGroup();

  public void setGroup(int group);

  public ERAttribute getDiscriminatorAttribute();

  public void setDiscriminatorAttribute(ERAttribute discriminatorAttribute);

  public boolean isConclusive();

  public void setConclusive(boolean isConclusive);

  public List getSubTypeFKs();

  public void addSubTypeFK(ERAttribute subTypeFK);

  public void removeSubTypeFK(ERAttribute subTypeFK);

  public void removeAllSubTypeFKs();
}
