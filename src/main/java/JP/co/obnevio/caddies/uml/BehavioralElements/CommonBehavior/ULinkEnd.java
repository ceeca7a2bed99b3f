/*
 * Contract for one end of a link. It covers the instance at that end, the matching association
 * end, the link the end belongs to, a navigability flag and a visibility, and an ordered list of
 * qualifier values held as attribute links and readable by index.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import java.util.List;

public interface ULinkEnd extends UModelElement
{
   public void setInstance(UInstance instance);
   
   public UInstance getInstance();
   
    boolean isNavigable();
    
   public void setAssociationEnd(UAssociationEnd p1);
   
   public UAssociationEnd getAssociationEnd();
   
    ULink getLink();
    
    public void setLink(ULink aLink);
    
    List getQualifierValues();
    
    UAttributeLink getQualifierValue(int i);
    
    void addQualifierValue(UAttributeLink attributeValue);
    
    void removeQualifierValue(UAttributeLink attributeValue);
    
    void removeAllQualifierValues();

    void setVisibility(UVisibilityKind visibility);
    
    UVisibilityKind getVisibility();
    
    /**
     * Write counterpart of isNavigable.
     */
    void setNavigable(boolean bFlag);


}
