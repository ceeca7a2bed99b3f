package unnamed;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Frame;

/**
 * The export file dialog for a mind map: the file is named after the diagram at first.
 */
public class MindMapExportForm extends ExportFileDialog {

    public MindMapExportForm(Frame owner, UMindMapDiagram diagram) {
        // The diagram's name is the initial file name; the diagram itself is not kept.
        super(owner, diagram.getNameString());
    }

    /**
     * @return 1 when the user chose to export, 2 otherwise
     */
    public int getResult() {
        return getOption();
    }
}
