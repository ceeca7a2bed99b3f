/*
 * Modal dialog that shows a HyperlinkPanel for the given model and adds a Close button to that
 * panel's button area; the button's "Close" action command makes actionPerformed dispose the
 * dialog.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class HyperlinkInfoDialog extends JDialog implements ActionListener {

    public HyperlinkInfoDialog(Frame parent, IExObservable model) {
        super(parent, true);

        showHyperlinks(model);
    }

    public void showHyperlinks(IExObservable model) {

        HyperlinkPanel hplp = new HyperlinkPanel(model);

        getContentPane().add(hplp);

        // getMessage falls back to the key itself when the resource is missing, so the button
        // always has some text.
        JButton dest = new JButton(getMessage("projectview.button.close.label"));
        dest.setActionCommand("Close");
        dest.addActionListener(this);

        JPanel pp = new JPanel(new GridLayout(1, 0));
        pp.add(dest);
        hplp.getButtonPanel().add(pp);
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Only the "Close" command is handled; any other command is ignored.
        if (command.equals("Close")) {
            dispose();
        }
    }

    public static String getMessage(String key) {
        String t3 = null;

        try {
            t3 = ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            t3 = key;
        }
        return t3;
    }
}
