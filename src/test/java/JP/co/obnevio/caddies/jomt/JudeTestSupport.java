package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.jomt.jcontrol.SaveAsPrjCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ColorMenuHost;
import unnamed.CommandDispatcher;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditorView;
import unnamed.DiagramViewPanel;
import unnamed.ModelDocument;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;
import unnamed.TreeHelper;
import unnamed.ViewCanvas;

/**
 * What the tests share to drive the program as a user does: a new user's home, the program
 * started from its main class with its main window, a watcher of the modal dialogs, the menus,
 * the mode tool bar, the mouse on a canvas, popups, the Structure tree, and the look-ups of
 * components and model elements. Each test class runs in a JVM of its own, so the static state
 * is the class's.
 */
public abstract class JudeTestSupport {

    /**
     * One folder per test class, deleted after the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by startProgram and read by the menu look-ups.
     */
    static JFrame frame;

    /** The texts of the message dialogs the program showed; each is closed as it appears. */
    static final List<String> alerts = new CopyOnWriteArrayList<>();

    /** Answers to the next dialogs: each gets the dialog and says whether it answered it. */
    static final List<Predicate<JDialog>> dialogs = new CopyOnWriteArrayList<>();

    /** Dialogs of these kinds are left open for the test to drive. */
    static final List<Class<?>> leaveOpen = new CopyOnWriteArrayList<>();

    /** The files the file choosers approve. */
    static volatile File[] choose;

    // ---- the start

    /**
     * A new user's home as user.home: a user who answered "do not show this warning again" to
     * the VM-vendor question, with these settings lines besides.
     */
    static File newUserHome(String... settings) throws Exception {
        // newFolder fails on a name already taken, so this runs at most once per class.
        File home = folder.newFolder("home");
        // Set before the program starts, so it reads this home's settings.
        System.setProperty("user.home", home.getPath());
        File dir = new File(home, ".jude");
        dir.mkdirs();
        StringBuilder lines = new StringBuilder("basic.hide_java_vm_vendor_warning=true\n");
        for (String each : settings) {
            lines.append(each).append('\n');
        }
        // Written in ISO-8859-1, the encoding of a properties file read as a stream.
        Files.write(new File(dir, "Jude.properties").toPath(), lines.toString().getBytes("ISO-8859-1"));
        return home;
    }

    /** Starts the program as the README starts it, from its main class, and finds its main window. */
    static void startProgram() throws Exception {
        // Of several matching frames, the last one found is kept.
        Jude.main(new String[0]);
        for (Frame each : Frame.getFrames()) {
            // Visible and with a menu bar, which sets the main window apart from other frames.
            if (each instanceof JFrame && each.isVisible() && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
    }

    /** File > New, waited for until the new project is the current one. */
    static void newProject() throws Exception {
        // Taken before the click, so the wait ends only when a different project is current.
        Object before = onEdt(() -> AppContext.recentHistory.getCurrentProject());
        menu("managementview.menu.file.new");
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null
            && AppContext.recentHistory.getCurrentProject() != before);
    }

    /** A new user's home, the program started and a new project open: the start of most tests. */
    static void startWithANewProject() throws Exception {
        newUserHome();
        startProgram();
        newProject();
    }

    /** The start of the tests that run no window: a new user's home, user.home put back after. */
    public abstract static class WithoutWindow extends JudeTestSupport {

        private static String oldHome;

        @BeforeClass
        public static void freshHome() throws Exception {
            // The previous home is kept so restoreHome can put it back after the class.
            oldHome = System.getProperty("user.home");
            newUserHome();
        }

        @AfterClass
        public static void restoreHome() {
            System.setProperty("user.home", oldHome);
        }
    }

    // ---- the modal dialogs

    /** Every 200 ms the watcher looks at the showing dialogs, on the event thread. */
    static void watchDialogs(Runnable watcher) throws Exception {
        // The timer is created on the event thread and never stopped, so it watches until the JVM
        // ends.
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> watcher.run()).start());
    }

    /** Watches the modal dialogs as {@link #closeDialogs} does, with no answer of the test's own. */
    static void watchDialogs() throws Exception {
        // With an answer that takes nothing, every unanswered dialog with a label is recorded and
        // closed.
        watchDialogs(dialog -> false);
    }

    /** Watches the modal dialogs as {@link #closeDialogs} does, with the test's answer. */
    static void watchDialogs(Predicate<JDialog> answer) throws Exception {
        watchDialogs(() -> closeDialogs(answer));
    }

    /**
     * A modal dialog would block the test. A showing one is left open where its kind is in
     * {@link #leaveOpen}, or answered by the first of {@link #dialogs} that takes it (which is
     * then dropped); a file chooser approves the files of {@link #choose}; the test's answer
     * gets the rest, and what it leaves has its text kept in {@link #alerts} and is closed.
     */
    static void closeDialogs(Predicate<JDialog> answer) {
        for (Window window : Window.getWindows()) {
            // answered() is tried last, so an answer is used up only by a showing modal dialog not
            // left open. leaveOpen compares exact classes, not subclasses.
            if (!(window instanceof JDialog) || !window.isShowing() || !((JDialog) window).isModal()
                    || leaveOpen.contains(window.getClass()) || answered((JDialog) window)) {
                continue;
            }
            JDialog dialog = (JDialog) window;
            JFileChooser chooser = find(dialog, JFileChooser.class);
            if (chooser != null) {
                // Read once, so a concurrent change of the volatile field cannot split the
                // selection.
                File[] files = choose;
                // With no files the chooser stays open, and the next tick finds it again.
                if (files != null) {
                    chooser.setSelectedFiles(files);
                    // The single file is set as well, for a chooser that allows one selection. An
                    // empty array throws here.
                    chooser.setSelectedFile(files[0]);
                    chooser.approveSelection();
                }
            } else if (!answer.test(dialog) && find(dialog, JLabel.class) != null) {
                alerts.add(labels(dialog));
                // Disposing ends the modal show, so the blocked call returns.
                dialog.dispose();
            }
        }
    }

    /** Whether one of the answers to the next dialogs took the dialog; that answer is dropped. */
    private static boolean answered(JDialog dialog) {
        for (Predicate<JDialog> each : dialogs) {
            if (each.test(dialog)) {
                // CopyOnWriteArrayList allows removal while iterating. Each answer serves one
                // dialog.
                dialogs.remove(each);
                return true;
            }
        }
        return false;
    }

    /** The texts of the labels in the container, each followed by a space. */
    static String labels(Container container) {
        StringBuilder text = new StringBuilder();
        for (JLabel each : all(container, JLabel.class)) {
            if (each.getText() != null) {
                text.append(each.getText()).append(' ');
            }
        }
        return text.toString();
    }

    /** The texts of the message dialogs shown since the last call. */
    static List<String> takeAlerts() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        return shown;
    }

    static void assertNoAlert() {
        // Compared with an empty list, so a failure shows the texts.
        assertEquals("message dialogs", new ArrayList<String>(), takeAlerts());
    }

    /** The text of the next message dialog, waited for. */
    static String alert() throws Exception {
        waitFor(() -> !alerts.isEmpty());
        // Oldest first; the rest stay for later calls.
        return alerts.remove(0);
    }

    /** The message of the next option pane, which is then closed; for a test with no watcher. */
    static String message() throws Exception {
        // Carries the window out of the polling lambda.
        AtomicReference<Window> shown = new AtomicReference<>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog
                        && find(window, JOptionPane.class) != null) {
                    shown.set(window);
                    return true;
                }
            }
            return false;
        });
        return onEdt(() -> {
            // The message may be any object, so toString gives its text.
            String text = find(shown.get(), JOptionPane.class).getMessage().toString();
            shown.get().dispose();
            return text;
        });
    }

    /** The showing window of that kind, waited for. */
    static <T extends Window> T dialog(Class<T> kind) throws Exception {
        waitFor(() -> showing(kind) != null);
        // Looked up again on the event thread. It is null if the window closed after the wait.
        return onEdt(() -> showing(kind));
    }

    private static <T extends Window> T showing(Class<T> kind) {
        for (Window window : Window.getWindows()) {
            if (kind.isInstance(window) && window.isShowing()) {
                return kind.cast(window);
            }
        }
        return null;
    }

    /** The showing dialog that the test wants, waited for. */
    static JDialog dialog(Predicate<JDialog> wanted) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && wanted.test((JDialog) window)) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The modal dialog in front: showing, with no showing dialog of its own. */
    static JDialog topDialog() throws Exception {
        // A modal dialog with no showing owned window is the one in front.
        return dialog(dialog -> dialog.isModal() && noShowingChild(dialog));
    }

    /** A showing modal dialog other than the given one and its owners. */
    static JDialog topDialogOtherThan(JDialog known) throws Exception {
        // Leaves out the known dialog and every window in its owner chain.
        return dialog(dialog -> dialog != known && dialog.isModal() && !isOwnerOf(dialog, known));
    }

    private static boolean isOwnerOf(Window window, Window other) {
        // Walks from other's owner upward, never testing other itself.
        for (Window owner = other.getOwner(); owner != null; owner = owner.getOwner()) {
            if (owner == window) {
                return true;
            }
        }
        return false;
    }

    private static boolean noShowingChild(Window window) {
        for (Window child : window.getOwnedWindows()) {
            if (child.isShowing()) {
                return false;
            }
        }
        return true;
    }

    // ---- menus, modes, commands

    /** The menu bar's item of the key. */
    static JMenuItem menuItem(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        return item;
    }

    /** Clicks the menu item of the key, as the user does, and waits for its command to run. */
    static void menu(String key) throws Exception {
        // Waits until doClick returns. A modal dialog opened by the item blocks here unless the
        // watcher closes it.
        SwingUtilities.invokeAndWait(menuItem(key)::doClick);
    }

    /** Runs the action on the event thread without waiting, as a click that opens a modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Clicks later on the event thread: the button may open a modal dialog. */
    static void clickLater(AbstractButton button) {
        later(button::doClick);
    }

    /** Clicks the button of the mode tool bar whose action command is the mode. */
    static void mode(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The mode buttons sit on the tool bar of the active editor's default handler.
            JToolBar modes = ((ToolBarWrapper) editor().getDefaultHandler()).getToolBar();
            for (Component button : modes.getComponents()) {
                if (button instanceof JToggleButton
                        && name.equals(((JToggleButton) button).getActionCommand())) {
                    ((JToggleButton) button).doClick();
                    return;
                }
            }
            // Thrown on the event thread; invokeAndWait hands it back as an
            // InvocationTargetException.
            throw new AssertionError("no mode button " + name);
        });
    }

    /** Runs the command of that action name, as a menu item, a popup item or a key does. */
    static void perform(String action) throws Exception {
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(CommandDispatcher.createCommand(action));
            return null;
        });
    }

    /** Runs the command as the program's dispatcher runs it. */
    static void perform(BaseCommand command) throws Exception {
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(command);
            return null;
        });
    }

    /** Saves the project as the file of that name in the test folder, as File > Save As does. */
    static File saveAs(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        onEdt(() -> {
            SaveAsPrjCommand save = new SaveAsPrjCommand();
            save.setFilePath(file.getPath());
            CommandDispatcher.getInstance().execute(save);
            return null;
        });
        // The file must exist once the dispatcher has run the command.
        assertTrue(file.exists());
        return file;
    }

    // ---- diagrams and the mouse

    static DiagramEditorView editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    static ViewCanvas canvasOf(DiagramEditorView editor) {
        return (ViewCanvas) ((ComponentWrapper) editor.getSelectionModel()).getComponent();
    }

    /** The canvas of the active editor. */
    static ViewCanvas canvas() throws Exception {
        return onEdt(() -> canvasOf(editor()));
    }

    static UDiagram diagram() throws Exception {
        return onEdt(() -> editor().getDiagram2());
    }

    /** Opens a new diagram from the menu item of the key and returns its canvas. */
    static ViewCanvas newDiagram(String key) throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        menu(key);
        // Waits for exactly one more editor; any other change in count keeps waiting.
        waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return canvas();
    }

    /** The popup menu of the active editor's tool of the key. */
    static JPopupMenu editorPopup(String key) {
        return (JPopupMenu) ((ColorMenuHost) editor().getToolByName(key)).getPopupMenu();
    }

    static void click(Component canvas, int x, int y) throws Exception {
        click(canvas, x, y, 0);
    }

    /** A click of the first button with the keys held down. */
    static void click(Component canvas, int x, int y, int keys) throws Exception {
        click(canvas, x, y, keys, MouseEvent.BUTTON1);
    }

    /** A click of the first or the third button, which is the popup's trigger. */
    static void click(Component target, int x, int y, int keys, int button) throws Exception {
        // The press and release carry the popup trigger only for the third button; the click never
        // does.
        int down = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        boolean popup = button == MouseEvent.BUTTON3;
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            // Only the press carries the button's down mask. The release and click carry just the
            // held keys.
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, now, down | keys, x, y, 1, popup, button));
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, now, keys, x, y, 1, popup, button));
            target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, now, keys, x, y, 1, false, button));
        });
    }

    /** Presses at the first point, drags in steps and releases at the second. */
    static void drag(Component canvas, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now,
                InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
            for (int step = 1; step <= 5; step++) {
                // Five even steps, truncated. From 0 to 100, x goes 20, 40, 60, 80, 100.
                canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, now,
                    InputEvent.BUTTON1_DOWN_MASK, x1 + (x2 - x1) * step / 5,
                    y1 + (y2 - y1) * step / 5, 0, false, MouseEvent.NOBUTTON));
            }
            // Released with no mask, as a released button leaves none down.
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2,
                1, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Right-clicks the canvas at the point and clicks the item of the popup menu that runs the
     * action (its action command), in a submenu too; the popup's items are returned.
     */
    static List<String> popup(Component canvas, int x, int y, String action) throws Exception {
        List<String> items = new ArrayList<>();
        JMenuItem chosen = popupItem(canvas, x, y, action, items);
        if (chosen != null) {
            // The click is waited for, as no dialog is expected.
            SwingUtilities.invokeAndWait(chosen::doClick);
        }
        return items;
    }

    /** As {@link #popup}, for an item that opens a modal dialog: the click is not waited for. */
    static void popupLater(Component canvas, int x, int y, String action) throws Exception {
        later(popupItem(canvas, x, y, action, new ArrayList<>())::doClick);
    }

    private static JMenuItem popupItem(Component canvas, int x, int y, String action,
            List<String> items) throws Exception {
        // The right-click opens the popup; it is then searched on the event thread.
        click(canvas, x, y, 0, MouseEvent.BUTTON3);
        return onEdt(() -> {
            JMenuItem chosen = null;
            for (Window window : Window.getWindows()) {
                for (JPopupMenu menu : all(window, JPopupMenu.class)) {
                    // Items of every showing popup are collected, including those in submenus,
                    // which all() reaches.
                    if (!menu.isShowing()) {
                        continue;
                    }
                    for (JMenuItem item : all(menu, JMenuItem.class)) {
                        items.add(item.getActionCommand());
                        if (item.getActionCommand().equals(action)) {
                            chosen = item;
                        }
                    }
                    // Hidden before returning, so the next popup search finds no stale menu. The
                    // chosen item is clicked after.
                    menu.setVisible(false);
                }
            }
            // A null action only lists the items.
            if (action != null) {
                assertNotNull(action + " in " + items, chosen);
            }
            return chosen;
        });
    }

    // ---- the Structure tree

    /** The Structure tree of the project view. */
    static JTree tree() {
        return (JTree) ((TreeHelper) AppContext.sessionManager.getDiagramWindow().getMainView()
            .getWrapper()).getComponent();
    }

    /** The labels of the Structure tree's nodes, depth first. */
    static List<String> treeLabels() throws Exception {
        return onEdt(() -> {
            List<String> labels = new ArrayList<>();
            // Depth first from the root, the root's own label included.
            collect(tree().getModel(), tree().getModel().getRoot(), labels);
            return labels;
        });
    }

    private static void collect(TreeModel model, Object node, List<String> labels) {
        labels.add(String.valueOf(node));
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, model.getChild(node, i), labels);
        }
    }

    /** Selects the element in the Structure tree. */
    static void selectInTree(UModelElement element) throws Exception {
        onEdt(() -> {
            DiagramViewPanel window = AppContext.sessionManager.getDiagramWindow();
            // The main view is activated before the element is selected in it.
            window.activateView(window.getMainView());
            window.getMainViewModel().selectElement(element);
            return null;
        });
    }

    /** A mouse press on the tree's row. */
    static void press(JTree tree, int row) {
        Rectangle bounds = tree.getRowBounds(row);
        // Five pixels in and at half the row height. For a row at y 40 and height 18, y is 49. A
        // row with no bounds gives null and fails.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, bounds.x + 5, bounds.y + bounds.height / 2, 1, false,
            MouseEvent.BUTTON1));
    }

    // ---- components

    /** The components of that kind in the container and its popup menus' submenus. */
    static <T extends Component> List<T> all(Container container, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // A JMenu keeps its items in its popup, which getComponents does not reach.
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
            : container.getComponents();
        for (Component child : children) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
            // Children are searched depth first; the container itself is never added.
            if (child instanceof Container) {
                found.addAll(all((Container) child, kind));
            }
        }
        return found;
    }

    /** The first component of that kind in the container, or null. */
    static <T> T find(Container container, Class<T> kind) {
        // Unlike all(), this does not look into a JMenu's items.
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                return kind.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button of that text in the container, or null. */
    static AbstractButton button(Container container, String text) {
        for (Component child : container.getComponents()) {
            // An exact text match; the first found depth first wins.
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

    /** The texts of the labels and text fields in the container. */
    static String text(Container container) throws Exception {
        return onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (Component each : all(container, Component.class)) {
                if (each instanceof JLabel) {
                    text.append(((JLabel) each).getText()).append(' ');
                } else if (each instanceof JTextComponent) {
                    text.append(((JTextComponent) each).getText()).append(' ');
                }
            }
            return text.toString();
        });
    }

    // ---- the model

    static ModelDocument doc() {
        // Fails when there is no current project.
        return AppContext.recentHistory.getCurrentProject().doc;
    }

    /** The element of that kind and name in the current project, or null. */
    static <T> T element(Class<T> kind, String name) throws Exception {
        return onEdt(() -> {
            for (Object each : doc().getAllElements()) {
                if (kind.isInstance(each) && name.equals(((UModelElement) each).getNameString())) {
                    return kind.cast(each);
                }
            }
            return null;
        });
    }

    /** The owned element of that name, or null. */
    static UModelElement child(UNamespace owner, String name) {
        // The first owned element of that name wins.
        for (Object each : owner.getAllOwnedElements()) {
            if (name.equals(((UModelElement) each).getNameString())) {
                return (UModelElement) each;
            }
        }
        return null;
    }

    /** The models of that kind shown on the diagram, in drawing order, each once. */
    static <T> List<T> modelsOf(UDiagram diagram, Class<T> kind) throws Exception {
        return onEdt(() -> {
            List<T> models = new ArrayList<>();
            for (Object each : diagram.getPresentations()) {
                UModelElement model = ((UPresentation) each).getModel();
                // Several presentations of one model add it once, in first-drawn order.
                if (kind.isInstance(model) && !models.contains(model)) {
                    models.add(kind.cast(model));
                }
            }
            return models;
        });
    }

    /** The classes the diagram shows, in the order they were placed, as often as shown. */
    static List<UClassifier> classesOf(UDiagram diagram) throws Exception {
        return onEdt(() -> {
            List<UClassifier> classes = new ArrayList<>();
            for (Object each : diagram.getPresentations()) {
                Object model = ((UPresentation) each).getModel();
                if (model instanceof UClassifier) {
                    classes.add((UClassifier) model);
                }
            }
            return classes;
        });
    }

    /** The model of the first presentation of that kind on the diagram. */
    static Object modelOf(UDiagram diagram, Class<?> kind) throws Exception {
        return onEdt(() -> {
            for (Object each : diagram.getPresentations()) {
                Object model = ((UPresentation) each).getModel();
                if (kind.isInstance(model)) {
                    return model;
                }
            }
            throw new AssertionError("no " + kind.getSimpleName() + " on " + diagram.getNameString());
        });
    }

    static List<String> names(List<?> elements) {
        List<String> names = new ArrayList<>();
        for (Object each : elements) {
            names.add(((UModelElement) each).getNameString());
        }
        return names;
    }

    /** The document's elements by their IDs. */
    public static Map<String, UElement> elementsById(ModelDocument doc) {
        Map<String, UElement> result = new HashMap<>();
        for (Iterator it = doc.entityIterator(); it.hasNext();) {
            Object entity = it.next();
            if (entity instanceof UElement) {
                // Keyed by ID; a later entity with the same ID replaces an earlier one.
                result.put(((UElement) entity).getId(), (UElement) entity);
            }
        }
        return result;
    }

    public static String idOf(UElement element) {
        return element == null ? null : element.getId();
    }

    // ---- files

    /** A file of the test folder with the text. */
    static File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        // UTF-8, replacing any earlier file of that name.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        assertTrue(file + " written", file.isFile());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- the event thread

    static <T> T onEdt(Callable<T> call) throws Exception {
        // invokeAndWait may not be called on the event thread, so the call runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            // A checked failure is rethrown as itself on the caller's thread.
            throw failure.get();
        }
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked on the event thread every 100 ms. Only the test's timeout ends
        // a wait that never comes true.
        while (!onEdt(condition)) {
            Thread.sleep(100);
        }
    }
}
