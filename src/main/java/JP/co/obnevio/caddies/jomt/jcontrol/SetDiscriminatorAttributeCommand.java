/*
 * Sets or clears the discriminator attribute of the ER subtype relationship behind the selected
 * presentation. The parameter string names an attribute by position, and
 * findDiscriminatorAttribute turns it into an attribute of the supertype entity. setDiscriminator
 * writes it through the relationship's simple-model wrapper, all inside one transaction. When the
 * presentation is shared, every presentation in its shared group gets the same attribute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.Iterator;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * ERのSubtypeRelationshipのdiscriminatorAttributeをセットするコマンド。
 *
 */
public class SetDiscriminatorAttributeCommand extends BaseCommand {
  
  /**
   * Parameter of the form "attribute<n>", read by findDiscriminatorAttribute.
   */
  public String discriminatorAttributeName = null;
  
  
  public void setParameter(String name) {
    this.discriminatorAttributeName = name;
  }

  
  public void execute() {
    
    EntityStore model = null;
    try {

      model = AppContext.recentHistory.getCurrentProject().doc;
      
      if (model == null) {
        return;
      }
      
      IUPresentation presentation = getSelectedPresentation();
      if(!(presentation instanceof IERSubtypeRelationshipPresentation)) {
        return;
      }
      
      IERSubtypeRelationshipPresentation present = (IERSubtypeRelationshipPresentation)presentation;

      ERAttribute attribute = findDiscriminatorAttribute(present);
      
      try {
        model.startTransaction();
        
        if (present.isShared()) {
          Iterator iter = present.getSharedGroup().getSharedPresentations().iterator();
          while(iter.hasNext()) {
            IERSubtypeRelationshipPresentation p = 
              (IERSubtypeRelationshipPresentation)iter.next();
            setDiscriminator(attribute, p);
          }
        } else {
          setDiscriminator(attribute, present);
        }
        
        model.commitTransaction();

      } catch(UMLSemanticsException ex) {
        model.rollbackTransaction();
      }catch(BadTransactionException ex) {
        MessageView.reportException(ex);
        model.rollbackTransaction();
      }
      
    } catch(Exception e) {
      MessageView.reportException(e);
    } finally {
    }
  }


  /**
   * Returns null when there is no editor or no selection. Otherwise it takes only the first
   * selected object, treated as a PresentationRef.
   */
  private IUPresentation getSelectedPresentation() {
    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
    if (editor == null) {
      return null;
    }
    
    Object[] objectRefs = editor.getSelectedObjects();
    if (objectRefs == null || objectRefs.length == 0) {
      return null;
    } else {
      PresentationRef ref = (PresentationRef)objectRefs[0];
      return ref.getPresentation();
    }
  }
  
  
  /**
   * An n of zero gives null, which clears the discriminator. Any other n counts from 1 into the
   * supertype entity's structural features, so "attribute3" picks the feature at list position 2.
   */
  private ERAttribute findDiscriminatorAttribute(IERSubtypeRelationshipPresentation present) {

    ERAttribute attribute = null;
    int index = parseAttributeIndex(this.discriminatorAttributeName, "attribute");
    
    if(index == 0) {
      attribute = null;
    } else {
      ERSubtypeRelationship relation = (ERSubtypeRelationship)present.getModel();
      EREntity entity = (EREntity)relation.getSupertype();
      attribute = (ERAttribute)entity.getStructuralFeatures().get(index -1);
    }
    
    return attribute;
  }
  
  
  private void setDiscriminator(ERAttribute attribute, IERSubtypeRelationshipPresentation present) {
    SimpleERSubtypeRelationship simpleUML = (SimpleERSubtypeRelationship)
      SimpleUmlUtil.getSimpleUml(present.getModel());
    
    simpleUML.setDiscriminatorAttribute(attribute);
    
  }
  
  
  /**
   * When the tag occurs in str, parses the text after the tag's length; otherwise returns -1. For
   * "attribute12" with tag "attribute", it skips 9 characters and returns 12.
   */
  private int parseAttributeIndex(String str, String tag) {
    int i = -1;
    if(str.indexOf(tag) != -1) {
      i = Integer.parseInt(str.substring(tag.length()));
    }
    return i;
  }
  
  
}
