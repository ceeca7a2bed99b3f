package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Asks how a classifier dropped on a composite structure diagram is shown: as a structured class
 * with a parts compartment (0) or as a plain class (1). Closing the dialog without OK gives 3.
 */
public class ChoiceDialog {

    public ChoiceDialog() {
    }

    /**
     * Shows the modal choice over the active window and returns the chosen index, or 3 when the
     * dialog was closed without OK.
     */
    public int showDialog() {
        // The active window must be a FrameWrapper around a JFrame; anything else fails with
        // ClassCastException.
        ElementKey frame = (ElementKey) AppContext.sessionManager.getActiveWindow();
        List choices = new ArrayList();
        // The order of adding fixes the result: the structured form is index 0, the plain class
        // index 1.
        choices.add(ResourceManager.getInstance().getString(
                "ui.dialog.select_class_form.structured.label"));
        choices.add(ResourceManager.getInstance().getString(
                "ui.dialog.select_class_form.normal.label"));
        RadioChoiceDialog dialog = new RadioChoiceDialog(
                (JFrame) ((FrameWrapper) frame).getComponent(),
                ResourceManager.getInstance().getString("ui.dialog.select_class_form.title"),
                "app", "ask_class_form.message", choices);
        // Checked first, so a dialog closed without OK gives 3 whatever choice was marked.
        if (dialog.getResultCode() == 3) {
            return 3;
        }
        return dialog.getSelectedIndex();
    }
}
