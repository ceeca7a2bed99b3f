/*
 * Replaces the current workspace with a freshly built project. When it is set to run
 * asynchronously from another thread, execute first re-enters itself on the Swing event thread.
 * With history recording off, it builds a Project, creates its default model and IDs, registers
 * it, builds the project view, updates custom tagged values and resets editor state. Last, it
 * opens the default diagram if the preference allows. The editing-active flag is raised for the
 * whole run and lowered at the end, including after a reported failure.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.File;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.IdGenerator;
import unnamed.MessageView;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * プロジェクト新規作成コマンド。
 *
 */
public class CreateNewPrjCommand extends BaseCommand {

    /**
     * JUDEデフォルトモデルを使用するかどうか。既定値は true です。
     */
    private boolean useDefaultModel = true;

    /**
     * use the last opened file or not.
     */
    private boolean useLastFile = true;

    /**
     * コンストラクタ
     */
    public CreateNewPrjCommand() {
        super();
    }

    /**
     * デフォルトモデルを使用するかどうかを設定します。
     *
     * @param useDefaultModel JUDEデフォルトモデルを使用するかどうか
     */
    public void setUseDefaultModel(boolean useDefaultModel) {
        this.useDefaultModel = useDefaultModel;
    }

    /**
     * 前回のファイルを使用するかどうかを設定します。
     *
     * @param b
     *            使用する場合は true
     */
    public void setUseLastFile(boolean b) {
        useLastFile = b;
    }

    /** 失敗したときにエラーダイアログを表示するかどうか. */
    private boolean showErrorDialog = true;

    /** 呼び出したスレッドでそのまま実行するかどうか. */
    private boolean synchronous = true;

    public void setShowErrorDialog(boolean show) {
        this.showErrorDialog = show;
    }

    /**
     * false: a caller off the event thread (a server command's worker) hands the work to the
     * event thread and waits for it, so the project exists when the call returns.
     */
    public void setSynchronous(boolean sync) {
        this.synchronous = sync;
    }

    /**
     * 新規プロジェクトを生成します.<br>
     */
    public void execute() {
        // The flag is set to true before re-entering through invokeAndWait, so the nested execute
        // runs the main body instead of dispatching again. The flag stays true for later calls.
        if (!synchronous && !SwingUtilities.isEventDispatchThread()) {
            synchronous = true;
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        execute();
                    }
                });
            } catch (Exception e) {
                // An exception from invokeAndWait is shown only when showErrorDialog is true. In
                // every case the method returns without running the body on this thread.
                if (showErrorDialog) {
                    MessageView.reportException(e);
                }
            }
            return;
        }
        AppContext.modelEditorUtils.setActive(true);

        // デフォルトモデルを作成する前にヒストリをクリアする。
        ModifyHistoryManager.getManager().clearHistory();
        // Recording is switched off so that building the default model is not recorded as history.
        ModifyHistoryManager.getManager().setIsRecord(false);

        try {
            Project project = new Project();

            // 新プロジェクトに前プロジェクトの内容を引き継がせます。
            if (AppContext.sessionManager.getProjectPane() != null) {
                // The project pane's window context is handed on only when the pane exists.
                project.doc
                        .setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
            }
            // プロジェクトの初期化。
            initProject(project);
            // The default UML profile, which holds the stereotype definitions, is made before the
            // views show the project, as OpenPrjCommand does.
            IconLoader.initNewProject(project.doc);
            AppContext.recentHistory.registerProject(project);

            // プロジェクトツリーの作成。
            if (!AppContext.isDebugMode()) {
                CreateProjectViewCommand cmd = new CreateProjectViewCommand();
                cmd.setProject(project);
                executeCommand(cmd);
            }

            // StereotypeViewに対するObserverの登録。
            IconLoader.registerStereotypeObservers(project.doc);

            updateCustomTaggedValues(project);

            IconLoader.clearUid(project.doc);

            resetProjectState();

            AppContext.modelEditorUtils.openProject(project);
            AppContext.modelEditorUtils.refresh();

            // デフォルトモデルを表示する。
            UDiagram diagram = ElementUtil.findDiagramOwnedBy(
                    (UPackage) ElementUtil.getCurrentModel());
            // The default diagram is the one owned by the current model. It opens only if such a
            // diagram exists and the basic.open_dgm_visibility preference is true.
            if (diagram != null
                    && AppContext.viewPreferences.getBooleanWithDefault(
                            "basic.open_dgm_visibility")) {
                OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
                cmd.openEditor(diagram);
                executeCommand(cmd);
            }
        } catch (Exception e) {
            // With showErrorDialog false the failure is dropped silently, and the active flag is
            // still lowered below.
            if (showErrorDialog) {
                MessageView.reportException(e);
            }
        }
        AppContext.modelEditorUtils.setActive(false);
    }

    /**
     * プロジェクトを初期化します。
     *
     * @param project
     *            JUDEプロジェクト
     */
    private void initProject(Project project) {

        boolean b = false;
        // The last model file is reused only when useLastFile is true, showHidden is off, and the
        // path held by the new document names a readable file. Otherwise b stays false.
        if (useLastFile && !AppContext.showHidden) {
            String uri = project.doc.getModelFilePath();
            if (new File(uri).canRead()) {
                b = true;
            }
        }

        // The version check is skipped only around default model creation and is switched back on
        // right after. The model management info is then cleared.
        project.doc.setSkipVersionCheck(true);

        // デフォルトのモデルを生成。
        project.createDefaultModel(b, useDefaultModel);

        project.doc.setSkipVersionCheck(false);
        project.doc.setModelManageInfo((ModelManageInfo) null);

        // IDs are assigned after the default model exists, so the presentations and diagrams it
        // created receive them.
        assignIds(project);
    }

    /**
     * エンティティにIDを保持させます。
     *
     * @param project
     *            JUDEプロジェクト
     */
    private void assignIds(Project project) {
        // A presentation gets one new ID. A diagram gets one, and its namespace ownership gets a
        // second when it is set. Other entities are skipped. For example, one presentation plus
        // two diagrams that both have ownership use five IDs.
        for (Iterator i = project.doc.entityIterator(); i.hasNext();) {
            Object entity = i.next();
            if (entity instanceof IUPresentation) {
                ((IUPresentation) entity).setId(IdGenerator.nextId());
            } else if (entity instanceof UDiagram) {
                UDiagram diagram = (UDiagram) entity;
                diagram.setId(IdGenerator.nextId());
                if (diagram.getNamespaceOwnership() != null) {
                    diagram.getNamespaceOwnership()
                            .setId(IdGenerator.nextId());
                }
            }
        }
    }

    /**
     * プロジェクトの状態を初期化します。
     */
    private void resetProjectState() {
        AppContext.modelEditorUtils.resetState();
    }

    /**
     * カスタムタグバリューのプロパティ定義を更新します。
     *
     * @param project
     *            JUDEプロジェクト
     */
    private void updateCustomTaggedValues(Project project) {
        // Custom tagged values are updated only in the "P" edition, and only when the definition
        // file exists in the config directory.
        if (!"P".equals(ResourceManager.getEdition())) {
            return;
        }

        String fileName = new StringBuffer().append(
                ResourceManager.getConfigDirectory()).append(File.separator)
                .append("jude_customproperty_def.properties").toString();

        if (!new File(fileName).exists()) {
            // ファイルが存在しなければ、処理を行わない。
            return;
        }

        // A count of 0 from countErrors lets the update command run. The undo history is then
        // cleared along with the modified flag.
        if (MessageView.countErrors("app",
                "need_update_custom_taggedvalue.message") == 0) {
            executeCommand("UpdateCustomTaggedValue");
            // コンバート後のモデルは unmodified とみなす
            project.clearAllUndoableEdit();
            project.doc.setModified(false);
        }

    }

}
