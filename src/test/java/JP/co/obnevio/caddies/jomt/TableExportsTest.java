package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.commontable.CommonTable;
import JP.co.obnevio.caddies.golf.commontable.CommonTableModel;
import JP.co.obnevio.caddies.jomt.jcontrol.CreatePackageFromPrjCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import unnamed.CommandDispatcher;
import unnamed.ConfigProperties;
import unnamed.ElementUtil;
import unnamed.EntityReportDialog;
import unnamed.ExtensionPointFigure;
import unnamed.ModelUpdateTextField;
import unnamed.ProjectTreeDialog;
import unnamed.ResourceManager;
import unnamed.SqlExportDialog;
import unnamed.ViewCanvas;

/**
 * A new user's project (two classes with attributes and operations, a use case, an ER diagram
 * with two entities in a relationship) exported from the Tool menu to tables and schemas.
 */
public class TableExportsTest extends JudeTestSupport {

    private static List<UModelElement> classes;

    private static List<UModelElement> entities;

    private static UModelElement useCase;

    /** The export dialogs already answered. */
    private static final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<>());

    /** Whether the next chooser of elements is left with nothing chosen. */
    private static volatile boolean chooseNothing;

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        newUserHome();
        startProgram();
        watchDialogs(TableExportsTest::answer);
        newProject();
        useCase = newUseCaseDiagram();
        entities = newErDiagram();
        classes = newClassDiagram();
    }

    /**
     * Answers the dialogs as the user does; message dialogs are noted and answered. An export
     * dialog is answered once, later on the event queue, as its buttons may open messages.
     */
    private static boolean answer(JDialog window) {
        if (answered.contains(window)) {
            return true;
        } else if (window instanceof EntityReportDialog) {
            answered.add(window);
            SwingUtilities.invokeLater(() -> {
                if (chooseNothing) {
                    button(window, label("projectview.button.deselect_all.label")).doClick();
                }
                // the report's path field is the dialog's last path field
                List<ModelUpdateTextField> fields = all(window, ModelUpdateTextField.class);
                fields.get(fields.size() - 1).setText(choose[0].getPath());
                button(window, "Export").doClick();
                if (window.isShowing()) {
                    button(window, label("projectview.button.close.label")).doClick();
                }
            });
        } else if (window instanceof SqlExportDialog) {
            answered.add(window);
            find(window, ModelUpdateTextField.class).setText(choose[0].getPath());
            SwingUtilities.invokeLater(() -> button(window,
                label("ui.export_rtf_document_dialog.create.label")).doClick());
        } else if (window instanceof ProjectTreeDialog) {
            answered.add(window);
            if (!chooseNothing) {
                // the project's root: it and every package below it
                press(find(window, JTree.class), 0);
            }
            SwingUtilities.invokeLater(() -> button(window,
                label("projectview.button.ok.label")).doClick());
        } else {
            alerts.add(labels(window));
            // the first answer: "OK", or "Yes" to a question
            find(window, JButton.class).doClick();
            window.dispose();
        }
        return true;
    }

    @After
    public void noAlert() {
        chooseNothing = false;
        assertNoAlert();
    }

    @Test(timeout = 120000)
    public void projectToExcelWorkbook() throws Exception {
        File xls = new File(folder.getRoot(), "model.xls");
        export("managementview.menu.tool.export_excel", xls);
        HSSFWorkbook book = workbook(xls);
        assertEquals("[Package, UseCase, Class, Attribute, Operation, Relation]", sheetNames(book));
        String classes = text(book.getSheet("Class"));
        String attributes = text(book.getSheet("Attribute"));
        String operations = text(book.getSheet("Operation"));
        for (UModelElement each : TableExportsTest.classes) {
            String name = each.getNameString();
            assertTrue(classes, classes.contains("\n" + name + "|"));
            assertTrue(attributes, attributes.contains(name + "|" + feature(each, 0) + "|int|private|"));
            assertTrue(operations, operations.contains(name + "|" + feature(each, 1) + "||void|public|"));
        }
        String useCases = text(book.getSheet("UseCase"));
        assertTrue(useCases, useCases.contains("\n" + useCase.getNameString() + "|"));
        String relations = text(book.getSheet("Relation"));
        assertTrue(relations, relations.contains("\nAssociation|||" + classes(0) + "|" + classes(1) + "|"));
        // ER entities are the entity report's: no class rows for them
        assertTrue(classes, !classes.contains(entities.get(0).getNameString()));
    }

    @Test(timeout = 120000)
    public void erModelToEntityReport() throws Exception {
        File xls = new File(folder.getRoot(), "entities.xls");
        export("managementview.menu.tool.export_entity_report", xls);
        HSSFWorkbook book = workbook(xls);
        String parent = entities.get(0).getNameString();
        String child = entities.get(1).getNameString();
        assertEquals("[Entity List, " + parent + ", " + child + "]", sheetNames(book));
        // the list: a row an entity, its names linking to its sheet
        String list = text(book.getSheetAt(0));
        assertTrue(list, list.contains("\n1|=HYPERLINK(\"#" + parent + "!A1\",\"" + parent + "\")|"));
        assertTrue(list, list.contains("\n2|=HYPERLINK(\"#" + child + "!A1\",\"" + child + "\")|"));
        // a sheet an entity: its names, then its attributes with keys and types
        String key = key(0);
        assertTrue(text(book.getSheet(parent)).contains("Logical Name|||" + parent + "|"));
        assertTrue(text(book.getSheet(parent)), text(book.getSheet(parent)).contains(
            "\n1|" + key + "|||||" + key + "|||||Yes|No|Yes|"));
        String childSheet = text(book.getSheet(child));
        assertTrue(childSheet, childSheet.contains("\n1|" + key(1) + "|||||" + key(1) + "|||||Yes|No|Yes|"));
        assertTrue(childSheet, childSheet.contains("\n2|" + key + "|||||" + key + "|||||Yes|Yes|Yes|"));
        assertTrue(childSheet, !childSheet.contains("#each"));
    }

    @Test(timeout = 120000)
    public void erModelToSqlDdl() throws Exception {
        File sql = new File(folder.getRoot(), "tables.sql");
        export("managementview.menu.tool.export_sql", sql);
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains("Exported"));
        String ddl = new String(Files.readAllBytes(sql.toPath()), "UTF-8");
        String parent = entities.get(0).getNameString();
        String child = entities.get(1).getNameString();
        for (String statement : new String[] {
                "CREATE TABLE " + parent + " (\n\t" + key(0) + "\tCHAR(1)\tNOT NULL\n);",
                "CREATE TABLE " + child + " (\n\t" + key(1) + "\tCHAR(1)\tNOT NULL,\n\t" + key(0)
                    + "\tCHAR(1)\tNOT NULL\n);",
                "ALTER TABLE " + parent + " ADD CONSTRAINT PK_" + parent + " PRIMARY KEY (" + key(0) + ");",
                "ALTER TABLE " + child + " ADD CONSTRAINT PK_" + child + " PRIMARY KEY (" + key(1) + ","
                    + key(0) + ");",
                "ALTER TABLE " + child + " ADD CONSTRAINT FK_" + child + "_REFERENCE_" + parent
                    + " FOREIGN KEY (" + key(0) + ") REFERENCES " + parent + " (" + key(0) + ");"}) {
            assertTrue(ddl, ddl.contains(statement));
        }
    }

    @Test(timeout = 120000)
    public void projectToCsvLists() throws Exception {
        File classList = new File(folder.getRoot(), "classes.csv");
        File attributeList = new File(folder.getRoot(), "attributes.csv");
        File operationList = new File(folder.getRoot(), "operations.csv");
        File useCaseList = new File(folder.getRoot(), "usecases.csv");
        File functions = new File(folder.getRoot(), "functions.csv");
        export("managementview.menu.tool.export_csv.class", classList);
        export("managementview.menu.tool.export_csv.attribute", attributeList);
        export("managementview.menu.tool.export_csv.operation", operationList);
        export("managementview.menu.tool.export_csv.usecase", useCaseList);
        export("managementview.menu.tool.export_csv.function", functions);
        waitFor(() -> alerts.size() == 5);
        for (String each : alerts) {
            assertTrue(each, each.contains("Exported"));
        }
        alerts.clear();
        assertEquals("Class,Namespace,Definition\n\"" + classes(0) + "\",\"\",\"\"\n\""
            + classes(1) + "\",\"\",\"\"\n", read(classList));
        assertEquals("Attribute,Class,Definition\n\"private " + feature(classes.get(0), 0)
            + " : int\",\"" + classes(0) + "\",\"\"\n\"private " + feature(classes.get(1), 0)
            + " : int\",\"" + classes(1) + "\",\"\"\n", read(attributeList));
        String operations = read(operationList);
        assertTrue(operations, operations.startsWith("Operation,Class,Definition\n\"public "
            + feature(classes.get(0), 1) + "() : void\",\"" + classes(0) + "\",\"\"\n"));
        assertEquals("Use Case,Namespace,Definition\n\"" + useCase.getNameString() + "\",\"\",\"\"\n",
            read(useCaseList));
        // the function list: two header rows, then the top use case as a service layer
        String[] rows = read(functions).split("\n");
        assertEquals(3, rows.length);
        assertTrue(rows[2], rows[2].startsWith(",\"" + useCase.getNameString() + "\","));
    }

    @Test(timeout = 120000)
    public void useCasesOfAPackageInTheFunctionList() throws Exception {
        // A package under the project's root and a use case in it, made from the Structure tree.
        UPackage shop = onEdt(() -> {
            CreatePackageFromPrjCommand create = (CreatePackageFromPrjCommand) CommandDispatcher
                .createCommand("CreatePackageFromPrj");
            create.owner = ElementUtil.getCurrentModel();
            CommandDispatcher.getInstance().execute(create);
            return create.createdPackage;
        });
        try {
            selectInTree(shop);
            perform("CreateUseCaseFromPrj");
            UModelElement order = onEdt(() -> (UModelElement) shop.getAllOwnedElements().get(0));
            File functions = new File(folder.getRoot(), "package-functions.csv");
            export("managementview.menu.tool.export_csv.function", functions);
            waitFor(() -> !alerts.isEmpty());
            assertTrue(alerts.remove(0).contains("Exported"));
            // the package's use case is a service layer, as the root's is
            String[] rows = read(functions).split("\n");
            assertEquals(4, rows.length);
            assertTrue(rows[3], rows[3].startsWith(",\"" + order.getNameString() + "\","));
        } finally {
            selectInTree(shop);
            perform("DeleteModelFromPrj");
        }
    }

    @Test(timeout = 120000)
    public void classToHibernateMapping() throws Exception {
        // the mapping goes to the file the command names, here in the working folder
        File mapping = new File("c:\\temp\\generated.hbm.xml");
        try {
            select(classes.get(0));
            menu("managementview.menu.tool.export_hbm");
            waitFor(() -> !alerts.isEmpty());
            assertEquals("Done. ", alerts.remove(0));
            String xml = read(mapping);
            // the class by its full name, its table by its name in upper case
            assertTrue(xml, xml.contains("<class name=\"" + classes.get(0).getFullName() + "\" table=\""
                + classes(0).toUpperCase() + "\">"));
            assertTrue(xml, xml.contains("<id name=\"uid\""));
            assertTrue(xml, xml.contains("<property column=\"" + feature(classes.get(0), 0) + "\" name=\""
                + feature(classes.get(0), 0) + "\" type=\"int\" access=\"field\"/>"));
            assertTrue(xml, xml.trim().endsWith("</hibernate-mapping>"));
        } finally {
            mapping.delete();
        }
    }

    @Test(timeout = 120000)
    public void exportsWithNothingChosenOrToAFolderThatCannotBeWritten() throws Exception {
        // no entity chosen: the report says so and writes nothing
        chooseNothing = true;
        File none = new File(folder.getRoot(), "none.xls");
        choose = new File[] {none};
        menu("managementview.menu.tool.export_entity_report");
        waitFor(() -> !alerts.isEmpty());
        assertTrue(alerts.remove(0).contains(message("tell_no_entity_to_export.message")));
        // no package chosen: the class list writes nothing
        File noClasses = new File(folder.getRoot(), "none.csv");
        choose = new File[] {noClasses};
        menu("managementview.menu.tool.export_csv.class");
        Thread.sleep(1000);
        chooseNothing = false;
        assertTrue(!none.exists() && !noClasses.exists());

        // a folder that is a file: each export gives its message
        File notAFolder = folder.newFile("not-a-folder");
        String[][] cases = {
            {"managementview.menu.tool.export_excel", "out.xls", "excelOpenedAlready"},
            {"managementview.menu.tool.export_entity_report", "report.xls", "fail_to_export_entity.message"},
            {"managementview.menu.tool.export_sql", "out.sql", "tell_save_fail.message"},
            {"managementview.menu.tool.export_csv.class", "out.csv", "tell_save_fail.message"}};
        for (String[] each : cases) {
            choose = new File[] {new File(notAFolder, each[1])};
            menu(each[0]);
            waitFor(() -> alerts.stream().anyMatch(a -> a.contains(message(each[2]))));
            alerts.removeIf(a -> a.contains(message(each[2])) || a.contains("logical name"));
        }
    }

    @Test(timeout = 120000)
    public void aListWithNoPackageChosenKeepsTheFileOfThatName() throws Exception {
        File list = write("kept.csv", "the user's list\n");
        chooseNothing = true;
        choose = new File[] {list};
        menu("managementview.menu.tool.export_csv.class");
        Thread.sleep(1000);
        assertEquals("the user's list\n", read(list));
        assertTrue(!new File(list.getPath() + ".bak").exists());
    }

    private static String message(String key) {
        return ResourceManager.getAppMessages().getString(key);
    }

    private static String label(String key) {
        return ResourceManager.getInstance().getString(key);
    }

    @Test(timeout = 120000)
    public void anEntityNamedInQuotesStillGetsItsLinkAndSheet() throws Exception {
        UModelElement entity = entities.get(0);
        String plain = entity.getNameString();
        String quoted = "\"" + plain + "\"";
        rename(entity, quoted);
        try {
            File xls = new File(folder.getRoot(), "quoted.xls");
            choose = new File[] {xls};
            menu("managementview.menu.tool.export_entity_report");
            waitFor(() -> xls.length() > 0 || !alerts.isEmpty());
            assertNoAlert();
            HSSFWorkbook book = workbook(xls);
            assertTrue(sheetNames(book), sheetNames(book).contains(quoted));
            String list = text(book.getSheetAt(0));
            String literal = "\"\"&CHAR(34)&\"" + plain + "\"&CHAR(34)&\"\"";
            assertTrue(list, list.contains("=HYPERLINK(\"#\"&CHAR(34)&\"" + plain + "\"&CHAR(34)&\"!A1\","
                + literal + ")|"));
        } finally {
            rename(entity, plain);
        }
    }

    /** A table's header cell over a group of columns ends where its last column ends. */
    @Test(timeout = 60000)
    public void aColumnGroupsHeaderEndsWithItsLastColumn() throws Exception {
        ResourceBundle grouped = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"key", "list"}, {"list.group", "%both"},
                    {"both.column_header_name", "Both"}, {"both.group", "a b"},
                    {"a.column_header_name", "A"}, {"a.width", "100"},
                    {"b.column_header_name", "B"}, {"b.width", "100"}};
            }
        };
        BufferedImage header = onEdt(() -> {
            JTableHeader view = new CommonTable(new CommonTableModel(grouped, new ArrayList<>()))
                .getTableHeader();
            BufferedImage shot = null;
            // the first paint takes the groups, and the next layout makes room for their row
            for (int i = 0; i < 2; i++) {
                view.setSize(view.getPreferredSize());
                shot = new BufferedImage(view.getWidth(), view.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
                Graphics g = shot.getGraphics();
                view.paint(g);
                g.dispose();
            }
            return shot;
        });
        // the group's row above, the columns' row below: the same right edge
        for (int x = 190; x < 200; x++) {
            assertEquals("x " + x, header.getRGB(x, header.getHeight() * 3 / 4),
                header.getRGB(x, header.getHeight() / 4));
        }
    }

    private static void rename(UModelElement element, String name) throws Exception {
        onEdt(() -> {
            doc().startTransaction();
            element.setNameString(name);
            doc().commitTransaction();
            return null;
        });
    }

    private static HSSFWorkbook workbook(File xls) throws Exception {
        try (FileInputStream in = new FileInputStream(xls)) {
            return new HSSFWorkbook(new POIFSFileSystem(in));
        }
    }

    private static String sheetNames(HSSFWorkbook book) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            names.add(book.getSheetName(i));
        }
        return names.toString();
    }

    private static String classes(int i) {
        return classes.get(i).getNameString();
    }

    /** The name of the class's attribute (0) or operation (1). */
    private static String feature(UModelElement type, int which) {
        UClassifier classifier = (UClassifier) type;
        return ((UModelElement) (which == 0 ? classifier.getStructuralFeatures()
            : classifier.getBehavioralFeatures()).get(0)).getNameString();
    }

    /** The name of the primary key the entity was given. */
    private static String key(int entity) {
        return feature(entities.get(entity), 0);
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

    /** Two classes, each with an attribute and an operation, and an association between them. */
    private static List<UModelElement> newClassDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("CreateClassMode");
        click(canvas, 350, 120);
        mode("DefaultSelectionMode");
        for (int y : new int[] {126, 146}) {
            int x = y == 126 ? 103 : 353;
            click(canvas, x, y);
            perform("CreateAttribute");
            click(canvas, x, y);
            perform("CreateMethod");
        }
        mode("CreateAssociationMode");
        drag(canvas, 120, 112, 370, 132);
        mode("DefaultSelectionMode");
        List<UModelElement> found = models(UClassifier.class);
        assertEquals(2, found.size());
        return found;
    }

    private static UModelElement newUseCaseDiagram() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.usecase_diagram");
        mode("CreateUseCaseMode");
        click(canvas, 150, 150);
        mode("DefaultSelectionMode");
        return models(UUseCase.class).get(0);
    }

    /**
     * Two entities, each with a primary key, and an identifying relationship from the first to
     * the second. ER attributes are edited in an edition that has them, set after the start by
     * this test's own bundle.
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
                select(entity);
                perform("CreateERAttribute%pk");
            }
            mode("CreateIdentifyingERRelationshipMode");
            drag(canvas, 130, 130, 430, 130);
            mode("DefaultSelectionMode");
            List<UModelElement> found = models(EREntity.class);
            assertEquals(2, ((UClassifier) found.get(1)).getStructuralFeatures().size());
            return found;
        } finally {
            jude.bundles.remove(professional);
        }
    }

    /** Makes the element's presentation the only selection of the active diagram. */
    private static void select(UModelElement element) throws Exception {
        onEdt(() -> {
            for (Object each : editor().getSelectionModel().getSelectedItems()) {
                ((ExtensionPointFigure) each).setSelected(false);
            }
            editor().selectPresentation((UPresentation) element.getPresentations().get(0));
            return null;
        });
    }

    /** The models of the active diagram's presentations that are of the kind. */
    private static List<UModelElement> models(Class<? extends UModelElement> kind) throws Exception {
        return new ArrayList<>(modelsOf(diagram(), kind));
    }

    /** Clicks the menu item; its file chooser or dialog is answered with the file. */
    private static void export(String key, File file) throws Exception {
        choose = new File[] {file};
        menu(key);
        waitFor(() -> file.length() > 0);
    }
}
