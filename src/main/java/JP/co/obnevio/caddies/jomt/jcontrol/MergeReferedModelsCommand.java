/*
 * Re-imports the project files that the current project refers to and rewrites the ref_prj.*
 * tagged values of the project model that track them. execute first reads these tags into a list
 * of paths, per-index lists of the old models and timestamp tags, and an action map from each path
 * to "update", "delete" or "remain". It then loads each referenced file that exists, repairs each
 * loaded model, merges the second and later files into the first, and merges that result into the
 * current document by element id. The merge and the tag rewrite share one transaction unless
 * skipTransaction is set. After the commit it deletes elements that references no longer list and
 * removes empty referenced packages. It then reapplies read-only state, clears undo history and
 * queues a rebuild of the project view. loadReferenceState must run first, because loading and the
 * tag rewrite index into the lists it fills.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ColorParser;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.Log;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ModelReadOnlyUtil;
import unnamed.ReferredFiles;
import unnamed.RecentHistory;
import unnamed.TextMetrics;
import unnamed.ElementUtil;

public class MergeReferedModelsCommand extends ServerLongCommand {

    /**
     * The current project model, read in loadReferenceState; every ref_prj.* tag is read from it
     * and written to it.
     */
    private UModel projectModel;

    private ModelDocument document;

    /**
     * Maps each reference path to an action string; the code acts on "update", "delete" and
     * "remain". When built here it is a LinkedHashMap, so paths are iterated in the order of their
     * ref_prj.path.N tags.
     */
    private Map actions;
    /**
     * The paths from ref_prj.path.0 up to num-1, read before any change. modelTags and
     * timestampTags run parallel to it, so referencePaths.indexOf(path) selects that path's old
     * tags.
     */
    private List referencePaths;

    private UTaggedValue referenceModelsTag;

    /**
     * The old models.N tags and, below, the old timestamp.N tags, one entry per index read, so
     * position N matches referencePaths.
     */
    private List modelTags = new ArrayList();
    private List timestampTags = new ArrayList();

    /**
     * Ids of every element in the combined referenced document except its model, profiles tag and
     * user-icons tag. addReferenceModels uses them to spare packages that were merged in again.
     */
    private List newElementIds = new ArrayList();
    /**
     * One comma-joined id list per entry of referencePathList, in the same order.
     * updateReferenceTags writes entry num as the new models body for that path.
     */
    private List modelIdLists = new ArrayList();

    /**
     * Filled only when hasPathList is set. Loading and the tag rewrite both iterate over it, so
     * without it no file is loaded.
     */
    private List referencePathList;

    /**
     * Documents of the referenced files that exist, in referencePathList order; index 0 becomes
     * the merge target for the rest.
     */
    private List loadedProjects;

    private boolean hasPathList = false;

    /**
     * When true, execute starts and commits no transaction of its own around the merge and tag
     * update, and its general exception handler does not roll back.
     */
    public boolean skipTransaction = false;

    private Project project;

    public void execute() {
        // Must run first: it fills referencePaths, actions, referencePathList and the old tag
        // lists that the later steps index into.
        loadReferenceState();
        if(AppContext.sessionManager != null){
            AppContext.sessionManager.clear();
        }
        if(!AppContext.isDebugMode()){
            setDialogVisible(true);
        }

        boolean inTransaction = false;
        try {
            // Turned off for the whole merge and set back to true in the finally block on every
            // path.
            FramePresentation.NEED_UPDATED = false;
            AppContext.recentHistory = RecentHistory.getInstance();
            project = AppContext.recentHistory.getCurrentProject();
            document = project.doc;
            EntityStore.setActiveStore(document);
            // Loads the referenced files and combines them into one document; the result is null
            // when no path is listed or no file could be loaded.
            ModelDocument seconddoc = loadReferencedProjects();
            AppContext.recentHistory.registerProject(project);
            //今から編集するので、更新可能に必ず変更しておく。
            ModelReadOnlyUtil.clearReadOnly();
            if (!skipTransaction) {
                document.startTransaction();
                inTransaction = true;
            }

            if (seconddoc != null) {
                // The previously imported ids from getReferencedModelIds select what is merged.
                // Update mode is off here, unlike the merges between referenced files in
                // mergeProject.
                MergeByUUIDCommand cmd = createMergeCommand();
                cmd.setDocument(document);
                cmd.setEntityRoot(seconddoc.getRoot());
                cmd.setElements(getReferencedModelIds());
                cmd.setUpdateMode(false);
                cmd.prepareMerge();
                cmd.buildConflictMap();
                // Taken from the combined referenced document; addReferenceModels later uses these
                // ids to keep packages that came in again.
                newElementIds = collectModelPaths(
                        seconddoc);
                cmd.mergeModel();

                // The tags are rewritten in both branches, so a run with no loadable file still
                // drops deleted paths and renumbers the remaining ones.
                updateReferenceTags();
            } else {
                updateReferenceTags();
            }
            if (!skipTransaction) {
                document.commitTransaction();
                inTransaction = false;
            }

            // Runs after the tags are rewritten. deleteModelsForPath checks ids against each
            // path's current models list through getModelTagByPath, so the new lists decide what
            // survives.
            applyActions();
            // Reads the ref_prj.num just written, so only the references that survived the rewrite
            // are scanned for empty packages.
            addReferenceModels();
            ModelReadOnlyUtil.applyReadOnlyToCurrent();
            // Clears the undo history, so no step of this merge can be undone.
            AppContext.recentHistory.getCurrentProject().clearAllUndoableEdit();
            if(AppContext.actionFactory != null){
               AppContext.actionFactory.refresh();
            }
            if(AppContext.sessionManager != null && !AppContext.isDebugMode()){
                AppContext.recentHistory.registerProject(project);
                // Queued with invokeLater, so the project view is rebuilt later on the Swing event
                // thread and not inside this call.
                SwingUtilities.invokeLater(new Runnable() {					
					public void run() {
						 CreateProjectViewCommand cmd = new CreateProjectViewCommand();
	                     cmd.setProject(AppContext.recentHistory.getCurrentProject());
	                     MergeReferedModelsCommand.runCommand(MergeReferedModelsCommand.this, cmd);
					}
				});
            }

        } catch (OutOfMemoryError ex) {
            document.rollbackTransaction();
            int flag = MessageView.countInfo("app", "out_of_memory.message");

            ErrorReporter.debugPrint("MergeReferedModelsCommand#execute() : exception = " + ex + flag);

        } catch (CancelException cex) {
            if(!AppContext.isDebugMode()){
                MessageView.showInfo("app", "tell_open_fail.message");
            }
        } catch (NonCompatibleException cex) {
            if(!AppContext.isDebugMode()){
                MessageView.showInfo("app", "noncompatible_model_error.message");
            }
        } catch (Exception ex) {
            // Rolls back only a transaction that this call started.
            if (inTransaction) {
                document.rollbackTransaction();
            }
            ex.printStackTrace();
            if(!AppContext.isDebugMode()){
                MessageView.reportException(ex);
            }
        } finally {
            FramePresentation.NEED_UPDATED = true;
            Log.reset();
            disposeDialog();
        }
    }

    /**
     * Reads ref_prj.num after updateReferenceTags and passes each models.0 to models.(num-1) tag
     * to deleteReferencedPackages.
     */
    private void addReferenceModels() {
        UModel model = projectModel;
        UTaggedValue tag = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.num");
        if (tag != null && tag.getValue() != null && tag.getValue().getBody() != null) {
            // A count that is not numeric throws NumberFormatException, which reaches the general
            // handler in execute.
            int num = Integer.valueOf(tag.getValue().getBody()).intValue();
            for (int i = 0; i < num; i++) {
            	UTaggedValue modelsTag = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.models." + String.valueOf(i));
                deleteReferencedPackages(modelsTag);
            }
        }
    }

    /**
     * For each path whose action is "delete" or "update", removes elements it no longer needs;
     * "remain" paths are skipped.
     */
    private void applyActions() {
        Iterator iter = actions.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (actions.get(key).equals("delete") || actions.get(key).equals("update")) {
                deleteModelsForPath(key);
            }
        }
    }

    /**
     * Looks up a path's current models tag through indexOfModel. For a path that no tag holds, the
     * index is -1, so the key ends in -1.
     */
    private UTaggedValue getModelTagByPath(String path) {
        UTaggedValue result;
        UModel model = projectModel;
        int index = indexOfModel(path);
        result = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.models." + String.valueOf(index));
        return result;
    }

    /**
     * Returns the old models tag by the path's position in referencePaths. The key must be in that
     * list: indexOf returns -1 otherwise, and modelTags.get(-1) throws.
     */
    private UTaggedValue getModelTag(String key) {
        int index = referencePaths.indexOf(key);
        return (UTaggedValue) modelTags.get(index);
    }

    /**
     * Returns the number after the last dot in the name of the first project-model tag whose body
     * equals path. For example, a tag named ref_prj.path.2 whose body is the path gives 2. If no
     * body matches, it returns -1.
     */
    private int indexOfModel(String path) {
        List tags = projectModel.getTaggedValue();
        Iterator iter = tags.iterator();
        UTaggedValue tag;
        while (iter.hasNext()) {
            tag = (UTaggedValue) iter.next();
            if (tag.getValue().getBody().equals(path)) {
                String[] tok = ColorParser.splitTokens(tag.getTag().toString(), ".");
                return Integer.valueOf(tok[tok.length - 1]).intValue();
            }
        }
        return -1;
    }

    private void loadReferenceState() {
        referencePaths = loadReferencePaths();
        if (actions == null) {
            // Given no actions, every referred project is kept and merged again from its file.
            actions = new LinkedHashMap();
            for (Iterator i = referencePaths.iterator(); i.hasNext();) {
                actions.put(i.next(), "update");
            }
            hasPathList = true;
        }
        // Reads the paths a second time into a separate list, so referencePathList holds the same
        // paths as referencePaths but is a distinct object.
        if (hasPathList) {
            referencePathList = loadReferencePaths();
        }

        projectModel = ElementUtil.getCurrentModel();
        referenceModelsTag = SimpleModelElement.getTaggedValue(projectModel, "jude.referenceModels");

        UTaggedValue tag;
        UTaggedValue numTag = SimpleModelElement.getTaggedValue(projectModel, "jude.ref_prj.num");
        if (numTag != null) {
            // Each index from 0 to num-1 adds one entry to both lists, whatever getTaggedValue
            // returns, so positions stay aligned with referencePaths.
            int size = Integer.valueOf(numTag.getValue().getBody()).intValue();
            for (int i = 0; i < size; i++) {
                tag = SimpleModelElement.getTaggedValue(projectModel, "jude.ref_prj.models." + (String.valueOf(i)));
                modelTags.add(tag);
                tag = SimpleModelElement.getTaggedValue(projectModel, "jude.ref_prj.timestamp." + (String.valueOf(i)));
                timestampTags.add(tag);
            }
        }
    }

    /**
     * All merges in this class are built through this public method, so a subclass can override it
     * to return a different MergeByUUIDCommand.
     */
    public MergeByUUIDCommand createMergeCommand() {
        return new MergeByUUIDCommand();
    }

    /**
     * Deletes packages listed in one models tag; listed ids that are not packages are ignored.
     * When newElementIds is filled, only packages that own no elements and are not among those ids
     * are deleted. For example, with the body "a,b", an empty package a not in newElementIds is
     * deleted, while a package b still in newElementIds is kept.
     */
    private void deleteReferencedPackages(UTaggedValue modelsTag) {
        if (modelsTag == null) {
            return;
        }
        String body = modelsTag.getValue().getBody();
        String[] tok = (body == null) ? null : ColorParser.splitTokens(body, ",");
        if (tok == null) {
            return;
        }

        Map mapIdObject = ElementUtil.buildIdMap(document.getRoot());

        String id;
        Set targets = new HashSet();
        for (int j = 0; j < tok.length; j++) {
            id = tok[j];
            Object obj = mapIdObject.get(id);
            if (obj instanceof UPackage) {
                if (newElementIds != null && newElementIds.size() > 0) {
                    if (!newElementIds.contains(((UPackage) obj).getId())
                             && ((UPackage) obj).getAllOwnedElements().size() == 0) {
                        targets.add(obj);
                    }
                } else {
                    // 未定義の場合はすべてを削除対象とする
                    targets.add(obj);
                }
            }
        }

        // The delete command runs even when targets is empty.
        DeleteFromModelCommand delcmd = new DeleteFromModelCommand();
        delcmd.setElements(targets);
        executeCommand(delcmd);
    }

    /**
     * Returns the ids of every entry in the document's id map except the entries mapped to the
     * model, its profiles tag and its user-icons tag.
     */
    private List collectModelPaths(ModelDocument document) {
        UModel model = ElementUtil.getModel(document);
        UTaggedValue profile = SimpleModelElement.getTaggedValue(model, "jude.profiles");
        UTaggedValue icn = SimpleModelElement.getTaggedValue(model, "jude.usericons");
        List umda = new ArrayList();
        Map mapIdObject = ElementUtil.buildIdMap(document.getRoot());

        Iterator it = mapIdObject.keySet().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            Object obj = mapIdObject.get(id);
            if (obj != model && obj != profile && obj != icn) {
                umda.add(id);
            }
        }
        return umda;
    }

    /**
     * The "jude.referenceModels" comma list takes precedence. Without it, each models.N body of a
     * path in referencePathList is split at commas and its ids are added.
     */
    private List getReferencedModelIds() {
        List result = new ArrayList();

        if (referenceModelsTag != null) {
            String body = referenceModelsTag.getValue().getBody();
            if (body != null) {
                String[] tok = ColorParser.splitTokens(body, ",");
                for (int i = 0; i < tok.length; i++) {
                    result.add(tok[i]);
                }
            }
        } else {
            SimpleModel model = new SimpleModel(document, projectModel);
            UTaggedValue tag;
            UTaggedValue numTag = model.getTaggedValue("jude.ref_prj.num");
            if (numTag != null) {
                int size = Integer.valueOf(numTag.getValue().getBody()).intValue();
                String aKey = "";
                String mKey = "";
                for (int i = 0; i < size; i++) {
                    aKey = "jude.ref_prj.path." + String.valueOf(i);
                    tag = model.getTaggedValue(aKey);
                    aKey = tag.getValue().getBody();
                    // Only paths in referencePathList add their ids. For example, with num 2,
                    // path.0 listed and path.1 not, only the ids in models.0 are returned.
                    if (referencePathList.contains(aKey)) {
                        mKey = "jude.ref_prj.models." + String.valueOf(i);
                        tag = model.getTaggedValue(mKey);
                        String ids = tag.getValue().getBody();
                        if (ids != null) {
                            String[] idTok = ColorParser.splitTokens(ids, ",");
                            for (int j = 0; j < idTok.length; j++) {
                                result.add(idTok[j]);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads ref_prj.path.0 to path.(num-1) of the current model in index order; without a num tag
     * the list is empty.
     */
    private List loadReferencePaths() {
        List result = new ArrayList();
        UModel model = ElementUtil.getCurrentModel();

        UTaggedValue tag;
        UTaggedValue numTag = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.num");
        if (numTag != null) {
            int size = Integer.valueOf(numTag.getValue().getBody()).intValue();
            for (int i = 0; i < size; i++) {
                tag = SimpleModelElement.getTaggedValue(model, "jude.ref_prj.path." + String.valueOf(i));
                result.add(tag.getValue().getBody());
            }
        }

        return result;
    }

    /**
     * Returns every path whose action is not "delete", in the map's iteration order.
     */
    private List getNonDeletedPaths() {
        List result = new ArrayList();
        Iterator iter = actions.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (!actions.get(key).equals("delete")) {
                result.add(key);
            }
        }

        return result;
    }

    /**
     * Deletes elements listed in the old models tag of one path. Under "delete", an id is kept
     * when a "remain" reference lists it. Under "update", an id is kept when any reference, this
     * one included, lists it in its current tag, so only ids dropped from every list are removed.
     * Only model elements and presentations are collected; a package goes only when it owns
     * nothing or when all its owned elements are already targets.
     */
    private void deleteModelsForPath(String key) {

        UTaggedValue modelsTag = null;
        modelsTag = getModelTag(key);
        if (modelsTag == null) {
            return;
        }
        String body = modelsTag.getValue().getBody();
        List referencePackage = new ArrayList(0);
        String[] tok = (body == null) ? null : ColorParser.splitTokens(body, ",");
        if (tok == null) {
            return;
        }

        Map mapIdObject = ElementUtil.buildIdMap(document.getRoot());
        String id;
        Set targets = new HashSet();
        for (int j = 0; j < tok.length; j++) {
            id = tok[j];
            if ((actions.get(key).equals("delete") && isKeptByRemain(id))
                     || (actions.get(key).equals("update") && !isNotReferencedByAny(id))) {
                continue;
            }
            Object obj = mapIdObject.get(id);
            if ((obj instanceof UModelElement)
                     || (obj instanceof IUPresentation)) {
                if (obj instanceof UPackage) {
                    if (((UPackage) obj).getAllOwnedElements().isEmpty()) {
                        targets.add(obj);
                    } else {
                        referencePackage.add(obj);
                    }
                } else {
                    targets.add(obj);
                }
            }
        }
        Iterator it = referencePackage.iterator();
        UPackage element;
        while (it.hasNext()) {
            element = (UPackage) it.next();
            // For example, a package P that owns A and B is added only if both A and B are already
            // in targets.
            if (targets.containsAll(element.getAllOwnedElements())) {
                targets.add(element);
            }
        }
        DeleteFromModelCommand delcmd = new DeleteFromModelCommand();
        delcmd.setElements(targets);
        executeCommand(delcmd);
    }

    //このモデルが"remain"の参照プロジェクトから参照されているかを調べる
    private boolean isKeptByRemain(String id) {
        Iterator iter = actions.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (actions.get(key).equals("remain")
                     && containsPath(id, getModelTagByPath(key))) {
                return true;
            }
        }
        return false;
    }

    //このモデルがどこからも参照されていないか調べる
    private boolean isNotReferencedByAny(String id) {
        // Checks the current models tag of every path in actions, whatever that path's action is.
        Iterator iter = actions.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (containsPath(id, getModelTagByPath(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the tag body at commas and compares each token exactly with id.
     */
    private boolean containsPath(String id, UTaggedValue tag) {
        String body = "";
        if (tag != null) {
            body = tag.getValue().getBody();
        }
        String[] tok = (body == null) ? null : ColorParser.splitTokens(body, ",");

        for (int i = 0; i < tok.length; i++) {
            if (id.equals(tok[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites ref_prj.path, timestamp and models.N from index 0 upward, with no gaps, for each
     * path not marked "delete", then sets num to the count written. A path in referencePathList
     * gets its current file time and its list from modelIdLists; any other path copies its old
     * timestamp and models bodies. For example, paths X and Y with actions "update" and "delete":
     * Y is skipped, X is written at index 0, and num becomes 1.
     */
    private void updateReferenceTags() {
        SimpleModel model = new SimpleModel(document, projectModel);
        // These two tags, and referenceModels at the end, are removed, so afterwards only the
        // ref_prj.* tags describe the references.
        model.removeTaggedValue("jude.referenceModelPaths");
        model.removeTaggedValue("jude.referenceModelsTimeStamp");

        List actionedElements = getNonDeletedPaths();

        // Indexed like referencePathList, so num selects the time and the id list of the same
        // file.
        List timestamps =
                getLastModifiedTimes(referencePathList);

        int prjCount = 0;

        for (int i = 0; i < actionedElements.size(); i++) {

            String pathsKey = "jude.ref_prj.path.";
            String timeKey = "jude.ref_prj.timestamp.";
            String modelsKey = "jude.ref_prj.models.";

            if (referencePathList.contains(actionedElements.get(i))) {
                //同じ参照先の場合（更新の場合）
                int num = referencePathList.indexOf(actionedElements.get(i));
                //参照先パスをセット
                model.setTaggedValue(
                        pathsKey + String.valueOf(prjCount),
                        (String) referencePathList.get(num));
                //タイムスタンプをセット
                model.setTaggedValue(
                        timeKey + String.valueOf(prjCount),
                        (String) timestamps.get(num));
                //インポート対象となったモデルIDの一覧をセット
                model.setTaggedValue(
                        modelsKey + String.valueOf(prjCount),
                        (String) modelIdLists.get(num));

                //ここでカウントアップ
                prjCount++;
            } else {
                if (actions.get(actionedElements.get(i)).equals("delete")) {
                    model.removeTaggedValue(pathsKey + String.valueOf(i));
                    model.removeTaggedValue(timeKey + String.valueOf(i));
                    model.removeTaggedValue(modelsKey + String.valueOf(i));
                } else {
                    UTaggedValue path =
                            (UTaggedValue) modelTags.get(referencePaths.indexOf(actionedElements.get(i)));
                    UTaggedValue time =
                            (UTaggedValue) timestampTags.get(referencePaths.indexOf(actionedElements.get(i)));
                    model.setTaggedValue(
                            pathsKey + String.valueOf(prjCount),
                            (String) actionedElements.get(i));
                    model.setTaggedValue(
                            timeKey + String.valueOf(prjCount),
                            time.getValue().getBody());
                    model.setTaggedValue(
                            modelsKey + String.valueOf(prjCount),
                            path.getValue().getBody());

                    //ここでカウントアップ
                    prjCount++;
                }
            }
        }

        model.setTaggedValue("jude.ref_prj.num", String.valueOf(prjCount));

        if (model.getTaggedValue("jude.referenceModels") != null) {
            model.removeTaggedValue("jude.referenceModels");
        }
    }

    /**
     * File.lastModified returns 0 for a file that does not exist or cannot be read, so such a path
     * is stored with timestamp 0.
     */
    private List getLastModifiedTimes(List aList) {
        List list = new ArrayList();
        String pathName = null;
        File file;
        long time;
        for (int i = 0; i < aList.size(); i++) {
            //現在ファイルシステムから最終更新時刻を取得
            pathName = aList.get(i).toString();
            file = ReferredFiles.resolveFile(pathName);
            time = file.lastModified();
            list.add(i, String.valueOf(time));
        }
        return list;
    }

    /**
     * Keeps the ids from aList that have an entry in the document's id map, in aList order.
     */
    private List filterExistingPaths(ModelDocument document, List aList) {
        List list = new ArrayList();

        Map exists = ElementUtil.buildIdMap(document.getRoot());
        String id;
        Iterator iterator = aList.iterator();
        while (iterator.hasNext()) {
            id = (String) iterator.next();
            if (exists.get(id) != null) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * For example, [a, b, c] with "," gives "a,b,c"; the separator is added only between items.
     */
    private String joinWithSeparator(List list, String Sp) {
        StringBuffer buffer = new StringBuffer();
        if (!list.isEmpty()) {
            buffer.append(list.get(0).toString());
            for (int i = 1; i < list.size(); i++) {
                buffer.append(Sp);
                buffer.append(list.get(i).toString());
            }
        }
        return buffer.toString();
    }

    private String joinWithComma(List list) {
        return joinWithSeparator(list, ",");
    }

    /**
     * Returns the first loaded document with each later one merged into it in order, or null when
     * nothing was loaded. With two or more documents, the first is registered as a project and the
     * merges run in its own transaction; it is unregistered once that transaction commits.
     */
    private ModelDocument loadReferencedProjects()
             throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {

        if (loadedProjects == null) {
            loadAllReferencedProjects();
        }

        ModelDocument doc = null;
        if (loadedProjects != null && loadedProjects.size() > 0) {
            // 最初のプロジェクトを読み込み、メインプロジェクトとする
            doc = (ModelDocument) loadedProjects.get(0);
            Project entity = new Project(doc);
            if (loadedProjects.size() > 1) {
                AppContext.recentHistory.registerProject(entity);
                doc.startTransaction();
            }

            // 2番目以降のプロジェクトをメインプロジェクトに順にマージする。
            for (int i = 1; i < loadedProjects.size(); i++) {
                mergeProject(doc, (ModelDocument) loadedProjects.get(i));
            }

            if (loadedProjects.size() > 1) {
                doc.commitTransaction();
                AppContext.recentHistory.unregisterProject(entity);
            }
        }
        return doc;
    }

    /**
     * Merges all of src into dst by id with update mode on and no element list set, then returns
     * dst.
     */
    private ModelDocument mergeProject(ModelDocument dst,
            ModelDocument src)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {

        MergeByUUIDCommand cmd = createMergeCommand();
        cmd.setDocument(dst);
        cmd.setEntityRoot(src.getRoot());
        cmd.setUpdateMode(true);
        cmd.prepareMerge();
        cmd.buildConflictMap();
        cmd.mergeModel();

        return dst;
    }

    /**
     * Reads one file into a new closed document and sets the default font on every presentation of
     * each diagram that is not a mind map. It then runs the four correction commands on the
     * document, each with the parameter "false", in the order shown.
     */
    private ModelDocument loadReferencedProject(String pathname)
            throws ClassNotFoundException, IOException, CancelException,
            NonCompatibleException {

        ModelDocument doc = new ModelDocument();
        doc.setClosed(true);
        // Outside debug mode the document's streams use the project pane's wrapper; in debug mode
        // stream filtering is turned off instead.
        if (!AppContext.isDebugMode()) {
            doc.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
        } else {
            doc.setFilterStreams(false);
        }
        doc.setRoot(doc.loadRoot(pathname));

        Project entity = new Project(doc);
        Log.log("createEntityRootFromFile");

        List diagrams = ElementUtil.getDiagrams(doc);
        UDiagram cls;
        List aList = new ArrayList();

        for (Iterator it = diagrams.iterator(); it.hasNext();) {
            cls = (UDiagram) it.next();
            if (cls != null && !(cls instanceof UMindMapDiagram)) {
                aList.addAll(cls.getPresentations());
            }
        }
        UPresentation[] elems = new UPresentation[aList.size()];
        elems = (UPresentation[]) aList.toArray(elems);

        JFont font = TextMetrics.getDefaultJFont();
        SetFontCommand fontCommand = new SetFontCommand();
        fontCommand.setPresentations(elems);
        fontCommand.setFont(font);
        fontCommand.setDocument(doc);
        executeCommand(fontCommand);

        //プロジェクトモデルの修正
        CorrectModelForProjectModelCommand fix2Command = new CorrectModelForProjectModelCommand();
        fix2Command.setProject(entity);
        fix2Command.setParameter("false");
        executeCommand(fix2Command);
        Log.log("CorrectModelForProjectModel");

        //不正な名前空間の修正
        CorrectModelForInvalidNamespaceCommand fix5Command = new CorrectModelForInvalidNamespaceCommand();
        fix5Command.setProject(entity);
        fix5Command.setParameter("false");
        executeCommand(fix5Command);
        Log.log("CorrectModelForInvalidNamespace");

        //CommentAnnotatedElement の不正な端点の修正
        CorrectModelForCommentAnnotatedElementCommand fix4Command = new CorrectModelForCommentAnnotatedElementCommand();
        fix4Command.setProject(entity);
        fix4Command.setParameter("false");
        executeCommand(fix4Command);
        Log.log("CorrectModelForCommentAnnotatedElement");

        //UML2対応の修正
        CorrectUML2Command fix3Command = new CorrectUML2Command();
        fix3Command.setProject(entity);
        fix3Command.setParameter("false");
        executeCommand(fix3Command);
        Log.log("CorrectUML2");

        return doc;
    }

    /**
     * Loads each path in referencePathList, made absolute when relative, and adds exactly one
     * modelIdLists entry per path. Each loaded document's id list is joined with commas and
     * becomes its new models body.
     */
    private void loadAllReferencedProjects()
             throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {

        if (referencePathList == null || referencePathList.size() == 0) {
            return;
        }

        loadedProjects = new ArrayList();
        //参照模型を読み込み一時doc領域にロードして保持
        Iterator iter = referencePathList.iterator();
        while (iter.hasNext()) {
            String path = (String) iter.next();
            if (!ReferredFiles.isAbsolutePath(path)) {
                path = ReferredFiles.toAbsolutePath(path);
            }
            //ファイルが存在しない場合の処理
            File file = new File(path);
            //もし参照ファイルが削除済みの場合、ダイアログを出してユーザに知らせる
            if (!file.exists()) {
                // Missing files are reported and skipped. They add no entry to loadedProjects and
                // keep their earlier id list in modelIdLists.
                MessageView.showError("app",
                    "tell_refer_file_not_exist.message");
                // modelIdLists.size() equals the current path's index, because each earlier path
                // added one entry. For example, if the third path is missing, the size is 2, so
                // referencePathList.get(2) is looked up and its old list is kept.
                UTaggedValue oldTag = getModelTag((String) referencePathList.get(modelIdLists.size()));
                modelIdLists.add(oldTag == null ? "" : oldTag.getValue().getBody());
                continue;
            }
            ModelDocument doc = loadReferencedProject(path);
            List filteredElems = collectModelPaths(doc);
            filterExistingPaths(doc,
                    newElementIds);
            String joined = joinWithComma(filteredElems);
            modelIdLists.add(joined);

            loadedProjects.add(doc);
        }
    }
    
    /**
     * Runs baseCommand through cmd's executeCommand; the Runnable queued in execute uses it to
     * rebuild the project view.
     */
    public static void runCommand(MergeReferedModelsCommand cmd, BaseCommand baseCommand){
        cmd.executeCommand(baseCommand);
    }
}
