package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ComponentWrapper;
import unnamed.DiagramEditor3;
import unnamed.ResourceLoader;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.ToolBarWrapper;
import unnamed.ViewCanvas;

/**
 * Starts the program as a new user of the shipped edition "J", as the README does, and then
 * behind the licence check switches to a licensed edition with the test's own bundle (as
 * unnamed.LicenseManagerTest does), which is the edition's resources where the program has them:
 * no licence file, no call of the check. Modal dialogs are
 * answered by {@link #dialogs} where a test gives an answer; every other one is closed and its
 * text kept in {@link #alerts}.
 */
public abstract class EditionSupport {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static JFrame frame;

    static final List<String> alerts = new CopyOnWriteArrayList<>();

    /** Answers to the next dialogs: each gets the dialog and says whether it answered it. */
    static final List<Predicate<JDialog>> dialogs = new CopyOnWriteArrayList<>();

    /** Dialogs of these kinds are left open for the test to drive. */
    static final List<Class<?>> leaveOpen = new CopyOnWriteArrayList<>();

    private static ResourceBundle edition;

    /** Starts edition "J" and switches to the given edition through the test's own bundle. */
    static void start(String code) throws Exception {
        File home = folder.newFolder("home");
        System.setProperty("user.home", home.getPath());
        File settings = new File(home, ".jude");
        settings.mkdirs();
        Files.write(new File(settings, "Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));
        Jude.main(new String[0]);
        for (Frame each : Frame.getFrames()) {
            if (each instanceof JFrame && each.isVisible() && ((JFrame) each).getJMenuBar() != null) {
                frame = (JFrame) each;
            }
        }
        assertNotNull("main window", frame);
        assertEquals("J", ResourceManager.getEdition());
        SwingUtilities.invokeAndWait(() -> new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()) {
                    JDialog dialog = (JDialog) window;
                    boolean answered = leaveOpen.contains(dialog.getClass());
                    for (Predicate<JDialog> each : dialogs) {
                        if (each.test(dialog)) {
                            dialogs.remove(each);
                            answered = true;
                            break;
                        }
                    }
                    if (!answered) {
                        StringBuilder text = new StringBuilder();
                        labels(window, text);
                        alerts.add(text.toString());
                        window.dispose();
                    }
                }
            }
        }).start());
        // The edition's own resources where the program has them (JudePropB), else just its code.
        edition = ResourceLoader.loadBundle("JP.co.obnevio.caddies.jomt.resource.JudeProp" + code);
        if (edition == null) {
            edition = new ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[][] {{"jude.edition", code}};
                }
            };
        }
        ResourceManager.getJudeMessages().addBundle(edition);
        ResourceManager.getInstance().addBundle(edition);
        assertEquals(code, ResourceManager.getEdition());
        menu("managementview.menu.file.new");
        JudeWindowTest.waitFor(() -> AppContext.currentSession.getCurrentProject() != null);
    }

    @AfterClass
    public static void backToJ() {
        ResourceManager.getJudeMessages().bundles.remove(edition);
        ResourceManager.getInstance().bundles.remove(edition);
    }

    @After
    public void noAlert() {
        List<String> shown = new ArrayList<>(alerts);
        alerts.clear();
        dialogs.clear();
        leaveOpen.clear();
        assertEquals("message dialogs", new ArrayList<String>(), shown);
    }

    /** The text of the next message dialog, waited for. */
    static String alert() throws Exception {
        JudeWindowTest.waitFor(() -> !alerts.isEmpty());
        return alerts.remove(0);
    }

    /** The showing modal dialog of that kind, waited for. */
    static <T extends JDialog> T dialog(Class<T> kind) throws Exception {
        JudeWindowTest.waitFor(() -> showing(kind) != null);
        return onEdt(() -> showing(kind));
    }

    private static <T extends JDialog> T showing(Class<T> kind) {
        for (Window window : Window.getWindows()) {
            if (kind.isInstance(window) && window.isShowing()) {
                return kind.cast(window);
            }
        }
        return null;
    }

    /** Runs the action on the event thread without waiting, as a click that opens a modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    static ViewCanvas newDiagram(String key) throws Exception {
        int open = onEdt(() -> AppContext.sessionManager.getDiagramEditors().size());
        menu(key);
        JudeWindowTest.waitFor(() -> AppContext.sessionManager.getDiagramEditors().size() == open + 1);
        return onEdt(() -> canvasOf(editor()));
    }

    static ViewCanvas canvasOf(DiagramEditor3 editor) {
        return (ViewCanvas) ((ComponentWrapper) editor.getSelectionModel()).getComponent();
    }

    static DiagramEditor3 editor() {
        return AppContext.sessionManager.getActiveDiagramEditor();
    }

    static UDiagram diagram() throws Exception {
        return onEdt(() -> editor().getDiagram2());
    }

    /** The models of that kind shown on the diagram, in drawing order. */
    static <T> List<T> modelsOf(UDiagram diagram, Class<T> kind) throws Exception {
        return onEdt(() -> {
            List<T> models = new ArrayList<>();
            for (Object each : diagram.getPresentations()) {
                UModelElement model = ((UPresentation) each).getModel();
                if (kind.isInstance(model) && !models.contains(model)) {
                    models.add(kind.cast(model));
                }
            }
            return models;
        });
    }

    static void menu(String key) throws Exception {
        JMenuItem item = onEdt(() -> ResourceUiFactory.findMenu(frame.getJMenuBar().getSubElements(), key));
        assertNotNull(key, item);
        SwingUtilities.invokeAndWait(item::doClick);
    }

    static void mode(String name) throws Exception {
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

    /** Runs the command of that action name, as a menu item or key stroke does. */
    static void perform(String action) throws Exception {
        onEdt(() -> {
            CommandDispatcher.getInstance().execute(CommandDispatcher.createCommand(action));
            return null;
        });
    }

    static void click(Component canvas, int x, int y) throws Exception {
        click(canvas, x, y, 1, MouseEvent.BUTTON1);
    }

    static void click(Component canvas, int x, int y, int count, int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK
                : InputEvent.BUTTON3_DOWN_MASK;
            boolean popup = button == MouseEvent.BUTTON3;
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, now, mask, x, y,
                count, popup, button));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, now, 0, x, y,
                count, popup, button));
            canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, now, 0, x, y,
                count, popup, button));
        });
    }

    static void drag(Component canvas, int x1, int y1, int x2, int y2) throws Exception {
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

    /**
     * Right-clicks the canvas at the point and clicks the item of the popup menu that runs the
     * action (its action command), in a submenu too; the popup's items are returned.
     */
    static List<String> popup(Component canvas, int x, int y, String action) throws Exception {
        List<String> items = new ArrayList<>();
        JMenuItem chosen = popupItem(canvas, x, y, action, items);
        if (chosen != null) {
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
        click(canvas, x, y, 1, MouseEvent.BUTTON3);
        return onEdt(() -> {
            JMenuItem chosen = null;
            for (Window window : Window.getWindows()) {
                for (JPopupMenu menu : all(window, JPopupMenu.class)) {
                    if (!menu.isShowing()) {
                        continue;
                    }
                    for (JMenuItem item : all(menu, JMenuItem.class)) {
                        items.add(item.getActionCommand());
                        if (item.getActionCommand().equals(action)) {
                            chosen = item;
                        }
                    }
                    menu.setVisible(false);
                }
            }
            if (action != null) {
                assertNotNull(action + " in " + items, chosen);
            }
            return chosen;
        });
    }

    /** The components of that kind in the container and its popup menus' submenus. */
    static <T extends Component> List<T> all(Container container, Class<T> kind) {
        List<T> found = new ArrayList<>();
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
            : container.getComponents();
        for (Component child : children) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, kind));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container container, Class<T> kind) {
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

    static AbstractButton button(Container container, String text) {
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

    static void labels(Container container, StringBuilder text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel) {
                text.append(((JLabel) child).getText()).append(' ');
            }
            if (child instanceof Container) {
                labels((Container) child, text);
            }
        }
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        return JudeWindowTest.onEdt(call);
    }
}
