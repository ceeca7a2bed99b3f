/*
 * Creates an activity diagram by copying one from a template file instead of building an empty
 * one. setParameter picks the file. buildDiagram loads it through templateLoader, clears
 * submachine references and object-flow classifier types on the loaded diagram, records its name
 * and the template's folder and path, then clones it into the target store. computeDiagramName
 * reads the name that buildDiagram stored. configureLoader is called from the constructor and does
 * nothing here.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.File;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelFileLoader;
import unnamed.SwimlaneUtils;

/**
  * アクティビティテンプレートからダイアグラムを作成するコマンド
  *
  */
public class CreateActivityDiagramFromTemplateCommand extends CreateActivityDiagramFromPrjCommand {

    /** テンプレートファイル */
    public File templateFile = null;

    /** オープン用ハンドラ */
    public ModelFileLoader templateLoader;

    /** テンプレート図の名前 */
    public String diagramName2 = "";

    /**
     * コンストラクタ
     */
    public CreateActivityDiagramFromTemplateCommand() {
        super();
        templateLoader = new ModelFileLoader("Activity Diagram");
        configureLoader(templateLoader);
    }

    /**
     * テンプレートファイルのパスを設定する
     * @param a_path String
     */
    public void setParameter(String a_path) {
        // An empty path leaves templateFile unchanged, a path that does not exist sets it to null,
        // and a null path throws NullPointerException.
        if (!a_path.equals("")) {
            templateFile = new File(a_path);
            if (!templateFile.exists()) {
                templateFile = null;
            }
        }
    }

    /**
     * ダイアグラムを作成する
     * @param einst EntityStore
     * @param temp UModelElement
     * @return UDiagram
     */
    public UDiagram buildDiagram(EntityStore einst, UModelElement temp) {
        UDiagram orgdiag = loadTemplateDiagram(einst, temp);
        // When loading fails, the name, the template folder and the history are left unchanged.
        if (orgdiag == null) {
            return null;
        }
        // These references are cleared on the loaded template diagram before cloneDiagram runs.
        prepareDiagram(orgdiag);
        diagramName2 = orgdiag.getNameString();
        // templateFile is non-null here, because loadTemplateDiagram returns a diagram only after
        // checking it.
        AppContext.setActivityTemplatePath(templateFile.getParent());

        String str = templateFile.getAbsolutePath();
        AppContext.recentHistory.addActivityTemplate(str);
        return templateLoader.cloneDiagram(einst, temp, orgdiag);
    }

    /**
     * ダイアグラムのクリア
     * @param diagram UDiagram
     */
    public void prepareDiagram(UDiagram diagram) {
        clearSubmachines(diagram);
        clearObjectFlowTypes(diagram);
    }

    /**
     * オブジェクト状態のタイプをクリア
     * @param diagram UDiagram
     */
    private void clearObjectFlowTypes(UDiagram diagram) {
        for (Object element : diagram.getPresentations()) {
            if (!(element instanceof IObjectFlowStatePresentation)) {
                continue;
            }
            IObjectFlowStatePresentation oprs = (IObjectFlowStatePresentation) element;
            UObjectFlowState ofs = oprs.getObjectFlowState();
            // Only a classifier-in-state type is touched: its inner type is set to null, and the
            // state itself keeps the classifier-in-state.
            if (ofs != null && ofs.getType() instanceof UClassifierInState) {
                ((UClassifierInState) ofs.getType()).setType(null);
            }
        }
    }

    /**
     * サブマシンをクリア
     * @param diagram UDiagram
     */
    private void clearSubmachines(UDiagram diagram) {
        for (Object element : diagram.getPresentations()) {
            if (!(element instanceof ISubactivityStatePresentation)) {
                continue;
            }
            ISubactivityStatePresentation isss =
                    (ISubactivityStatePresentation) element;
            // Subactivity presentations with no submachine state are skipped.
            if (isss.getSubmachineState() != null) {
                isss.getSubmachineState().setSubmachine(null);
            }
        }
    }

    /**
     * テンプレートダイアグラムを取得する
     * @param einst EntityStore
     * @param temp UModelElement
     * @return UDiagram
     */
    public UDiagram loadTemplateDiagram(EntityStore einst, UModelElement temp) {
        // The resolved file replaces the field even when it is null, which ends the load without a
        // message.
        templateFile = templateLoader.resolveSaveFile(templateFile);
        // ファイルがない場合
        if (templateFile == null) {
            return null;
        }
        // 読めないファイルの場合
        if (!templateFile.canRead()) {
            MessageView.showInfo("app", "tell_open_fail.message");
            return null;
        }

        UDiagram diagram = templateLoader.openDiagram(templateFile);

        // A file that holds no diagram and a diagram that is a flow chart both give the same
        // warning and a null result.
        if (diagram == null) {
            showNoActivityMessage();
            return null;
        }

        if (ActivityDiagramUtil.isFlowChart(diagram)) {
            showNoActivityMessage();
            return null;
        }

        // Lanes are adjusted on the loaded diagram before buildDiagram clears and clones it.
        SwimlaneUtils.adjustDiagramLanes(diagram);

        return diagram;
    }

    @Override
    public boolean shouldOpenEditor() {
        return false;
    }

    /**
     * 与えられたハンドラ用の設定を行う。
     * @param handler 与えられたハンドラ
     */
    public void configureLoader(ModelFileLoader handler) {
        // nop
    }

    /**
     * アクティビティを含んでいないと表示する
     */
    public void showNoActivityMessage() {
        MessageView.showWarning(
            "app", "not_contain_activity_in_template.message");
    }

    /**
     * 図名を生成する
     * @return String
     */
    public String computeDiagramName() {
        // The template name and counter are joined with no separator. For example, "Flow" and
        // counter 5 give "Flow5". The name is empty until buildDiagram has run.
        return diagramName2 + AppContext.recentHistory.getCurrentProject().activityDiagramNum++;
    }
}
