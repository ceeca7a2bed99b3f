/*
 * Opens the editor of a mind-map diagram chosen by the parameter. "Project" uses the current
 * model, "Diagram" uses the diagram of the active diagram editor, and "Property" uses the owner
 * diagram of the property view's current tab.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ModelEditorUtils;

public class MindMapPropertyCommand extends BaseCommand{
    
    private String target = "";
    
    public void execute() {
    	UMindMapDiagram diagram = getTargetDiagram();
    	
        AppContext.FigureFactory.getEditor(diagram).open();
    }
    
    private UMindMapDiagram getTargetDiagram(){
        if(target.equals("Project")){
        	return (UMindMapDiagram)ModelEditorUtils.getInstance().getCurrentModel();
        }else if(target.equals("Diagram")){
        	return (UMindMapDiagram)AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        }else if(target.equals("Property")){
            return (UMindMapDiagram)AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab().getOwnerDiagram();
        }
        // Any other target yields null, and that null is what execute passes to getEditor.
        return null;
    }
    
    /**
     * A null argument leaves the previous target unchanged.
     */
    public void setParameter(String target){
        if(target != null){
            this.target = target;
        }
    }
}
