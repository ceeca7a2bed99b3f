/*
 * Stand-in for the team server, which is no part of the tree and can't be had: this file is a
 * part of the small working replacement in stubs/teamserver (see TeamServer).
 */
package teamserver;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.DuplicateGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ModelHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.NoSuchLockException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.NoPackageException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoSuchPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.Permission;
import JP.co.obnevio.caddies.jomt.enterprise.project.DuplicateProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientService;
import JP.co.obnevio.caddies.jomt.enterprise.session.IllegalSessionException;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

/**
 * Stand-in for the team server's ClientService (the team server is no part of the tree): the
 * work behind each operation that the client's ClientServiceSoapBindingStub calls, on the data of
 * {@link ServerData}. Axis's RPC provider calls one instance of it for every request.
 * <p>
 * The session is the number the client puts after "sid=" in the service address (TeamServer
 * hands it on as the request's "objectID"). An operation that needs a session and has none
 * answers with a fault whose reason is "Session NO_SESSION". Every fault's reason is
 * "&lt;fault name&gt; &lt;cause&gt;"; for locks and permissions the cause is the package ids, each
 * followed by a space.
 */
public class ClientServiceImpl implements ClientService {

    /** The two kinds of lock the client asks for by name. */
    static final int READ_LOCK = 1;
    static final int FULL_LOCK = 2;

    /** The data of the running server. */
    static ServerData data;

    /** One login. */
    private static class Session {
        String accountId;
        /** The project of a user's login; null for an administrator's. */
        String projectName;
        boolean admin;
    }

    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private static long lastSessionId = 0;

    public ClientServiceImpl() {
    }

    // ---- faults

    private static <T extends AxisFault> T fault(T fault, String cause) {
        String name = fault.getClass().getName();
        // No "+" on strings in this class: Axis reads its class file for the parameter names and
        // knows only the constants of older class files, not the ones string "+" compiles to.
        fault.setFaultString(name.substring(name.lastIndexOf('.') + 1).concat(" ").concat(cause));
        return fault;
    }

    private static String idList(List<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            text.append(id).append(' ');
        }
        return text.toString();
    }

    private static AxisFault noSession() {
        return new AxisFault("Session NO_SESSION");
    }

    private static void save() throws DBException {
        try {
            data.save();
        } catch (IOException e) {
            throw fault(new DBException(), "WRITE_FAILED");
        }
    }

    // ---- sessions

    private static Session currentSession() {
        MessageContext context = MessageContext.getCurrentContext();
        Object sid = context == null ? null : context.getProperty("objectID");
        if (sid == null) {
            return null;
        }
        try {
            return sessions.get(Long.valueOf((String) sid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Session session() throws AxisFault {
        Session session = currentSession();
        if (session == null) {
            throw noSession();
        }
        return session;
    }

    private static Session adminSession() throws AxisFault {
        Session session = session();
        if (!session.admin) {
            throw noSession();
        }
        return session;
    }

    private static Session userSession() throws AxisFault {
        Session session = session();
        if (session.admin) {
            throw noSession();
        }
        return session;
    }

    private static long open(Session session) {
        lastSessionId++;
        sessions.put(Long.valueOf(lastSessionId), session);
        return lastSessionId;
    }

    private static boolean hasSession(String accountId, boolean admin) {
        for (Session session : sessions.values()) {
            if (session.accountId.equals(accountId) && session.admin == admin) {
                return true;
            }
        }
        return false;
    }

    // ---- look-ups

    private static ServerData.Account account(String name) throws NoAccountException {
        ServerData.Account account = data.findAccountByName(name);
        if (account == null) {
            throw fault(new NoAccountException(), "NO_ACCOUNT");
        }
        return account;
    }

    private static void checkPassword(ServerData.Account account, String password)
            throws IllegalAccountException {
        if (!account.password.equals(password)) {
            throw fault(new IllegalAccountException(), "ILLEGAL_PASSWORD");
        }
    }

    private static ServerData.Project project(String name) throws NoProjectException {
        ServerData.Project project = name == null ? null : data.projects.get(name);
        if (project == null) {
            throw fault(new NoProjectException(), "NO_PROJECT");
        }
        return project;
    }

    /** The project that holds the package, or null. */
    private static ServerData.Project projectOfPackage(String packageId) {
        for (ServerData.Project project : data.projects.values()) {
            if (project.packages.containsKey(packageId)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Whether the account, or a group it belongs to, has a permission on the package or on a
     * package that owns it (the root's permission is the project's).
     */
    private static boolean mayUse(ServerData.Project project, ServerData.Account account,
            String packageId, Map<String, String> owners) {
        List<String> memberIds = data.memberIdsOf(account);
        for (String id = packageId; id != null; id = owners.get(id)) {
            Map<String, Integer> permissions = project.permissions.get(id);
            if (permissions != null) {
                for (String memberId : memberIds) {
                    if (permissions.containsKey(memberId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Map<String, String> owners(ServerData.Project project) {
        Map<String, String> owners = new HashMap<String, String>();
        for (ServerData.Package pkg : project.packages.values()) {
            owners.put(pkg.id, pkg.owner);
        }
        return owners;
    }

    private static ProjectContent read(byte[] file, String projectName) throws DBException {
        try {
            return ProjectContent.read(file, projectName);
        } catch (IOException e) {
            throw fault(new DBException(), "PRE_READ");
        }
    }

    /** The project file to hand out: the server's package versions, no recorded changes. */
    private static byte[] stamp(ServerData.Project project, byte[] file) throws DBException {
        Map<String, Integer> versions = new HashMap<String, Integer>();
        for (ServerData.Package pkg : project.packages.values()) {
            versions.put(pkg.id, pkg.version);
        }
        try {
            return ProjectContent.stamp(file, versions);
        } catch (IOException e) {
            throw fault(new DBException(), "PRE_READ");
        }
    }

    private static ModelInfo modelInfo(ServerData.Project project, ServerData.Package pkg) {
        ModelInfo info = new ModelInfo();
        info.setId(pkg.id);
        info.setName(pkg.name);
        ServerData.Held held = project.locks.get(pkg.id);
        if (held != null) {
            LockInfo lock = new LockInfo();
            lock.setLockType(held.type);
            lock.setUserId(held.userId);
            info.setLockInfo(lock);
        }
        Map<String, Integer> permissions = project.permissions.get(pkg.id);
        List<MemberPermission> list = new ArrayList<MemberPermission>();
        if (permissions != null) {
            for (Map.Entry<String, Integer> each : permissions.entrySet()) {
                MemberPermission permission = new MemberPermission();
                permission.setMemberId(each.getKey());
                permission.setPermissionType(each.getValue().intValue());
                list.add(permission);
            }
        }
        info.setPermissions(list.toArray(new MemberPermission[list.size()]));
        return info;
    }

    private static User user(ServerData.Account account, boolean withPassword) {
        User user = new User();
        user.setId(account.id);
        user.setName(account.name);
        if (withPassword) {
            user.setPassword(account.password);
        }
        return user;
    }

    private static Group group(ServerData.Team team) {
        Group group = new Group();
        group.setId(team.id);
        group.setName(team.name);
        group.setUsers(team.userIds.toArray(new String[team.userIds.size()]));
        return group;
    }

    /** Takes over the packages of a project file the server was sent. */
    private static void takePackages(ServerData.Project project, ProjectContent content) {
        Map<String, ServerData.Package> packages =
                new LinkedHashMap<String, ServerData.Package>();
        for (String id : content.packageNames.keySet()) {
            ServerData.Package pkg = project.packages.get(id);
            if (pkg == null) {
                pkg = new ServerData.Package();
                pkg.id = id;
            }
            pkg.name = content.packageNames.get(id);
            pkg.historyName = content.packageHistoryNames.get(id);
            pkg.owner = content.packageOwners.get(id);
            packages.put(id, pkg);
        }
        project.packages = packages;
        project.rootId = content.rootId;
        project.locks.keySet().retainAll(packages.keySet());
        project.permissions.keySet().retainAll(packages.keySet());
    }

    private static ServerData.Change change(ProjectContent.Model model, String status,
            String userName) {
        ServerData.Change change = new ServerData.Change();
        change.modelId = model.id;
        change.isPackage = model.isPackage;
        change.ownerId = model.ownerId;
        change.ownerHistoryName = model.ownerHistoryName;
        change.ownerName = model.ownerName;
        change.name = model.name;
        change.type = model.type;
        change.version = "0";
        change.userName = userName;
        change.status = status;
        return change;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
    }

    // ---- logins

    public synchronized long login(String projectId, String userId, String password,
            String edition, String modelVersion)
            throws NoAccountException, IllegalAccountException, NoProjectException,
            NoEnoughPermissionException, DBException, NeedReBootException, RemoteException {
        ServerData.Project project = project(projectId);
        ServerData.Account account = account(userId);
        checkPassword(account, password);
        if (!mayUse(project, account, project.rootId, owners(project))) {
            throw fault(new NoAccountException(), "NOT_PROJECT_MEMBER");
        }
        if (hasSession(account.id, false)) {
            return -2;
        }
        Session session = new Session();
        session.accountId = account.id;
        session.projectName = project.name;
        return open(session);
    }

    public synchronized void logout()
            throws NeedReBootException, DBException, IllegalSessionException, RemoteException {
        Session session = currentSession();
        if (session == null || session.admin) {
            throw fault(new IllegalSessionException(), "NO_SESSION");
        }
        sessions.values().remove(session);
    }

    public synchronized long adminLogin(String userId, String password, String edition,
            String modelVersion)
            throws NoAccountException, IllegalAccountException, NoEnoughPermissionException,
            NeedReBootException, RemoteException {
        ServerData.Account account = account(userId);
        checkPassword(account, password);
        if (!data.isAdministrator(account)) {
            throw fault(new NoAccountException(), "NOT_ADMINISTRATOR");
        }
        if (hasSession(account.id, true)) {
            return -2;
        }
        Session session = new Session();
        session.accountId = account.id;
        session.admin = true;
        return open(session);
    }

    public synchronized void adminLogout() throws RemoteException {
        sessions.values().remove(adminSession());
    }

    public synchronized boolean repealLogin(String userId)
            throws NoAccountException, NeedReBootException, DBException, RemoteException {
        ServerData.Account account = account(userId);
        boolean removed = false;
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            if (it.next().accountId.equals(account.id)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public synchronized boolean isUserLogin(String userId)
            throws NoAccountException, DBException, NeedReBootException, RemoteException {
        adminSession();
        ServerData.Account account = account(userId);
        return hasSession(account.id, false) || hasSession(account.id, true);
    }

    public synchronized boolean isProjectLogin(String projectName)
            throws NoProjectException, RemoteException {
        adminSession();
        project(projectName);
        for (Session session : sessions.values()) {
            if (projectName.equals(session.projectName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean checkServerDirectoryAndFile(String path) throws RemoteException {
        return data.projects.containsKey(path);
    }

    public synchronized void backUp() throws DBException, NeedReBootException, RemoteException {
        adminSession();
        try {
            data.backUp();
        } catch (IOException e) {
            throw fault(new DBException(), "BACKUP_FAILED");
        }
    }

    // ---- projects

    public synchronized String[] getProjectsList()
            throws NeedReBootException, DBException, RemoteException {
        adminSession();
        String[] names = data.projects.keySet().toArray(new String[0]);
        Arrays.sort(names);
        return names;
    }

    public synchronized ProjectInfo getProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        ProjectInfo info = new ProjectInfo();
        info.setName(project(projectName).name);
        return info;
    }

    public synchronized ProjectInfo[] getProjectInfoWithCertificateUser(String userId,
            String password)
            throws NoAccountException, IllegalAccountException, NoProjectException, DBException,
            NeedReBootException, RemoteException {
        checkPassword(account(userId), password);
        List<ProjectInfo> infos = new ArrayList<ProjectInfo>();
        for (String name : data.projects.keySet()) {
            ProjectInfo info = new ProjectInfo();
            info.setName(name);
            infos.add(info);
        }
        return infos.toArray(new ProjectInfo[infos.size()]);
    }

    public synchronized void removeProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        adminSession();
        data.projects.remove(project(projectName).name);
        save();
    }

    public synchronized void addProject(String projectName, String description,
            byte[] projectFile)
            throws DuplicateProjectException, DBException, NeedReBootException, RemoteException {
        Session session = adminSession();
        if (data.projects.containsKey(projectName)) {
            throw fault(new DuplicateProjectException(), "DUPLICATE_PROJECT");
        }
        ProjectContent content = read(projectFile, projectName);
        ServerData.Project project = new ServerData.Project();
        project.name = projectName;
        project.description = description;
        takePackages(project, content);
        for (ServerData.Package pkg : project.packages.values()) {
            pkg.version = 1;
        }
        project.file = stamp(project, projectFile);
        ServerData.Entry entry = new ServerData.Entry();
        entry.id = data.nextId();
        entry.date = now();
        entry.userName = data.accounts.get(session.accountId).name;
        entry.description = description;
        for (ProjectContent.Model model : content.models.values()) {
            ServerData.Change change = change(model, "ADD", entry.userName);
            change.version = "1";
            entry.changes.add(change);
        }
        project.history.add(entry);
        data.projects.put(projectName, project);
        save();
    }

    public synchronized byte[] getProjectFile(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        session();
        return project(projectName).file;
    }

    public synchronized void commitProject(String comment, byte[] projectFile)
            throws HadBeenLockedException, NoEnoughPermissionException, DBException,
            NeedReBootException, RemoteException {
        Session session = userSession();
        ServerData.Project project = project(session.projectName);
        ServerData.Account account = data.accounts.get(session.accountId);
        ProjectContent before = read(project.file, project.name);
        ProjectContent after = read(projectFile, project.name);

        List<ServerData.Change> changes = new ArrayList<ServerData.Change>();
        List<String> touched = new ArrayList<String>();
        for (ProjectContent.Model model : after.models.values()) {
            ProjectContent.Model old = before.models.get(model.id);
            String status = old == null ? "ADD"
                    : !old.summary.equals(model.summary) || !old.ownerId.equals(model.ownerId)
                    ? "MODIFY" : null;
            if (status != null) {
                changes.add(change(model, status, account.name));
                touch(touched, model, old);
            }
        }
        for (ProjectContent.Model old : before.models.values()) {
            if (!after.models.containsKey(old.id)) {
                changes.add(change(old, "REMOVE", account.name));
                touch(touched, old, null);
            }
        }

        List<String> locked = new ArrayList<String>();
        List<String> forbidden = new ArrayList<String>();
        Map<String, String> owners = owners(project);
        for (String id : touched) {
            ServerData.Held held = project.locks.get(id);
            if (held != null && !held.userId.equals(account.id)) {
                locked.add(id);
            } else if (project.packages.containsKey(id)
                    && !mayUse(project, account, id, owners)) {
                forbidden.add(id);
            }
        }
        if (!locked.isEmpty()) {
            throw fault(new HadBeenLockedException(), idList(locked));
        }
        if (!forbidden.isEmpty()) {
            throw fault(new NoEnoughPermissionException(), idList(forbidden));
        }

        takePackages(project, after);
        for (String id : touched) {
            ServerData.Package pkg = project.packages.get(id);
            if (pkg != null) {
                pkg.version++;
            }
        }
        // A model's change has the version its package got; a removed package's stays "0".
        for (ServerData.Change change : changes) {
            ServerData.Package pkg =
                    project.packages.get(change.isPackage ? change.modelId : change.ownerId);
            if (pkg != null) {
                change.version = String.valueOf(pkg.version);
            }
        }
        project.file = stamp(project, projectFile);
        ServerData.Entry entry = new ServerData.Entry();
        entry.id = data.nextId();
        entry.date = now();
        entry.userName = account.name;
        entry.description = comment;
        entry.changes = changes;
        project.history.add(entry);
        save();
    }

    /** A changed model touches the package that owns it, and itself if it is a package. */
    private static void touch(List<String> touched, ProjectContent.Model model,
            ProjectContent.Model old) {
        addOnce(touched, model.ownerId);
        if (old != null) {
            addOnce(touched, old.ownerId);
        }
        if (model.isPackage) {
            addOnce(touched, model.id);
        }
    }

    private static void addOnce(List<String> ids, String id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    // ---- models and locks

    public synchronized ModelInfo[] getAllPackagesInProject(String projectName)
            throws NoProjectException, RemoteException {
        ServerData.Project project = project(projectName);
        List<ModelInfo> infos = new ArrayList<ModelInfo>();
        for (ServerData.Package pkg : project.packages.values()) {
            infos.add(modelInfo(project, pkg));
        }
        return infos.toArray(new ModelInfo[infos.size()]);
    }

    public synchronized ModelInfo[] getModelInfosByUUIds(String[] ids) throws RemoteException {
        ServerData.Project project = data.projects.get(userSession().projectName);
        ModelInfo[] infos = new ModelInfo[ids == null ? 0 : ids.length];
        for (int i = 0; i < infos.length; i++) {
            ServerData.Package pkg = project == null ? null : project.packages.get(ids[i]);
            // A package the server does not hold yet has no id: it needs no lock.
            infos[i] = pkg == null ? new ModelInfo() : modelInfo(project, pkg);
        }
        return infos;
    }

    public synchronized ModelInfo[] getAllLockedModel(String userId) throws RemoteException {
        Session session = session();
        ServerData.Account account = data.findAccountByName(userId);
        List<ModelInfo> infos = new ArrayList<ModelInfo>();
        for (ServerData.Project project : data.projects.values()) {
            if (session.projectName != null && !session.projectName.equals(project.name)) {
                continue;
            }
            for (Map.Entry<String, ServerData.Held> each : project.locks.entrySet()) {
                if (account != null && each.getValue().userId.equals(account.id)) {
                    infos.add(modelInfo(project, project.packages.get(each.getKey())));
                }
            }
        }
        return infos.toArray(new ModelInfo[infos.size()]);
    }

    /**
     * @return the ids of the packages that others hold locks on, a null, and the ids of those the
     *         session's user holds, from the end
     */
    public synchronized String[] getAllLockedModelId(String projectId)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        Session session = session();
        ServerData.Project project = project(projectId);
        List<String> others = new ArrayList<String>();
        List<String> mine = new ArrayList<String>();
        for (Map.Entry<String, ServerData.Held> each : project.locks.entrySet()) {
            if (each.getValue().userId.equals(session.accountId)) {
                mine.add(0, each.getKey());
            } else {
                others.add(each.getKey());
            }
        }
        others.add(null);
        others.addAll(mine);
        return others.toArray(new String[others.size()]);
    }

    public synchronized Lock[] getLockInfo() throws RemoteException {
        Lock read = new Lock();
        read.setName("Read Lock");
        read.setType(READ_LOCK);
        Lock full = new Lock();
        full.setName("Full Lock");
        full.setType(FULL_LOCK);
        return new Lock[] {read, full};
    }

    public synchronized void changeModelLockAll(boolean all, String[] modelIds,
            int[] readWriteModes)
            throws HadBeenLockedException, NoSuchLockException, DBException,
            NoEnoughPermissionException, NeedReBootException, RemoteException {
        Session session = session();
        ServerData.Account account = data.accounts.get(session.accountId);
        List<String> locked = new ArrayList<String>();
        List<String> forbidden = new ArrayList<String>();
        for (int i = 0; i < modelIds.length; i++) {
            if (modelIds[i] == null) {
                continue;
            }
            int mode = readWriteModes[i];
            if (mode != -1 && mode != READ_LOCK && mode != FULL_LOCK) {
                throw fault(new NoSuchLockException(), String.valueOf(mode));
            }
            ServerData.Project project = projectOfPackage(modelIds[i]);
            if (project == null
                    || (!session.admin && !project.name.equals(session.projectName))) {
                throw fault(new NoSuchLockException(), modelIds[i]);
            }
            ServerData.Held held = project.locks.get(modelIds[i]);
            if (!session.admin && held != null && !held.userId.equals(account.id)) {
                locked.add(modelIds[i]);
            } else if (!session.admin
                    && !mayUse(project, account, modelIds[i], owners(project))) {
                forbidden.add(modelIds[i]);
            }
        }
        if (!locked.isEmpty()) {
            throw fault(new HadBeenLockedException(), idList(locked));
        }
        if (!forbidden.isEmpty()) {
            throw fault(new NoEnoughPermissionException(), idList(forbidden));
        }
        for (int i = 0; i < modelIds.length; i++) {
            if (modelIds[i] == null) {
                continue;
            }
            ServerData.Project project = projectOfPackage(modelIds[i]);
            if (readWriteModes[i] == -1) {
                project.locks.remove(modelIds[i]);
            } else {
                ServerData.Held held = new ServerData.Held();
                held.type = readWriteModes[i];
                held.userId = account.id;
                project.locks.put(modelIds[i], held);
            }
        }
        save();
    }

    // ---- permissions

    public synchronized Permission[] getPermissionInfo() throws RemoteException {
        return new Permission[0];
    }

    public synchronized void changeMemberPermission(String projectName, String[] modelIds,
            String[][] memberIds, int[][] permissionTypes)
            throws NoMemberException, NoProjectException, NoPackageException,
            NoSuchPermissionException, DBException, NeedReBootException, RemoteException {
        adminSession();
        ServerData.Project project = project(projectName);
        for (int i = 0; i < modelIds.length; i++) {
            String target = modelIds[i] == null ? project.rootId : modelIds[i];
            if (!project.packages.containsKey(target)) {
                throw fault(new NoPackageException(), target);
            }
            for (int j = 0; j < memberIds[i].length; j++) {
                String id = memberIds[i][j];
                if (!data.accounts.containsKey(id) && !data.teams.containsKey(id)) {
                    throw fault(new NoMemberException(), id);
                }
                if (permissionTypes[i][j] < 0) {
                    throw fault(new NoSuchPermissionException(),
                            String.valueOf(permissionTypes[i][j]));
                }
            }
        }
        for (int i = 0; i < modelIds.length; i++) {
            String target = modelIds[i] == null ? project.rootId : modelIds[i];
            Map<String, Integer> permissions = new LinkedHashMap<String, Integer>();
            for (int j = 0; j < memberIds[i].length; j++) {
                permissions.put(memberIds[i][j], Integer.valueOf(permissionTypes[i][j]));
            }
            project.permissions.put(target, permissions);
        }
        save();
    }

    // ---- accounts and groups

    public synchronized Member getMemberById(String id)
            throws NoMemberException, DBException, NeedReBootException, RemoteException {
        ServerData.Account account = data.accounts.get(id);
        if (account != null) {
            return user(account, false);
        }
        ServerData.Team team = data.teams.get(id);
        if (team != null) {
            return group(team);
        }
        throw fault(new NoMemberException(), "NO_MEMBER");
    }

    public synchronized User[] getUserInfo() throws RemoteException {
        session();
        List<User> users = new ArrayList<User>();
        for (ServerData.Account account : data.accounts.values()) {
            users.add(user(account, true));
        }
        return users.toArray(new User[users.size()]);
    }

    private static List<String> teamIds(String[] groupIds) throws NoGroupException {
        if (groupIds == null || groupIds.length == 0) {
            throw fault(new NoGroupException(), "NO_GROUP");
        }
        for (int i = 0; i < groupIds.length; i++) {
            if (!data.teams.containsKey(groupIds[i])) {
                throw fault(new NoGroupException(), "NO_GROUP");
            }
        }
        return Arrays.asList(groupIds);
    }

    private static void setTeams(String accountId, List<String> teamIds) {
        for (ServerData.Team team : data.teams.values()) {
            team.userIds.remove(accountId);
            if (teamIds.contains(team.id)) {
                team.userIds.add(accountId);
            }
        }
    }

    public synchronized void addUser(String id, String userName, String password,
            String[] groupIds)
            throws NoGroupException, DuplicateUserException, DBException, NeedReBootException,
            RemoteException {
        adminSession();
        if (data.accounts.containsKey(id) || data.findAccountByName(userName) != null) {
            throw fault(new DuplicateUserException(), "DUPLICATE_USER");
        }
        List<String> teams = teamIds(groupIds);
        ServerData.Account account = new ServerData.Account();
        account.id = id;
        account.name = userName;
        account.password = password;
        data.accounts.put(id, account);
        setTeams(id, teams);
        save();
    }

    public synchronized void changeUser(String id, String userName, String password,
            String[] groupIds)
            throws NoAccountException, NoGroupException, DuplicateUserException, DBException,
            NeedReBootException, RemoteException {
        Session session = session();
        ServerData.Account account = data.accounts.get(id);
        if (account == null || (!session.admin && !session.accountId.equals(id))) {
            throw fault(new NoAccountException(), "NO_ACCOUNT");
        }
        ServerData.Account other = data.findAccountByName(userName);
        if (other != null && other != account) {
            throw fault(new DuplicateUserException(), "DUPLICATE_USER");
        }
        List<String> teams = session.admin ? teamIds(groupIds) : null;
        account.name = userName;
        account.password = password;
        if (teams != null) {
            setTeams(id, teams);
        }
        save();
    }

    public synchronized void removeUser(String id)
            throws NoAccountException, DBException, NeedReBootException, RemoteException {
        adminSession();
        if (data.accounts.remove(id) == null) {
            throw fault(new NoAccountException(), "NO_ACCOUNT");
        }
        setTeams(id, new ArrayList<String>());
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            if (it.next().accountId.equals(id)) {
                it.remove();
            }
        }
        for (ServerData.Project project : data.projects.values()) {
            for (Map<String, Integer> permissions : project.permissions.values()) {
                permissions.remove(id);
            }
            for (Iterator<ServerData.Held> it = project.locks.values().iterator();
                    it.hasNext();) {
                if (it.next().userId.equals(id)) {
                    it.remove();
                }
            }
        }
        save();
    }

    public synchronized String[] getGroupsContainUser(String userId)
            throws NoAccountException, RemoteException {
        if (userId == null) {
            // A user not yet stored (the new-user dialog asks) belongs to no group.
            return new String[0];
        }
        ServerData.Account account = data.accounts.get(userId);
        if (account == null) {
            throw fault(new NoAccountException(), "NO_ACCOUNT");
        }
        List<String> ids = data.memberIdsOf(account);
        ids.remove(0);
        return ids.toArray(new String[ids.size()]);
    }

    public synchronized Group[] getGroupInfo() throws RemoteException {
        List<Group> groups = new ArrayList<Group>();
        for (ServerData.Team team : data.teams.values()) {
            groups.add(group(team));
        }
        return groups.toArray(new Group[groups.size()]);
    }

    private static List<String> accountIds(String[] userIds) throws NoAccountException {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; userIds != null && i < userIds.length; i++) {
            if (!data.accounts.containsKey(userIds[i])) {
                throw fault(new NoAccountException(), "NO_ACCOUNT");
            }
            if (!ids.contains(userIds[i])) {
                ids.add(userIds[i]);
            }
        }
        return ids;
    }

    public synchronized void addGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, DuplicateUserException, DuplicateGroupException,
            DBException, NeedReBootException, RemoteException {
        adminSession();
        if (data.teams.containsKey(id) || data.findTeamByName(groupName) != null) {
            throw fault(new DuplicateGroupException(), "DUPLICATE_GROUP");
        }
        ServerData.Team team = new ServerData.Team();
        team.id = id;
        team.name = groupName;
        team.userIds = accountIds(userIds);
        data.teams.put(id, team);
        save();
    }

    public synchronized void changeGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, NoGroupException, DuplicateUserException,
            DuplicateGroupException, DBException, NeedReBootException, RemoteException {
        adminSession();
        ServerData.Team team = data.teams.get(id);
        if (team == null) {
            throw fault(new NoGroupException(), "NO_GROUP");
        }
        ServerData.Team other = data.findTeamByName(groupName);
        if (other != null && other != team) {
            throw fault(new DuplicateGroupException(), "DUPLICATE_GROUP");
        }
        team.userIds = accountIds(userIds);
        team.name = groupName;
        save();
    }

    public synchronized void removeGroup(String id)
            throws NoGroupException, DBException, NeedReBootException, RemoteException {
        adminSession();
        if (data.teams.remove(id) == null) {
            throw fault(new NoGroupException(), "NO_GROUP");
        }
        for (ServerData.Project project : data.projects.values()) {
            for (Map<String, Integer> permissions : project.permissions.values()) {
                permissions.remove(id);
            }
        }
        save();
    }

    // ---- history

    private static ServerData.Project historyOf(String projectId)
            throws NoProjectException, NoHistoryException {
        ServerData.Project project = project(projectId);
        if (project.history.isEmpty()) {
            throw fault(new NoHistoryException(), "NO_HISTORY");
        }
        return project;
    }

    public synchronized int getProjectHistoryInfoSize(String projectId)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException {
        session();
        return historyOf(projectId).history.size();
    }

    public synchronized ProjectHistoryInfo[] getProjectHistoryInfos(String projectId,
            String userName, String ecuName, int startIndex, int endIndex)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException {
        session();
        List<ServerData.Entry> history = historyOf(projectId).history;
        List<ProjectHistoryInfo> infos = new ArrayList<ProjectHistoryInfo>();
        for (int i = Math.max(0, startIndex); i <= endIndex && i < history.size(); i++) {
            ServerData.Entry entry = history.get(i);
            if (userName != null && !userName.equals("-") && !userName.equals(entry.userName)) {
                continue;
            }
            ProjectHistoryInfo info = new ProjectHistoryInfo();
            info.setUniqueID(entry.id);
            info.setDate(entry.date);
            info.setUserName(entry.userName);
            info.setDescription(entry.description);
            infos.add(info);
        }
        return infos.toArray(new ProjectHistoryInfo[infos.size()]);
    }

    public synchronized ModelHistoryInfo[] getModelHistoryInfos(String[] fullNames,
            String uniqueID)
            throws NoHistoryException, DBException, NeedReBootException, RemoteException {
        session();
        List<String> names = fullNames == null ? new ArrayList<String>() : Arrays.asList(fullNames);
        for (ServerData.Project project : data.projects.values()) {
            for (ServerData.Entry entry : project.history) {
                if (!entry.id.equals(uniqueID)) {
                    continue;
                }
                List<ModelHistoryInfo> infos = new ArrayList<ModelHistoryInfo>();
                for (ServerData.Change change : entry.changes) {
                    if (!names.contains(change.ownerHistoryName)) {
                        continue;
                    }
                    ModelHistoryInfo info = new ModelHistoryInfo();
                    info.setModelParent(change.ownerName);
                    info.setModelName(change.name);
                    info.setModelType(change.type);
                    info.setModelVersion(change.version);
                    info.setUserName(change.userName);
                    info.setStatus(change.status);
                    infos.add(info);
                }
                return infos.toArray(new ModelHistoryInfo[infos.size()]);
            }
        }
        throw fault(new NoHistoryException(), "NO_HISTORY");
    }
}
