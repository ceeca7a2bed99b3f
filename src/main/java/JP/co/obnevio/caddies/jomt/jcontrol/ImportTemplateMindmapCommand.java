/*
 * Runs the template import with mindMapMode switched on and the diagram type set to MindMap.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * マインドマップテンプレートファイルからインポートをするコマンドクラスです。
 *
 */
public class ImportTemplateMindmapCommand extends ImportTemplateCommand {
    
    /**
     * 
     * インスタンスを構築する。
     */
    public ImportTemplateMindmapCommand() {
        mindMapMode = true;
        diagramType = "MindMap";
    }
}
