package unnamed;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ViewPanel extends ViewBase implements DrawingHost {
    public JDialog dialog;

    /**
     * In the modal case, the context must be a FrameWrapper whose component is a JFrame, or a
     * ClassCastException is thrown. A non-modal dialog has no owner. Other methods need dialog set
     * here first.
     */
    public Context createComponentView(InteractionContext ourViewContext, boolean ModalType) {

        if (ModalType) {
            dialog = new JDialog(
                    (JFrame) ((FrameWrapper) ourViewContext).getComponent()
                    , true
            );
        } else {
            dialog = new JDialog();
        }
        DialogWrapper result= new DialogWrapper(dialog);
        addView(result);
        return result;
    }

    public void repaintView() {
        dialog.dispose();
    }

    /**
     * theColor must be a ColorValue.
     */
    public void setLayer(Paint theColor) {
        java.awt.Color c = ((ColorValue) theColor).getColor();
        dialog.setBackground(c);
    }

    @Override
    public DiagramEditor getParentView() {
        Container cp = dialog.getContentPane();
        // Each call wraps the content pane in a new object; nothing is cached.
        return new ComponentBase(cp);
    }

    @Override
    public Descriptor getCanvas() {
        return new DialogWrapper(dialog);
    }

}
