package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.util.ProgressDialog;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import unnamed.ClassChooserDialog;
import unnamed.ElementUtil;
import unnamed.ImportFileChooser;
import unnamed.ResourceManager;

/**
 * The Java import of the File menu: the files chosen, parsed by JavaSourceParser into the open
 * project, their type names bound to classes and namespaces, the chosen attributes turned into
 * associations; and the sources it refuses.
 */
public class JavaSourceImportTest extends JudeTestSupport {

    /**
     * There is no watcher here: these tests drive the chooser, the class chooser and the option
     * pane themselves. A watcher would close them first.
     */
    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
    }

    @Test(timeout = 120000)
    public void twoClassesAreImportedWithTheirTypedFeatures() throws Exception {
        File source = write("Shop.java", "package shop;\n\n"
            + "/**\n * An order.\n */\npublic class Order {\n"
            + "    private int count = 0;\n    protected String name;\n    java.util.List lines;\n"
            + "    Customer customer;\n\n"
            + "    public java.util.List find(String text, int limit) {\n        return null;\n    }\n}\n\n"
            + "class Customer {\n    Order[] orders;\n}\n");
        // Nothing in this class sets choose, so the file is picked in the chooser by importJava.
        importJava(source);

        // The chooser offers the attributes typed by a class that is neither primitive nor in
        // java.lang; only customer is left checked.
        ClassChooserDialog chooser = dialog(ClassChooserDialog.class);
        // Column 0 holds the check box and column 1 the element. Only the row named customer is
        // left checked.
        onEdt(() -> {
            JTable table = find(chooser, JTable.class);
            List<String> offered = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                String name = ((UModelElement) table.getValueAt(row, 1)).getNameString();
                offered.add(name);
                table.setValueAt(name.equals("customer"), row, 0);
            }
            // Sorted, so the assertion does not depend on the order of the rows.
            offered.sort(null);
            // count (int) and name (java.lang.String) are not offered. lines, orders and customer
            // are.
            assertEquals(Arrays.asList("customer", "lines", "orders"), offered);
            button(chooser, "OK").doClick();
            return null;
        });
        // The progress dialog says Done only after OK, so the chooser must be answered first.
        assertTrue(closeProgress().contains("Done."));

        onEdt(() -> {
            UNamespace shop = (UNamespace) child(ElementUtil.getModel(doc()), "shop");
            UClassifier order = (UClassifier) child(shop, "Order");
            UClassifier customer = (UClassifier) child(shop, "Customer");
            assertEquals("An order.", order.getDefinition().getBody());
            // typed() names each type with its packages, so String reads java.lang.String.
            assertEquals(Arrays.asList("count:int", "name:java.lang.String", "lines:java.util.List"),
                typed(order.getStructuralFeatures()));
            assertEquals("0", ((UAttribute) order.getStructuralFeatures().get(0)).getInitialValue()
                .getBody().getBody());
            // An Order[] attribute is typed by the element class, shop.Order.
            assertEquals(Arrays.asList("orders:shop.Order"), typed(customer.getStructuralFeatures()));
            UOperation find = (UOperation) order.getBehavioralFeatures().get(0);
            assertEquals("find", find.getNameString());
            // The first parameter has no name and carries the return type.
            assertEquals(Arrays.asList(":java.util.List", "text:java.lang.String", "limit:int"),
                typed(find.getParameters()));
            // The checked attribute is now an association from Order to Customer.
            UAssociationEnd end = (UAssociationEnd) customer.getAssociationEnds().get(0);
            UAssociation association = end.getAssociation();
            // Connection 1 is the end named after the attribute. Connection 0 is typed by the
            // class that declared it.
            assertEquals("customer", association.getConnection(1).getNameString());
            assertEquals(order, association.getConnection(0).getType());
            return null;
        });
    }

    @Test(timeout = 120000)
    public void aSourceItCannotReadChangesNothing() throws Exception {
        // Each case holds the file name, the source, the key of the option pane's message, and the
        // text expected in the progress dialog.
        String[][] cases = {
            {"Broken.java", "package broken;\npublic class Broken {\n    int x = ;\n}\n",
                "tell_not_imported.message", "Encountered \";\" at line 3, column 13."},
            {"Generic.java", "package broken;\npublic class Generic {\n    java.util.List<String> names;\n}\n",
                "unsupported_import_jdk5.message", "Failed."},
        };
        for (String[] each : cases) {
            // Counted before the import, so an import that left any element behind fails.
            int elements = onEdt(() -> doc().getAllElements().size());
            importJava(write(each[0], each[1]));
            // The option pane is read and closed before the progress dialog, whose Close button
            // waits behind it.
            assertEquals(ResourceManager.getAppMessages().getString(each[2]), message());
            String progress = closeProgress();
            assertTrue(progress, progress.contains(each[3]));
            // The expected tokens of the message are those of the parser's own kinds.
            assertFalse(progress, progress.contains("\"interface\""));
            assertEquals(elements, onEdt(() -> doc().getAllElements().size()).intValue());
            // The package named in the source is not created either.
            assertNull(onEdt(() -> child(ElementUtil.getModel(doc()), "broken")));
        }
    }

    @Test(timeout = 120000)
    public void anArrayInitializerKeepsEveryTokenOfItsElements() throws Exception {
        importJava(write("Grid.java", "package grid;\npublic class Grid {\n    int[] sizes = {1 + 2, 3};\n}\n"));
        assertTrue(closeProgress().contains("Done."));
        UAttribute sizes = onEdt(() -> (UAttribute) ((UClassifier) child((UNamespace)
            child(ElementUtil.getModel(doc()), "grid"), "Grid")).getStructuralFeatures().get(0));
        // Whitespace is dropped but every token is kept: "{1 + 2, 3}" becomes "{1+2,3}".
        assertEquals("{1+2,3}", onEdt(() -> sizes.getInitialValue().getBody().getBody()));
    }

    /** File > Import Java Source, the file chosen in its dialog. */
    private static void importJava(File source) throws Exception {
        // Clicked later, because the chooser is modal and would block a waiting click.
        later(menuItem("managementview.menu.file.import_java")::doClick);
        ImportFileChooser dialog = dialog(ImportFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            chooser.setSelectedFiles(new File[] {source});
            chooser.approveSelection();
            return null;
        });
    }

    /** Waits for the import to end, closes its progress dialog and returns the dialog's text. */
    private static String closeProgress() throws Exception {
        ProgressDialog progress = dialog(ProgressDialog.class);
        AbstractButton close = onEdt(() -> button(progress, "Close"));
        // Close is enabled once the import ends. waitFor polls every 100 ms with no limit of its
        // own.
        waitFor(close::isEnabled);
        // The text is read before the click, while the dialog still shows it.
        String text = text(progress);
        // This waits for the click, so the dialog is gone before the next step.
        SwingUtilities.invokeAndWait(close::doClick);
        return text;
    }

    /** "name:type" of each feature, the type named with its packages. */
    private static List<String> typed(List<?> features) {
        List<String> result = new ArrayList<>();
        for (Object each : features) {
            // Anything that is not an attribute is cast to a parameter, so other kinds of feature
            // fail here.
            UClassifier type = each instanceof UAttribute ? ((UAttribute) each).getType()
                : ((UParameter) each).getType();
            String name = type.getNameString();
            // Walks up to the model, leaving the model's own name out. For example, String in lang
            // in java gives "java.lang.String".
            for (UNamespace ns = type.getNamespace(); ns != null && ns != ElementUtil.getModel(doc());
                    ns = ns.getNamespace()) {
                name = ns.getNameString() + "." + name;
            }
            result.add(((UModelElement) each).getNameString() + ":" + name);
        }
        return result;
    }
}
