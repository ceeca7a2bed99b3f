/*
 * Reads a model file, or takes a preset entity root, and merges it into the current project's
 * document through the ModelMergeBase strategy in importer. execute has loadEntityRoot pick, load
 * and correct the incoming root, reports id conflicts, and then, inside one document transaction,
 * builds the merge list if none was given, merges, deletes presentations through the strategy and
 * commits. After the commit it clears the session windows, rebuilds the project view and drops the
 * undo history. Before execute, callers can preset file, entityRoot with entityRootPreset, nodes,
 * selectedIds, and the diagram modes through setParameter. A cancel, an incompatible file or any
 * other failure ends in a message and is not rethrown.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ElementKey;
import unnamed.SameNameElementLink;
import unnamed.FileChooser;
import unnamed.FileExtensionFilter;
import unnamed.Log;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.CompareItem;
import unnamed.ModelMergeBase;
import unnamed.ModelMergeStrategy;
import unnamed.RelatedItem;
import unnamed.ResourceManager;
import unnamed.TextMetrics;
import unnamed.ElementUtil;

/**
 * 指定のファイルからモデルＵＥを読み込み、プロジェクトに追加・マージする。
 */
public class ImportModelCommand extends BaseCommand{
    
    /** マージ.*/
    public ModelMergeBase importer = new ModelMergeStrategy();
    
    /** マインドマップモードまたは通常モード.*/
    public boolean mindMapMode = false;
    
    /** 読み込むファイル.*/
    public File file;
    
    /** 本体.*/
    public ModelDocument document;
    
    /** 読み込まれるエントリルート.*/
    public EntityRoot entityRoot;
    
    /** 読み込まれるドキュメント.*/
    public ModelDocument templateDocument;
    
    /** 読み込まれるプロジェクト.*/
    public Project project;
    
    /** エントリルートをコマンド発行前に設定されたかどうか.*/
    public boolean entityRootPreset;
    
    /** マージ対象の情報リスト.*/
    public List nodes;
    
    /** 選択中のIDリスト.*/
    public String[] selectedIds = new String[0];
    
    public int[] indexes;
    
    /** 既存ダイアグラムを置き換えるかどうかを表すフラグ.*/
    private boolean replaceDiagramMode;
    
    /** ダイアグラムを追加するかどうかを表すフラグ.*/
    private boolean addDiagramMode;
    
    /**
     * 実行する。
     */
    public void execute() {
        try {
            Log.logError("[client]ImportModelCommand.execute()");
            Project prj = AppContext.recentHistory.getCurrentProject();
            // With no open project the import does nothing.
            if (prj == null) {
                return;
            }
            // Overwrites any document passed to setDocument; every later step works on the current
            // project's document.
            document = prj.doc;
            Log.clear();
            // When entityRootPreset is true, entityRoot must already be set, for example through
            // setEntityRoot. The dialog, the load and all correction commands are then skipped.
            if (!entityRootPreset) {
                entityRoot = loadEntityRoot();
                if (entityRoot == null) {
                    return;
                }
            }
            // The incoming top model is renamed before the conflict report and the merge list are
            // built from it.
            ElementUtil.getModelFromRoot(entityRoot).setNameString((ElementUtil.getModel(document).getNameString()));
            String idMsg = getIdConflictMessage();
            // A conflict only warns; the import goes on. Both null and an empty string mean no
            // conflict.
            if (!(idMsg == null ||
                    idMsg.equals(""))) {
                MessageView.showErrorWithArg("app", "alert_for_defferent_class_with_same_id.message",
                    idMsg);
            }
            Log.log("checkClassIDString");
            // Drives the rollback in the finally block. It is set only right after the commit, so
            // failures later, such as in building the view, leave the commit in place and are only
            // reported.
            boolean committed = false;
            try {
                // commitTransaction is reached only if the merge, the model application and the
                // listener cleanup all return normally.
                document.startTransaction();
                // Points the shared SimpleUmlUtil entity store at the project document before the
                // merge steps run.
                SimpleUmlUtil.setEntityStore(document);
                // Nodes a caller supplied are kept as they are. Otherwise the list is built with
                // the project root's id map as the only omission map.
                if (nodes == null) {
                    nodes = collectDiagrams(ElementUtil.buildIdMap(document.getRoot()), null, null, null);
                }
                // The returned list is not used here; the merge happens inside processEntities.
                doMerge();

                // The map starts empty and is passed only to mergeEntities; nothing here reads it
                // afterwards.
                HashMap targetMap = new HashMap();
                mergeEntities(targetMap);
                Log.log("mergeModel");
                applyModel();
                Log.log("addPresentation");
                document.clearStoreListeners();
                document.commitTransaction();
                committed = true;
                Log.log("commit");
                // The open windows stopped listening to the document above: they are closed, and
                // the project view is built again below.
                AppContext.sessionManager.clear();
                // The same project is registered again, and its view is then rebuilt from scratch.
                AppContext.recentHistory.registerProject(prj);
                CreateProjectViewCommand cmd = new CreateProjectViewCommand();
                cmd.setProject(prj);
                executeCommand(cmd);
                Log.log("createView");
                AppContext.sessionManager.getDiagramWindow().refreshViews();

                // Once the history is dropped, the import cannot be undone edit by edit.
                prj.clearAllUndoableEdit();
            } finally {
                // A merge that failed before its commit leaves the project as it was.
                if (!committed) {
                    document.rollbackTransaction();
                }
                Log.logWarning("[client]ImportModelCommand.execute()");
            }
        } catch (CancelException ex) {
            MessageView.showInfo("app", "tell_open_fail.message");
        } catch (NonCompatibleException ex) {
            MessageView.showInfo("app", "noncompatible_model_error.message");
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * ファイルオープンダイアログを開く。
     * 
     * @param dir 最後のオープンディレクトリ
     * @return FileChooser
     */
    public FileChooser openFileDialog(String dir) {
        
        return AppContext.FigureFactory.createFileChooser(dir, "Open Dialog");
    }
    
    /**
     * エントリルートを読み込む
     * 
     * @return 読み込んだエントリルート
     * @throws IOException ファイル入出力例外
     * @throws ClassNotFoundException クラスが見つからない例外
     * @throws CancelException キャンセル例外
     * @throws NonCompatibleException 互換性違反例外
     */
    public EntityRoot loadEntityRoot()
        throws ClassNotFoundException, IOException,
        CancelException, NonCompatibleException {
        
        // Start folder for the chooser: the mind map template folder in mindMapMode, otherwise the
        // user folder. The macOS branch below always starts in the user folder.
        String dir = "";
        if(mindMapMode) {
            dir = AppContext.getMindmapTemplatePath();
        } else {
            dir = AppContext.getUserDir();
        }
        // A file set beforehand, for example through setParameter, skips both dialogs.
        if (file == null) {
            if (ResourceManager.isMacOs()) {
                
                // macOSではAWTのファイルダイアログを使う
                Frame topFrame =
                    (Frame) ((ElementKey)AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            
                FileDialog fileDialog = new FileDialog(topFrame);
                fileDialog.setMode(FileDialog.LOAD);
            
                fileDialog.setFilenameFilter(new FileExtensionFilter());
                fileDialog.setDirectory(AppContext.getUserDir());
                fileDialog.setVisible(true);
                // A null name means the user closed the dialog; the null root makes execute
                // return.
                if (fileDialog.getFile() == null) {
                    return null;
                }
                file = new File(new StringBuffer()
                              .append(fileDialog.getDirectory())
                              .append(fileDialog.getFile()).toString());
            } else {
                
                FileChooser fileChooser = openFileDialog(dir);
                if (!fileChooser.isApproved()) {
                    return null;
                }
                file = fileChooser.getSelectedFile();
            }
            // Only a normal import remembers the chosen folder as the user folder.
            if(!mindMapMode) {
                AppContext.setUserDir(file.getParent());
            }
        }
        // The extension test is not case-sensitive. A name with neither project extension has
        // FILE_EXTENTION appended, and only then is readability checked, so a name given without
        // an extension still finds its project file.
        if (!file.getAbsolutePath().toLowerCase()
            .endsWith(Project.FILE_EXTENTION)
            && !file.getAbsolutePath().toLowerCase()
                    .endsWith(Project.FILE_EXTENTION_JUTH)) {

            file = new File(file.getAbsolutePath() + Project.FILE_EXTENTION);

            if (!file.canRead()) {
                MessageView.showInfo("app", "tell_open_fail.message");
                return null;
            }
        }
        // The file is loaded into its own document, apart from the project's, so the corrections
        // below run on the incoming model only.
        templateDocument = new ModelDocument();
        templateDocument.setClosed(true); 
        templateDocument.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
        EntityRoot root =
            templateDocument.loadRoot(file.getAbsolutePath());
        
        templateDocument.setRoot(root);
        
        // This project wraps the incoming document; every correction command below is pointed at
        // it.
        project = new Project(templateDocument);
        Log.log("createEntityRootFromFile");
        
        // マインドマップ以外のダイアグラムのプレゼンテーションを集める
        List diagrams = ElementUtil.getDiagrams(templateDocument);
        List dlist = new ArrayList();
        for (Object o : diagrams) {
            UDiagram diag = (UDiagram) o;
            if (diag != null && !(diag instanceof UMindMapDiagram)) {
                dlist.addAll(diag.getPresentations());
            }
        }
        
        UPresentation[] pre =
            (UPresentation[]) dlist
                .toArray(new UPresentation[dlist.size()]);
        
        // すべてのダイアグラムに対して、フォント情報をセットする
        JFont font = TextMetrics.getDefaultJFont();
        SetFontCommand setFontCommand = new SetFontCommand();
        // The collected presentations take the default font; mind maps keep their own.
        setFontCommand.setPresentations(pre);
        setFontCommand.setFont(font);
        setFontCommand.setDocument(templateDocument);
        executeCommand(setFontCommand);
        
        // 対応モデル補正
        CorrectModelForProjectModelCommand projectCommand =
            new CorrectModelForProjectModelCommand();
        projectCommand.setProject(project);
        projectCommand.setParameter("false");
        executeCommand(projectCommand);
        Log.log("CorrectModelForProjectModel");
        
        // 不正NamespaceElement補正
        CorrectModelForInvalidNamespaceCommand invalidNameCommand =
            new CorrectModelForInvalidNamespaceCommand();
        invalidNameCommand.setProject(project);
        invalidNameCommand.setParameter("false");
        executeCommand(invalidNameCommand);
        Log.log("CorrectModelForInvalidNamespace");
        
        // コメント、Annotated補正
        CorrectModelForCommentAnnotatedElementCommand commentCommand =
            new CorrectModelForCommentAnnotatedElementCommand();
        commentCommand.setProject(project);
        commentCommand.setParameter("false");
        executeCommand(commentCommand);
        Log.log("CorrectModelForCommentAnnotatedElement");
        
        // Presentation補正
        CorrectModelCommand presentationCommand =
            new CorrectPresentationCommand();
        presentationCommand.setProject(project);
        presentationCommand.setParameter("false");
        executeCommand(presentationCommand);
        Log.log("CorrectPresentation");
        
        // Type correction runs after the presentation correction and before the UML2 one. Like the
        // others it gets false as its parameter, but it writes no log entry.
        CorrectTypeCommand correctTypeCommand = 
            new CorrectTypeCommand();
        correctTypeCommand.setProject(project);
        correctTypeCommand.setParameter("false");
        executeCommand(correctTypeCommand);
        
        // UML2対応補正.
        CorrectUML2Command correctUML2Command = new CorrectUML2Command();
        correctUML2Command.setProject(project);
        correctUML2Command.setParameter("false");
        executeCommand(correctUML2Command);
        Log.log("CorrectUML2");

        return root;
    }
    
    
    /**
     * モデルを読み込み、インポートの処理をする。
     * 
     * @return マージしたノードリスト 
     */
    public List doMerge() {
        
        // Package versions are adjusted only when no ids are selected. An incoming package with no
        // counterpart in the project (left side null) is reset to version 0. An unselected
        // same-name package pair copies the project package's version onto the incoming one. Nodes
        // must be non-null; execute builds them first.
        if (isIdsEmpty()) {
            for (Object o : nodes) {
                CompareItem item = (CompareItem) o;
                if (item instanceof RelatedItem) {
                    if (item.getLeftObject() == null) {
                        if (item.getRightObject() instanceof UPackage) {
                            UPackage pkg = (UPackage) item.getRightObject();
                            pkg.setVersion(0);
                        }
                    }
                } else if (item instanceof SameNameElementLink && !item.isSelected()) {
                    if (item.getLeftObject() instanceof UPackage &&
                        item.getRightObject() instanceof UPackage) {
                        UPackage lpkg = (UPackage) item.getLeftObject();
                        UPackage rpkg = (UPackage) item.getRightObject();
                        rpkg.setVersion(lpkg.getVersion());
                    }
                }
            }
        }
        
        // Every node is passed on, whether it was adjusted or not.
        return importer.processEntities(document, entityRoot, nodes);
    }
    
    /**
     * マージ対象のIDリストが空かどうかを返す。
     *
     * @return マージ対象のIDリストが空かどうか
     */
    public boolean isIdsEmpty() {
        // The default empty array counts as empty, so the version adjustment runs unless
        // selectedIds is filled in.
        return (selectedIds == null) || (selectedIds.length == 0);
    }
    
    /**
     * IDの衝突メッセージ
     * @return IDの衝突メッセージ
     */
    public String getIdConflictMessage() {
        // document and entityRoot must both be set; execute sets them before calling.
        return importer.buildAliasConflictReport(document, entityRoot);
    }
    /**
     * モデルをマージする。
     * 
     * @param targetMap ターゲットマップ
     */
    public void mergeEntities(HashMap targetMap) {
        // The two mode flags come from setParameter, and at most one of them is true.
        importer.mergeRoot(document, entityRoot, targetMap, nodes, replaceDiagramMode, addDiagramMode);
    }
    
    /**
     * マージ後のプレゼンテーションを処理する。
     */
    public void applyModel() {
        importer.deletePresentations(document, entityRoot);
    }
    
    /**
     * 
     * <code>setParameter</code>セットします。
     *
     * @param prop オプションとして渡されるパラメータをセットします。
     */
    public void setParameter(String prop) {
        // replaceDgm and addDgm match in any case and each sets its own mode. null or an empty
        // string clears both modes. Any other text also clears both and is taken as a file path: a
        // path that does not exist sets file to null, so loadEntityRoot shows the dialog again.
        if (prop != null && prop.equalsIgnoreCase("replaceDgm")) {
            replaceDiagramMode = true;
            addDiagramMode = false;
        } else if (prop != null && prop.equalsIgnoreCase("addDgm")) {
            replaceDiagramMode = false;
            addDiagramMode = true;
        } else {
            if (prop == null || prop.equals("")) {
                replaceDiagramMode = false;
                addDiagramMode = false;
            } else {
                replaceDiagramMode = false;
                addDiagramMode = false;
                file = new File(prop);
                if (!file.exists()) {
                    file = null;
                }
            }
        }
    }
    /**
     * エントリルートをセット.
     * 
     * @param root エントリルート
     */

    public void setEntityRoot(EntityRoot root) {
        
        // entityRootPreset is left unchanged here; unless it is true, execute still loads a root
        // from a file over this one.
        entityRoot = root;
    }

  /**
   * 
   * @param omitDiagMap
   * @param omitPkgMap
   * @param omitUdpMap
   * @param modelIdMap
   */
    public List collectDiagrams(HashMap omitDiagMap,
                                                   HashMap omitPkgMap,
                                                   HashMap omitUdpMap,
                                                   HashMap modelIdMap) {


        // Compares the project document's root with entityRoot. Null maps are passed straight
        // through to the strategy.
        return importer.buildMergeList(document.getRoot(), entityRoot,
            omitDiagMap, omitPkgMap, omitUdpMap, modelIdMap);
    }
    
    public void setDocument(ModelDocument doc) {

        // execute replaces this with the current project's document, so the value counts only when
        // other methods are called on their own.
        document = doc;
    }
}
