/*
 * Exports the diagram currently open in the editor as its own file, building on the reduced-save
 * flow of ExportSpecifiedModelCommand. The current model from ModelEditorUtils is the only
 * selection. The file chooser and the remembered directory depend on whether it is a mind map, a
 * non-flow-chart activity diagram, a flow-chart activity diagram or anything else. After the base
 * removal, the diagram is moved into the working model when it lies outside it, all other elements
 * are removed, and the model's tagged values are cleared.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.ModelDocument;
import unnamed.ModelEditorUtils;
import unnamed.DiagramHelper;
import unnamed.DiagramRegistry;
import unnamed.ModelCacheFactory;
import unnamed.ProjectFileChooser;
import unnamed.ElementUtil;

public class ExportSpecifiedModelFromPrjCommand extends ExportSpecifiedModelCommand {

	/**
	 * Uses a separate cache from ModelCacheFactory, so diagrams registered in restoreElements go
	 * into it rather than the shared registry instance.
	 */
	public void initStore() {
		modelCache = ModelCacheFactory.create();
	}

	/**
	 * Same steps as the base version. Since getSelectedElements returns an empty list here, only
	 * the diagram loop does any work.
	 */
	public void restoreElements() {
		List selectedClassifiers = getSelectedElements();
		DiagramRegistry.addPending(selectedClassifiers);
		for (int i = 0; i < selectedClassifiers.size(); i++) {
			String id = ((UClassifier) selectedClassifiers.get(i)).getId();
			UClassifier c = (UClassifier) ElementUtil.findElementOrPresentationById(
				workingDocument.getRoot(),
				id);
			DiagramRegistry.getInstance().createPresentation((UElement) c).register();
		}

		List selectedDiagrams = getSelectedDiagrams();
		DiagramRegistry.addAllToList(selectedDiagrams);
		for (int i = 0; i < selectedDiagrams.size(); i++) {
			String id = ((UDiagram) selectedDiagrams.get(i)).getId();
			UDiagram c = (UDiagram) ElementUtil.findElementOrPresentationById(
				workingDocument.getRoot(),
				id);
			modelCache.createPresentation((UElement) c).register();
		}
	}

	public List getSelectedElements() {
		List selectedClassifiers = new ArrayList();
		return selectedClassifiers;
	}

	/**
	 * Holds at most the one model open in the editor; a null current model gives an empty list.
	 */
	public List getSelectedDiagrams() {
		List selectedDiagrams = new ArrayList();
		UModelElement diagram = ModelEditorUtils.getInstance().getCurrentModel();
		if (diagram != null) {
			selectedDiagrams.add(diagram);
		}
		return selectedDiagrams;
	}

	/**
	 * モデルをファイル保存するのに必要なダイアログを開き、 ユーザから保存対象のファイルを取得する
	 */
	public File getDefaultFile() {
		ProjectFileChooser fileChooser = AppContext.FigureFactory.getFileChooser();
		UModelElement diagram = ModelEditorUtils.getInstance().getCurrentModel();
		if (diagram instanceof UMindMapDiagram) { // メモの場合
			return fileChooser.selectDiagramFile();
		} else if (
			diagram instanceof UActivityDiagram && !ActivityDiagramUtil.isFlowChart((UDiagram) diagram)) { // テンプレートの場合
			return fileChooser.selectTemplateFile();
		} else if (
			diagram instanceof UActivityDiagram && ActivityDiagramUtil.isFlowChart((UDiagram) diagram)) { //業務フローの場合
			return fileChooser.selectJuthFile();
		} else {
			return fileChooser.selectProjectFile();
		}
	}

	/**
	 * Stores the directory under the setting matching the same four cases as getDefaultFile.
	 */
	public void saveDirectory( String path ){
		UModelElement diagram = ModelEditorUtils.getInstance().getCurrentModel();
		if (diagram instanceof UMindMapDiagram) { // メモの場合
			AppContext.setMindmapTemplatePath( path );
		} else if (
			diagram instanceof UActivityDiagram && !ActivityDiagramUtil.isFlowChart((UDiagram) diagram)) { // テンプレートの場合
			AppContext.setActivityTemplatePath( path );
		} else if (
			diagram instanceof UActivityDiagram && ActivityDiagramUtil.isFlowChart((UDiagram) diagram)) { //業務フローの場合
			AppContext.setFlowchartTemplatePath( path );
		} else {
			AppContext.setUserDir( path );
		}
	}
	/**
	 * Requires the current model to be a UDiagram (it is cast) with a copy of the same id in the
	 * working root. The entity store is set to the working document before removeOtherElements, so
	 * the removal acts on the copy.
	 */
	public void removeUnselectedElements() {

		super.removeUnselectedElements();

		UModel workingModel = ElementUtil.getModelFromRoot(workingDocument.getRoot());
		UDiagram diagram = (UDiagram)ModelEditorUtils.getInstance().getCurrentModel();
		UDiagram originalDiagram = (UDiagram) ElementUtil.findElementOrPresentationById(workingDocument.getRoot(), diagram.getId());
		if (DiagramHelper.isDiagramOutside(workingModel, originalDiagram)) {
			copyDiagramToModel(workingDocument.getRoot(), workingDocument, workingModel, originalDiagram);
		}
        SimpleUmlUtil.setEntityStore(workingDocument);
        DiagramHelper.removeOtherElements((UPackage)workingModel, originalDiagram);
		((SimpleModelElement)SimpleUmlUtil.getSimpleUml(workingModel)).removeAllTaggedValues();
	}

	/**
	 * Walks every entity of the root and re-parents only the one equal to selectedDiagram under
	 * model. It does this through a ChangeParentCommand bound to cacheStore with transactions
	 * turned off.
	 */
	private void copyDiagramToModel(EntityRoot root,
										ModelDocument cacheStore,
										UModelElement model,
										UDiagram selectedDiagram) {
		Iterator it = root.entityIterator();
		while (it.hasNext()) {
			Object object = it.next();
			if(object instanceof UElement){
				if (object instanceof UDiagram) {
					UDiagram diagram = (UDiagram) object;
					if (object.equals(selectedDiagram)) {
						UModelElement[] elements = new UModelElement[] { diagram };
						SimpleUmlUtil.setEntityStore(cacheStore);
						ChangeParentCommand command = new ChangeParentCommand();		// 再投入
						command.setUseTransaction(false);
						command.setDoc(cacheStore);
						command.setParent(model);
						command.setElements(elements);
						executeCommand(command);
					}
				}
			}
		}
	}
}
