/*
 * Opens the mind-map style template view for a diagram chosen by targetScope. execute takes the
 * project pane's wrapper as context and also sets it on DrawingSettings. It then passes all
 * templates, the applied template and the target diagram to the view created by GuiFactory, and
 * shows it. Errors raised inside are printed and reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramEditorPanel;
import unnamed.DrawingSettings;
import unnamed.ElementKey;
import unnamed.GuiFactory;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;

public class SetMindmapStyleTemplateCommand extends BaseCommand {

	/**
	 * The empty default matches none of the three scopes, so the target diagram stays null until
	 * setTargetScope is called.
	 */
	private String targetScope = "";
	
    public void execute() {
    	// The target is resolved outside the try, so exceptions from resolving it reach the caller
    	// instead of being reported.
    	UMindMapDiagram diagram = getTargetDiagram();
    	try {
	        // The same wrapper is cast to ElementKey for the view and set as the DrawingSettings
	        // context.
	        ElementKey context = (ElementKey)AppContext.sessionManager.
	            getProjectPane().getWrapper();
	        DrawingSettings.setContext(AppContext.sessionManager.getProjectPane().getWrapper());
	        GuiFactory.getInstance().createMindmapView(
	                context, MindmapStyleTemplate.getAllTemplates(), 
	                MindmapStyleTemplate.getAppliedTemplate(),
	                diagram).show(true);
        } catch (Exception e) {
        	e.printStackTrace();
        	MessageView.reportException(e);
        } finally {
        }
    }

    private UMindMapDiagram getTargetDiagram() {
		// Scope names are matched case-sensitively. "Project" yields the current model only when
		// it is a mind map; "Diagram" and "Property" cast the active editor's diagram or the owner
		// diagram of the current property tab.
		if (targetScope.equals("Project")) {
			Object model = ModelEditorUtils.getInstance().getCurrentModel();
			return model instanceof UMindMapDiagram ? (UMindMapDiagram)model : null;
		}
		if (targetScope.equals("Diagram")) {
	        DiagramEditorView editor = AppContext.sessionManager
				.getActiveDiagramEditor();
	        return (UMindMapDiagram)editor.getDiagram2();
	    }
		if (targetScope.equals("Property")) {
	        DiagramEditorPanel panel = AppContext.sessionManager
				.getLastGraphWindow();
	        return (UMindMapDiagram)panel.getModelHandle().getPresentation().
	                getCurrentTab().getOwnerDiagram();
	    }
		return null;
    }
    
    /**
     * A null argument is ignored and the previous scope is kept.
     */
    public void setTargetScope(String targetScope) {
    	if (targetScope != null) {
    		this.targetScope = targetScope;
    	}
    }
}
