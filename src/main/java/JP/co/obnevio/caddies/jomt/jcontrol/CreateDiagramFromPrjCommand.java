/*
 * An abstract command that creates a diagram for the element currently selected in the model
 * editor, creating a project first if none is open. execute checks the element, then in an
 * optional transaction creates a new owner element when needed, builds and names the diagram, runs
 * createModel and commits. createDiagram calls buildDiagram, then retries nameDiagram until both
 * diagram and owner pass their well-formedness checks, and sizes a leading frame label. Subclasses
 * supply buildDiagram, computeDiagramName, createElement and createModel, while acceptsElement,
 * isValidTarget, shouldOpenEditor and afterDiagramCreated default to accepting, opening or doing
 * nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;

/**
 * プロジェクトウィンドウからダイアグラムを作成するコマンドクラスです.
 */
public abstract class CreateDiagramFromPrjCommand extends BaseCommand {

    /**
     * Set in execute from the editor's current model, and replaced by createElement when that
     * element is not a valid target or is a domain.
     */
    private UModelElement element;

    private String diagramName;

    /**
     * When false, execute neither starts nor commits a transaction and does not apply tag
     * profiles, so the caller must already hold an open transaction.
     */
    private boolean tx = true;

    /**
     * Stays null if buildDiagram returns null or if an exception is thrown before createDiagram
     * returns.
     */
    private UDiagram diagram;

    /**
     * Master switch for opening the editor; shouldOpenEditor only decides whether the editor opens
     * before or after the commit.
     */
    private boolean openEditor = true;

    /**
     * ダイアグラムエディタの表示有無を設定します.
     * @param strOpen ダイアグラムエディタを表示する場合は"true"、表示しない場合は"false"
     */
    public void setParameter(String strOpen) {
        // デフォルトはオーブンする。
        if (strOpen != null) {
            // Only a case-insensitive "false" turns opening off; null or any other text leaves the
            // current setting, so this never turns it back on.
            if (strOpen.equalsIgnoreCase(Boolean.FALSE.toString())) {
                setOpenEditor(false);
            }
        }
    }

    /**
     * ダイアグラムエディタの表示有無を設定します.
     * @param open true:表示する、false:表示しない 
     */
    public void setOpenEditor(boolean open) {
        openEditor = open;
    }

    /**
     * @return diagramName ダイアグラム名
     */
    public String getDiagramName() {
        return diagramName;
    }

    /**
     * Sets whether this command runs in its own transaction.
     * @param bool boolean
     */
    public void setUseTransaction(boolean bool) {
        tx = bool;
    }

    /**
     * @return diagram
     */
    public UDiagram getDiagram() {
        return diagram;
    }

    /**
     * Execute the current command.
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            // With no current project, a new one is created through a nested command and read back
            // before the store is used.
            if (project == null) {
                CreateNewPrjCommand cmd = new CreateNewPrjCommand();
                executeCommand(cmd);
                project = AppContext.recentHistory.getCurrentProject();
            }
            EntityStore entityStore = project.doc;
            // SimpleUmlUtil is bound to this store before any model element is created.
            SimpleUmlUtil.setEntityStore(entityStore);

            setOperationName("ModelUpdate");
            element = ModelEditorUtils.getInstance().getCurrentModel();
            // The read-only check applies only to elements accepted by isValidTarget, and it
            // returns before any transaction is started.
            if (isValidTarget(element)) {
                if (element.isReadOnly()) {
                    MessageView.showError("app", "read_only_error.message");
                    return;
                }
            }
            if (!acceptsElement(element)) {
                return;
            }

            setOperationName("ModifyNameFromPrj");
            try {
                if (tx) {
                    entityStore.startTransaction();
                }
                // A new owner is created when the selection is rejected as a target or is a
                // domain, meaning a domain classifier or an ER domain model.
                if (!isValidTarget(element) || isDomainTarget(element)) {
                    element = createElement();
                }
                diagram = createDiagram(entityStore, element);
                // When shouldOpenEditor is true, the editor opens inside the transaction, before
                // createModel; otherwise the branch below opens it after the commit.
                if (diagram != null && this.openEditor && this.shouldOpenEditor()) {
                    openDiagramEditor(diagram);
                }
                createModel();
                if (tx) {
                    IconLoader.applyJudeTagProfiles(diagram);
                    entityStore.commitTransaction();
                }
                // This runs even when tx is false, in which case nothing has been committed yet.
                if (this.openEditor && !this.shouldOpenEditor() && diagram != null) {
                 openDiagramEditor(diagram);
                }
            } catch (UMLSemanticsException umlsemx) {
                MessageView.showError("uml", umlsemx.getMessage());
                entityStore.rollbackTransaction();
            } catch (BadTransactionException btex) {
                MessageView.reportException(btex);
                entityStore.rollbackTransaction();
            } catch (IllegalModelTypeException imtex) {
                MessageView.reportException(imtex);
                // This branch rolls back only when this command started the transaction.
                if (tx) {
                    entityStore.rollbackTransaction();
                }
            }

            // Called after both success and caught failures, so subclasses may receive null or a
            // diagram from a rolled-back attempt.
            afterDiagramCreated(diagram);

        } catch (Exception er) {
            // Failures outside the inner catches, including those raised before the transaction,
            // are only reported here and no rollback happens at this level.
            MessageView.reportException(er);
        }
    }

    /**
     * Called after the diagram has been created.
     * @param diagram the created diagram
     */
    public void afterDiagramCreated(UDiagram diagram) {
        // do nothing
    }

    /*
     * 実装クラスでオーバーライドできるようにする。
     */
    /**
     * @param uElement uElement
     * @return boolean
     */
    public boolean acceptsElement(UModelElement uElement) {
        return true;
    }

    /**
     * shouldOpenEditor
     * @return boolean
     */
    public boolean shouldOpenEditor() {
        return true;
    }

    /**
     * opens the digram editor.
     * @param diagram diagram
     */
    private void openDiagramEditor(UDiagram diagram) {
        AppContext.modelEditorUtils.setActive(true);
        AppContext.modelEditorUtils.setActive(false);

        OpenDiagramEditorCommand cmd = new OpenDiagramEditorCommand();
        // Each opened editor gets a new view description with its own fresh coordinate mapper.
        DiagramViewInfo viewInfo = new DiagramViewInfo(diagram, new CoordinateMapper());
        cmd.setViewInfo(viewInfo);
        executeCommand(cmd);
    }

    /**
     * createModel
     * @throws IllegalModelTypeException I
     */
    abstract public void createModel() throws IllegalModelTypeException;

    /**
     * Create EntityElement
     * @return result
     */
    abstract public UModelElement createElement();

    /**
     * Create UDiagram
     * @param entityStore entityStore
     * @param elem elem
     * @return UDiagram
     */
    public UDiagram createDiagram(EntityStore entityStore, UModelElement elem) {
        UDiagram result = null;

        // A null result from buildDiagram skips naming, the checks and label sizing.
        UDiagram diagram = buildDiagram(entityStore, elem);
        if (diagram == null) {
            return null;
        }

        // 名前が確定するまで繰り返す
        while (true) {
            try {
                // The loop ends only when naming and both well-formedness checks pass without a
                // UMLSemanticsException, so computeDiagramName must eventually return an
                // acceptable name.
                nameDiagram(entityStore, diagram);
                diagram.ensureWellFormed();
                elem.ensureWellFormed();
                result = diagram;
                break;
            } catch (UMLSemanticsException mex) {
                continue;
            }
        }
        // Only the first presentation is checked, and label sizing applies only when it is a
        // frame.
        if (diagram.getPresentations().size() > 0) {
            IUPresentation pre = (IUPresentation) diagram.getPresentations().get(0);
            if (pre instanceof IFramePresentation) {
                IFramePresentation framePre = (IFramePresentation) pre;
                applyLabelSize(framePre);
            }
        }
        return result;
    }

    /**
     * @param obj object
     * @return boolean
     */
    public boolean isValidTarget(Object obj) {
        return true;
    }

    /**
     * @param obj object
     * @return boolean
     */
    public boolean isDomainTarget(Object obj) {
        // An element counts as a domain if it is a domain classifier or an ER domain model, and
        // any other type returns false.
        if (obj instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) obj)) {
            return true;
        } else if (obj instanceof UModel && SimpleModel.isERDomainModel((UModel) obj)) {
            return true;
        }
        return false;
    }

    /**
     * Create UDiagram
     * @param es entityStore
     * @param elem element
     * @return UDiagram
     */
    abstract public UDiagram buildDiagram(EntityStore es, UModelElement elem);

    /**
     * Setting name for diagram
     * @param entityStore entityStore
     * @param diagram diagram
     */
    public void nameDiagram(EntityStore entityStore, UDiagram diagram) {
        SimpleDiagram sDiag = new SimpleDiagram(entityStore, diagram);
        // A fresh name is computed on each call, so each retry in createDiagram can try a
        // different name.
        sDiag.setName(computeDiagramName());
    }

    /**
     * Return new name for diagram
     * @return result
     */
    abstract public String computeDiagramName();

    /**
     * getElement
     * @return element
     */
    public UModelElement getElement() {
        return element;
    }

    /**
     * set label size
     * @param pre pre
     */
    private void applyLabelSize(ILabelPresentation pre) {

        DefaultSizeResolver resolver = new DefaultSizeResolver(pre);
        // The default size is set as fixed; otherwise the label is resized to fit once, and
        // auto-resize is left off in both branches.
        if (resolver.isDefaultUse()) {
            pre.setAutoResize(false);
            pre.setWidth(resolver.getDefaultWidth());
            pre.setHeight(resolver.getDefaultHeight());
        } else {
            pre.setAutoResize(true);
            pre.resize();
            pre.setAutoResize(false);
        }
    }

}
