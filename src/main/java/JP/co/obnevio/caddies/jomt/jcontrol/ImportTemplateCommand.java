/*
 * Imports one diagram of diagramType from a template file into the current project, creating a new
 * project first when none is open. It loads and corrects the template with the inherited
 * loadEntityRoot and moves the diagram under the template's model if it lies outside it. It then
 * gives it a name that differs from the project's diagrams of that type, strips everything else
 * from the template and regenerates ids, and lets the superclass execute merge it. Afterwards it
 * finds the one diagram of that type that was not there before, moves it under the remembered
 * active element and opens it in an editor. Every exception is reported through MessageView.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Iterator;
import java.util.Map;

import unnamed.AppContext;
import unnamed.DiagramHelper;
import unnamed.FileChooser;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ModelEditorUtils;
import unnamed.ElementUtil;

/**
 * マインドマップテンプレートファイルからインポートをするコマンドクラスです。
 *
 */
public class ImportTemplateCommand extends ImportModelByUUIDCommand {

    /** ダイアグラムタイプ. */
    public String diagramType = "MindMap";

    /** 実行する。 */
    public void execute() {
        try {

            Project prj = AppContext.recentHistory.getCurrentProject();
            if (prj == null) {
                executeCommand(new CreateNewPrjCommand());
                prj = AppContext.recentHistory.getCurrentProject();
            }

            executeCommand("ModelUpdate");

            // アクティブモデルを保持する。
            UModelElement activeModel = ModelEditorUtils.getInstance().getCurrentModel();
            // An active element that is not a package is replaced by the project's top model, so
            // the diagram is never attached under a class or similar element.
            if (activeModel != null && !(activeModel instanceof UPackage)) {
                activeModel = ElementUtil.getModelFromRoot(prj.doc.getRoot());
            }

            // Besides the root, this load fills the file, templateDocument and project fields that
            // are read below.
            entityRoot = loadEntityRoot();

            if (entityRoot == null) {
                return;
            }

            UModel projectModel =
                ElementUtil.getModelFromRoot(prj.doc.getRoot());
            // Snapshot of the project's diagrams of this type before the merge; findNewDiagram
            // later compares it with the state after the merge.
            Map targetDiagrams =
                DiagramHelper.getDiagramsByType(projectModel, diagramType);

            UModel sourceModel = ElementUtil.getModelFromRoot(entityRoot);
            UDiagram diagram = DiagramHelper.findDiagram(entityRoot, diagramType);

            // A template without a diagram of this type is refused before anything is recorded or
            // changed.
            if (diagram == null || !diagram.getDiagramType().equals(diagramType)) {
                MessageView.showWarning("app", "not_contain_mindmap_in_template.message");
                return;
            }
            // The template folder and the recent-template entry are saved only for a template that
            // holds a matching diagram.
            AppContext.setMindmapTemplatePath(file.getParent());

            String name = file.getAbsolutePath();

            AppContext.recentHistory.addMMTemplate(name);

            // move the template diagram under the template model
            if(DiagramHelper.isDiagramOutside(sourceModel, diagram)){
                attachDiagram(entityRoot, templateDocument, sourceModel, diagram);
            }

            // Renames against the snapshot so the merged diagram cannot share a name with an
            // existing one.
            DiagramHelper.makeNameUnique(diagram, targetDiagrams);

            DiagramHelper.removeElementsExcept(
                prj, project, templateDocument, sourceModel, diagram);

            // Ids are regenerated after stripping, so only the remaining elements are renumbered
            // before the merge.
            DiagramHelper.regenerateIds(entityRoot);

            super.execute();

            // get new merged MindMap diagram
            UDiagram newDiagram =
                findNewDiagram(
                    targetDiagrams, DiagramHelper.getDiagramsByType(projectModel, diagramType));

            // add on projectTree
            if(activeModel!=null){
                // This time the diagram is moved inside the project's own document, under the
                // remembered active element.
                attachDiagram(prj.doc.getRoot(),prj.doc, activeModel, newDiagram);
            }

            // open diagram
            OpenDiagramEditorCommand c = new OpenDiagramEditorCommand();
            // The diagram is passed in first, and then the command is run.
            c.openEditor(newDiagram);
            executeCommand(c);

        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * ファイルオープンダイアログを開く。
     * 
     * @param dir  最後のオープンディレクトリ
     * @return FileChooser
     */
    public FileChooser openFileDialog(String dir) {
        return AppContext.FigureFactory.createFileChooser(dir, "Open Dialog");
    }
    ///////////////////////////////////////////////////////////
    // private Helper method
    ///////////////////////////////////////////////////////////
    
    /**
     * Returns the first diagram that was not in the old map.
     */
    private UDiagram findNewDiagram(Map oldDiagrams, Map newDiagrams) {

        // A key is new when the old map has no entry for it. With old keys A and B and new keys A,
        // B and C, C's diagram is returned; with no new key the result is null.
        for (Object o : newDiagrams.keySet()) {
            if (oldDiagrams.get(o) == null) {
                return (UDiagram) newDiagrams.get(o);
            }
        }
        return null;
    }

    /**
     *  Attach diagram to proper ModelObject. 
     */
    private void attachDiagram(EntityRoot sourceRoot, ModelDocument projectDoc,  UModelElement parent, UDiagram diagram) {

    	// Walks every entity of the root and moves only the one equal to the given diagram. The
    	// document passed in receives both the entity store setting and the move.
    	Iterator itr = sourceRoot.entityIterator();
        while (itr.hasNext()) {
            Object templateRootEntity = itr.next();

            // 移動対象のダイアグラムを取得する。
            if (!(templateRootEntity instanceof UElement)) {
                continue;
            }
            if (!(templateRootEntity instanceof UDiagram)) {
                continue;
            }
            UDiagram targetDiagram = (UDiagram) templateRootEntity;
            if(!targetDiagram.equals(diagram)){
                continue;
            }
            // ダイアグラムの移動
            UModelElement[] elements = new UModelElement[] { targetDiagram };
            // The shared entity store is pointed at the target document before the move command
            // runs.
            SimpleUmlUtil.setEntityStore(projectDoc);
            ChangeParentCommand command = new ChangeParentCommand();
            command.setDoc(projectDoc);
            command.setParent(parent);
            command.setElements(elements);
            executeCommand(command);
        
        }

        }

    }
