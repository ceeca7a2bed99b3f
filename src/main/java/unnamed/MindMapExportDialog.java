package unnamed;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Frame;
import java.io.File;

/**
 * マインドマップ書出し相談ダイアログ。
 * 
 */
public class MindMapExportDialog implements Command {

    private MindMapExportForm form;

    /**
     * インスタンスを生成する。
     * 
     * @param diagram UMindMapDiagram
     */
    public MindMapExportDialog(UMindMapDiagram diagram) {
        // On failure the form stays null, so a later call to chooseFile fails.
        try {
            Frame owner = (Frame) ((FrameWrapper) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            ViewSettings.setProvider(AppContext.sessionManager.getProjectPane().getWrapper());
            this.form = new MindMapExportForm(owner, diagram);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
    
    /**
     * 書出しダイアログを表示する。
     *
     * @return File 常に null
     */
    public File chooseFile() {
        this.form.setVisible(true);
        // A cancelled dialog just returns. A confirmed export puts the editor back in the default mode,
        // and the method returns null in both cases.
        if (this.form.getResult() != 1) {
            return null;
        }
        AppContext.modeManager.update(false);
        return null;
    }
}
