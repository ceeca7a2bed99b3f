/*
 * Loads a project file into a Project and prepares it for editing. perform disables the
 * new-project and open-project actions and runs the command body under a class-wide monitor.
 * execute picks the file when none was set, decides read-only mode from the file lock and loads
 * the document. It then calls openProject, either directly or later on the Swing event thread.
 * openProject registers the project, repairs the model through correctModels and the Correct*
 * commands, converts legacy reference-model tags, builds the project view and reopens recently
 * used diagrams. Failures are shown through MessageView and kept in errorKey for callers.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import unnamed.ArrowStyleUtil;
import unnamed.VersionUtil;
import unnamed.MainWindow;
import unnamed.IconLoader;
import unnamed.FontConverter;
import unnamed.ModelReadOnlyUtil;
import unnamed.MMTopicUtil;
import unnamed.LicenseManager;
import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.ProjectLockManager;
import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.ToolAction;
import unnamed.ColorParser;
import unnamed.CoordinateMapper;
import unnamed.ReferredFiles;
import unnamed.MessageView;
import unnamed.HyperlinkHolder;
import unnamed.TextMetrics;

/**
 * 既存のプロジェクトを開くコマンドクラスです。
 */
public class OpenPrjCommand extends BaseCommand implements Runnable {

    /**
     * Shared by every instance: perform synchronizes on it, so the bodies of two perform calls
     * cannot overlap.
     */
    private static byte[] lock = new byte[0];

    // 開くプロジェクト
    private Project project = null;

    // 開くファイル
    private File file = null;

    // エラーダイアログを表示する場合
    private boolean showErrorDialog = true;

    // 同期処理する場合
    private boolean synchronous = false;
    /**
     * Passed to setFilterStreams before loading; OpenPrjSeqCommand turns it off for Web Start and
     * auto-load opens.
     */
    public boolean verifyModel = true;
    /**
     * Holds the message key of the last failure, or the exception's message for unexpected ones;
     * it starts empty and is only written on failure, and callers read it through getErrorKey.
     */
    private String errorKey = "";

    private int count = 0;

    // ファイルをロックする
    private boolean lockFile = true;

    // 読み込み専用を許可する場合
    private boolean allowReadOnly = true;

    public void setProject(Project project) {
        this.project = project;
    }

    public void setFile(String path) {
        setFile(new File(path));
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setShowErrorDialog(boolean show) {
        this.showErrorDialog = show;
    }

    public void setSynchronous(boolean sync) {
        this.synchronous = sync;
    }

    public void setVerifyModel(boolean sync) {
        this.verifyModel = sync;
    }

    /**
     * Only takes effect in debug mode: elsewhere execute replaces the value with the
     * file.lock_project_file preference.
     */
    public void setLockFile(boolean sync) {
        this.lockFile = sync;
    }

    /**
     * Only consulted in debug mode, where a locked file with this false makes execute return
     * without any message; outside debug mode the user is asked instead.
     */
    public void setAllowReadOnly(boolean sync) {
        this.allowReadOnly = sync;
    }

    public String getErrorKey() {
        return errorKey;
    }

    /**
     * Called through SwingUtilities.invokeLater when synchronous is false, so openProject then
     * runs on the event thread after execute has returned.
     */
    public void run() {
        openProject();
    }

    /**
     * コマンドを実行します。
     */
    public void perform() {
        // このコマンドを実行している間、「新規」、「開く」メニューは実行させない
        MainWindow window = AppContext.sessionManager.getProjectPane();
        // With no project pane, fresh ToolAction objects are used, so the enable and disable calls
        // below act on those objects rather than on a window's actions.
        Action create = null;
        Action open = null;

        if (window != null) {
            create = window.getAction("CreateNewPrjSeq");
            open = window.getAction("OpenPrjSeq");
        } else {
            create = new ToolAction("CreateNewPrjSeq");
            open = new ToolAction("OpenPrjSeq");
        }

        if (create != null) {
            create.setEnabled(false);
        }
        if (open != null) {
            open.setEnabled(false);
        }
        // The actions are disabled before the monitor is taken, so a second command waiting here
        // already sees them disabled; they are enabled again once super.perform returns.
        synchronized (lock) {
            super.perform();
        }
        if (create != null) {
            create.setEnabled(true);
        }
        if (open != null) {
            open.setEnabled(true);
        }
    }

    /**
     * プロジェクトを開きます。
     */
    public void execute() {
        // Recording stays off through loading and repair so those edits are not recorded;
        // openProject turns it back on only for collaboration projects and otherwise clears the
        // history.
        ModifyHistoryManager.getManager().setIsRecord(false);
        try {
            // ファイルが未指定の場合はファイルダイアログを表示する
            if (file == null) {
                // A cancelled chooser returns null and the command ends with errorKey unchanged.
                file = AppContext.FigureFactory.getProjectFileChooser().chooseFile();
                if (file == null) {
                    return;
                }
            }
            // This path shows the dialog but leaves errorKey untouched.
            if (!file.canRead()) {
                MessageView.showError("app", "tell_open_fail.message");
                return;
            }
            if (project == null) {
                project = new Project();
            }
            if (!AppContext.isDebugMode()) {
                lockFile = AppContext.viewPreferences.getBooleanWithDefault("file.lock_project_file");
            }
            // A locked file can only be opened in read-only mode; the lockFile setting is passed
            // along to the lock check.
            if (ProjectLockManager.getInstance().isLocked(file.getAbsolutePath(), lockFile)) {
                if (AppContext.isDebugMode()) {
                    if (!allowReadOnly) {
                        return;
                    }
                } else {
                    // Any answer other than 0 cancels the open, and errorKey plus result code 2
                    // tell the caller it failed.
                    int result = MessageView.countInfo("app", "tell_open_project_read_only_mode.message");
                    if (result != 0) {
                        errorKey = "tell_open_fail.message";
                        setResultCode(2);
                        return;
                    }
                }
                project.setReadOnlyMode(true);
            } else {
                project.setReadOnlyMode(false);
            }
            if (AppContext.sessionManager.getProjectPane() != null) {
                project.doc.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
            }
            project.doc.setFilterStreams(verifyModel);

            // While LicenseManager.initialized is set, the version check is skipped for this one
            // load; afterwards the model management info is cleared and the flag reset, so the
            // next open checks versions again.
            if (LicenseManager.initialized) {
                project.doc.setSkipVersionCheck(true);
            }
            project.doc.load(file.getAbsolutePath());

            if (LicenseManager.initialized) {
                // With the info cleared, correctModels sees a null ModelManageInfo and runs both
                // the stereotype fix and the old-version fixes.
                project.doc.setModelManageInfo((ModelManageInfo) null);
                project.doc.setSkipVersionCheck(false);
                LicenseManager.initialized = false;
            }

            // With synchronous false, openProject is queued on the Swing event thread and execute
            // carries on at once.
            if (!synchronous) {
                SwingUtilities.invokeLater(this);
            } else {
                openProject();
            }

            if (!AppContext.isDebugMode()) {
                if (AppContext.recentHistory.getCurrentProject() != null) {
                    // Warns when the default font cannot be found, and only once some project is
                    // current.
                    if (!TextMetrics.isFontAvailable(FontConverter.toJFont(TextMetrics.getDefaultFont()))) {
                        MessageView.showWarning("app", "tell_not_find_font.message");
                    }
                }
            }
        } catch (IOException e) {
            if (!AppContext.isWebStart()) {
                // An InterruptedIOException whose message is "progress" gets no dialog but still
                // sets errorKey; under Web Start neither the dialog nor errorKey is set for any
                // IOException.
                if (e instanceof InterruptedIOException && e.getMessage().equals("progress")) {
                    // do nothing
                } else {
                    if (showErrorDialog) {
                        MessageView.showError("app", "tell_open_fail.message");
                    }
                }
                errorKey = "tell_open_fail.message";
            }
        } catch (CancelException e) {
            MessageView.showError("app", "tell_open_fail.message");
            errorKey = "tell_open_fail.message";
        } catch (NonCompatibleException e) {
            MessageView.showError("app", "noncompatible_model_error.message");
            errorKey = "noncompatible_model_error.message";
        } catch (ClassNotFoundException e) {
            MessageView.showError("app", "tell_open_fail.message");
            errorKey = "tell_open_fail.message";
            e.printStackTrace();
        } catch (java.lang.Exception e) {
            MessageView.reportException(e);
            errorKey = e.getMessage();
        } catch (OutOfMemoryError e) {
            MessageView.showError("app", "out_of_memory_error.message");
            errorKey = e.getMessage();
        } catch (StackOverflowError e) {
            MessageView.showError("app", "stack_overflow_error.message");
            errorKey = e.getMessage();
        } catch (Error e) {
            MessageView.reportException(e);
            errorKey = e.getMessage();
        }
    }

    /**
     * プロジェクトを開きます。
     */
    private void openProject() {

        // マネージャにプロジェクトを設定
        AppContext.recentHistory.registerProject(project);
        // まず整合性のないモデルを修正する
        correctModels();

        // loginState.ready, set here, decides at the end whether a login is queued and history
        // recording starts.
        String savedProject = AppContext.recentHistory.getCurrentProject().doc.getDocumentName();

        if (AppContext.collaborationProperties != null && AppContext.collaborationProperties.isCollaborationProject(savedProject)) {
            AppContext.loginState.ready = true;
        } else {
            AppContext.loginState.ready = false;
        }

        if (!AppContext.isDebugMode()) {
            AppContext.modelEditorUtils.openProject(project);
        }

        project.syncProperty();
        // プロジェクトの初期化を行う
        IconLoader.initNewProject(project.doc);
        IconLoader.initProjectIcons(project.doc);
        ModelReadOnlyUtil.applyReadOnlyToCurrent();

        // プロジェクトラベルを作成
        // すでに開いている場合はなにもしない
        if (!AppContext.isDebugMode()) {
            // The project view is created only when none is open, so reopening does not create a
            // duplicate.
            if (AppContext.sessionManager.getProjectWindow() == null) {
                // Runs synchronously, so the project view exists before openRecentDiagrams opens
                // editors into it.
                CreateProjectViewCommand csubcmd = new CreateProjectViewCommand();
                csubcmd.setProject(project);
                executeCommand(csubcmd);
            }
        }

        // Returns at once in debug mode, and also when the recent-diagram preference is off.
        openRecentDiagrams();

        if (!AppContext.isDebugMode()) {
            // Records the file together with the ids of the diagrams that are now open, and
            // registers the session manager as a store listener of the document.
            AppContext.sessionManager.getProjectPane().updateTitle();
            String title = AppContext.sessionManager.getDiagramIds();
            AppContext.recentHistory.addRecentFile(project.doc.getDocumentName(), title);
            project.doc.addStoreListener(AppContext.sessionManager);
        }

        // A login is queued only when dialogs are allowed and debug mode is off; otherwise the
        // project is still treated as collaborative and recording starts.
        if (AppContext.loginState.ready) {
            if (showErrorDialog && !AppContext.isDebugMode()) {
                LoginWSCommand subcmd = new LoginWSCommand();
                subcmd.setSkipProjectCheck(true);
                enqueueCommand(subcmd, 1);
            }
            // コマンドの履歴取得を開始する
            ModifyHistoryManager.getManager().setIsRecord(true);
        } else {
            // コマンドの履歴のクリア
            ModifyHistoryManager.getManager().clearHistory();
        }
    }

    /**
     * 指定された種類の図のうち、名前順で最初の図を返します。
     */
    private UDiagram findDiagram(EntityRoot root, String type) {
        // Returns null when there are no diagrams of the type. Otherwise the names are sorted and
        // the list is searched in its own order for the first diagram named like the smallest
        // name: for names [Beta, Alpha] the sorted array is [Alpha, Beta], so the second diagram
        // is returned.
        List list = ElementUtil.getDiagramsOfType(root, type);
        if (list.size() == 0) {
            return null;
        }
        // 図を名前順にソート
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            UDiagram workDiagram = (UDiagram) list.get(i);
            names[i] = workDiagram.getName().getName();
        }
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            UDiagram workDiagram = (UDiagram) list.get(i);
            if (workDiagram.getName().getName().equals(names[0])) {
                return workDiagram;
            }
        }
        return null;
    }

    /**
     * 最後に開いた図を開く。
     */
    private void openRecentDiagrams() {
        if (AppContext.isDebugMode()) {
            return;
        }

        // With the flag set, only the first MindMap diagram by name is opened, and the
        // recent-diagram preference is not consulted.
        if (LicenseManager.initialized) {
            UDiagram parent = findDiagram(project.doc.getRoot(), "MindMap");
            if (parent != null) {
                openDiagram(parent);
            }
        } else {
            if (!AppContext.viewPreferences.getBooleanWithDefault("file.open_recent_file_diagrams")) {
                return;
            }

            // The diagram list is taken from getRecentFileDiagrams at the same index the file's
            // path has in getRecentFileNames. Ids such as "d1,d2" are looked up in an id map of
            // the whole model, and ids that no longer match a diagram are skipped.
            int no = findRecentIndex();
            if (no != -1) {
                String str = (String) AppContext.recentHistory.getRecentFileDiagrams().get(no);
                String[] ids = ColorParser.splitTokens(str, ",");
                Map map = ElementUtil.buildIdMap(project.doc.getRoot());
                for (int i = 0; i < ids.length; i++) {
                    UDiagram diagram = (UDiagram) map.get(ids[i]);
                    if (diagram != null) {
                        openDiagram(diagram);
                    }
                }
            }
        }
        // Not reached when the preference is off, because that branch returns early.
        AppContext.sessionManager.getProjectPane().getEditor().refresh();
    }

    /**
     * ダイアグラムを開きます。
     */
    private void openDiagram(UDiagram node) {
        // Each editor opens synchronously through executeCommand, so diagrams open in the order of
        // their ids.
        DiagramViewInfo diagramInfo = new DiagramViewInfo(node, new CoordinateMapper());
        OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
        command.setViewInfo(diagramInfo);
        executeCommand(command);
    }

    /**
     * 整合性のないモデルを修正します。
     */
    private void correctModels() {
        // プロジェクトモデルがなければ作成する
        try {
            // getEntry throws BadEntityException when the entry is missing. The new UModelImp is
            // then added with transactions off, and the finally turns them on again even if adding
            // fails.
            project.doc.getEntry("ProjectModel");
        } catch (BadEntityException e) {
            project.doc.setTransactionsEnabled(false);
            try {
                UModelImp model = new UModelImp();
                project.doc.addEntity(model);
                project.doc.putEntry("ProjectModel", model);
            } finally {
                project.doc.setTransactionsEnabled(true);
            }
        }

        // A null ModelManageInfo turns on both flags below.
        boolean makeSureToCheckDoubledStereotype = false;
        ModelManageInfo args = project.doc.getModelManageInfo();
        if (args == null) {
            makeSureToCheckDoubledStereotype = true;
        }

        // For example, model version 19 or lower, or no info at all, enables the mind map font fix
        // and the rectangle line width fix; version 20 does not.
        boolean theVersionIsYouthful = false;
        if (args == null || args.getCurrentModelVersion() <= 19) {
            theVersionIsYouthful = true;
        }

        Iterator dis = project.doc.entityIterator();
        while (dis.hasNext()) {
            Object di = dis.next();
            // Null entries in the document are skipped.
            if (di == null) {
                continue;
            }

            if (di instanceof IClassifierRolePresentation) {
                ((IClassifierRolePresentation) di).adjustToOneLine();
            }

            // Only action states whose notation type is 0 are examined, and the continue also
            // skips the rectangle check for that entity. A stereotype that StereotypeUtils
            // recognises as an icon stereotype switches the notation to 1.
            if (makeSureToCheckDoubledStereotype && di instanceof IActionStatePresentation) {
                IActionStatePresentation st = (IActionStatePresentation) di;
                if (st.getNotationType() != 0) {
                    continue;
                }

                String stereo = st.getModel().getStereotypeString();
                if (StereotypeUtils.isActionStateIconStereotype(stereo)) {
                    st.setNotationType(1);
                }
            } else if (theVersionIsYouthful && di instanceof UMindMapDiagram) {
                MMTopicUtil.applyDefaultFontStyles((HyperlinkHolder) di);
            }

            // The class must match exactly, so subclasses of RectPresentation keep their line
            // width. The class is loaded by name once and cached in the static field.
            if (theVersionIsYouthful && di.getClass().equals(rectPresentationClass != null ? rectPresentationClass : (rectPresentationClass = classForName("JP.co.obnevio.caddies.jomt.jmodel.RectPresentation")))) {
                ArrowStyleUtil.setLineWidth((IRectPresentation) di, 2);
            }
        }

        // つぎつぎに修正を行う
        executeCommand("CorrectModelForProjectModel%false");
        // These corrections run synchronously and in this order, after the entity pass above and
        // before the reference-model check.
        executeCommand("CorrectModelForInvalidNamespace%false");
        executeCommand("CorrectModelForCommentAnnotatedElement%false");
        executeCommand("CorrectPresentation%false");
        executeCommand("CorrectExtentionElements%false");
        executeCommand("CorrectType%false");
        executeCommand("CorrectUML2%false");

        // Converts legacy reference-model tags and may open the reference model management dialog.
        checkReferenceModels();

        // SetIndicateTypeForAlias runs with undo off, so it cannot be undone, whenever multi-language
        // is not available.
        if (!VersionUtil.isMultiLanguageAvailable()) {
            project.doc.setTransactionsEnabled(false);
            try {
                executeCommand("SetIndicateTypeForAlias");
            } finally {
                project.doc.setTransactionsEnabled(true);
            }
        }

    }

    /**
     * Older projects keep reference models in three tags: jude.referenceModels,
     * jude.referenceModelPaths and jude.referenceModelsTimeStamp. When they are present, they are
     * rewritten into numbered jude.ref_prj.* tags and the old ones are emptied in one transaction.
     * Undo history and the modified flag are then reset, so the conversion is neither undoable nor
     * seen as an unsaved change.
     */
    private void checkReferenceModels() {

        if (hasReferenceModels()) {
            try {
                project.doc.startTransaction();
                writeReferenceProperties();
                clearReferenceProperties();

                project.doc.commitTransaction();

                project.clearAllUndoableEdit();
                project.doc.setModified(false);
            } catch (Exception e) {
                // A failure here is only printed, and commitTransaction is skipped in that case.
                e.printStackTrace();
            }
        }
        // 更新チェック
        if (!AppContext.isDebugMode()) {
            if (referenceModelsChanged()) {
                // Any answer other than 0 skips the management dialog.
                int ret = MessageView.countErrors("app", "tell_update_refered_models.message");
                if (ret != 0) {
                    return;
                }

                executeCommand("OpenReferModelManagementDialog");
            }
        }
    }

    /**
     * A tag with an empty body counts as absent, so after clearReferenceProperties has run this
     * returns false on the next open.
     */
    private boolean hasReferenceModels() {
        UTaggedValue tag = SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.referenceModels");
        if (tag == null || tag.getValue().getBody().equals("")) {
            return false;
        }
        return true;
    }

    private void writeReferenceProperties() {
        SimpleModelElement sm = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ElementUtil.getCurrentModel());

        // For example, paths "a.juth,b.juth" with stamps "100" give ref_prj.num 2, path.0 a.juth
        // with timestamp.0 100, and path.1 b.juth with timestamp.1 "0", because a missing stamp
        // defaults to "0". Every models.i receives the whole jude.referenceModels string.
        List paths = Arrays.asList(ColorParser.splitTokens(getTaggedValueBody(sm.getTaggedValue("jude.referenceModelPaths")), ","));
        // An empty tag body is passed to split; whether that yields an empty list depends on
        // ColorParser.splitTokens.
        if (paths.isEmpty()) {
            return;
        }
        List stamps = Arrays.asList(ColorParser.splitTokens(getTaggedValueBody(sm.getTaggedValue("jude.referenceModelsTimeStamp")), ","));
        String names = getTaggedValueBody(sm.getTaggedValue("jude.referenceModels"));

        // 参照モデル数書き込み
        sm.setTaggedValue("jude.ref_prj.num", String.valueOf(paths.size()));
        // 書き込み
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i).toString();
            String stamp = "0";
            if (i < stamps.size()) {
                stamp = (String) stamps.get(i);
            }
            sm.setTaggedValue("jude.ref_prj.path." + i, path);
            sm.setTaggedValue("jude.ref_prj.timestamp." + i, stamp);
            sm.setTaggedValue("jude.ref_prj.models." + i, names);
        }
    }

    /**
     * Emptying jude.referenceModels instead of removing it is enough for hasReferenceModels to
     * report none.
     */
    private void clearReferenceProperties() {
        SimpleModelElement sm = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(ElementUtil.getCurrentModel());
        sm.removeTaggedValue("jude.referenceModelPaths");
        sm.removeTaggedValue("jude.referenceModelsTimeStamp");
        sm.setTaggedValue("jude.referenceModels", "");
    }

    /**
     * Returns "" for a missing tag, value or body, so callers can split and compare without null
     * checks.
     */
    private String getTaggedValueBody(UTaggedValue tag) {
        if (tag != null && tag.getValue() != null && tag.getValue().getBody() != null) {
            return tag.getValue().getBody();
        }
        return "";
    }

    /**
     * For example, stamp "100" with a file last modified at 150 reports a change, as does a file
     * that no longer exists.
     */
    private boolean referenceModelsChanged() {
        // Indices come from ReferredFiles.getReferencedProjectCount() (jude.ref_prj.num). An empty or
        // non-numeric timestamp makes Long.valueOf throw.
        for (int i = 0; i < ReferredFiles.getReferencedProjectCount(); i++) {
            String path = getTaggedValueBody(SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.ref_prj.path." + i));
            String stamp = getTaggedValueBody(SimpleModelElement.getTaggedValue(ElementUtil.getCurrentModel(), "jude.ref_prj.timestamp." + i));

            File file = ReferredFiles.resolveFile(path);
            long timeStamp = Long.valueOf(stamp).longValue();

            if (!file.exists() || file.lastModified() > timeStamp) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the absolute path with each recent name; indexOf returns the first equal entry,
     * which is where the scan stopped. Returns -1 when the file is not listed.
     */
    private int findRecentIndex() {
        List list = AppContext.recentHistory.getRecentFileNames();
        Iterator itr = list.iterator();

        while (itr.hasNext()) {
            String str = (String) itr.next();
            if (file.getAbsolutePath().equals(str)) {
                int no = list.indexOf(str);
                return no;
            }
        }
        return -1;
    }

    /**
     * Lazily filled by correctModels with the RectPresentation class.
     */
    public static Class rectPresentationClass;

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, so callers need no
     * checked-exception handling.
     */
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
