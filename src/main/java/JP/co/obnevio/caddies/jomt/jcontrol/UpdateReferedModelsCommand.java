/*
 * Merges one or more referenced project files into the current project's model document. execute
 * checks the paths, drops the read-only marking and unsets the read-only registry, and opens one
 * transaction. Inside it, mergeReferredProject handles each path in turn: it loads and corrects
 * the referenced file in a separate document, merges it by UUID into the current document, and
 * records a timestamp and id list as tagged values on the current model. After the commit, execute
 * restores the registry and read-only marking, clears undo history and refreshes the view.
 * setReferencePaths must be called before execute, and failures end up in error and succeeded.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.TextMetrics;
import unnamed.ConfigProperties;
import unnamed.ResourceManager;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.ElementUtil;
import unnamed.IconLoader;
import unnamed.CancellableTask;
import unnamed.RecentHistory;
import unnamed.ModelDocument;
import unnamed.ModelReadOnlyUtil;
import unnamed.ReadOnlyRegistry;
import unnamed.ReferredFiles;
import unnamed.ColorParser;

public class UpdateReferedModelsCommand extends CancellableTask {
    
    /**
     * Shared message bundle for the progress messages shown while merging.
     */
    public static final ConfigProperties messages = ResourceManager.getInstance();
    
    /**
     * Paths converted to forward slashes by setReferencePaths; findReferenceIndex compares them
     * with stored path tagged values converted the same way.
     */
    public String[] referencePaths;
    
    /**
     * Starts true; set false when validation fails, or in the finally block of execute whenever
     * error is set.
     */
    public boolean succeeded = true;
    
    /**
     * The failure caught by execute, or null when no exception or error occurred.
     */
    public Throwable error;
    
    public UpdateReferedModelsCommand() {
    }
    
    public boolean isSucceeded() {
        return succeeded;
    }
    
    /**
     * Rewrites the caller's array in place and keeps that same array, so later changes to it by
     * the caller are seen here; a null array throws NullPointerException.
     */
    public void setReferencePaths(String[] path) {
        for (int i = 0; i < path.length; i++) {
            path[i] = IconLoader.toForwardSlashes(path[i]);
        }
        referencePaths = path;
    }
    
    public boolean isIndeterminate() {
        return true;
    }
    
    public boolean isAutoCloseProgressAfterFinishSucessfully() {
        return true;
    }
    
    public Throwable getError() {
        return error;
    }
    
    /**
     * Progress runs 0 to 5 for validation, 5 to 80 across the merges, 90 after commit and 100 once
     * the view refresh is queued.
     */
    public void execute() {
        Project project = AppContext.recentHistory.getCurrentProject();
        ModelDocument document = project.doc;
        
        // 重要!
        // マージ中は、参照リポジトリを一時的に未設定にする。
        ReadOnlyRegistry repository = EntityStore.getReadOnlyRegistry();
        // Tells the finally block whether read-only marking was removed and not yet put back, so
        // it can reapply it after a failure.
        boolean readOnlyCleared = false;
        
        try {
            progress.appendMessage(messages.getString("ui.progress.checking_reference_projects.label"));
            // A failed check returns here, but the finally block still runs and restores the
            // registry.
            boolean validated = validateReferencePaths();
            if (!validated) {
                progress.appendMessage(messages.getString("ui.progress.fail.label"));
                succeeded = false;
                return;
            }
            progress.setProgress(5);
            
            // Progress share for each path, using integer division: with 3 paths base is 25, so
            // each of the three merge stages adds 8.
            int base = 75 / referencePaths.length;
            
            if (AppContext.sessionManager != null) {
                AppContext.sessionManager.clear();
            }
            
            AppContext.recentHistory = RecentHistory.getInstance();
            FramePresentation.NEED_UPDATED = false;
            document.clearStoreListeners();
            
            // readOnlyCleared is set immediately after clearing, so any later exception leads the
            // finally block to reapply the marking.
            ModelReadOnlyUtil.clearReadOnly();
            readOnlyCleared = true;
            EntityStore.setReadOnlyRegistry(null);
            
            // All paths merge inside one transaction and are committed together, so a throw on any
            // path leaves nothing committed.
            document.startTransaction();
            for (int i = 0; i < referencePaths.length; i++) {
                mergeReferredProject(document, referencePaths[i], base);
                // Overall progress after path i: with 2 paths it reads 42 and then 80, whatever
                // the merge itself reported.
                progress.setProgress(5 + (75 * (i + 1)) / referencePaths.length);
            }
            progress.appendMessage(messages.getString("ui.progress.commit_transaction.label"));
            document.commitTransaction();
            
            progress.setProgress(90);
            
            // Registry and read-only marking are restored right after the commit; clearing
            // readOnlyCleared stops the finally block from applying the marking a second time.
            EntityStore.setReadOnlyRegistry(repository);
            ModelReadOnlyUtil.applyReadOnlyToCurrent();
            readOnlyCleared = false;
            
            AppContext.recentHistory.getCurrentProject().clearAllUndoableEdit();
            
            if (AppContext.actionFactory != null) {
                AppContext.actionFactory.refresh();
            }
            
            progress.appendMessage(messages.getString("ui.progress.updating_view.label"));
            refreshProjectView(project);
            progress.setProgress(100);
            progress.appendMessage(messages.getString("ui.progress.done.label"));
        } catch (OutOfMemoryError e) {
            if (AppContext.isDebugMode()) {
            } else {
                // Outside debug mode the error dialog is deferred to the Swing event thread; in
                // debug mode no dialog is shown for any failure.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MessageView.showError(
                                "app",
                                "out_of_memory.message");
                    }
                });
            }
            error = e;
        } catch (IOException e) {
            if (AppContext.isDebugMode()) {
            } else {
                MessageView.showErrorWithArg("app",
                        "tell_refer_file_not_exist.message",
                        e.getMessage());
            }
            progress.appendMessage(messages.getString("ui.progress.fail.label"));
            error = e;
        } catch (CancelException e) {
            if (AppContext.isDebugMode()) {
            } else {
                MessageView.showInfo("app", "tell_open_fail.message");
            }
            progress.appendMessage(messages.getString("ui.progress.fail.label"));
            error = e;
        } catch (NonCompatibleException e) {
            if (AppContext.isDebugMode()) {
            } else {
                MessageView.showInfo("app", "noncompatible_model_error.message");
            }
            progress.appendMessage(messages.getString("ui.progress.fail.label"));
            error = e;
        } catch (Exception e) {
            e.printStackTrace();    // エラーメッセージをコンソールに表示する
            if (AppContext.isDebugMode()) {
            } else {
                MessageView.reportException(e);
            }
            progress.appendMessage(messages.getString("ui.progress.fail.label"));
            error = e;
        } finally {
            FramePresentation.NEED_UPDATED = true;
            if (error != null) {
                succeeded = false;
            }
            
            finished = true;
            
            document.rollbackTransaction();
            EntityStore.setReadOnlyRegistry(repository);
            if (readOnlyCleared) {
                ModelReadOnlyUtil.applyReadOnlyToCurrent();
            }
        }
    }
    
    /**
     * Returns false for a null or empty list, or at the first path whose file is missing or
     * unreadable after relative paths are made absolute. The message shows the path as given, not
     * the resolved one.
     */
    public boolean validateReferencePaths() {
        if (referencePaths == null || referencePaths.length == 0) {
            return false;
        }
        for (int i = 0; i < referencePaths.length; i++) {
            String path = referencePaths[i];
            if (!ReferredFiles.isAbsolutePath(path)) {
                path = ReferredFiles.toAbsolutePath(path);
            }
            File refFile = new File(path);
            if (!refFile.exists() || !refFile.canRead()) {
                progress.appendMessage(messages.getString("ui.progress.reference_project.label")
                        + referencePaths[i]
                        + messages.getString("ui.progress.not_exists.label"));
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Loads the referenced file, collects its element ids before merging and points the active
     * store at the current document. It then merges only the ids recorded for this reference and
     * saves the new id list and timestamp. Progress rises by base/3 after loading, after the
     * conflict check and during the merge itself.
     */
    public void mergeReferredProject(ModelDocument document, String path, int base)
    throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        progress.appendMessage(messages.getString("ui.progress.start_to_merge.label") + path + "\"\n");
        String indent = "    ";
        progress.appendMessage(indent + messages.getString("ui.progress.reading.label"));
        
        // 参照モデルを読み込む
        ModelDocument src = loadReferencedProject(resolvePath(path));
        
        // Ids come from the freshly loaded source, so the saved list reflects the file as it is
        // now rather than the previous merge.
        String ids = collectElementIds(src);
        
        progress.setProgress(progress.getBaseProgress() + base / 3);
        
        EntityStore store = document;
        EntityStore.setActiveStore(store);
        
        MergeByUUIDCommand command = createMergeCommand();
        command.setDocument(document);
        command.setEntityRoot(src.getRoot());
        // Restricts the merge to ids recorded for this reference alone, as computed by
        // collectReferencedModelIds.
        command.setElements(collectReferencedModelIds(path));
        command.setUpdateMode(false);
        command.prepareMerge();
        
        progress.appendMessage(indent + messages.getString("ui.progress.checking_conflicts.label"));
        command.buildConflictMap();
        progress.setProgress(progress.getBaseProgress() + base / 3);
        
        command.mergeWithProgress(progress, base / 3);
        
        progress.appendMessage(indent + messages.getString("ui.progress.resetting_tagged_values.label"));
        // Written only after the merge returns, so a failed merge leaves the previous tagged
        // values unchanged.
        saveReferenceInfo(path, ids);
    }
    
    private String resolvePath(String path) {
        String newPath = path;
        if (!ReferredFiles.isAbsolutePath(path)) {
            newPath = ReferredFiles.toAbsolutePath(path);
        }
        return newPath;
    }
    
    /**
     * Skipped when there is no session manager or in debug mode. Otherwise the project is
     * registered and its view is rebuilt later on the Swing event thread.
     */
    private void refreshProjectView(final Project project) {
        if (AppContext.sessionManager != null && !AppContext.isDebugMode()) {
            AppContext.recentHistory.registerProject(project);
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    CreateProjectViewCommand command = new CreateProjectViewCommand();
                    command.setProject(project);
                    runSubCommand(UpdateReferedModelsCommand.this, command);
                }
            });
        }
    }
    
    /**
     * モデルマージコマンドのファクトリメソッド。
     * @return マージコマンド
     */
    public MergeByUUIDCommand createMergeCommand() {
        return new MergeByUUIDCommand();
    }
    
    /**
     * Stores the timestamp and the comma-joined ids under keys ending in the reference's index;
     * for index 2 the keys end in ".2". Nothing is written when the path is not registered.
     */
    public void saveReferenceInfo(String path, String ids) {
        SimpleModelElement simple
                = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ElementUtil.getCurrentModel());
        
        int index = findReferenceIndex(path);
        if (index != -1) {
            String key = "jude.ref_prj.timestamp." + index;
            simple.setTaggedValue(key, getReferenceTimestamp(path));
            
            key = "jude.ref_prj.models." + index;
            simple.setTaggedValue(key, ids);
        }
    }
    
    /**
     * Scans indexes 0 to the referenced-project count minus one and returns the first index whose
     * stored path, after slash conversion, equals path exactly (case-sensitive); returns -1 when
     * none matches.
     */
    public int findReferenceIndex(String path) {
        for (int i = 0; i < ReferredFiles.getReferencedProjectCount(); i++) {
            String key = "jude.ref_prj.path." + i;
            UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), key);
            if (taggedValue != null) {
                String s = IconLoader.toForwardSlashes(taggedValue.getValue().getBody());
                if (s.equals(path)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * The resolved file's last-modified time, written as a decimal string.
     */
    public String getReferenceTimestamp(String path) {
        return String.valueOf(ReferredFiles.resolveFile(path).lastModified());
    }
    
    /**
     * Walks every entity of the loaded store and joins the ids of UElement and IUPresentation
     * objects, each followed by a comma: ids a and b give "a,b,", and a store with none gives an
     * empty string.
     */
    private String collectElementIds(EntityStore store) {
        UModel document = ElementUtil.getModel(store);
        
        StringBuffer idsBuff = new StringBuffer();
        
        for (Iterator i = store.entityIterator(); i.hasNext();) {
            Object object = i.next();
            
            // 参照ドキュメントで設定した可能性があるタグ付き値は無視する
            if (!(object instanceof UTaggedValue) || ((UTaggedValue) object).getInvTaggedValue() != document) {
                String id = getElementId(object);
                
                if (id == null) {
                    continue;
                }
                idsBuff.append(id);
                idsBuff.append(",");
            }
        }
        
        return idsBuff.toString();
    }
    
    /**
     * 参照先プロジェクトを読み込む。
     * @param path パス
     * @return 参照先プロジェクト
     * @throws ClassNotFoundException クラスが見つからない
     * @throws IOException 指定ファイルが読み込めない場合
     * @throws CancelException 変換がキャンセルされた場合
     * @throws NonCompatibleException 互換性が保たれていない場合
     */
    private ModelDocument loadReferencedProject(String path)
    throws ClassNotFoundException, IOException, CancelException, NonCompatibleException {
        // The document is built closed, with modified cleared, and the file is read into it. The
        // correction commands below run with option "false" before the document is returned for
        // merging.
        ModelDocument document = new ModelDocument();
        document.setClosed(true);
        document.setModified(false);
        // Outside debug mode, file streams use the project pane's wrapper as context; in debug
        // mode stream filtering is turned off.
        if (!AppContext.isDebugMode()) {
            document.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
        } else {
            document.setFilterStreams(false);
        }
        document.setRoot(document.loadRoot(path));
        
        JFont currentFont = TextMetrics.getDefaultJFont();
        // When the current default font differs from the file's project font, the whole loaded
        // document is switched to the default before merging.
        if (!currentFont.equals(TextMetrics.getProjectFont(document))) {
            SetFontCommand setFontCommand = new SetFontCommand();
            setFontCommand.setDocumentScope(true);
            setFontCommand.setFont(currentFont);
            setFontCommand.setDocument(document);
            executeCommand(setFontCommand);
        }
        
        Project project = new Project(document);
        
        CorrectModelForProjectModelCommand cmodelCommand = new CorrectModelForProjectModelCommand();
        cmodelCommand.setProject(project);
        cmodelCommand.setParameter("false");
        executeCommand(cmodelCommand);
        
        CorrectModelForInvalidNamespaceCommand namespaceCommand = new CorrectModelForInvalidNamespaceCommand();
        namespaceCommand.setProject(project);
        namespaceCommand.setParameter("false");
        executeCommand(namespaceCommand);
        
        CorrectModelForCommentAnnotatedElementCommand commentCommand = new CorrectModelForCommentAnnotatedElementCommand();
        commentCommand.setProject(project);
        commentCommand.setParameter("false");
        executeCommand(commentCommand);
        
        CorrectUML2Command uml2Commnd = new CorrectUML2Command();
        uml2Commnd.setProject(project);
        uml2Commnd.setParameter("false");
        executeCommand(uml2Commnd);
        
        return document;
    }
    
    /**
     * Takes the ids recorded for this reference, removes any id also recorded for another
     * reference, then applies package filtering. For example, this reference {A,B,C} and another
     * {B} give {A,C}. Returns an empty set when nothing is stored for this reference.
     */
    public Collection collectReferencedModelIds(String path) {
        Collection ids = new HashSet();
        
        int index = findReferenceIndex(path);
        Collection referenced = getReferencedModels(index);
        if (referenced == null || referenced.size() == 0) {
            return ids;
        }
        
        ids.addAll(referenced);
        
        for (int i = 0; i < ReferredFiles.getReferencedProjectCount(); i++) {
            if (i == index) {
                // 同じドキュメントは除外
                continue;
            }
            
            Collection set = getReferencedModels(i);
            if (set == null) {
                continue;
            }
            // 自分以外の参照のモデルは除外
            ids.removeAll(set);
        }
        return filterOwnedPackages(ids);
    }
    
    /**
     * Reads the comma-separated id list stored for the given index; returns null when the tag, its
     * value or its body is missing.
     */
    private Collection getReferencedModels(int index) {
        String key = "jude.ref_prj.models." + index;
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(
                ElementUtil.getCurrentModel(), key);
        if (taggedValue != null
                && taggedValue.getValue() != null
                && taggedValue.getValue().getBody() != null) {
            return ColorParser.splitToSet(taggedValue.getValue().getBody(), ",");
        }
        return null;
    }
    
    /**
     * Ids of non-packages, ids missing from the current document and empty packages are kept as
     * they are. A package that owns elements is added only after all direct ids are gathered, and
     * only if everything it owns is covered. For example, package P owning X and Y is kept for
     * {P,X,Y} but dropped for {P,X}.
     */
    private Collection filterOwnedPackages(Collection ids) {
        Map idTable = ElementUtil.buildIdMap(AppContext.recentHistory.getCurrentProject().doc.getRoot());
        Collection filtered = new HashSet();
        List referringPackages = new ArrayList();
        for (Iterator i = ids.iterator(); i.hasNext();) {
            String id = (String) i.next();
            Object target = idTable.get(id);
            
            if (target instanceof UPackage) {
                UPackage pkg = (UPackage) target;
                if (pkg.getOwnedElementOwnerships().isEmpty()) {
                    filtered.add(id);
                } else {
                    referringPackages.add(target);
                }
            } else {
                filtered.add(id);
            }
        }
        
        for (Iterator i = referringPackages.iterator(); i.hasNext();) {
            UPackage pkg = (UPackage) i.next();
            if (isPackageFullyReferenced(pkg, filtered)) {
                filtered.add(pkg.getId());
            }
        }
        
        return filtered;
    }
    
    /**
     * True when each owned element's id is in ids, or when that element is a package that passes
     * the same test recursively; a package with no owned elements passes.
     */
    private boolean isPackageFullyReferenced(UPackage pkg, Collection ids) {
        Collection ownedElements = pkg.getAllOwnedElements();
        for (Iterator i = ownedElements.iterator(); i.hasNext();) {
            Object element = i.next();
            if (!ids.contains(getElementId(element))) {
                if (element instanceof UPackage) {
                    if (!isPackageFullyReferenced((UPackage) element, ids)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Returns the id of a UElement or an IUPresentation, and null for any other object, which
     * callers skip.
     */
    private String getElementId(Object object) {
        String id = null;
        if (object instanceof UElement) {
            id = ((UElement) object).getId();
        } else if (object instanceof IUPresentation) {
            id = ((IUPresentation) object).getId();
        }
        return id;
    }
    
    /**
     * Exposes the protected executeCommand to the anonymous Runnable, using the outer instance.
     */
    public static void runSubCommand(UpdateReferedModelsCommand instance, BaseCommand command) {
        instance.executeCommand(command);
    }
}
