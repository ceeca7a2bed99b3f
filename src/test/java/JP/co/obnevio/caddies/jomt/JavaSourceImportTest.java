package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.golf.util.ProgressDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import unnamed.AppContext;
import unnamed.ClassChooserDialog;
import unnamed.ElementUtil;
import unnamed.ImportFileChooser;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;

/**
 * The Java import of the File menu: the files chosen, parsed by JavaSourceParser into the open
 * project, their type names bound to classes and namespaces, the chosen attributes turned into
 * associations; and the sources it refuses.
 */
public class JavaSourceImportTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, ".jude");
        settings.mkdirs();
        java.nio.file.Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));
        Jude.main(new String[0]);
        for (Frame each : Frame.getFrames()) {
            if (each instanceof JFrame && each.isVisible() && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(),
            "managementview.menu.file.new"));
        SwingUtilities.invokeAndWait(item::doClick);
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    @Test(timeout = 120000)
    public void twoClassesAreImportedWithTheirTypedFeatures() throws Exception {
        File source = write("Shop.java", "package shop;\n\n"
            + "/**\n * An order.\n */\npublic class Order {\n"
            + "    private int count = 0;\n    protected String name;\n    java.util.List lines;\n"
            + "    Customer customer;\n\n"
            + "    public java.util.List find(String text, int limit) {\n        return null;\n    }\n}\n\n"
            + "class Customer {\n    Order[] orders;\n}\n");
        importJava(source);

        // The chooser offers the attributes typed by a class that is neither primitive nor in
        // java.lang; only customer is left checked.
        ClassChooserDialog chooser = showing(ClassChooserDialog.class);
        onEdt(() -> {
            JTable table = find(chooser, JTable.class);
            List<String> offered = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                String name = ((UModelElement) table.getValueAt(row, 1)).getNameString();
                offered.add(name);
                table.setValueAt(name.equals("customer"), row, 0);
            }
            offered.sort(null);
            assertEquals(Arrays.asList("customer", "lines", "orders"), offered);
            button(chooser, "OK").doClick();
            return null;
        });
        assertTrue(closeProgress().contains("Done."));

        onEdt(() -> {
            UNamespace shop = (UNamespace) child(ElementUtil.getModel(doc()), "shop");
            UClassifier order = (UClassifier) child(shop, "Order");
            UClassifier customer = (UClassifier) child(shop, "Customer");
            assertEquals("An order.", order.getDefinition().getBody());
            assertEquals(Arrays.asList("count:int", "name:java.lang.String", "lines:java.util.List"),
                typed(order.getStructuralFeatures()));
            assertEquals("0", ((UAttribute) order.getStructuralFeatures().get(0)).getInitialValue()
                .getBody().getBody());
            assertEquals(Arrays.asList("orders:shop.Order"), typed(customer.getStructuralFeatures()));
            UOperation find = (UOperation) order.getBehavioralFeatures().get(0);
            assertEquals("find", find.getNameString());
            assertEquals(Arrays.asList(":java.util.List", "text:java.lang.String", "limit:int"),
                typed(find.getParameters()));
            // The checked attribute is now an association from Order to Customer.
            UAssociationEnd end = (UAssociationEnd) customer.getAssociationEnds().get(0);
            UAssociation association = end.getAssociation();
            assertEquals("customer", association.getConnection(1).getNameString());
            assertEquals(order, association.getConnection(0).getType());
            return null;
        });
    }

    @Test(timeout = 120000)
    public void aSourceItCannotReadChangesNothing() throws Exception {
        String[][] cases = {
            {"Broken.java", "package broken;\npublic class Broken {\n    int x = ;\n}\n",
                "tell_not_imported.message", "Encountered \";\" at line 3, column 13."},
            {"Generic.java", "package broken;\npublic class Generic {\n    java.util.List<String> names;\n}\n",
                "unsupported_import_jdk5.message", "Failed."},
        };
        for (String[] each : cases) {
            int elements = onEdt(() -> doc().getAllElements().size());
            importJava(write(each[0], each[1]));
            assertEquals(ResourceManager.getAppMessages().getString(each[2]), message());
            String progress = closeProgress();
            assertTrue(progress, progress.contains(each[3]));
            // The expected tokens of the message are those of the parser's own kinds.
            assertFalse(progress, progress.contains("\"interface\""));
            assertEquals(elements, onEdt(() -> doc().getAllElements().size()).intValue());
            assertNull(onEdt(() -> child(ElementUtil.getModel(doc()), "broken")));
        }
    }

    private static unnamed.ModelDocument doc() {
        return AppContext.currentSession.getCurrentProject().doc;
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** File > Import Java Source, the file chosen in its dialog. */
    private static void importJava(File source) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(),
            "managementview.menu.file.import_java"));
        SwingUtilities.invokeLater(item::doClick);
        ImportFileChooser dialog = showing(ImportFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFiles(new File[] {source});
            chooser.approveSelection();
            return null;
        });
    }

    /** Waits for the import to end, closes its progress dialog and returns the dialog's text. */
    private static String closeProgress() throws Exception {
        ProgressDialog progress = showing(ProgressDialog.class);
        AbstractButton close = onEdt(() -> button(progress, "Close"));
        JudeWindowTest.waitFor(close::isEnabled);
        String text = onEdt(() -> text(progress));
        SwingUtilities.invokeAndWait(close::doClick);
        return text;
    }

    /** The text of the next message dialog, which is then closed. */
    private static String message() throws Exception {
        AtomicReference<Window> shown = new AtomicReference<>();
        JudeWindowTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof javax.swing.JDialog
                        && find((Container) window, javax.swing.JOptionPane.class) != null) {
                    shown.set(window);
                    return true;
                }
            }
            return false;
        });
        return onEdt(() -> {
            String text = ((javax.swing.JOptionPane) find((Container) shown.get(),
                javax.swing.JOptionPane.class)).getMessage().toString();
            shown.get().dispose();
            return text;
        });
    }

    private static <W extends Window> W showing(Class<W> kind) throws Exception {
        AtomicReference<W> shown = new AtomicReference<>();
        JudeWindowTest.waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (kind.isInstance(window) && window.isShowing()) {
                    shown.set(kind.cast(window));
                    return true;
                }
            }
            return false;
        });
        return shown.get();
    }

    private static <C> C find(Container container, Class<C> kind) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                return kind.cast(child);
            }
            if (child instanceof Container) {
                C found = find((Container) child, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component child : container.getComponents()) {
            if (child instanceof JTextComponent) {
                text.append(((JTextComponent) child).getText());
            } else if (child instanceof JLabel) {
                text.append(((JLabel) child).getText());
            } else if (child instanceof Container) {
                text.append(text((Container) child));
            }
        }
        return text.toString();
    }

    private static UModelElement child(UNamespace owner, String name) {
        for (Object each : owner.getAllOwnedElements()) {
            if (name.equals(((UModelElement) each).getNameString())) {
                return (UModelElement) each;
            }
        }
        return null;
    }

    /** "name:type" of each feature, the type named with its packages. */
    private static List<String> typed(List<?> features) {
        List<String> result = new ArrayList<>();
        for (Object each : features) {
            UClassifier type = each instanceof UAttribute ? ((UAttribute) each).getType()
                : ((UParameter) each).getType();
            String name = type.getNameString();
            for (UNamespace ns = type.getNamespace(); ns != null && ns != ElementUtil.getModel(doc());
                    ns = ns.getNamespace()) {
                name = ns.getNameString() + "." + name;
            }
            result.add(((UModelElement) each).getNameString() + ":" + name);
        }
        return result;
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        return JudeWindowTest.onEdt(call);
    }
}
