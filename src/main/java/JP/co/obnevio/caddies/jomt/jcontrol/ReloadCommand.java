/*
 * Reloads the current project from its file on disk, replacing the open project. execute closes
 * all editors, loads the file into a new Project held in pendingProject, and adds a "ProjectModel"
 * entry if the file lacks one. It then calls openProject, which registers that project, runs
 * correctModels and rebuilds the views. correctModels upgrades older models according to their
 * version info, runs a fixed series of named correction commands, and makes sure the project-model
 * entry exists. openProject and correctModels both read pendingProject, so they depend on execute
 * having set it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.HyperlinkHolder;
import unnamed.StereotypeUtils;
import unnamed.VersionUtil;

/**
 * 現在読み込まれているプロジェクトを実際のファイルから再読み込み する処理
 */
public class ReloadCommand extends OpenPrjCommand {

    /**
     * Set only in execute and read by openProject and correctModels, so those methods must not run
     * before a load.
     */
    private Project pendingProject;

    public void execute() {
        try {
            Project current_prj = AppContext.recentHistory.getCurrentProject();
            if (current_prj == null) {
                return;
            }

            // Close all views
            AppContext.sessionManager.closeAllEditors();

            String file_name = current_prj.doc.getDocumentName();
            if (file_name == null) {
                return;
            }
            File file = new File(file_name);
            if (!file.canRead()) {
                MessageView.showInfo("app", "tell_open_fail.message");
                return;
            }

            pendingProject = new Project();
            pendingProject.doc.setStreamContext(AppContext.sessionManager.getProjectPane()
                    .getWrapper());
            // verifyModel is inherited from the parent class and sets the filter streams used by
            // load.
            pendingProject.doc.setFilterStreams(verifyModel);

            pendingProject.doc.load(file.getAbsolutePath());

            // プロジェクトエントリーが無い場合の処理
            try {
                pendingProject.doc.getEntry("ProjectModel");
            }
            catch (BadEntityException be) {

                // Transactions are turned off while the project-model entry is added, so this
                // repair is not recorded as a user change.
                pendingProject.doc.setTransactionsEnabled(false);
                // モデルを生成
                UModelImp entity = new UModelImp();

                // プロジェクトモデルを保持しているエンティティーをＤｏｃに追加
                pendingProject.doc.addEntity(entity);

                // プロジェクトモデルエントリを追加
                pendingProject.doc.putEntry("ProjectModel",
                        entity);
                pendingProject.doc.setTransactionsEnabled(true);
            }

            // open project
            openProject();
        }
        catch (IOException e) {
            // A read failure shows a message only outside debug mode.
            if (!AppContext.isDebugMode()) {
                MessageView.showInfo("app", "tell_open_fail.message");
            }
            return;
        }
        catch (ClassNotFoundException e) {
            MessageView.reportException(e);
        }
        catch (BadEntityException e) {
            MessageView.reportException(e);
        }
        catch(CancelException e){
            MessageView.showInfo("app", "tell_open_fail.message");
            return;
        }
        catch (NonCompatibleException e){
            MessageView.showInfo("app", "noncompatible_model_error.message");
            return;
        }
        catch (Exception e) {
            MessageView.reportException(e);
        }
        catch (Error e) {
            MessageView.reportException(e);
        }
    }

    public void openProject() {
        // Registered as the current project before correctModels, because the correction commands
        // it runs act on the current project.
        AppContext.recentHistory.registerProject(pendingProject);
        correctModels();
        AppContext.sessionManager.getProjectPane().setProject(pendingProject);

        pendingProject.syncProperty();
        AppContext.modelEditorUtils.openProject(pendingProject);

        CreateProjectViewCommand command = new CreateProjectViewCommand();
        command.setProject(pendingProject);
        executeCommand(command);

        AppContext.sessionManager.getProjectPane().updateTitle();

        // recentリストに登録する
        String title = AppContext.sessionManager.getDiagramIds();
        AppContext.recentHistory.addRecentFile(
                pendingProject.doc.getDocumentName(), title);

        // The store listener is attached last, so changes made during correction and view creation
        // do not reach the session manager.
        pendingProject.doc.addStoreListener(AppContext.sessionManager);
    }

    private void correctModels() {
        boolean upgradeActionState = false;
        ModelManageInfo mod_info = pendingProject.doc
                .getModelManageInfo();
        // Missing model info marks the file as old enough for both upgrades.
        if (mod_info == null) {
            upgradeActionState = true;
        }

        boolean upgradeMindmap = false;
        // Version 19 or lower triggers the mind-map upgrade; for example, version 19 upgrades and
        // version 20 does not.
        if (mod_info == null
                || mod_info.getCurrentModelVersion() <= 19) {
            upgradeMindmap = true;
        }

        Iterator it = pendingProject.doc.entityIterator();
        while (it.hasNext()) {
            Object entity = it.next();
            if (entity == null) {
                continue;
            }

            if (entity instanceof IClassifierRolePresentation) {
                ((IClassifierRolePresentation) entity).adjustToOneLine();
            }

            if (upgradeActionState && entity instanceof IActionStatePresentation) {
                // 旧ファイルのアクションステートのアイコンステレオタイプをアイコン表記に変換する。
                IActionStatePresentation ap = (IActionStatePresentation) entity;
                // An action state that already has a non-zero notation type is left alone, and the
                // continue skips the rest of the loop for this entity.
                if (ap.getNotationType() != 0) {
                    continue;
                }
                String stereotype = ap.getModel().getStereotypeString();
                if (StereotypeUtils.isActionStateIconStereotype(stereotype)) {
                    ap.setNotationType(1);
                }
            }
            else if (upgradeMindmap && entity instanceof UMindMapDiagram) {
                    MMTopicUtil.applyDefaultFontStyles((HyperlinkHolder) entity);
            }

            // The class is matched exactly, not through instanceof, so subclasses of the rectangle
            // presentation do not get the line-width change.
            final String className = "JP.co.obnevio.caddies.jomt.jmodel.RectPresentation";
            if (upgradeMindmap
                    && entity.getClass().equals(
                            rectPresentationClass != null ? rectPresentationClass
                                    : (rectPresentationClass = classForName(className)))) {
                // 旧モデルの矩形に線の太さ 2 を設定する。
                ArrowStyleUtil.setLineWidth((IRectPresentation) entity,
                        2);
            }
        }

        // The correction commands run in this fixed order, after the per-entity upgrades above.
        executeCommand("CorrectModelForProjectModel%false");
        executeCommand("CorrectModelForInvalidNamespace%false");
        executeCommand("CorrectModelForCommentAnnotatedElement%false");

        executeCommand("CorrectPresentation%false");
        executeCommand("CorrectUML2%false");

        // モデルエントリが無いファイルにはプロジェクトモデルエントリをつける
        boolean existProjectModel = true;
        try {
            pendingProject.doc.getEntry("ProjectModel");
        }
        catch (BadEntityException be) {
            // プロジェクトモデルが無かったら…
            existProjectModel = false;
        }

            if (!existProjectModel) { 
            pendingProject.doc.setTransactionsEnabled(false);
            try {
                    // モデルを生成
                    UModelImp entity = new UModelImp();

                    // プロジェクトモデルを保持しているエンティティーをＤｏｃに追加
                    pendingProject.doc.addEntity(entity);

                    // プロジェクトモデルエントリを追加
                    pendingProject.doc.putEntry("ProjectModel",
                            entity);
                }
                finally {
                    pendingProject.doc.setTransactionsEnabled(true);
                }
            }

        // The alias correction is skipped when multi-language is available and runs with
        // transactions off; finally turns them back on even if it throws.
        if (!VersionUtil.isMultiLanguageAvailable()) { 
            pendingProject.doc.setTransactionsEnabled(false);
            try {
                executeCommand("SetIndicateTypeForAlias");
            }
            finally {
                pendingProject.doc.setTransactionsEnabled(true);
            }
        }
    }

    public static Class rectPresentationClass;

    /**
     * Converts a missing class into NoClassDefFoundError, which is an Error rather than a checked
     * exception, so callers need no throws clause.
     */
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
