/*
 * Imports the entities of another project file into the current project. The file is chosen in a
 * dialog and loaded into a separate entity root, and its entities are added to the current root.
 * Top-level packages are renamed when the current project already holds packages. Inside one
 * transaction, the merged root is set on the store, and the project is registered, has its undo
 * history cleared, is reopened and gets a new project view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.FileChooser;
import unnamed.MessageView;

public class AddModelCommand extends BaseCommand {

    public AddModelCommand() {
        super();
    }

    public void execute() {
        try{
            Project prj = AppContext.recentHistory.getCurrentProject();

            if(prj == null)return;
            // loadEntityRoot and currentEntityRoot both read the doc field, so it must be set
            // before either is called.
            doc = prj.doc;

            String directory = AppContext.getUserDir();

            FileChooser fc = AppContext.FigureFactory.createFileChooser(directory,
                    "Open Dialog");

            boolean ret = fc.isApproved();
            if(!ret){
                return;
            }

            File file = fc.getSelectedFile();
            AppContext.setUserDir(file.getParent());

            // A path without the project extension gets it appended and must then be readable; a
            // path that already ends with it is passed on without this check.
            if(!file.getAbsolutePath().toLowerCase().endsWith(
                    Project.FILE_EXTENTION)){
                file = new File(file.getAbsolutePath() + Project.FILE_EXTENTION);
                if(!file.canRead()){
                    MessageView.showInfo(
                            "app","tell_bad_content.message");
                    return;
                }
            }

            EntityRoot src = loadEntityRoot(file.getAbsolutePath());
            EntityRoot dest = currentEntityRoot();
            // Loading and merging happen before the transaction starts, and mergeEntities adds to
            // the current root object itself and returns it.
            dest = mergeEntities(dest, src);

            doc.startTransaction();
            doc.setRoot(dest);
            AppContext.recentHistory.registerProject(prj);
            prj.clearAllUndoableEdit();
            AppContext.modelEditorUtils.openProject(prj);
            CreateProjectViewCommand command = new CreateProjectViewCommand();
            command.setProject(prj);
            executeCommand(command);
            doc.addStoreListener(AppContext.sessionManager);
            doc.commitTransaction();
        } catch (CancelException e) {
            MessageView.showInfo("app","tell_open_fail.message");
        } catch (NonCompatibleException e) {
            MessageView.showInfo(
                    "app","noncompatible_model_error.message");
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    public EntityStore doc = null;

    private EntityRoot mergeEntities(EntityRoot dest, EntityRoot src) {

        // The destination entities are copied into a list before any source entity is added, so
        // the name checks see only the entities the project held beforehand.
        Iterator destIterator = dest.entityIterator();
        Iterator srcIterator = src.entityIterator();

        List newEntities = new ArrayList();
        while(destIterator.hasNext()){
            newEntities.add(destIterator.next());
        }

        while(srcIterator.hasNext()){
            Object obj = srcIterator.next();
            if(obj instanceof UPackage){

                UPackage pkg = (UPackage)obj;
                // Only packages with no namespace, the top-level ones, are considered for
                // renaming; nested packages and other entities are added as they are.
                if(pkg.getNamespace() == null){
                    renameConflictingPackage(newEntities, pkg);
                }
                dest.addEntity(pkg);

            }else{
                dest.addEntity((StateEditable)obj);
            }
        }
        return dest;
    }

    private void renameConflictingPackage(List destList, UPackage srcEntity) {
        String name = srcEntity.getNameString();
        // The rename happens as soon as the list holds any package, whether or not a package with
        // the same name is present.
        for(int i = 0;i < destList.size();i++){
            if(destList.get(i) instanceof UPackage){
                srcEntity.setNameString(findAvailableName(name, destList));
                break;
            }
        }
    }

    private String findAvailableName(String base, List list){

        // Candidates are the base name plus _imported and a counter from zero up to one less than
        // the list size. For base model, with model and model_imported0 among three entries,
        // model_imported0 is taken and model_imported1 is returned. Null comes back when every
        // candidate is taken.
        for(int i = 0;i < list.size();i++ ){
            String newName = checkNameUnused(base + "_imported" + i, list);
            if(newName != null){
                return newName;
            }
        }

        return null;
    }

    private String checkNameUnused(String base, List destList) {

        for(int i = 0;i < destList.size();i++){
            Object obj = destList.get(i);
            if(obj instanceof UPackage){
                UPackage pkg = (UPackage)obj;
                if(base.equals(pkg.getNameString())){
                    return null;
                }
            }
        }
        return base;
    }

    private EntityRoot currentEntityRoot() {
        return doc.getRoot();
    }

    private EntityRoot loadEntityRoot(String filePath) throws ClassNotFoundException,
            IOException, CancelException, NonCompatibleException {
        return doc.loadRoot(filePath);
    }

}
