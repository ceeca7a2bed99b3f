package JP.co.obnevio.caddies.jomt.enterprise.service;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.DuplicateGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ModelHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.NoSuchLockException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.NoPackageException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoSuchPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.Permission;
import JP.co.obnevio.caddies.jomt.enterprise.project.DuplicateProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.session.IllegalSessionException;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.rmi.RemoteException;

/**
 * The team server's web service, at http[s]://host:port/axis/services/ClientService?sid=N, where N
 * is the session id that login or adminLogin returned (-1 before). ServerSession (user login) and
 * DiagramView (administrator login) call it through ClientServiceServiceLocator.
 */
public interface ClientService extends java.rmi.Remote {

    /**
     * Returns the session id that goes into the sid parameter of the address for later calls.
     * Every fault class extends AxisFault and so RemoteException, so catch the specific faults
     * before RemoteException.
     */
    long login(
            String projectId, String userId, String password, String edition, String modelVersion)
            throws NoAccountException, IllegalAccountException, NoProjectException,
            NoEnoughPermissionException, DBException, NeedReBootException, RemoteException;

    /**
     * Ends the session whose id is in the stub's address. It takes no argument, so the address
     * must carry the right sid.
     */
    void logout() throws NeedReBootException, DBException, IllegalSessionException, RemoteException;

    /**
     * Administrator login names no project. The returned id goes into the sid of the address, as
     * with login.
     */
    long adminLogin(String userId, String password, String edition, String modelVersion)
            throws NoAccountException, IllegalAccountException, NoEnoughPermissionException,
            NeedReBootException, RemoteException;

    /**
     * Declares no fault of its own, so any failure arrives as RemoteException.
     */
    void adminLogout() throws RemoteException;

    boolean repealLogin(String userId)
            throws NoAccountException, NeedReBootException, DBException, RemoteException;

    boolean isUserLogin(String userId)
            throws NoAccountException, DBException, NeedReBootException, RemoteException;

    boolean isProjectLogin(String projectName) throws NoProjectException, RemoteException;

    boolean checkServerDirectoryAndFile(String path) throws RemoteException;

    void backUp() throws DBException, NeedReBootException, RemoteException;

    String[] getProjectsList() throws NeedReBootException, DBException, RemoteException;

    ProjectInfo getProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException;

    ProjectInfo[] getProjectInfoWithCertificateUser(String userId, String password)
            throws NoAccountException, IllegalAccountException, NoProjectException, DBException,
            NeedReBootException, RemoteException;

    void removeProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException;

    /**
     * Registers a project, stored as the project file the administrator sends (AdminCommand's
     * AddNewProjectWSCommand).
     */
    void addProject(String projectName, String description, byte[] projectFile)
            throws DuplicateProjectException, DBException, NeedReBootException, RemoteException;

    /**
     * @return the project file as the server holds it now, with every change checked in
     */
    byte[] getProjectFile(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException;

    /**
     * Checks in the project of the session: the server keeps the file and records an entry of the
     * project history, with the models that changed since the file it held.
     *
     * @param comment the comment of the history entry, lines separated by &lt;BR&gt;
     */
    void commitProject(String comment, byte[] projectFile)
            throws HadBeenLockedException, NoEnoughPermissionException, DBException,
            NeedReBootException, RemoteException;

    /**
     * Declares only NoProjectException. Any other fault still arrives and is caught as
     * RemoteException.
     */
    ModelInfo[] getAllPackagesInProject(String projectName)
            throws NoProjectException, RemoteException;

    ModelInfo[] getModelInfosByUUIds(String[] ids) throws RemoteException;

    /**
     * Takes a user id and returns whole ModelInfo beans. getAllLockedModelId instead takes a
     * project id and returns only ids.
     */
    ModelInfo[] getAllLockedModel(String userId) throws RemoteException;

    String[] getAllLockedModelId(String projectId)
            throws NoProjectException, DBException, NeedReBootException, RemoteException;

    /**
     * The types of these Lock kinds are the values for changeModelLockAll's readWriteModes and for
     * LockInfo's lockType.
     */
    Lock[] getLockInfo() throws RemoteException;

    /**
     * @param readWriteModes one lock type per model, -1 to release the model's lock
     */
    void changeModelLockAll(boolean all, String[] modelIds, int[] readWriteModes)
            throws HadBeenLockedException, NoSuchLockException, DBException,
            NoEnoughPermissionException, NeedReBootException, RemoteException;

    Permission[] getPermissionInfo() throws RemoteException;

    /**
     * @param modelIds one entry per target, null for the project itself
     * @param memberIds for each target, the members whose permission is set
     * @param permissionTypes for each target, the members' permission types
     */
    void changeMemberPermission(
            String projectName, String[] modelIds, String[][] memberIds, int[][] permissionTypes)
            throws NoMemberException, NoProjectException, NoPackageException,
            NoSuchPermissionException, DBException, NeedReBootException, RemoteException;

    Member getMemberById(String id)
            throws NoMemberException, DBException, NeedReBootException, RemoteException;

    User[] getUserInfo() throws RemoteException;

    void addUser(String id, String userName, String password, String[] groupIds)
            throws NoGroupException, DuplicateUserException, DBException, NeedReBootException,
            RemoteException;

    void changeUser(String id, String userName, String password, String[] groupIds)
            throws NoAccountException, NoGroupException, DuplicateUserException, DBException,
            NeedReBootException, RemoteException;

    void removeUser(String id)
            throws NoAccountException, DBException, NeedReBootException, RemoteException;

    String[] getGroupsContainUser(String userId) throws NoAccountException, RemoteException;

    Group[] getGroupInfo() throws RemoteException;

    /**
     * Declares DuplicateUserException as well as DuplicateGroupException, so callers handle both.
     */
    void addGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, DuplicateUserException, DuplicateGroupException,
            DBException, NeedReBootException, RemoteException;

    void changeGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, NoGroupException, DuplicateUserException,
            DuplicateGroupException, DBException, NeedReBootException, RemoteException;

    void removeGroup(String id)
            throws NoGroupException, DBException, NeedReBootException, RemoteException;

    /**
     * A project without history can answer with NoHistoryException instead of a count, so callers
     * handle both.
     */
    int getProjectHistoryInfoSize(String projectId)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException;

    /**
     * @param startIndex index of the first entry, counted from the oldest
     * @param endIndex index of the last entry
     */
    ProjectHistoryInfo[] getProjectHistoryInfos(
            String projectId, String userName, String ecuName, int startIndex, int endIndex)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException;

    /**
     * @param fullNames the full names of the packages
     * @param uniqueID the id of the project history entry
     * @return the changes that the entry made to the packages
     */
    ModelHistoryInfo[] getModelHistoryInfos(String[] fullNames, String uniqueID)
            throws NoHistoryException, DBException, NeedReBootException, RemoteException;
}
