/*
 * Creates a new mind map diagram by copying a diagram stored in a template file. setParameter
 * keeps the given path only if the file exists. buildDiagram then lets the template handler
 * resolve the file, checks that it can be read, opens its diagram, records the template folder and
 * path, and clones the diagram into the given store under the parent model. createModel afterwards
 * post-processes that clone, and computeDiagramName uses the template diagram's name as a prefix.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.io.File;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.ModelFileLoader;

/**
 * テンプレートからマインドマップを新規作成コマンド
 *
 */
public class CreateMindmapFromTemplateCommand extends CreateMindMapDiagramFromPrjCommand {
    // テンプレートファイル
    private File templateFile = null;
    // マインドマップ図
    public UMindMapDiagram mindMapDiagram = null;
    /**
     * 図の名前
     */
    private String templateDiagramName = "";

    /**
     * テンプレートハンドラ
     */
    private ModelFileLoader templateHandler
            = new ModelFileLoader("MindMap");

    /**
     * {@inheritDoc}
     */
    public void setParameter(String uri) {
        // An empty path leaves templateFile as it was. A path to a missing file clears it to null,
        // so buildDiagram then starts with no file.
        if (!uri.equals("")) {
            templateFile = new File(uri);
            if (!templateFile.exists()) {
                templateFile = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public UDiagram buildDiagram(EntityStore entityStore, UModelElement parentModel) {
        // テンプレートハンドラにテンプレートファイルをわたす
        templateFile = templateHandler.resolveSaveFile(templateFile);

        // ファイル選択されなかったときは処理を終了する
        if (templateFile == null) {
            return null;
        }

        // A file that resolved but cannot be read shows an info message and creates nothing.
        if (!templateFile.canRead()) {
            MessageView.showInfo("app",
                    "tell_open_fail.message");
            return null;
        }

        // 図を取得
        UDiagram diagram = templateHandler.openDiagram(templateFile);

        // マインドマップがない場合
        if (diagram == null) {
            MessageView.showWarning("app",
                    "not_contain_mindmap_in_template.message");
            return null;
        }
        // 図の名前を設定
        templateDiagramName = diagram.getNameString();

        // The template folder and the absolute path are recorded only after the diagram has opened
        // successfully.
        AppContext.setMindmapTemplatePath(templateFile.getParent());
        
        String path = templateFile.getAbsolutePath();
        AppContext.recentHistory.addMMTemplate(path);

        // 図をクローン
        mindMapDiagram = (UMindMapDiagram) templateHandler.cloneDiagram(entityStore,
                parentModel, diagram);

        // The clone is also kept in mindMapDiagram because createModel reads that field.
        return mindMapDiagram;
    }

    /**
     * Diagramの後処理。<br>
     *
     * @param diagram マインドマップ図
     */
    private void postProcessDiagram(UMindMapDiagram diagram) {
        if (diagram != null) {
            MMTopicUtil.applyDefaultFontStyles(diagram);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void createModel() throws IllegalModelTypeException {
        // Default font styles are applied only when the handler reports a conversion, and only if
        // a clone was made.
        if (templateHandler.isConverted()) {
            postProcessDiagram(mindMapDiagram);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean shouldOpenEditor() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public String computeDiagramName() {
        // The project counter is post-incremented, so each call gives a new suffix. With name
        // "Plan" and counter 3 this returns "Plan3" and leaves the counter at 4.
        return templateDiagramName + AppContext.recentHistory.getCurrentProject().mindMapDiagramNum++;
    }

}
