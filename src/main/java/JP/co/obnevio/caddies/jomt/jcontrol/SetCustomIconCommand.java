/*
 * Lets the user pick a custom icon for the selected presentation from the stereotype definitions
 * valid for it. execute reads the first selected object and checks that its exact class is one of
 * eleven presentation classes. It then asks a profile for matching definitions and shows them in a
 * chooser preselected with the current icon ID. On confirmation, the chosen definition's UUID
 * becomes the icon ID and a ModIconCommand is run on that presentation. With no definitions, an
 * info message is shown instead.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.ElementKey;
import unnamed.GuiFactory;
import unnamed.IconChooserDialog;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class SetCustomIconCommand extends BaseCommand {

  public void execute() {
    
    try {
      
      try {
        IUPresentation pre = getSelectedPresentation();
        // Unsupported kinds end the command silently.
        if(!supportsCustomIcon(pre)) {
          return;
        }
        
        ILabelPresentation presentation = (ILabelPresentation)pre;
        
        List defs = findValidStereotypes(presentation);
        if(defs != null && !defs.isEmpty()) {
          
          ElementKey modelKey = (ElementKey)AppContext.sessionManager.getProjectPane().getWrapper();
          IconChooserDialog chooser = GuiFactory.getInstance().createNamedListView(
            modelKey, 
            defs, 
            presentation.getIconID()
          );
          chooser.setVisible(true);
          
          try {
            // A cancelled chooser leaves the icon ID untouched and runs nothing.
            if(chooser.isConfirmed()) {
              presentation.setIconID(chooser.refresh().getUuid());
              
              // The icon change is followed by a ModIconCommand for this one presentation, run
              // through executeCommand. Failures in either step are reported by the inner handler
              // and never reach the outer one.
              ModIconCommand cmd = new ModIconCommand();
              cmd.setParameter("selectCustomedIcon");
              cmd.setPresentations(new IUPresentation[] {
                presentation,
              });
              
              executeCommand(cmd);
              
            }
            
          } catch(Exception ex) {
            MessageView.reportException(ex);
          }
        } else {
          MessageView.showInfo("app", "tell_no_custom_icon.message");
        }
        
      } catch(Exception e) {
        MessageView.reportException(e);
      } finally {
      }
    } finally {
    }
    
  }

  
  /**
   * Compares exact runtime classes with equals, so a subclass of a listed class is not accepted.
   * Each Class is looked up by name on first use and cached in its static field. The || chain
   * stops at the first match, so later classes may stay unloaded.
   */
  private boolean supportsCustomIcon(IUPresentation presentation) {
    return presentation.getClass().equals(classifierPresentationClass != null ? classifierPresentationClass : (classifierPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation"))) ||
            presentation.getClass().equals(useCasePresentationClass != null ? useCasePresentationClass : (useCasePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation"))) ||
            presentation.getClass().equals(associationClassPresentationClass != null ? associationClassPresentationClass : (associationClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.AssociationClassPresentation"))) ||
            presentation.getClass().equals(artifactPresentationClass != null ? artifactPresentationClass : (artifactPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation"))) ||
            presentation.getClass().equals(componentPresentationClass != null ? componentPresentationClass : (componentPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation"))) ||
            presentation.getClass().equals(nodePresentationClass != null ? nodePresentationClass : (nodePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.NodePresentation"))) ||
            presentation.getClass().equals(objectClassPresentationClass != null ? objectClassPresentationClass : (objectClassPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation"))) ||
            presentation.getClass().equals(objectPresentationClass != null ? objectPresentationClass : (objectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation"))) ||
            presentation.getClass().equals(classifierRolePresentationClass != null ? classifierRolePresentationClass : (classifierRolePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation"))) ||
            presentation.getClass().equals(actionStatePresentationClass != null ? actionStatePresentationClass : (actionStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation"))) ||
            presentation.getClass().equals(objectFlowStatePresentationClass != null ? objectFlowStatePresentationClass : (objectFlowStatePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation")));
  }

  
  /**
   * Asks a fixed profile for the stereotype definitions valid for this presentation's model,
   * diagram and stereotype, with the flag argument set to true. The list is returned as is.
   */
  private List findValidStereotypes(IJomtPresentation presentation) {
    List defs = UMLProfileManager.instance().getProfile("jude.profiles").getValidStereotypeDefinitionsByName(
      presentation.getModel(), 
      presentation.getDiagram(), 
      presentation.getStereotype(),
      true
    );
    
    return defs;
  }
  
  /**
   * Looks only at the first selected object. Returns null when nothing is selected or when that
   * object is not a PresentationRef.
   */
  private IUPresentation getSelectedPresentation() {
    DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
    Object[] objectRefs = editor.getSelectedObjects();
    if(objectRefs == null || objectRefs.length == 0 || !(objectRefs[0] instanceof PresentationRef)) {
      return null;
    } else {
      PresentationRef ref = (PresentationRef)objectRefs[0];
      return ref.getPresentation();
    }
  }


  /**
   * Turns a missing class into a NoClassDefFoundError with the same message. Being an Error, it is
   * not caught by the catch(Exception) blocks in execute.
   */
  public static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


  /**
   * Lazily filled caches for the classes that supportsCustomIcon compares against. Each is null
   * until first needed and is shared by all instances.
   */
  public static Class classifierPresentationClass;
  public static Class useCasePresentationClass;
  public static Class associationClassPresentationClass;
  public static Class artifactPresentationClass;
  public static Class componentPresentationClass;
  public static Class nodePresentationClass;
  public static Class objectClassPresentationClass;
  public static Class objectPresentationClass;
  public static Class classifierRolePresentationClass;
  public static Class actionStatePresentationClass;
  public static Class objectFlowStatePresentationClass;
  
  
}
