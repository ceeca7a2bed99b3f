package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jcontrol.AddHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AddFileDialog;
import unnamed.AppContext;
import unnamed.ElementUtil;
import unnamed.HyperlinkInfoDialog;
import unnamed.HyperlinkPanel;
import unnamed.HyperlinkUtil;
import unnamed.ModelTreeDialog;
import unnamed.PresentationRef;
import unnamed.ResourceManager;
import unnamed.TreeHelper;
import unnamed.UrlInputDialog;
import unnamed.ViewCanvas;

/**
 * Hyperlinks, which edition "J" only opens, edited in edition "P" behind the licence check (the
 * edition set by the test's own bundle, no licence file): links to a file, a URL and a model
 * element added in the Edit Hyperlinks dialog of a class's popup, edited, followed from the
 * popup and deleted. The browser the program starts is a script of the test, named by the
 * test's bundle as the settings name one.
 */
public class HyperlinkEditionTest extends EditionSupport {

    private static File opened;

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        start("P");
        // A "browser" that notes what it was asked to open.
        opened = new File(folder.getRoot(), "opened.txt");
        File browser = new File(folder.getRoot(), "browser");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + opened.getPath() + "\n").getBytes());
        browser.setExecutable(true);
        ResourceBundle browsers = new ListResourceBundle() {
            protected Object[][] getContents() {
                Object[][] commands = new Object[6][];
                for (int i = 0; i < 6; i++) {
                    commands[i] = new Object[] {"default_browser_command_other_os" + i, browser.getPath()};
                }
                return commands;
            }
        };
        ResourceManager.getInstance().addBundle(browsers);
    }

    @Test(timeout = 120000)
    public void linksToAFileAUrlAndAModelElementAreAddedEditedFollowedAndDeleted() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("DefaultSelectionMode");
        List<UClassifier> classes = modelsOf(diagram(), UClassifier.class);
        UPresentation first = onEdt(() -> (UPresentation) diagram().getPresentations().get(1));
        UClassifier second = classes.get(1);
        File spec = new File(folder.getRoot(), "spec.txt");
        Files.write(spec.toPath(), "spec".getBytes());

        HyperlinkPanel links = editHyperlinks(canvas);
        answer(AddFileDialog.class, dialog -> find(dialog, JTextField.class).setText(spec.getPath()));
        press(links, "AddHyperlinkFile", 1);
        answer(UrlInputDialog.class, dialog -> find(dialog, JTextField.class).setText("http://example.org/spec"));
        press(links, "AddHyperlinkUrl", 2);
        answer(ModelTreeDialog.class, dialog -> selectNode(find(dialog, JTree.class), second));
        press(links, "AddHyperlinkModel", 3);
        // The URL edited: its row selected, the dialog shows it, another is typed.
        onEdt(() -> {
            links.table.setRowSelectionInterval(1, 1);
            return null;
        });
        answer(UrlInputDialog.class, dialog -> {
            assertEquals("http://example.org/spec", find(dialog, JTextField.class).getText());
            find(dialog, JTextField.class).setText("http://example.org/other");
        });
        press(links, "EditHyperlink", 3);
        waitFor(() -> link(first, 1).getName().equals("http://example.org/other"));
        close();
        assertEquals("file", onEdt(() -> link(first, 0).getType()));
        assertEquals(spec.getName(), onEdt(() -> link(first, 0).getName()));
        assertEquals(second.getId(), onEdt(() -> link(first, 2).getName()));

        // Followed from the popup: the file and the URL in the browser, the class in the tree.
        popup(canvas, 103, 126, "OpenHyperlinkFromDgm%0");
        popup(canvas, 103, 126, "OpenHyperlinkFromDgm%1");
        waitFor(() -> opened.exists() && Files.readAllLines(opened.toPath()).size() == 2);
        List<String> browsed = Files.readAllLines(opened.toPath());
        assertTrue(browsed.toString(), browsed.get(0).startsWith("file:") && browsed.get(0).endsWith(spec.getName()));
        assertEquals("http://example.org/other", browsed.get(1));
        popup(canvas, 103, 126, "OpenHyperlinkFromDgm%2");
        assertEquals(second, onEdt(() -> {
            JTree tree = (JTree) ((TreeHelper) AppContext.sessionManager.getDiagramWindow().getMainView()
                .getWrapper()).getComponent();
            return ((PresentationRef) ((DefaultMutableTreeNode) tree.getSelectionPath()
                .getLastPathComponent()).getUserObject()).getElement();
        }));

        // A link to a file that is gone is marked in the dialog; deleted, the other two remain.
        HyperlinkPanel again = editHyperlinks(canvas);
        File gone = new File(folder.getRoot(), "gone.txt");
        answer(AddFileDialog.class, dialog -> find(dialog, JTextField.class).setText(gone.getPath()));
        press(again, "AddHyperlinkFile", 4);
        HyperlinkPanel shown = again;
        String row = onEdt(() -> cell(shown, 3));
        assertTrue(row, row.contains(HyperlinkPanel.unavailableFileLabel));
        onEdt(() -> {
            shown.table.setRowSelectionInterval(0, 1);
            return null;
        });
        press(again, "DelHyperlink", 2);
        close();
        assertEquals(2, onEdt(() -> HyperlinkUtil.getHyperlinks(first).size()).intValue());
        assertEquals(second.getId(), onEdt(() -> link(first, 0).getName()));
    }

    @Test(timeout = 120000)
    public void aUrlLinkOtherThanHttpKeepsItsHostPortQueryAndFragment() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        UPresentation only = onEdt(() -> (UPresentation) diagram().getPresentations().get(1));
        HyperlinkPanel links = editHyperlinks(canvas);
        answer(UrlInputDialog.class, dialog -> find(dialog, JTextField.class).setText("https://example.org:8443/spec?v=2#top"));
        press(links, "AddHyperlinkUrl", 1);
        close();
        assertEquals("https://example.org:8443/spec?v=2#top", onEdt(() -> link(only, 0).getName()));
    }

    @Test(timeout = 120000)
    public void theDiagramsAndTheProjectsLinkIsDeletedByItsIndex() throws Exception {
        newDiagram("managementview.menu.diagram.class_diagram");
        UModelElement[] owners = {diagram(), onEdt(() -> ElementUtil.getCurrentModel())};
        for (UModelElement owner : owners) {
            Hyperlink link = new Hyperlink();
            link.setOwner(owner);
            link.setType("url");
            link.setName("http://example.org/spec");
            AddHyperlinkCommand add = new AddHyperlinkCommand();
            add.setHyperlink(link);
            perform(add);
        }
        perform("DeleteHyperlinkFromDgm%0");
        // The project's item works on the element selected in the Structure tree.
        selectInTree(owners[1]);
        perform("DeleteHyperlinkFromPrj%0");
        for (UModelElement owner : owners) {
            assertEquals(0, onEdt(() -> HyperlinkUtil.getHyperlinks(owner).size()).intValue());
        }
    }

    /** Opens Hyperlink > Edit Hyperlinks... of the first class's popup. */
    private static HyperlinkPanel editHyperlinks(ViewCanvas canvas) throws Exception {
        leaveOpen.add(HyperlinkInfoDialog.class);
        popupLater(canvas, 103, 126, "HyperlinkInfoFromDgm");
        HyperlinkInfoDialog info = dialog(HyperlinkInfoDialog.class);
        return onEdt(() -> find(info, HyperlinkPanel.class));
    }

    private static void close() throws Exception {
        HyperlinkInfoDialog info = dialog(HyperlinkInfoDialog.class);
        onEdt(() -> {
            button(info, HyperlinkInfoDialog.getMessage("projectview.button.close.label")).doClick();
            return null;
        });
        leaveOpen.clear();
    }

    /** Clicks the panel's button of that command and waits until the table has that many rows. */
    private static void press(HyperlinkPanel links, String command, int rows) throws Exception {
        later(() -> {
            for (javax.swing.AbstractButton each : all(links, javax.swing.AbstractButton.class)) {
                if (command.equals(each.getActionCommand())) {
                    each.doClick();
                }
            }
        });
        waitFor(() -> links.getRowCount() == rows && dialogs.isEmpty());
    }

    /** The next dialog of that kind gets the answer and then its OK. */
    private static void answer(Class<? extends JDialog> kind, java.util.function.Consumer<JDialog> answer) {
        dialogs.add(dialog -> {
            if (!kind.isInstance(dialog)) {
                return false;
            }
            answer.accept(dialog);
            button(dialog, HyperlinkInfoDialog.getMessage("projectview.button.ok.label")).doClick();
            return true;
        });
    }

    private static void selectNode(JTree tree, UClassifier element) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        for (int row = 0; row < tree.getRowCount(); row++) {
            TreePath path = tree.getPathForRow(row);
            Object user = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (user instanceof PresentationRef && ((PresentationRef) user).getElement() == element) {
                tree.setSelectionPath(path);
            }
        }
    }

    private static Hyperlink link(UPresentation owner, int index) {
        return (Hyperlink) HyperlinkUtil.getHyperlinks(owner).get(index);
    }

    /** The texts the dialog's table shows in the row. */
    private static String cell(HyperlinkPanel links, int row) {
        JTable table = links.table;
        StringBuilder text = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) {
            Component shown = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            List<JLabel> labels = new ArrayList<>(all((java.awt.Container) shown, JLabel.class));
            if (shown instanceof JLabel) {
                labels.add((JLabel) shown);
            }
            for (JLabel each : labels) {
                text.append(each.getText()).append(' ');
            }
        }
        return text.toString();
    }
}
