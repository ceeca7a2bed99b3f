/*
 * Creates a flow chart by copying one from a template file. loadTemplateDiagram resolves and opens
 * the file, stopping with a message on an unreadable file or on a diagram that is missing or not a
 * flow chart. buildDiagram then runs the onTemplateLoaded hook, records the template's folder and
 * path in the application context and clones the template into the target document under the given
 * parent. templateFile, templateLoader and diagramName2 are inherited state that these methods
 * read and rewrite.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateActivityDiagramFromTemplateCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.ModelFileLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;

public class CreateFlowChartFromTemplateCommand extends CreateActivityDiagramFromTemplateCommand {
    /**
     * テンプレートとなる業務フロー図を読み込みます。
     * @param doc ドキュメント
     * @param parent 親要素
     * @return 業務フロー図
     */
    public UDiagram loadTemplateDiagram(EntityStore doc, UModelElement parent) {
        // templateFile is replaced by the resolved file; a null result stops creation without any
        // message.
        templateFile = templateLoader.resolveSaveFile(templateFile);
        if(templateFile == null){
            return null;
        }
        // An unreadable file ends with an info message rather than a warning.
        if (!templateFile.canRead()) {
            MessageView.showInfo("app", "tell_open_fail.message");
            return null;
        }

        UDiagram diagram = templateLoader.openDiagram(templateFile);
        if (diagram == null) {
            MessageView.showWarning("app", "not_contain_flow_chart_in_template.message");
            return null;
        }
        // The template's name is stored before the flow-chart check, so it is kept even when that
        // check rejects the diagram.
        diagramName2 = diagram.getNameString();
        if (!ActivityDiagramUtil.isFlowChart(diagram)) {
            MessageView.showWarning("app", "not_contain_flow_chart_in_template.message");
            return null;
        }
        // Lanes are adjusted on the loaded template, before it is cloned.
        SwimlaneUtils.adjustDiagramLanes(diagram);
        return diagram;
    }

    /**
     * テンプレートからダイアグラムを作成します。
     * @param doc ドキュメント
     * @param parent 親要素
     * @return ダイアグラム
     */
    public UDiagram buildDiagram(EntityStore doc, UModelElement parent) {
        UDiagram diagram = loadTemplateDiagram(doc, parent);
        if (diagram == null) {
            return null;
        }
        // The hook sees the loaded template, not the clone, and runs before the path is recorded.
        onTemplateLoaded(diagram);
        // Folder and path are recorded only after a successful load, so a rejected template never
        // reaches the recent history.
        AppContext.setFlowchartTemplatePath(templateFile.getParent());
        String filePath = templateFile.getAbsolutePath();
        AppContext.recentHistory.addFlowChartTemplate(filePath);
        // The diagram returned is the clone in doc, not the loaded template.
        return templateLoader.cloneDiagram(doc, parent, diagram);
    }

    /**
     * テンプレートが読み込まれた後に呼び出されます。
     * @param template 読み込んだダイアグラム
     */
    public void onTemplateLoaded(UDiagram template) {
    }

    public void configureLoader(ModelFileLoader op) {
        // Every loader configured by this command is switched to simple load.
        op.setSimpleLoad(true);
    }

    public void showNoActivityMessage() {
        MessageView.showWarning("app", "not_contain_flow_chart_in_template.message");
    }
}
