/*
 * Creates an interaction use from a given sequence diagram, building on
 * CreateModelPresentationCommand. canExecute accepts only a sequence diagram as the target.
 * filterElement turns a sequence diagram into an interaction use built from the target's first
 * interaction, the given diagram's first interaction and the selected classifier roles, named
 * after the given diagram. createPresentation then makes a matching presentation and sets its
 * depth from the number of presentations on the diagram.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInteractionUse;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.ModelDocument;
import unnamed.PresentationUtils;

public class CreateInteractionUseDnDCommand extends CreateModelPresentationCommand {
 private List selectedPresentations = new ArrayList();
 public void setSelectedPresentations(List selectedPresentations){
  this.selectedPresentations = selectedPresentations;
 }

    /**
     * 生成先がシーケンス図かどうかを返します。
     * 
     * @return シーケンス図の場合は<code>true</code>
     */
    public boolean canExecute() {
        return diagram instanceof USequenceDiagram;
    }
    
    /**
     * インタラクションの利用モデルを生成します。
     * <p>
     * 引数がシーケンス図の場合、そのインタラクションを参照するUInteractionUseオブジェクトを生成し、
     * 選択された分類子ロールをカバーさせ、名前をシーケンス図の名前にします。
     * それ以外の場合は<code>null</code>を返します。
     * </p>
     * 
     * @param umlDiagram
     *            ダイアグラム
     * @return UInteractionUseオブジェクト
     */
    public UModelElement filterElement(UModelElement umlDiagram) {
    	// Any element that is not a sequence diagram gives null.
    	if(!(umlDiagram instanceof USequenceDiagram)){
    		return null;
    	}
    	ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;

        SimpleInteractionUse simple = new SimpleInteractionUse(document);
        // Both diagrams need collaborations with at least one interaction; index 0 is used on each
        // side.
        UInteractionUse interactionUse = simple.createInteractionUse((UInteraction)((USequenceDiagram)diagram).getCollaboration().getInteractions().get(0),
        															 (UInteraction)((USequenceDiagram)umlDiagram).getCollaboration().getInteractions().get(0),
        															 collectCoveredRoles());
        simple.setName(umlDiagram.getNameString());
        interactionUse.ensureWellFormed();
        return interactionUse;
    }
    public IJomtPresentation createPresentation(UDiagram diagram, UModelElement model){
     IJomtPresentation pres = null;
     // Only UInteractionUse models get a presentation; any other model returns null before the
     // depth is set.
     if (model instanceof UInteractionUse){
     		pres = createInteractionUsePresentation();
     }
     if(pres == null){
         return null;
     }
     int depth = PresentationUtils.countPresentations(diagram);
     // Depth is the presentation count minus one; for example, 5 presentations give depth 4.
     pres.setDepth(depth - 1);
     return pres;
    }
 private IInteractionUsePresentation createInteractionUsePresentation(){
  return new InteractionUsePresentation();
 }
    /**
     * Roles keep the selection order, and duplicates are dropped: two presentations of the same
     * role add it once.
     */
    private List collectCoveredRoles(){
     List result = new ArrayList();
     for(Object obj : selectedPresentations){
      if(obj instanceof IClassifierRolePresentation){
       IClassifierRolePresentation presentation = (IClassifierRolePresentation)obj;
       if(!result.contains(presentation.getClassifierRole())){
        result.add(presentation.getClassifierRole());
       }
      }
     }
     return result;
    }
}
