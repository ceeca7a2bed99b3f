/*
 * Declares what an attribute property offers: a composite query and a setter that takes an
 * aggregation kind, a link to an association end, and adding, removing and listing its attribute
 * links.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.List;

public interface UAttribute extends UProperty {
    public boolean isComposite();
    public void setComposite(UAggregationKind aggregation);
    public UAssociationEnd getAssociationEnd();
    public void setAssociationEnd(UAssociationEnd associationEnd);
    
    public void addAttributeLink(UAttributeLink link);
    public void removeAttributeLink(UAttributeLink link);
    public void removeAllAttributeLinks();
    public List getAllAttributeLinks();

}
