package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorChooserComponentFactory;

/**
 * The chooser panel of the color dialog (DefaultRenderer): picks the color from hue, saturation
 * and brightness gradients. The gradients are those of Swing's HSV chooser panel, which this
 * panel shows and installs on the same chooser.
 */
public class ColorGradientSource extends AbstractColorChooserPanel {

    // 色相・彩度・明度のパネル
    private AbstractColorChooserPanel hsbPanel;

    public ColorGradientSource() {
        super();
        // The default panels are swatches, HSV, HSL, RGB and CMYK.
        hsbPanel = ColorChooserComponentFactory.getDefaultChooserPanels()[1];
    }

    public void installChooserPanel(JColorChooser enclosingChooser) {
        super.installChooserPanel(enclosingChooser);
        // The inner panel is installed on the same chooser, so it reads and writes that chooser's
        // selection model itself.
        hsbPanel.installChooserPanel(enclosingChooser);
    }

    public void uninstallChooserPanel(JColorChooser enclosingChooser) {
        // Uninstalling runs in the reverse order of installChooserPanel: the inner panel leaves
        // the chooser first.
        hsbPanel.uninstallChooserPanel(enclosingChooser);
        super.uninstallChooserPanel(enclosingChooser);
    }

    protected void buildChooser() {
        setLayout(new BorderLayout());
        add(hsbPanel, BorderLayout.CENTER);
    }

    public void updateChooser() {
        hsbPanel.updateChooser();
    }

    public String getDisplayName() {
        return hsbPanel.getDisplayName();
    }

    public Icon getSmallDisplayIcon() {
        return hsbPanel.getSmallDisplayIcon();
    }

    public Icon getLargeDisplayIcon() {
        return hsbPanel.getLargeDisplayIcon();
    }

    /**
     * Selects the color in the chooser the panel is installed on.
     */
    public void setColor(Color color) {
        // This works only once the panel is installed. Before that there is no chooser to take the
        // selection model from.
        getColorSelectionModel().setSelectedColor(color);
    }
}
