/*
 * Shows the text supplied by the controller, which is cast to OverviewWindow, in a modeless dialog
 * with an editable monospaced pane. The pane can switch between that object's toAscii and toJis
 * output. The convert button's label names the format that a click will switch to, so it also
 * records which format is shown, and deactivate reads it to refresh the pane in the current
 * format. activate builds every component and must run before deactivate, showText or any of the
 * static accessors.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class TextConversionDialog extends EmptyComponent implements
        CompositeFactoryImpl {

    /**
     * Created anew on each activate call; Close hides it without disposing it.
     */
    private JDialog dialog;

    private JTextPane textPane;

    private JButton convertButton;

    private JPopupMenu popupMenu;

    public void activate() {
        dialog = new JDialog();
        // The controller's context becomes a wrapper around the new dialog before any component is
        // built.
        controller.setContext(new DialogWrapper(dialog));
        textPane = new JTextPane();
        DefaultStyledDocument doc = new DefaultStyledDocument();
        textPane.setStyledDocument(doc);
        textPane.setDocument(doc);
        SimpleAttributeSet sa = new SimpleAttributeSet();
        StyleConstants.setSpaceBelow(sa, -5f);
        textPane.setParagraphAttributes(sa, true);
        textPane.setFont(new Font("Monospaced", Font.PLAIN, 14));

        JScrollPane jScrollPane2 = new JScrollPane(textPane);
        jScrollPane2.setWheelScrollingEnabled(true);
        jScrollPane2.setPreferredSize(new Dimension(500, 500));
        // A titled border with 5-pixel padding is wrapped around the scroll pane's own border,
        // which is kept innermost.
        jScrollPane2.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder("Plain Text"), BorderFactory
                        .createEmptyBorder(5, 5, 5, 5)), jScrollPane2
                .getBorder()));

        JPanel jPanel1 = new JPanel(new BorderLayout());

        JPanel panel = new JPanel();

        JButton selectAllButton = new JButton("Select All");
        JButton copyButton = new JButton("Copy");
        convertButton = new JButton("To JIS");
        JButton closeButton = new JButton("Close");

        selectAllButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).selectAll();
            }
        });

        copyButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).copy();
            }
        });

        // Example: with the label "To JIS", a click shows the toJis text and relabels the button
        // "To ASCII". Any other label is reported through ErrorReporter and changes nothing.
        convertButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                String current = getConvertButton(TextConversionDialog.this).getText();
                if (current.equals("To ASCII")) {
                    getConvertButton(TextConversionDialog.this).setText("To JIS");
                    getTextPane(TextConversionDialog.this).setText(getConverter().toAscii());
                } else if (current.equals("To JIS")) {
                    getConvertButton(TextConversionDialog.this).setText("To ASCII");
                    getTextPane(TextConversionDialog.this).setText(getConverter().toJis());
                } else {
                    ErrorReporter.reportImpossibleAction();
                }
            }
        });

        closeButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The overview window is closed before the dialog is hidden. The dialog is only
                // hidden, not disposed.
                AppContext.sessionManager.closeOverview();
                getDialog(TextConversionDialog.this).setVisible(false);
            }
        });

        panel.add(selectAllButton);
        panel.add(copyButton);
        panel.add(convertButton);
        panel.add(closeButton);

        // The "Center" and "South" strings are BorderLayout constraints: text above, buttons
        // below.
        jPanel1.add("Center", jScrollPane2);
        jPanel1.add("South", panel);

        dialog.setContentPane(jPanel1);

        // The popup repeats Copy and Select All and adds Cut and Paste, all acting on the text
        // pane.
        popupMenu = new JPopupMenu();

        popupMenu.add(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).copy();
            }
        }).setText("Copy");

        popupMenu.add(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).selectAll();
            }
        }).setText("Select All");

        popupMenu.add(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).cut();
            }
        }).setText("Cut");

        popupMenu.add(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getTextPane(TextConversionDialog.this).paste();
            }
        }).setText("Paste");

        textPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The popup opens only when the press carries the right-button modifier, and the
                // event is consumed so the press goes no further.
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    getPopupMenu(TextConversionDialog.this).show(getTextPane(TextConversionDialog.this), e.getX(), e.getY());
                    e.consume();
                }
            }
        });

        // Packing first gives the dialog its real size, which centering needs before the dialog is
        // shown.
        dialog.pack();
        IconLoader.centerWindow(dialog);
        dialog.setVisible(true);
    }

    /**
     * The label "To ASCII" means JIS text is on screen, so the JIS text is fetched again; "To JIS"
     * means ASCII. An unexpected label is reported instead.
     */
    public void deactivate() {
        String text = convertButton.getText();
        if (text.equals("To ASCII")) {
            showText(getConverter().toJis());
        } else if (text.equals("To JIS")) {
            showText(getConverter().toAscii());
        } else {
            ErrorReporter.reportImpossibleAction();
        }
    }

    /**
     * Throws ClassCastException if the controller is not an OverviewWindow.
     */
    private OverviewWindow getConverter() {
        return (OverviewWindow) controller;
    }

    public void refresh() {
        SwingUtilities.updateComponentTreeUI(component);
    }

    /**
     * A new wrapper is returned on every call.
     */
    public Context getOwner() {
        return new OwnedWindowDialog(dialog);
    }

    /**
     * The caret goes to the start and the selection is cleared, so no replaced text is left
     * selected.
     */
    private void showText(String text) {
        textPane.setText(text);
        textPane.moveCaretPosition(0);
        textPane.select(0, 0);
    }

    /**
     * Static accessors let the anonymous listeners reach the private fields of a given instance.
     */
    public static JTextPane getTextPane(TextConversionDialog o) {
        return o.textPane;
    }

    public static JPopupMenu getPopupMenu(TextConversionDialog o) {
        return o.popupMenu;
    }

    public static JButton getConvertButton(TextConversionDialog o) {
        return o.convertButton;
    }

    public static OverviewWindow getConverter(TextConversionDialog o) {
        return o.getConverter();
    }

    public static JDialog getDialog(TextConversionDialog o) {
        return o.dialog;
    }
}
