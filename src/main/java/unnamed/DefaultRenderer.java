/*
 * Shows a modal color chooser dialog that holds one gradient panel, and reports the chosen color
 * and which button closed the dialog. reset builds the panel, the listeners and the dialog,
 * refresh shows the dialog, and then getIndex and getItem read what the OK or Cancel listener
 * stored in the shared fields.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class DefaultRenderer implements
        Renderer {

    private Color selectedColor;
    private int result; // 1: OK、2: キャンセル
    private JColorChooser chooser;
    private JDialog popupDialog;

    public DefaultRenderer() {
        super();
        selectedColor = null;
        // Starts as cancelled, so getIndex gives 2 until OK is pressed.
        result = 2;
        chooser = new JColorChooser();
    }

    public void refresh() {
        // popupDialog is created only by reset, so reset must run before this. The dialog is
        // modal, so show returns only after OK or Cancel.
        popupDialog.show();
    }

    public void reset() {
        ColorGradientSource[] panels = new ColorGradientSource[1];
        panels[0] = new ColorGradientSource();
        chooser.setChooserPanels(panels);
        ActionListener okListener =
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        selectedColor = chooser.getColor();
                        result = 1;
                    }
                };
        ActionListener cancelListener =
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        result = 2;
                    }
                };
        // The dialog's parent is the component of the current drawing style.
        popupDialog =
                JColorChooser.createDialog(((ElementKey) DrawingSettings.getStyle()).getComponent(),
                ResourceManager.getInstance().getString("ui.dialog.color_chooser.title"),
                true,
                chooser,
                okListener,
                cancelListener);
        popupDialog.setResizable(false);
    }

    public int getIndex() {
        return result;
    }

    public Paint getItem() {
        // Wraps the color stored on OK; before any OK it wraps null.
        return new ColorValue(selectedColor);
    }

    public void setColor(Color color) {
        // Only gradient panels receive the color; after reset that is the single installed panel.
        for (int i = 0; i < chooser.getChooserPanels().length; i++) {
            if (chooser.getChooserPanels()[i] instanceof ColorGradientSource) {
                ((ColorGradientSource) chooser.getChooserPanels()[i]).setColor(color);
            }
        }
    }
}
