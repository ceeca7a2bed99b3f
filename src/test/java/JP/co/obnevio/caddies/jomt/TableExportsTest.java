package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ComponentWrapper;
import unnamed.ConfigProperties;
import unnamed.DiagramEditor3;
import unnamed.EntityReportDialog;
import unnamed.ModelUpdateTextField;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;
import unnamed.ViewCanvas;

/**
 * A new user's project (two classes with attributes and operations, a use case, an ER diagram
 * with two entities in a relationship) exported from the Tool menu to tables and schemas.
 */
public class TableExportsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static JFrame frame;

    /** The file the next file chooser or export dialog is answered with. */
    private static volatile File answer;

    /** The texts of the message dialogs the program showed; each is closed as it appears. */
    private static final List<String> alerts = new CopyOnWriteArrayList<>();

    private static List<UModelElement> classes;

    private static List<UModelElement> entities;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, ".jude");
        settings.mkdirs();
        Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));

        Jude.main(new String[0]);

        for (Frame each : Frame.getFrames()) {
            if (each instanceof JFrame && each.isVisible()
                    && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> answerDialogs()).start());
        menu("managementview.menu.file.new");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
        classes = newClassDiagram();
        newUseCaseDiagram();
        entities = newErDiagram();
    }

    /** Answers the dialogs as the user does; message dialogs are noted and closed. */
    private static void answerDialogs() {
        for (Window window : Window.getWindows()) {
            if (!(window instanceof JDialog) || !window.isShowing() || !((JDialog) window).isModal()) {
                continue;
            }
            JFileChooser chooser = find(window, JFileChooser.class);
            if (chooser != null) {
                chooser.setSelectedFile(answer);
                chooser.approveSelection();
            } else if (window instanceof EntityReportDialog) {
                // the report's path field is the last path field of the dialog
                List<ModelUpdateTextField> fields = new ArrayList<>();
                findAll(window, ModelUpdateTextField.class, fields);
                fields.get(fields.size() - 1).setText(answer.getPath());
                button(window, "Export").doClick();
            } else {
                StringBuilder text = new StringBuilder();
                labels(window, text);
                alerts.add(text.toString());
                window.dispose();
            }
        }
    }

    @After
    public void noAlert() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        assertEquals("message dialogs", new ArrayList<String>(), shown);
    }

    @Test(timeout = 120000)
    public void projectToExcelWorkbook() throws Exception {
        File xls = new File(folder.getRoot(), "model.xls");
        export("managementview.menu.tool.export_excel", xls);
        HSSFWorkbook book = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(xls)));
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            System.out.println("SHEET " + book.getSheetName(i) + "\n" + text(book.getSheetAt(i)));
        }
    }

    @Test(timeout = 120000)
    public void erModelToEntityReport() throws Exception {
        File xls = new File(folder.getRoot(), "entities.xls");
        export("managementview.menu.tool.export_entity_report", xls);
        HSSFWorkbook book = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(xls)));
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            System.out.println("SHEET " + book.getSheetName(i) + "\n" + text(book.getSheetAt(i)));
        }
    }

    /** The sheet's cells, a line a row, cells separated by '|'. */
    private static String text(HSSFSheet sheet) {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            HSSFRow row = sheet.getRow(r);
            if (row != null) {
                for (int c = 0; c <= row.getLastCellNum(); c++) {
                    HSSFCell cell = row.getCell((short) c);
                    if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                        text.append(cell.getRichStringCellValue().getString());
                    } else if (cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
                        text.append("=").append(cell.getCellFormula());
                    }
                    text.append('|');
                }
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Two classes, each with an attribute and an operation. */
    private static List<UModelElement> newClassDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("DefaultSelectionMode");
        for (int x : new int[] {103, 353}) {
            int y = x == 103 ? 126 : 146;
            click(canvas, x, y);
            perform("CreateAttribute");
            click(canvas, x, y);
            perform("CreateMethod");
        }
        return models(UModelElement.class);
    }

    private static void newUseCaseDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        mode("CreateUseCaseMode");
        click(canvas, 150, 150);
        mode("DefaultSelectionMode");
    }

    /**
     * Two entities, each with a primary key, and an identifying relationship from the first to
     * the second; ER attributes are edited in an edition that has them, set by this test's own
     * bundle.
     */
    private static List<UModelElement> newErDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        mode("CreateEREntityMode");
        click(canvas, 400, 100);
        mode("DefaultSelectionMode");
        ResourceBundle professional = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "P"}};
            }
        };
        ConfigProperties jude = ResourceManager.getJudeMessages();
        jude.addBundle(professional);
        try {
            for (UModelElement entity : models(EREntity.class)) {
                onEdt(() -> {
                    for (Object each : editor().getSelectionModel().getSelectedItems()) {
                        ((unnamed.ExtensionPointFigure) each).setSelected(false);
                    }
                    editor().selectPresentation((UPresentation) entity.getPresentations().get(0));
                    return null;
                });
                System.out.println("SEL " + java.util.Arrays.toString(onEdt(() -> editor().getSelectedObjects())));
                perform("CreateERAttribute%pk");
            }
            mode("CreateIdentifyingERRelationshipMode");
            drag(canvas, 130, 130, 430, 130);
            mode("DefaultSelectionMode");
            List<UModelElement> found = models(EREntity.class);
            System.out.println("ER " + found + " " + onEdt(() -> editor().getDiagram2().getPresentations()) + onEdt(() -> ((EREntity) found.get(1)).getStructuralFeatures()));
            return found;
        } finally {
            jude.bundles.remove(professional);
        }
    }

    private static ViewCanvas newDiagram(String key) throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        menu(key);
        JudeWindowTest.waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return onEdt(() -> (ViewCanvas) ((ComponentWrapper) editor().getSelectionModel())
            .getComponent());
    }

    /** The models of the active diagram's presentations that are of the kind. */
    private static List<UModelElement> models(Class<?> kind) throws Exception {
        return onEdt(() -> {
            List<UModelElement> found = new ArrayList<>();
            for (Object each : editor().getDiagram2().getPresentations()) {
                Object model = ((UPresentation) each).getModel();
                if (kind.isInstance(model) && !found.contains(model)) {
                    found.add((UModelElement) model);
                }
            }
            return found;
        });
    }

    /** Clicks the menu item; its file chooser or dialog is answered with the file. */
    private static void export(String key, File file) throws Exception {
        answer = file;
        menu(key);
        JudeWindowTest.waitFor(() -> file.length() > 0);
    }

    private static void menu(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(
            frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    private static DiagramEditor3 editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    private static void mode(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JToolBar modes = (JToolBar) ((ToolBarWrapper) editor().getDefaultHandler()).getToolBar();
            for (Component button : modes.getComponents()) {
                if (button instanceof JToggleButton
                        && name.equals(((JToggleButton) button).getActionCommand())) {
                    ((JToggleButton) button).doClick();
                    return;
                }
            }
            throw new AssertionError("no mode button " + name);
        });
    }

    private static void perform(String action) throws Exception {
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(CommandDispatcher.createCommand(action));
            return null;
        });
    }

    private static void click(Component canvas, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y,
                1, false, MouseEvent.BUTTON1));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, 0, x, y,
                1, false, MouseEvent.BUTTON1));
        });
    }

    private static void drag(Component canvas, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            for (int step = 1; step <= 5; step++) {
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now,
                    InputEvent.BUTTON1_DOWN_MASK, x1 + (x2 - x1) * step / 5,
                    y1 + (y2 - y1) * step / 5, 0, false, MouseEvent.NOBUTTON));
            }
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2,
                1, false, MouseEvent.BUTTON1));
        });
    }

    private static <T extends Component> T find(Container container, Class<T> kind) {
        List<T> found = new ArrayList<>();
        findAll(container, kind, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends Component> void findAll(Container container, Class<T> kind, List<T> found) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
            if (child instanceof Container) {
                findAll((Container) child, kind, found);
            }
        }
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

    private static void labels(Container container, StringBuilder text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                text.append(((JLabel) child).getText()).append(' ');
            }
            if (child instanceof Container) {
                labels((Container) child, text);
            }
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        return JudeWindowTest.onEdt(call);
    }
}
