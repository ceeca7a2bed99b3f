/*
 * Builds and manages the application's main Swing window. It holds a menu bar and toolbar
 * generated from resources and bound to the controller's actions, a split pane whose right side
 * stacks a tab strip over a desktop pane, and a status bar that shows online or offline state.
 * createWindow must run first, since it creates the frame and the components most other methods
 * use. Each open diagram view gets one tab whose component holds that view, and tabs are matched
 * back to views by identity. Selecting a tab brings the view's window forward unless selectEditor
 * suppresses it, and window size, location, maximized state and toolbar side are restored from
 * view preferences.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.FileDnDMode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.accessibility.AccessibleSelection;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFramePresenter
        extends EmptyComponent
         implements ClassFactoryImpl {

    public void createWindow() {
        frame = new JFrame();
        // A close request from the window system neither hides nor disposes the frame; closing is
        // left to whatever window listeners are added elsewhere.
        frame.setDefaultCloseOperation(
            JFrame.DO_NOTHING_ON_CLOSE);
        new FileDnDMode().registerDropTarget(this.frame);
        this.controller.setContext(
            new FrameWrapper(frame));
        frame.removeMouseWheelListener(this);
        icon = IconLoader.loadImageIcon(
            ResourceManager.getInstance().getString("product.icon.name"));
        // A missing product icon is reported, but window creation continues and the frame keeps
        // its default icon.
        if (icon == null) {
            ErrorReporter.reportImpossibleAction();
        }
        if (frame == null) {
            return;
        }
        if (icon != null) {
            frame.setIconImage(icon.getImage());
        }
        mainPanel = null;
        BorderLayout layout = new BorderLayout();
        mainPanel = new JPanel(layout);
        // The controller must be a MainWindow, or this cast throws ClassCastException;
        // propertyChange relies on the same cast.
        MainWindow mainWindow = (MainWindow) this.controller;
        mainWindow.setHandler(
            new MainWindowHandler());
        ResourceUiFactory factory = 
            new ResourceUiFactory(
                MainWindow.getResourceBundle());
        // The action map is handed to the factory before the menu bar, toolbar and tab popup menu
        // are created from it.
        factory.setActions(mainWindow
            .getActionFactory().getActionMap());
        menuBar = factory.createMenuBar();
        menuBar.grabFocus();
        // Each top-level menu and each toolbar component gets this object as a focus listener.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).addFocusListener(this);
        }
        frame.setJMenuBar(menuBar);
        toolBar = factory.createToolBar("managementview.menu.edit_toolbar");
        for (int i = 0; i < toolBar.getComponentCount(); i++) {
            toolBar.getComponentAtIndex(i).addFocusListener(this);
        }
        boolean showStatusBar = 
            AppContext.viewPreferences.getBooleanWithDefault(
                "ws.statusbar.support");
        // The status panel starts in the offline state built by createStatusPanel; its visibility
        // follows the ws.statusbar.support preference.
        statusPanel = createStatusPanel();
        statusPanel.setVisible(showStatusBar);
        mainWindow.getActionFactory().register(
            menuBar);
        mainWindow.getActionFactory().register(
            toolBar);
        mainWindow.getActionFactory().refresh();
        frame.getContentPane().add(mainPanel);
        // The tab strip must exist before desktopHolder is assembled below it and before any
        // editor tab is added.
        createTabbedPane(factory);
        desktopPane = new JDesktopPane();
        desktopPane.setDragMode(
            JDesktopPane.OUTLINE_DRAG_MODE);
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "supporter.banners.support")) 
        {
            SupporterPanelBuilder supPanel = 
                new SupporterPanelBuilder();
            supPanel.setDesktop(desktopPane);
            supPanel.addSupporterPanel();
        }
        JPanel desktopHolder = new JPanel(
            new BorderLayout());
        desktopHolder.add(
            "North", tabbedPane);
        desktopHolder.add(
            "Center", desktopPane);
        splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(10);
        // The left side starts empty with the divider at proportional location 0, leaving the
        // width to the desktop holder; the one-touch arrows let the user move the divider.
        splitPane.setDividerLocation(0.0D);
        splitPane.setRightComponent(desktopHolder);
        splitPane.setLeftComponent(null);
        splitPane.setOneTouchExpandable(true);
        JPanel topHolder = new JPanel(
            new BorderLayout());
        // The preference string is used directly as a BorderLayout constraint, so it must be
        // North, South, East or West; BorderLayout rejects other strings with
        // IllegalArgumentException. For East or West the toolbar is turned vertical first.
        if (getToolbarPosition().equals("West")
            || getToolbarPosition().equals("East")) {
            toolBar.setOrientation(JToolBar.VERTICAL);
        }
        topHolder.add(
            getToolbarPosition(), toolBar);
        topHolder.add(
            "Center", splitPane);
        mainPanel.add(
            "Center", topHolder);
        mainPanel.add(
            "South", statusPanel);
        mainWindow.updateTitle();
        // Packing happens before the stored size and location are applied, so those override the
        // packed size.
        frame.pack();
        mainPanel.getActionMap().put(
            "ModelValidation", 
            mainWindow.getAction(
                "ModelValidation"));
        // Shift+Ctrl+F12 runs ModelValidation and Shift+Ctrl+F9 runs CollectAllProperties whenever
        // focus is anywhere inside mainPanel.
        mainPanel.getInputMap(
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(
                    KeyStroke.getKeyStroke(
                        "shift ctrl F12"), "ModelValidation");
        mainPanel.getActionMap().put(
            "CollectAllProperties", 
            mainWindow.getAction(
                "CollectAllProperties"));
        mainPanel.getInputMap(
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(
                    KeyStroke.getKeyStroke(
                        "shift ctrl F9"), "CollectAllProperties");
        restoreWindowSize();
        restoreWindowLocation();
        // keep the frame tiny and iconified when running headless
        if (AppContext.headlessMode) {
            frame.setSize(5, 5);
            frame.setState(JFrame.ICONIFIED);
        }
        // In debug mode the frame is built but not shown here.
        if (!AppContext.isDebugMode()) {
            frame.setVisible(true);
            frame.doLayout();
        }
    }
    /**
     * Tabs scroll in a single row instead of wrapping. A popup menu from the editor tab resource
     * and a ToolAction for the project view are attached through a PopupTabMouseListener, and
     * tabListener is kept so selectEditor can switch it off.
     */
    private void createTabbedPane(ResourceUiFactory factory) {
        tabbedPane = new JTabbedPane();
        tabbedPane.setPreferredSize(new Dimension(100, 30));
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabListener = new TabChangeListener();
        tabbedPane.addChangeListener(
            tabListener);
        JPopupMenu menu = factory.createPopupMenu(
            "managementview.editor_tab.popup");
        ToolAction action = new ToolAction(
            "ShowHideProjectView%projectView");
        PopupTabMouseListener listener = new PopupTabMouseListener(
            tabbedPane, menu, action);
        tabbedPane.addMouseListener(
            listener);
    }
    /**
     * Falls back to North only when the preferences object is null; otherwise whatever the
     * preference lookup returns is used unchecked.
     */
    private String getToolbarPosition() {
        if (AppContext.viewPreferences != null) {
            return AppContext.viewPreferences
                .getStringWithDefault("view.toolbar.selected");
        }
        return "North";
    }
    /**
     * If either stored dimension is under 10 pixels, both are replaced by defaults: a stored 8 x
     * 600 becomes the default width and default height. Maximizing comes after setSize, so the
     * stored size remains the frame's normal size.
     */
    private void restoreWindowSize() {
        if (frame == null) {
            return;
        }
        int width = AppContext.viewPreferences
            .getInt("ui.window.size.width");
        int height = AppContext.viewPreferences
            .getInt("ui.window.size.height");
        if (width < 10 || height < 10) {
            width = AppContext.viewPreferences
                .getDefaultInt("ui.window.size.width");
            height = AppContext.viewPreferences
                .getDefaultInt("ui.window.size.height");
        }
        frame.setSize(width, height);
        if (AppContext.viewPreferences
            .getBoolean("ui.window.size.maximized")) 
        {
            setMaximized(true);
        }
    }
    /**
     * Each coordinate is checked on its own: a stored (-1, 200) becomes (default x, 200). Unlike
     * restoreWindowSize there is no null check, so frame must already exist.
     */
    private void restoreWindowLocation() {
        int x = AppContext.viewPreferences
            .getInt("ui.window.location.x");
        int y = AppContext.viewPreferences
            .getInt("ui.window.location.y");
        if (x < 0) {
            x = AppContext.viewPreferences
                .getDefaultInt("ui.window.location.x");
        }
        if (y < 0) {
            y = AppContext.viewPreferences
                .getDefaultInt("ui.window.location.y");
        }
        frame.setLocation(x, y);
    }
    /**
     * Builds the offline status display with a logout icon and offline label on the left;
     * updateStatusBar rebuilds the same content when status is false.
     */
    private JPanel createStatusPanel() {
        JPanel statusPanel = new JPanel(
            new BorderLayout());
        statusPanel.setBorder(
            BorderFactory.createEtchedBorder(1));
        JPanel gPanel = new JPanel(
            new FlowLayout());
        JLabel logout1 = new JLabel(
            IconLoader.loadImageIcon(
                "status_logout.gif"));
        JLabel logout2 = new JLabel(
            AppContext.viewPreferences
                .getDefaultValue("ws.status.offline.label"));
        gPanel.add(logout1);
        gPanel.add(logout2);
        statusPanel.add(
            gPanel, BorderLayout.WEST);
        return statusPanel;
    }
    /**
     * Returns null when the frame is missing or hidden, otherwise the frame's position in screen
     * coordinates.
     */
    public Point getWindowLocation() {
        if (frame == null || frame == null || !frame.isVisible()) {
            return null;
        }
        return frame.getLocationOnScreen();
    }
    public Dimension getWindowSize() {
        if (frame == null || frame == null || !frame.isVisible()) {
            return null;
        }
        return frame.getSize();
    }
    /**
     * Forwards every property change to the controller, which must be a MainWindow.
     */
    public void propertyChange(
        PropertyChangeEvent e) {
        ((MainWindow)controller).propertyChange(
            e);
    }
    /**
     * The view's image data must be an IconHolder. Without an icon, the tab shows text only.
     */
    public void addEditor(
        AbstractDiagramView model) {
        // Each tab's component is an ObjectHolderPanel holding the view; indexOfEditor relies on
        // this to match tabs back to views.
        ObjectHolderPanel editorPanel = 
            new ObjectHolderPanel(model);
        editorPanel.setSize(100, 0);
        String viewName = model.getLabel();
        ImageIcon icon = 
            ((IconHolder)model.getImageData())
                .getImageIcon();
        if (icon != null) {
            tabbedPane.addTab(
                viewName, icon, editorPanel);
        } else {
            tabbedPane.addTab(
                viewName, editorPanel);
        }
    }
    /**
     * Does nothing when the view has no tab; otherwise removes that tab and re-lays out the strip.
     */
    public void removeEditor(
        AbstractDiagramView model) {
        int index = indexOfEditor(
            model);
        if (index >= 0) {
            tabbedPane.removeTabAt(
                index);
            tabbedPane.doLayout();
        }
    }
    /**
     * Linear scan comparing the held model by identity, not equals; returns -1 when no tab holds
     * the view. Every tab component is cast to ObjectHolderPanel, so a tab added any other way
     * throws ClassCastException.
     */
    private int indexOfEditor(
        AbstractDiagramView model) {
        for (int i = 0; i < tabbedPane
            .getTabCount();
                i++) {
            ObjectHolderPanel editorPanel = 
                (ObjectHolderPanel) tabbedPane
                    .getComponentAt(i);
            if (editorPanel.getModel() == model) {
                return i;
            }
        }
        return -1;
    }
    /**
     * setSelectedIndex notifies tabListener synchronously, so passing false selects the tab
     * without bringing the view's window forward; the listener is re-enabled right after.
     * Selecting the already selected tab fires no change event.
     */
    public void selectEditor(
        AbstractDiagramView model, 
        boolean focusOnEditor) {
        int index = indexOfEditor(
            model);
        if (index >= 0) {
            tabListener
                .setEnabled(focusOnEditor);
            tabbedPane.setSelectedIndex(
                index);
            tabListener
                .setEnabled(true);
        }
    }
    /**
     * Re-reads the view's label into its tab title; a view without a tab is ignored.
     */
    public void updateEditorTitle(
        AbstractDiagramView model) {
        int index = indexOfEditor(model);
        if (index >= 0) {
            tabbedPane.setTitleAt(
                index, model.getLabel());
        }
    }
    /**
     * Reapplies the current look and feel to the whole component tree under the component of a
     * fresh frame wrapper.
     */
    public void updateLookAndFeel() {
        SwingUtilities.updateComponentTreeUI(
            ((ElementKey) createFrameWrapper())
                .getComponent());
    }
    /**
     * Clears the menu bar's accessible selection; the cast requires its accessible context to
     * implement AccessibleSelection.
     */
    public void clearSelection() {
        ((AccessibleSelection) menuBar
            .getComponent().getAccessibleContext())
                .clearAccessibleSelection();
    }
    /**
     * Each of these factory methods returns a new adapter around whatever the matching field
     * holds, which is null before createWindow has run.
     */
    public DimensionProvider createPanelFactory() {
        return new DesktopPaneView(
            desktopPane);
    }
    public ConflictListener createTabsModel() {
        return new TabbedPaneHost(
            tabbedPane);
    }
    public SplitContext createSplitLayout() {
        return new SplitPaneAdapter(
            splitPane);
    }
    public ItemList createMenuModel() {
        return new MenuBarAdapter(menuBar);
    }
    /**
     * Rebuilds the status panel from scratch. When status is true it shows login icons and a text
     * like "<online> <host>= h <user>= u". The icons are the admin login icon when admin is empty,
     * with a password icon in a second column when auth is true. A project entry is added to the
     * text only for a non-empty admin. admin must be non-null, since equals is called on it.
     */
    public void updateStatusBar(
        boolean status, 
        String hostname, 
        String admin, 
        String user, 
        boolean auth) {
        boolean showStatusBar = 
            AppContext.viewPreferences
                .getBooleanWithDefault("ws.statusbar.support");
        JPanel gPanel = new JPanel(
            new FlowLayout());
        statusPanel.removeAll();
        if (status) {
            JPanel statusLoginPanel = null;
            JLabel loginlabel = null;
            if (auth) {
                statusLoginPanel = new JPanel(
                    new GridLayout(0, 2));
                JLabel loginlabel1 = null;
                loginlabel1 = admin
                    .equals("")
                        ? new JLabel(IconLoader
                            .loadImageIcon("status_Admin_login.gif"))
                        : new JLabel(IconLoader
                            .loadImageIcon("status_login.gif"));
                JLabel loginlabel2 = new JLabel(
                    IconLoader.loadImageIcon("password.gif"));
                statusLoginPanel.add(loginlabel1);
                statusLoginPanel.add(loginlabel2);
            } else {
                statusLoginPanel = new JPanel(
                    new GridLayout(0, 1));
                loginlabel = admin
                    .equals("")
                        ? new JLabel(IconLoader
                            .loadImageIcon("status_Admin_login.gif"))
                        : new JLabel(IconLoader
                            .loadImageIcon("status_login.gif"));
                statusLoginPanel.add(loginlabel);
            }
            String statusLabel = "";
            statusLabel += AppContext.viewPreferences
                .getDefaultValue("ws.status.online.label")
                + " ";
            statusLabel += AppContext.viewPreferences
                .getDefaultValue("ws.login.host_name.label")
                + "= "
                + hostname
                + " ";
            if (!admin.equals("")) {
                statusLabel += AppContext.viewPreferences
                    .getDefaultValue("ws.login.project_name.label")
                    + "= "
                    + admin
                    + " ";
            }
            statusLabel += AppContext.viewPreferences
                .getDefaultValue("ws.login.user_name.label")
                + "= "
                + user;
            JLabel statuslabel = new JLabel(statusLabel);
            gPanel.add(
                statusLoginPanel, BorderLayout.WEST);
            gPanel.add(
                statuslabel, BorderLayout.CENTER);
        } else {
            JLabel logout1 = new JLabel(
                IconLoader.loadImageIcon("status_logout.gif"));
            JLabel logout2 = new JLabel(
                AppContext.viewPreferences
                    .getDefaultValue("ws.status.offline.label"));
            gPanel.add(logout1);
            gPanel.add(logout2);
        }
        statusPanel.add(
            gPanel, BorderLayout.WEST);
        // Visibility is read again from the preference on every call; like createWindow, this also
        // shrinks the frame in headless mode and shows it outside debug mode.
        statusPanel.setVisible(showStatusBar);
        statusPanel.repaint();
        if (AppContext.headlessMode) {
            frame.setSize(5, 5);
            frame.setState(JFrame.ICONIFIED);
        }
        if (!AppContext.isDebugMode()) {
            frame.setVisible(true);
            frame.doLayout();
        }
    }
    public void setWindowVisible(
        boolean visible) {
        frame.setVisible(visible);
    }
    public void disposeWindow() {
        frame.dispose();
    }
    public Context createFrameWrapper() {
        return new FrameWrapper(frame);
    }
    /**
     * Only MAXIMIZED_BOTH counts; a frame maximized in one direction only reports false.
     */
    public boolean isMaximized() {
        return frame.getExtendedState() == JFrame.MAXIMIZED_BOTH;
    }
    public void setMaximized(
        boolean maximized) {
        if (maximized) {
            frame.setExtendedState(
                JFrame.MAXIMIZED_BOTH);
        } else {
            frame.setExtendedState(JFrame.NORMAL);
        }
    }
    // brings the editor window of the selected tab to the front
    private final class TabChangeListener
             implements ChangeListener {
        /**
         * While false, tab selection changes are ignored; selectEditor clears it around a
         * programmatic selection.
         */
        private boolean enabled;
        private TabChangeListener() {
            enabled = true;
        }
        public void setEnabled(
            boolean enabled) {
            this.enabled = enabled;
        }
        /**
         * The index is -1 when no tab is selected. The view's wrapper component decides the
         * action: a JFrame is raised, and a JInternalFrame is de-iconified if needed, moved to
         * front and selected, with vetoes silently ignored. Other components are left alone.
         */
        public void stateChanged(
            ChangeEvent e) {
            int i = tabbedPane
                .getSelectedIndex();
            if (enabled) {
                if (i >= 0) {
                    Component component = 
                        ((ComponentWrapper) ((ObjectHolderPanel) tabbedPane
                            .getComponentAt(i))
                                .getModel().getWrapper())
                        .getComponent();
                    if (component instanceof JFrame) {
                        ((JFrame) component)
                            .toFront();
                    } else if (component instanceof JInternalFrame) {
                        if (((JInternalFrame) component)
                            .isIcon()) 
                        {
                            try {
                                ((JInternalFrame) component)
                                    .setIcon(false);
                            } catch (PropertyVetoException ex) {
                            }
                        }
                        ((JInternalFrame) component)
                            .moveToFront();
                        try {
                            ((JInternalFrame) component)
                                .setSelected(true);
                        } catch (PropertyVetoException ex) {
                        }
                    }
                }
            }
        }
    }
    private JMenuBar menuBar;
    private JToolBar toolBar;
    /**
     * Product icon loaded in createWindow; null when loading failed.
     */
    public transient ImageIcon icon;
    private JDesktopPane desktopPane;
    private JPanel mainPanel;
    private JSplitPane splitPane;
    private JTabbedPane tabbedPane;
    private JFrame frame;
    /**
     * Its contents are replaced by every updateStatusBar call.
     */
    private JPanel statusPanel;
    /**
     * Created in createTabbedPane and kept so selectEditor can suppress its reaction.
     */
    private TabChangeListener tabListener;
}
