/*
 * Opens a diagram editor for each diagram collected from the package selected in the diagram
 * window, after the diagrams pass through the filter manager. When more than one editor per
 * diagram is not allowed, diagrams that already have an editor open are skipped, matched by
 * identity against the editor list read before the loop. One OpenDiagramEditorCommand is reused,
 * given a new view info and coordinate mapper for each diagram. An exception ends the loop and is
 * reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.FilterManagerProvider;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * プロジェクトから全てのダイアグラムエディタを開くコマンドです。
 */
public class OpenAllDiagramEditorFromPrjCommand extends BaseCommand {

    /**
     * Editors already open, read only when more than one editor per diagram is not allowed;
     * isAlreadyOpen searches it.
     */
    private List openEditors;
    
    public OpenAllDiagramEditorFromPrjCommand() {
		super();
		openEditors = new ArrayList();
	}

	/**
	 * Only the first selected object counts. The result is null for an empty selection, or when
	 * that object is not a reference to a package.
	 */
	private UPackage getSelectedPackage() {
    	
    	Object [] selectedObjects = AppContext.sessionManager.getDiagramWindow().getSelectedObjects();
    	if (selectedObjects == null || selectedObjects.length == 0) {
    		return null;
    	}
    	Object selectedObject = selectedObjects[0];

    	if (selectedObject instanceof PresentationRef) {
		    UElement modelEntity = ((PresentationRef) selectedObject).getElement();
    		return modelEntity instanceof UPackage ? (UPackage)modelEntity : null;
    	} else {
    		return null;
    	}
    }

	public void execute() {
		
		try{
    		
    		UPackage pkg = getSelectedPackage();
    		if (pkg == null) {
    			return;
    		}
    		
    		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
    		
    		// The store is set before getSimpleUml is called, so the diagrams are looked up
    		// against the current project.
    		SimpleUmlUtil.setEntityStore(doc);
    		List diagrams = SimpleUmlUtil.getSimpleUml(pkg).getDiagrams(true);

    		List aryDgm = FilterManagerProvider.getFilterManager().filterElements(diagrams);
        	
            boolean secondaryEnabled = AppContext.viewPreferences.getBooleanWithDefault(
                    "basic.allow_multi_editor");

            if (!secondaryEnabled) {
            	openEditors = AppContext.sessionManager.getDiagramEditors();
            }
           
        	Iterator iterator = aryDgm.iterator();
        	OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
            
            while(iterator.hasNext()){

                UDiagram dgm = (UDiagram)iterator.next();
                
                // With more than one editor allowed, every diagram opens even if it is already
                // shown.
                if (secondaryEnabled || !isAlreadyOpen(dgm)) {
                    CoordinateMapper coordinateMapper = new CoordinateMapper();
                    
                    DiagramViewInfo viewInfo = new DiagramViewInfo(dgm, coordinateMapper);
                    command.setViewInfo(viewInfo);
                    executeCommand(command);
                }
            }
            
		} catch(Exception e) {
			MessageView.reportException(e);			
		}	
	}
	
	/**
	 * Matches by reference against each editor's diagram; an empty editor list gives false.
	 */
	private boolean isAlreadyOpen(UDiagram dgm) {
        
        Iterator iterator = openEditors.iterator();
        while (iterator.hasNext()) {
        
            DiagramEditorView editor = (DiagramEditorView)iterator.next();
            if (editor.getDiagram2() == dgm) {
                return true;
            }
        }  
        return false;
    }
}
