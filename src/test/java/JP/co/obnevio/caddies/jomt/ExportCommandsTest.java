package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.tree.TreePath;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.golf.util.ProgressDialog;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateMMTopicCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePackageFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ConfigProperties;
import unnamed.ElementUtil;
import unnamed.ExportFileDialog;
import unnamed.ExportRtfDialog;
import unnamed.ImageTransferable;
import unnamed.ModelTreeModel;
import unnamed.ResourceManager;
import unnamed.TreeSelectionDialog;
import unnamed.ViewCanvas;

/**
 * A new user's class diagram (two classes, an attribute and an operation, an association) and
 * mind map exported from the menus to images, an EMF picture, the clipboard, Java source and RTF;
 * and the message when the mind-map export finds no mind map open.
 */
public class ExportCommandsTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        // a user who copies diagrams to other applications
        newUserHome("basic.transfer.copy_all=true");
        startProgram();
        // Otherwise the watcher would close the RTF dialog before the test could fill it in.
        leaveOpen.add(ExportRtfDialog.class); // the test answers this one itself
        watchDialogs(ExportCommandsTest::answer);
        newProject();
    }

    /** Answers the dialogs as the user does; message dialogs are noted and closed. */
    private static boolean answer(JDialog window) {
        if (window instanceof ExportFileDialog) {
            // The file dialog gets the path the test put in choose, and then Create is pressed.
            find(window, JTextField.class).setText(choose[0].getPath());
            button(window, ResourceManager.getProjectViewMessages()
                .getString("ui.export_rtf_document_dialog.create.label")).doClick();
        } else if (window instanceof TreeSelectionDialog) {
            // Row 0 of the tree is pressed before OK, so the dialog has something chosen.
            press(find(window, JTree.class), 0);
            button(window, "OK").doClick();
        } else if (window instanceof ProgressDialog) {
            button(window, "Close").doClick();
        } else {
            // False leaves the dialog to the watcher, which closes it and keeps its text in
            // alerts.
            return false;
        }
        return true;
    }

    @After
    public void noAlert() {
        assertNoAlert();
    }

    @Test(timeout = 120000)
    public void classDiagramToPngJpegAndEmf() throws Exception {
        List<UClassifier> classes = newClassDiagram();
        File png = new File(folder.getRoot(), "classes.png");
        File jpeg = new File(folder.getRoot(), "classes.jpg");
        File emf = new File(folder.getRoot(), "classes.emf");
        export("managementview.menu.tool.export_image.png", png);
        export("managementview.menu.tool.export_image.jpeg", jpeg);
        export("managementview.menu.tool.export_image.emf", emf);

        // Both pictures show the figures: dark lines and letters on white.
        for (File each : new File[] {png, jpeg}) {
            BufferedImage image = ImageIO.read(each);
            assertNotNull(each.getName(), image);
            assertTrue(each.getName(), darkPixels(image) > 200);
        }

        // The metafile: its header, then records to its end record; the classes as rectangles
        // and their names as text, the association as a line.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(emf.toPath()))
            .order(ByteOrder.LITTLE_ENDIAN);
        // The file is read little-endian. The first record is the header (type 1), with the
        // signature at byte 40, the file's size at 48 and its record count at 52.
        assertEquals(1, bytes.getInt(0));
        assertEquals(0x464D4520, bytes.getInt(40));
        assertEquals(bytes.capacity(), bytes.getInt(48));
        List<Integer> types = new ArrayList<>();
        StringBuilder texts = new StringBuilder();
        // Each record holds its type at its start and its size at offset 4, so adding that size
        // steps to the next record.
        for (int at = 0; at < bytes.capacity(); at += bytes.getInt(at + 4)) {
            types.add(bytes.getInt(at));
            // In a text record (84), the character count is at offset 44 and the offset of its
            // UTF-16 text, from the record's start, is at 48. Each text found is followed by a
            // space.
            if (bytes.getInt(at) == 84) {
                int chars = bytes.getInt(at + 44);
                int offset = at + bytes.getInt(at + 48);
                for (int i = 0; i < chars; i++) {
                    texts.append(bytes.getChar(offset + 2 * i));
                }
                texts.append(' ');
            }
        }
        // The records walked must equal the header's count, and the last must be the end record
        // (14). At least two rectangles (43) stand for the classes and a line (54) for the
        // association.
        assertEquals(bytes.getInt(52), types.size());
        assertEquals(14, (int) types.get(types.size() - 1));
        assertTrue(types.toString(), types.stream().filter(t -> t == 43).count() >= 2);
        assertTrue(types.toString(), types.contains(54));
        for (UClassifier each : classes) {
            assertTrue(texts.toString(), texts.indexOf(each.getNameString()) >= 0);
        }
    }

    @Test(timeout = 120000)
    public void imageOfASelectedClassShowsNoHandles() throws Exception {
        newClassDiagram();
        // (103,104) lies just inside the first class, placed at (100,100), so only that class is
        // selected.
        click(canvas(), 103, 104);
        assertEquals(1, onEdt(() -> editor().getPresentations().length).intValue());
        File png = new File(folder.getRoot(), "selected.png");
        export("managementview.menu.tool.export_image.png", png);

        // The class alone, drawn in dark lines; no green pixel of its handles.
        BufferedImage image = ImageIO.read(png);
        assertTrue(darkPixels(image) > 50);
        long green = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // Green means the green channel exceeds both red and blue by more than 40. For
                // example (0,200,0) counts, while grey (128,128,128) gives 0 and does not.
                if (((rgb >> 8) & 0xFF) - Math.max((rgb >> 16) & 0xFF, rgb & 0xFF) > 40) {
                    green++;
                }
            }
        }
        assertEquals(0, green);
    }

    @Test(timeout = 120000)
    public void copyForOtherApplicationsPutsTheDiagramOnTheClipboard() throws Exception {
        newClassDiagram();
        // Every figure is selected before the copy. The clipboard must then hold both a picture
        // and an EMF stream for this user.
        perform("SelectAll");
        menu("managementview.menu.edit.copys.image_text");
        Transferable copied = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        assertTrue(copied.isDataFlavorSupported(ImageTransferable.imageFlavor));
        BufferedImage image = (BufferedImage) copied.getTransferData(ImageTransferable.imageFlavor);
        assertTrue(darkPixels(image) > 200);
        byte[] emf = ((InputStream) copied.getTransferData(ImageTransferable.emfFlavor)).readAllBytes();
        ByteBuffer header = ByteBuffer.wrap(emf).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x464D4520, header.getInt(40));
        assertEquals(emf.length, header.getInt(48));
    }

    @Test(timeout = 120000)
    public void classesToJavaSourceThatCompiles() throws Exception {
        List<UClassifier> classes = newClassDiagram();
        File out = folder.newFolder("java");
        // Here the chooser is answered with a folder, not a file.
        choose = new File[] {out};
        menu("managementview.menu.tool.export_java");
        // The export ends with a message, which is taken from alerts and must say "Exported".
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains("Exported"));

        // one file a class of the model, the first with its attribute and operation
        UClassifier first = classes.get(0);
        String source = new String(Files.readAllBytes(
            new File(out, first.getNameString() + ".java").toPath()), "UTF-8");
        assertTrue(source, source.contains("class " + first.getNameString())
            && source.contains(featureName(first, 0)) && source.contains(featureName(first, 1) + "("));
        assertTrue(new File(out, classes.get(1).getNameString() + ".java").exists());
        File[] sources = out.listFiles((dir, name) -> name.endsWith(".java"));
        List<String> arguments = new ArrayList<>(Arrays.asList("-d", folder.newFolder("classes").getPath()));
        for (File each : sources) {
            arguments.add(each.getPath());
        }
        // The system compiler is only there on a JDK; on a runtime without one this returns null.
        // All sources compile together into their own folder, and 0 means no errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            arguments.toArray(new String[0])));
    }

    @Test(timeout = 120000)
    public void packageChosenInTheExportDialogToRtfDocument() throws Exception {
        // The class diagram in a package, chosen in the Structure tree as the user does.
        UPackage shop = onEdt(() -> {
            CreatePackageFromPrjCommand create = (CreatePackageFromPrjCommand) CommandDispatcher
                .createCommand("CreatePackageFromPrj");
            // The command goes through the dispatcher on the EDT, and the new package is read back
            // from the command.
            create.owner = ElementUtil.getCurrentModel();
            CommandDispatcher.getInstance().execute(create);
            return create.createdPackage;
        });
        List<UClassifier> classes;
        try {
            // The Structure tree's selection puts the new diagram in the package. The finally
            // reselects the model even if the diagram fails, so later tests don't add to the
            // package.
            selectInTree(shop);
            classes = newClassDiagram();
        } finally {
            selectInTree(ElementUtil.getCurrentModel());
        }

        // In the dialog: the model's row (and all under it) off, Create keeps the dialog open
        // with nothing chosen; then the package on, the file named, Create.
        File rtf = new File(folder.getRoot(), "shop.rtf");
        ExportRtfDialog dialog = exportRtfDialog();
        // One EDT task runs the clicks in order, with no step of the test thread in between.
        onEdt(() -> {
            JTree tree = find(dialog, JTree.class);
            // Row 0 is the model: pressing it turns it and all under it off. The first Create then
            // has nothing to export, and the dialog must stay showing.
            press(tree, 0);
            AbstractButton create = button(dialog, ResourceManager.getProjectViewMessages()
                .getString("ui.export_rtf_document_dialog.create.label"));
            create.doClick();
            assertTrue(dialog.isShowing());
            press(tree, tree.getRowForPath(new TreePath(
                ((ModelTreeModel) tree.getModel()).getNode(shop).getPath())));
            find(dialog, JTextField.class).setText(rtf.getPath());
            create.doClick();
            return null;
        });
        // The flag is set only once the menu item's click returns, which is after the modal dialog
        // has closed.
        waitFor(() -> rtfExportEnded);

        // RTF with the package alone: its picture of the diagram, its classes and their features.
        String text = new String(Files.readAllBytes(rtf.toPath()), "US-ASCII");
        // RTFEditorKit turns the RTF into plain text for the name checks. The raw text is kept for
        // the picture.
        Document document = new RTFEditorKit().createDefaultDocument();
        new RTFEditorKit().read(new StringReader(text), document, 0);
        String shown = document.getText(0, document.getLength());
        UClassifier first = classes.get(0);
        for (String name : new String[] {"Package " + shop.getNameString(),
                "Class " + first.getNameString(), "Class " + classes.get(1).getNameString(),
                featureName(first, 0) + " : int", featureName(first, 1) + "() : void"}) {
            assertTrue(name, shown.contains(name));
        }
        // Nothing outside the package is exported, so there is no line for the model.
        assertTrue(shown, !shown.contains("Model "));
        // The picture's hex digits run from the line after \pngblip to the group's closing brace.
        // Whitespace is dropped and each two digits make one byte; for example "0aff" gives the
        // bytes 10 and -1.
        String hex = text.substring(text.indexOf("\\pngblip"));
        hex = hex.substring(hex.indexOf('\n'), hex.indexOf('}')).replaceAll("\\s", "");
        byte[] png = new byte[hex.length() / 2];
        for (int i = 0; i < png.length; i++) {
            png[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertTrue(darkPixels(ImageIO.read(new ByteArrayInputStream(png))) > 200);

        // A file that can't be written: the program says so.
        File nowhere = new File(folder.getRoot(), "missing/shop.rtf");
        ExportRtfDialog again = exportRtfDialog();
        onEdt(() -> {
            find(again, JTextField.class).setText(nowhere.getPath());
            button(again, ResourceManager.getProjectViewMessages()
                .getString("ui.export_rtf_document_dialog.create.label")).doClick();
            return null;
        });
        waitFor(() -> rtfExportEnded);
        // The failure is reported as a message, and no file is left behind.
        assertTrue(alerts.remove(0).contains(
            ResourceManager.getAppMessages().getString("tell_save_fail.message")));
        assertTrue(!nowhere.exists());
    }

    @Test(timeout = 120000)
    public void mindMapTopicsToRtfOutlineBehindTheLicenceCheck() throws Exception {
        // An edition that edits mind maps, set by this test's own bundle after the start.
        ResourceBundle professional = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "P"}};
            }
        };
        ConfigProperties jude = ResourceManager.getJudeMessages();
        jude.addBundle(professional);
        try {
            // The count taken before the menu click lets the wait tell when the new editor is
            // open.
            int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
            menu("managementview.menu.diagram.mind_map_diagram.new");
            waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
            UMindMapDiagram map = onEdt(() -> (UMindMapDiagram) editor().getDiagram2());
            for (String topic : new String[] {"Goals", "Risks", "Dates"}) {
                // Each topic is its own command, run on the EDT and placed under the map's root.
                onEdt(() -> {
                    CreateMMTopicCommand create = new CreateMMTopicCommand();
                    create.setDiagram(map);
                    create.setParentTopic(map.getRoot());
                    create.setLabel(topic);
                    CommandDispatcher.getInstance().execute(create);
                    return null;
                });
            }
            assertEquals(3, onEdt(() -> map.getRoot().getChildren().size()).intValue());

            File rtf = new File(folder.getRoot(), "map.rtf");
            export("managementview.menu.tool.export_mindmap_rtf", rtf);
            String text = new String(Files.readAllBytes(rtf.toPath()), "US-ASCII");
            assertTrue(text.startsWith("{\\rtf1"));
            // The map's name must come first, then the three topics as indented bullets in the
            // order they were made. indexOf gives -1 for a topic that isn't there, which is never
            // past the root.
            int root = text.indexOf(map.getNameString());
            assertTrue(root > 0);
            int at = root;
            for (String topic : new String[] {"Goals", "Risks", "Dates"}) {
                int next = text.indexOf("\\li360\\fs20 \\bullet\\tab " + topic + "\\par");
                assertTrue(topic, next > at);
                at = next;
            }
        } finally {
            jude.bundles.remove(professional);
        }
    }

    @Test(timeout = 60000)
    public void mindMapExportWithNoDiagramOpenTellsTheUser() throws Exception {
        newClassDiagram();
        menu("managementview.menu.window.close_all_editors");
        assertEquals(null, onEdt(() -> editor()));
        // The folder's files are counted so the test can show the export wrote nothing.
        int files = folder.getRoot().list().length;
        menu("managementview.menu.tool.export_mindmap_rtf");
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(
            ResourceManager.getAppMessages().getString("ask_open_mindmap_diagram_to_export_rtf.message")));
        assertEquals(files, folder.getRoot().list().length);
    }

    /**
     * A class diagram, as a user makes it with the mouse: two classes, an attribute and an
     * operation in the first, an association between them.
     */
    private static List<UClassifier> newClassDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        // The create mode is chosen anew for each class placed.
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("DefaultSelectionMode");
        // (103,126) is inside the first class, below its name. It is clicked again before the
        // operation is added.
        click(canvas, 103, 126);
        perform("CreateAttribute");
        click(canvas, 103, 126);
        perform("CreateMethod");
        mode("CreateAssociationMode");
        // The drag runs from inside the first class to inside the second.
        drag(canvas, 120, 112, 370, 132);
        mode("DefaultSelectionMode");
        return onEdt(() -> {
            List<UClassifier> classes = new ArrayList<>();
            for (Object each : editor().getDiagram2().getPresentations()) {
                Object model = ((UPresentation) each).getModel();
                if (model instanceof UClassifier) {
                    classes.add((UClassifier) model);
                }
            }
            // The two classes must come from exactly 4 presentations; any other count fails here.
            assertEquals(2, classes.size());
            assertEquals(4, editor().getDiagram2().getPresentations().size());
            return classes;
        });
    }

    /** The name of the class's attribute (0) or operation (1). */
    private static String featureName(UClassifier type, int which) {
        // This takes the first attribute or operation; an empty list throws.
        return ((UModelElement) (which == 0 ? type.getStructuralFeatures()
            : type.getBehavioralFeatures()).get(0)).getNameString();
    }

    /** Clicks the menu item and answers its file chooser with the file. */
    private static void export(String key, File file) throws Exception {
        choose = new File[] {file};
        menu(key);
        // Waits until the export has written some bytes to the file.
        waitFor(() -> file.length() > 0);
    }

    /** Set when the last Tool > Export RTF Document... has ended. */
    private static volatile boolean rtfExportEnded;

    /** Tool > Export RTF Document...: its dialog, left open for the test to answer. */
    private static ExportRtfDialog exportRtfDialog() throws Exception {
        JMenuItem item = menuItem("managementview.menu.tool.export_rtf");
        // Cleared first, so a wait can't see the end of the previous export.
        rtfExportEnded = false;
        // Run later on the EDT, because the click blocks until the modal dialog closes. Meanwhile
        // the test thread goes on to find the dialog.
        SwingUtilities.invokeLater(() -> {
            item.doClick();
            rtfExportEnded = true;
        });
        return dialog(ExportRtfDialog.class);
    }

    private static long darkPixels(BufferedImage image) {
        long dark = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // Dark means alpha above 128 and red+green+blue below 200. For example (60,60,60)
                // sums to 180 and counts, while (70,70,70) sums to 210 and does not. Images with
                // no alpha channel give 255 for alpha from getRGB.
                if ((rgb >>> 24) > 128 && ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 200) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
