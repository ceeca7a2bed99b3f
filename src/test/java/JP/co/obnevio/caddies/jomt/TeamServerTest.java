package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.jcontrol.AddNewProjectWSCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ClosePrjSeqCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.LogoutWSCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPrjWSCommand;
import JP.co.obnevio.caddies.jomt.jview.WSLoginDialog;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

import teamserver.TeamServer;
import unnamed.AppContext;
import unnamed.HistoryActionListener;
import unnamed.ModelDocument;
import unnamed.PasswordEncryptor;
import unnamed.ProjectListDialog;
import unnamed.ProjectLockDialog;
import unnamed.ProjectModelService;
import unnamed.ResourceManager;
import unnamed.ServerSession;

/**
 * The team server's jobs from the program's start against the server stand-in, started here on
 * the loopback address and a free port: an administrator adds a project, a group and two users;
 * a user logs in through the login dialog, opens the project from the server, locks a package,
 * adds a class and checks in, and the project history shows the change; another user sees the
 * lock. A check-in shows the package's new version and no change marks; the Structure tree takes
 * clicks after Refresh Locks. A wrong password is refused with the program's message. After
 * Refresh lists the projects, the login dialog keeps the host and port typed. The lock dialog's
 * lock for the sub-packages passes over a package whose name only begins the same.
 */
public class TeamServerTest extends JudeTestSupport {

    private static TeamServer server;

    /** What the next login dialog is filled with: project (null for an administrator), user, password. */
    private static String[] login;
    /** Whether the next login dialog is answered with Refresh, the host typed as localhost. */
    private static boolean refresh;
    /** The host and port each login dialog showed as it came up. */
    private static final List<String> servers = new CopyOnWriteArrayList<>();
    /** The file the next file chooser picks. */
    private static File chosen;
    /** The rows the project history dialog showed: the entries, then the selected entry's models. */
    private static final List<String> history = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        server = TeamServer.start(0, null, "adminpw");
        newUserHome();
        startProgram();
        // The dialogs the program shows: each is answered once, a message with its first button.
        Map<Window, Boolean> answered = Collections.synchronizedMap(new IdentityHashMap<>());
        watchDialogs(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()
                        && answered.put(window, Boolean.TRUE) == null) {
                    answer((JDialog) window);
                }
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Fills a login dialog, picks a listed project, picks a file, reads the history, or answers
     * with the first button.
     */
    private static void answer(JDialog dialog) {
        if (dialog instanceof WSLoginDialog) {
            List<JTextField> fields = all(dialog, JTextField.class);
            servers.add(fields.get(0).getText() + ":" + fields.get(1).getText());
            List<String> values = new ArrayList<>(
                Arrays.asList(refresh ? "localhost" : "127.0.0.1", "" + server.getPort()));
            if (login[0] != null) {
                values.add(login[0]);
            }
            values.add(login[1]);
            values.add(login[2]);
            for (int i = 0; i < values.size(); i++) {
                fields.get(i).setText(values.get(i));
            }
            String pressed = refresh ? AppContext.viewPreferences.getDefaultValue("ws.login.refresh.label")
                : ResourceManager.getInstance().getString("projectview.button.ok.label");
            refresh = false;
            button(dialog, pressed).doClick();
            return;
        }
        if (dialog instanceof ProjectListDialog) {
            // The first project listed is selected; OK picks it.
            button(dialog, ResourceManager.getInstance().getString("projectview.button.ok.label")).doClick();
            return;
        }
        List<JFileChooser> choosers = all(dialog, JFileChooser.class);
        if (!choosers.isEmpty()) {
            choosers.get(0).setSelectedFile(chosen);
            choosers.get(0).approveSelection();
            return;
        }
        if (dialog instanceof ProjectLockDialog) {
            // Read Lock clicked, the same lock for the sub-packages (confirmed), then OK; later,
            // since the confirmation is a dialog of its own.
            later(() -> {
                AbstractButton lock = button(dialog,
                    ResourceManager.getInstance().getString("ui.lock_dialog.button.lock.label"));
                long now = System.currentTimeMillis();
                lock.dispatchEvent(new MouseEvent(lock, MouseEvent.MOUSE_PRESSED, now,
                    InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                lock.dispatchEvent(new MouseEvent(lock, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1,
                    false, MouseEvent.BUTTON1));
                button(dialog, "O").doClick();
                button(dialog, ResourceManager.getInstance().getString("projectview.button.ok.label")).doClick();
            });
            return;
        }
        if (dialog instanceof HistoryActionListener) {
            List<JTable> tables = all(dialog, JTable.class);
            JTable entries = tables.get(0);
            for (int row = 0; row < entries.getRowCount(); row++) {
                history.add(entries.getValueAt(row, 1) + " " + entries.getValueAt(row, 2));
            }
            // The packages under the project count too ("Sub directory"), then the last entry.
            all(dialog, javax.swing.JCheckBox.class).get(0).setSelected(true);
            entries.setRowSelectionInterval(entries.getRowCount() - 1, entries.getRowCount() - 1);
            JTable models = tables.get(1);
            for (int row = 0; row < models.getRowCount(); row++) {
                history.add(models.getValueAt(row, 0) + " " + models.getValueAt(row, 1) + " "
                    + models.getValueAt(row, 4) + " " + models.getValueAt(row, 5));
            }
            dialog.setVisible(false);
            return;
        }
        alerts.add(labels(dialog).trim());
        all(dialog, JButton.class).get(0).doClick();
    }

    private static String message(String key) {
        return ResourceManager.getAppMessages().getString(key);
    }

    @Test(timeout = 60000)
    public void aWrongPasswordIsRefusedWithTheProgramsMessage() throws Exception {
        alerts.clear();
        login = new String[] {null, "administrator", "not the password"};
        menu("managementview.menu.team_server.admin_login");
        assertEquals(List.of(message("invalid_password.message")), alerts);
        assertNull(AppContext.loginState.adminUser);
    }

    @Test(timeout = 120000)
    public void aCheckInIsInTheProjectHistoryAndItsLockIsSeenByAnotherUser() throws Exception {
        alerts.clear();
        logOut();
        serveProject("shop", "alice", "bob");

        // Alice logs in and keeps the project in a file of her own: the login brings the
        // server's project into it.
        login = new String[] {"shop", "alice", "alicepw"};
        chosen = new File(folder.getRoot(), "alice.jude");
        menu("managementview.menu.team_server.login");
        assertNotNull(AppContext.loginState.loginUser);
        waitFor(() -> AppContext.recentHistory.getCurrentProject() != null
            && AppContext.recentHistory.getCurrentProject().doc.getAllElements().stream()
                .anyMatch(each -> each instanceof UPackage
                    && "shop".equals(((UPackage) each).getNameString())));
        ModelDocument mine = onEdt(
            () -> AppContext.recentHistory.getCurrentProject().doc);

        // She locks the package as the lock dialog does, adds a class to it and checks in.
        UPackage shop = onEdt(() -> {
            ProjectModelService locks = new ProjectModelService(mine);
            ModelInfo target = null;
            for (ModelInfo each : locks.getModels()) {
                target = each.getName().endsWith("::shop") ? each : target;
            }
            LockInfo lock = new LockInfo();
            for (Lock each : AppContext.loginState.loginUser.getLockInfo2()) {
                if ("Read Lock".equals(each.getName())) {
                    lock.setLockType(each.getType());
                }
            }
            assertTrue(locks.tryLock(new Object[] {target}, new LockInfo[] {lock}));
            for (Object each : mine.getAllElements()) {
                if (each instanceof UPackage && target.getId().equals(((UPackage) each).getId())) {
                    return (UPackage) each;
                }
            }
            return null;
        });
        onEdt(() -> {
            mine.startTransaction();
            new SimpleClass(mine).createClass(shop, "Order");
            return mine.commitTransaction();
        });
        perform("CheckInWS%Order added");
        // The program shows this message after the command has returned.
        waitFor(() -> alerts.contains(message("checkin_success.message")));

        // The project history lists the check-in and, selected, the class it added.
        menu("managementview.menu.team_server.project_history");
        assertTrue(history.toString(), history.contains("alice Order added"));
        assertTrue(history.toString(), history.contains("shop::shop Order alice "
            + ResourceManager.getInstance().getString("ui.ws_history_dialog.text.add.label")));

        // Bob sees Alice's lock on the package and can't take it.
        ServerSession bob = new ServerSession(
            ServerSession.buildServiceUrl(false, "127.0.0.1", "" + server.getPort()));
        assertTrue(bob.login2("shop", "bob", PasswordEncryptor.encrypt("bobpw"), "J", "1") > 0);
        List<String> lockedByOthers = new ArrayList<>();
        for (String id : bob.getAllLockedModelIds("shop")) {
            if (id == null) {
                break;
            }
            lockedByOthers.add(id);
        }
        assertEquals(List.of(shop.getId()), lockedByOthers);
        ModelInfo seen = bob.getModelInfos(new String[] {shop.getId()})[0];
        assertEquals("alice", bob.getMemberName(seen.getLockInfo().getUserId()));
        LockInfo want = new LockInfo();
        want.setLockType(seen.getLockInfo().getLockType());
        try {
            bob.changeModelLocks(new Object[] {seen}, new LockInfo[] {want});
            assertFalse("bob took alice's lock", true);
        } catch (HadBeenLockedException expected) {
        }
        logOut();
    }

    @Test(timeout = 120000)
    public void aCheckInShowsThePackagesNewVersionAndNoChangeMarks() throws Exception {
        alerts.clear();
        logOut();
        serveProject("desk", "carol");
        login = new String[] {"desk", "carol", "carolpw"};
        chosen = new File(folder.getRoot(), "carol.jude");
        menu("managementview.menu.team_server.login");
        waitFor(() -> shown("desk") != null);
        assertEquals("desk [ver.1]", shown("desk"));
        UPackage desk = element(UPackage.class, "desk");
        onEdt(() -> {
            doc().startTransaction();
            new SimpleClass(doc()).createClass(desk, "Lamp");
            return doc().commitTransaction();
        });
        assertEquals("Lamp (*)", shown("Lamp"));

        perform("CheckInWS%Lamp added");
        waitFor(() -> alerts.contains(message("checkin_success.message")));
        assertEquals("desk [ver.2]", shown("desk"));
        assertEquals("Lamp", shown("Lamp"));
        logOut();
    }

    @Test(timeout = 120000)
    public void theStructureTreeTakesClicksAfterTheLocksAreRefreshed() throws Exception {
        alerts.clear();
        logOut();
        serveProject("hall", "dave");
        login = new String[] {"hall", "dave", "davepw"};
        chosen = new File(folder.getRoot(), "dave.jude");
        menu("managementview.menu.team_server.login");
        waitFor(() -> shown("hall") != null);
        menu("managementview.menu.team_server.refresh_lock");

        // A press on the project's row selects it instead of the package, as before the refresh.
        assertEquals("hall", onEdt(() -> "" + tree().getSelectionPath().getLastPathComponent()));
        onEdt(() -> {
            press(tree(), 0);
            return null;
        });
        assertEquals("dave", onEdt(() -> "" + tree().getSelectionPath().getLastPathComponent()));
        logOut();
    }

    @Test(timeout = 120000)
    public void theLoginDialogKeepsTheHostAndPortTypedAfterRefresh() throws Exception {
        alerts.clear();
        logOut();
        serveProject("yard", "erin");
        servers.clear();
        refresh = true;
        login = new String[] {"yard", "erin", "erinpw"};
        chosen = new File(folder.getRoot(), "erin.jude");
        menu("managementview.menu.team_server.login");
        waitFor(() -> shown("yard") != null);
        // Refresh listed the project from the server typed; picked, it comes back in that dialog.
        assertEquals("localhost:" + server.getPort(), servers.get(1));
        logOut();
    }

    @Test(timeout = 120000)
    public void aLockForTheSubPackagesPassesOverAPackageWhoseNameOnlyBeginsTheSame() throws Exception {
        alerts.clear();
        logOut();
        serveProject("port", "gail");
        login = new String[] {"port", "gail", "gailpw"};
        chosen = new File(folder.getRoot(), "gail.jude");
        menu("managementview.menu.team_server.login");
        waitFor(() -> shown("port") != null);
        UModel root = onEdt(() -> (UModel) doc().getEntry("ProjectModel"));
        UPackage port = (UPackage) child(root, "port");
        UPackage[] made = onEdt(() -> {
            doc().startTransaction();
            UPackage dock = new SimplePackage(doc()).createPackage(port, "dock");
            UPackage portal = new SimplePackage(doc()).createPackage(root, "portal");
            doc().commitTransaction();
            return new UPackage[] {dock, portal};
        });
        perform("CheckInWS%dock and portal added");
        waitFor(() -> alerts.contains(message("checkin_success.message")));

        // Read Lock on "port" and its sub-packages, from the lock dialog.
        selectInTree(port);
        menu("managementview.menu.team_server.lock");
        waitFor(() -> AppContext.loginState.loginUser.getModelInfos(
            new String[] {port.getId()})[0].getLockInfo() != null);
        ModelInfo[] infos = onEdt(() -> AppContext.loginState.loginUser.getModelInfos(
            new String[] {made[0].getId(), made[1].getId()}));
        assertNotNull("the sub-package dock", infos[0].getLockInfo());
        assertNull("the package portal beside port", infos[1].getLockInfo());
        logOut();
    }

    /**
     * The administrator logs in and adds a project with a package of its name from a project
     * file, a group of the users (password: the name and "pw") that may use it, and logs out.
     */
    private static void serveProject(String name, String... users) throws Exception {
        File file = new File(folder.getRoot(), name + ".jude");
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        doc.startTransaction();
        new SimplePackage(doc).createPackage((UModel) doc.getEntry("ProjectModel"), name);
        doc.commitTransaction();
        doc.setDocumentName(file.getPath());
        doc.setFilterStreams(false);
        doc.save();

        login = new String[] {null, "administrator", "adminpw"};
        menu("managementview.menu.team_server.admin_login");
        assertNotNull(AppContext.loginState.adminUser);
        OpenPrjWSCommand open = new OpenPrjWSCommand();
        open.setFile(file.getPath());
        open.setSynchronous(true);
        open.setShowErrorDialog(false);
        perform(open);
        AddNewProjectWSCommand add = new AddNewProjectWSCommand();
        add.setProjectName(name);
        add.setDescription("the " + name);
        perform(add);
        assertNull(add.getThrowable());
        perform(new ClosePrjSeqCommand());
        unnamed.DiagramView admin = AppContext.loginState.adminUser;
        admin.addGroup(name + " team", new String[0]);
        String team = null;
        for (Group group : admin.getGroups()) {
            team = (name + " team").equals(group.getName()) ? group.getId() : team;
        }
        for (String user : users) {
            admin.addUser(user, PasswordEncryptor.encrypt(user + "pw"), new String[] {team});
        }
        MemberPermission permission = new MemberPermission();
        permission.setMemberId(team);
        ProjectInfo project = admin.getProject2(name);
        admin.changeMemberPermission(project, new Object[] {project},
            new MemberPermission[][] {{permission}});
        perform("LogoutAdminWS");
        assertNull(AppContext.loginState.adminUser);
    }

    /** The logged-in user logs out, as Team Server > Log Out does once confirmed. */
    private static void logOut() throws Exception {
        if (AppContext.loginState.loginUser != null) {
            LogoutWSCommand logout = new LogoutWSCommand();
            logout.setSkipConfirm(true);
            perform(logout);
            waitFor(() -> AppContext.loginState.loginUser == null);
        }
    }

    /** What the Structure tree shows on the row of that name (name, version, change mark). */
    private static String shown(String name) throws Exception {
        return onEdt(() -> {
            JTree tree = tree();
            List<Object> nodes = new ArrayList<>(List.of(tree.getModel().getRoot()));
            for (int i = 0; i < nodes.size(); i++) {
                Object node = nodes.get(i);
                if (name.equals(String.valueOf(node))) {
                    return text((Container) tree.getCellRenderer().getTreeCellRendererComponent(
                        tree, node, false, false, false, 0, false)).trim().replaceAll(" +", " ");
                }
                for (int child = 0; child < tree.getModel().getChildCount(node); child++) {
                    nodes.add(tree.getModel().getChild(node, child));
                }
            }
            return null;
        });
    }
}
