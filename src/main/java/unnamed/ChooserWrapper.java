/*
 * Forwards two settings to the chooser held by ChooserBase: each setter first casts it to
 * ChooserImpl, so a chooser of any other class throws ClassCastException.
 */
package unnamed;

import javax.swing.JFileChooser;

public class ChooserWrapper extends ChooserBase {
    public ChooserWrapper(JFileChooser fileChooser) {
        super(fileChooser);
    }

    public void setFilterName(String fileName) {
        ChooserImpl chooser = (ChooserImpl) (fileChooser);
        chooser.setDiagramType(fileName);
    }

    public void setOptionEnabled(boolean enabled) {
        ChooserImpl chooser = (ChooserImpl) (fileChooser);
        chooser.setFlowChart(enabled);
    }
}
