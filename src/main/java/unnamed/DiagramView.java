package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.DuplicateGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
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
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientService;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientServiceServiceLocator;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * Client-side wrapper around the ClientService stub. Every remote call goes through getService(),
 * so a stub is rebuilt whenever the session changes.
 */
public class DiagramView {
    
    //サーバへのリンク時に必要な情報
    private String baseUrl;
    /**
     * Built lazily. Null means the next getService() must build a stub that carries the current
     * sessionId.
     */
    private ClientService service;
    /**
     * -1 means no session. The value is sent as the "sid" query parameter only when the stub is
     * built, so changing it later has no effect until the stub is dropped.
     */
    private long sessionId;
    /**
    * プロジェクト名プロパティ
    */
    private String projectName;

    /**
    * A client with no server address yet (DefaultDiagramView).
    */
    public DiagramView() {
        this(null);
    }

    /**
    * コンストラクタ
    * @param s サーバーのアドレス
    */
    public DiagramView(String s) {
        baseUrl = s;
        service = null;
        // Starts without a session, so calls made before login go out with sid=-1.
        sessionId = -1;
    }

    /**
    * 下位プロパティgetter
    * @return サービスのスタブ
    * @throws RemoteException サービスが取得できなかったとき
    */
    public synchronized ClientService getService() throws RemoteException {
        //サーバへの接続が発生する場合のみ例外処理が発生する
        if(service == null) {
            //サービスの取得 直接書き込むのでローカル変数を介さない
            String s =
                    baseUrl + "?" +  // query
                    "sid" + "=" + sessionId;
            //設定したsessionIdを使用し、発生した例外はRemoteExceptionに内包して投げる
            try {
                // The session id is part of the endpoint URL: with sessionId 42 the stub talks to
                // baseUrl followed by "?sid=42". A stub therefore serves only the session it was
                // built for.
                service = new ClientServiceServiceLocator().getClientService(new URL(s));
                ((Stub) service).setTimeout(3600000); // 1 hour
            } catch (ServiceException e) {
                // Both failures are wrapped so callers handle only RemoteException. A malformed
                // baseUrl is not caught in the constructor; it surfaces here, on the first call.
                throw new RemoteException("Cannot get service stub", e);
            } catch (MalformedURLException e) {
                throw new RemoteException("Cannot get service stub", e);
            }
        }
        //添付ファイルをクリアする
        ((Stub) service).clearAttachments();
        return service;
    }
    
    /**
    * セッションIDプロパティsetter
    * 取得したsessionIDを設定する
    * @param l 取得したsessionID
    */
    private synchronized void setSessionId(long l) {
        // Synchronized like getService(), so a stub is never built from an id that is being
        // replaced.
        sessionId = l;
        // Dropping the stub forces the next call to build one with the new sid. Without it, calls
        // would keep using the old session.
        service = null;
    }
    
    /**
    * Memberの権限の変更
    * @param p プロジェクトのProjectInfoクラス
    * @param ap 対象のProjectInfoまたはModelInfoの配列
    * @param mop MemberPermissionクラスの２次元配列  
    */
    public void changeMemberPermission(ProjectInfo p, Object ap[], MemberPermission mop[][]) throws NoMemberException, NoProjectException, NoPackageException, NoSuchPermissionException, DBException, RemoteException, NeedReBootException {
        // One entry per target, index-aligned with mop. A ProjectInfo target is sent as null, a
        // ModelInfo as its id, and any other type also stays null.
        String as[] = new String[ap.length];
        for(int i = 0; i < ap.length; i++)
            if(ap[i] instanceof ProjectInfo) {
                as[i] = null;
            } else if(ap[i] instanceof ModelInfo) {
                as[i] = ((ModelInfo)ap[i]).getId();
            }

        // Splits each MemberPermission row into two parallel arrays, member ids and permission
        // types, with the same jagged shape as mop. An empty row gives two empty arrays.
        String as1[][] = new String[mop.length][];
        int ai1[][] = new int[mop.length][];
        for(int j = 0; j < mop.length; j++) {
            String as2[] = new String[mop[j].length];
            int ai[] = new int[mop[j].length];
            for(int k = 0; k < mop[j].length; k++) {
                as2[k] = mop[j][k].getMemberId();
                ai[k] = mop[j][k].getPermissionType();
            }
            as1[j] = as2;
            ai1[j] = ai;
        }

        // Only the project name is sent, so p must not be null.
        getService().changeMemberPermission(p.getName(), as, as1, ai1);
    }

    /**
    * プロジェクトの削除
    * @param s プロジェクト名
    * @throws NoProjectException プロジェクトが存在しないとき
    * @throws DBException データベースにアクセスした際に、何らかのSQL例外が発生した場合
    * @throws NeedReBootException 要求を処理中に何らかの問題が発生した場合
    * @throws RemoteException
    */
    public void removeProject(String s) throws NoProjectException, DBException, RemoteException, NeedReBootException {


        getService().removeProject(s);

    }

    /**
    * サーバに定義してあるファイルの存在確認
    * @param s サーバのアドレス
    * @return boolean サーバ内におけるファイルの存在
    * @throws RemoteException
    */
    public boolean checkServerDirectory(String s) throws RemoteException {
        return getService().checkServerDirectoryAndFile(s);
    }
    
    /**
    * 承認ユーザのプロジェクトの取得
    * @param s プロジェクト
    * @param user ユーザ
    * @throws NoAccountException アカウントが存在しない場合
    * @throws IllegalAccountException アカウントが不正な場合
    * @throws NoProjectException プロジェクトが存在しない場合
    * @throws DBException データベースにアクセスした際に、何らかのSQL例外が発生した場合
    * @throws NeedReBootException 要求を処理中に何らかの問題が発生した場合
    * @throws RemoteException
    */
    public ProjectInfo[] getProjectsForUser(String s, String user) throws NoAccountException, IllegalAccountException, NoProjectException, DBException, NeedReBootException, RemoteException {
        return getService().getProjectInfoWithCertificateUser(s, user);
    }

    /**
    * プロジェクトリストを取得
    * @return プロジェクト名の配列
    */
    public String[] getProjectsList2() throws RemoteException, NeedReBootException, DBException {
        String as[] = getService().getProjectsList();
        return as;
    }
    
    /**
    * プロジェクトの取得
    * @param s プロジェクトの名称
    * @return 取得するプロジェクト
    * @throws RemoteException
    * @throws NoProjectException プロジェクトが存在しない場合
    * @throws DBException データベースにアクセスした際に、何らかのSQL例外が発生した場合
    * @throws NeedReBootException 要求を処理中に何らかの問題が発生した場合
    */
    public ProjectInfo getProject2(String s) throws RemoteException, NoProjectException, DBException, NeedReBootException {
        return getService().getProject(s);
    }

    /**
    * ユーザの取得
    * @return 取得Usersクラスオブジェクト
    * @throws RemoteException
    */
    public User[] getUsers() throws RemoteException {
        return getService().getUserInfo();
    }

    /**
    * 権限の取得
    * @return 取得Permissionクラスオブジェクト
    * @throws RemoteException
    */
    public Permission[] getPermissions() throws RemoteException {
        return getService().getPermissionInfo();
    }

    /**
    * ユーザグループの取得
    * @return グループ情報の配列
    * @throws RemoteException RemoteException
    */
    public Group[] getGroups() throws RemoteException {
        return getService().getGroupInfo();
    }

    /**
    * ユーザグループの追加
    * @param s 追加ユーザグループ名
    * @param as 
    * @throws NoAccountException 対応するメンバがIDを持たない場合
    * @throws DuplicateUserException 存在しているユーザと被る場合
    * @throws DuplicateGroupException 存在しているグループと被る場合
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */    
    public void addGroup(String s, String as[]) throws NoAccountException, DuplicateUserException, DuplicateGroupException, DBException, RemoteException, NeedReBootException {
        // The new group id is generated on the client before the call, not by the server.
        getService().addGroup(IdGenerator.nextId(), s, as);
    }
    
    /**
    * ユーザグループの変更
    * @param s グループID
    * @param s1 グループ名
    * @param as
    * @throws NoAccountException 
    * @throws NoGroupException 
    * @throws DuplicateUserException 
    * @throws DuplicateGroupException 
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */
    public void changeGroup(String s, String s1, String as[]) throws NoAccountException, NoGroupException, DuplicateUserException, DuplicateGroupException, DBException, RemoteException, NeedReBootException {
        getService().changeGroup(s, s1, as);
    }
    
    /**
    * ユーザグループの削除
    * @param s グループID
    * @throws NoGroupException 
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */
    public void removeGroup(String s) throws NoGroupException, DBException, RemoteException, NeedReBootException {
        getService().removeGroup(s);
    }
    
    /**
    * ユーザの追加
    * @param s1 ユーザ名
    * @param s2 アカウント
    * @param as
    * @throws NoGroupException
    * @throws DuplicateUserException
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */
    public void addUser(String s1, String s2, String as[])	throws NoGroupException, DuplicateUserException, DBException, RemoteException, NeedReBootException 
    {
        // The new user id is generated on the client, as in addGroup.
        getService().addUser(IdGenerator.nextId(), s1, s2, as);
    }
    
    /**
    * ユーザの変更
    * @param s ユーザID
    * @param s1 ユーザ名
    * @param s2 アカウント
    * @param as
    * @throws NoAccountException
    * @throws NoGroupException 
    * @throws DuplicateUserException
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */
    public void changeUser(String s, String s1, String s2, String as[]) throws NoAccountException, NoGroupException, DuplicateUserException, DBException, RemoteException, NeedReBootException {
        getService().changeUser(s, s1, s2, as);
    }
    
    /**
    * ユーザの削除
    * @param s ユーザID
    * @throws NoAccountException
    * @throws DBException データベースアクセス時の例外
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws RemoteException
    */
    public void removeUser(String s) throws NoAccountException, DBException, RemoteException, NeedReBootException {
        getService().removeUser(s);
    }

    /**
    * 管理者のログイン
    * @param s サーバアドレス
    * @param s1 ユーザ名
    * @param s2 プロジェクト
    * @param s3 パスワード
    * @return long
    * @throws IllegalArgumentException argument invalid
    * @throws NoAccountException account not exist
    * @throws IllegalAccountException password not correct
    * @throws NoEnoughPermissionException not permited
    * @throws RemoteException 
    * @throws NeedReBootException 
    */
    public long loginAsAdmin(String s, String s1, String s2, String s3) throws IllegalArgumentException, NoAccountException, IllegalAccountException, NoEnoughPermissionException, RemoteException, NeedReBootException {
        long l = 0;
        // The login call itself still goes through the stub built with the previous sid.
        l = getService().adminLogin(s, s1, s2, s3);
        // -1 and -2 are never stored as the session id. They are returned unchanged and the
        // current session and stub stay as they were. Any other value becomes the session id and
        // drops the stub.
        if(l != -1 && l != -2) {
            setSessionId(l);
        }
        return l;
    }

    /**
    * ログアウト
    * @return boolean
    */
    public boolean logout3() {
        // Tries the admin logout first and falls back to the plain logout on a RemoteException.
        // The session is reset to -1 only after one of them succeeds. If both fail, the method
        // returns false and the session id is kept.
        try {
            getService().adminLogout();
            setSessionId(-1);
        } catch (RemoteException remoteexception) {
            try {
                getService().logout();
                setSessionId(-1);
                return true;
            } catch (RemoteException remoteexception1) {
                return false;
            }
        }
        return true;
    }

    /**
    * ログインを取り消す
    * @param s ユーザID
    * @return boolean
    * @throws NoAccountException
    * @throws RemoteException
    */
    public boolean repealLogin2(String s) throws NoAccountException, NeedReBootException, DBException, RemoteException {
        return getService().repealLogin(s);
    }

    /**
    * ユーザのログイン状態を取得
    * @param s ユーザID
    * @return boolean ログイン状態
    * @throws NoAccountException
    * @throws RemoteException
    */
    public boolean isUserLoggedIn(String s) throws NoAccountException, RemoteException, DBException, NeedReBootException {
        
        
        return getService().isUserLogin(s);
    }

    /**
    * プロジェクトのログイン状態を取得
    * @param s プロジェクト名
    * @return boolean ログイン状態
    * @throws NoProjectException
    * @throws RemoteException
    */
    public boolean isProjectLoggedIn(String s) throws NoProjectException, RemoteException {
        
        return getService().isProjectLogin(s);
    }

    /**
    * 指定したユーザの所属するグループを取得
    * @param s ユーザID
    * @return ユーザが所属しているグループ名の配列
    * @throws NoAccountException
    * @throws RemoteException
    */
    public String[] getGroupsContainingUser(String s) throws NoAccountException, RemoteException 
    {
        return getService().getGroupsContainUser(s);
    }

    /**
    * ユーザを取得
    * @param as ユーザのIDの配列
    * @return ユーザ情報
    */
    public Object[] getMembers(String as[]) {
        // Looks up each id on its own. Ids that raise NoMemberException are skipped silently, so
        // the result can be shorter than as and is not index-aligned with it. Other errors show a
        // message for that id and the loop goes on with the next id, so one failure can show the
        // same message several times.
        List list = new ArrayList();
        boolean flag = false;
        do {
            boolean flag1 = false;
            list.clear();
            for(int i = 0; i < as.length; i++) {
                try {
                    Member member = getMemberById2(as[i]);
                    list.add(member);
                } catch (NoMemberException nomemberexception) {
                } catch (DBException dbexception) {
                    MessageView.showInfo("app", "db_error.message");	
                } catch (NeedReBootException needrebootexception) {
                    // The fault reason is read as "<prefix> <code>" and the text after the first
                    // space picks the warning; for example "X OUT_OF_MEMORY" gives the
                    // out-of-memory warning. No space, or an unknown code, gives the generic
                    // reboot warning.
                    String s = needrebootexception.getFaultReason();
                    if(s.indexOf(" ") != -1) {
                        String s1 = s.substring(s.indexOf(" ") + 1, s.length());
                        if(s1.equals("OUT_OF_MEMORY")) {
                            MessageView.showWarning("app", "server_need_reboot_out_of_memory_error.message");
                        } else if(s1.equals("NO_LICENCE")) {
                            MessageView.showWarning("app", "no_server_license.message");
                        } else {
                            MessageView.showWarning("app", "need_reboot.message");
                        }
                    } else {
                        MessageView.showWarning("app", "need_reboot.message");
                    }
                } catch (RemoteException remoteexception) {
                    // Same parsing as the fault reason above. Only the code NO_SESSION clears the
                    // local login state; any other text shows a plain connection failure.
                    String s2 = remoteexception.getMessage();
                    if(s2.indexOf(" ") != -1) {
                        String s3 = s2.substring(s2.indexOf(" ") + 1, s2.length());
                        if(s3.equals("NO_SESSION")) {
                            MessageView.showInfo("app", "cannot_connect.message");
                            // Clears user id, project id, current session and server session, and
                            // resets the connected flag, so the application treats itself as
                            // logged out.
                            AppContext.loginState.loginUser.setUserId(null);
                            AppContext.loginState.loginUser.setProjectId(null);
                            AppContext.sessionManager.getProjectPane().setWindowParameters(false, "", "", "", false);
                            AppContext.loginState.setLoginUser(null);
                            AppContext.loginState.loggedIn = false;		/* ログインフラグのリセット */
                        } else {
                            MessageView.showInfo("app", "fail_to_connect.message");
                        }
                    } else {
                        MessageView.showInfo("app", "fail_to_connect.message");
                    }
                }
            }

            flag = flag1;
        } while(flag);
        return list.toArray();
    }

    /**
    * ユーザの取得
    * @param s ユーザアカウント
    * @return 取得したメンバ
    * @throws RemoteException
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    * @throws NoMemberException
    * @throws DBException データベースアクセス時の例外
    */
    public Member getMemberById2(String s) throws RemoteException, NeedReBootException, NoMemberException, DBException {
        return getService().getMemberById(s);
    }
    
    /**
    * URLの生成
    * @param useSsl SSL指定の有無
    * @param host サーバアドレス
    * @param port ポート番号
    * @return 生成したURL
    */
    public static String buildServiceUrl(boolean useSsl, String host, String port) {
        String scheme = null;
        if(useSsl) {
            scheme = "https://";
        } else {
            scheme = "http://";
        }
        return scheme + host + ":" + port + "/axis/services/ClientService";
    }
    
    /**
    * プロジェクト名取得
    * @return プロジェクト名
    */
    public String getProjectName() {
        return projectName;
    }
    
    /**
    * プロジェクト名設定
    * @param s プロジェクト名
    */
    public void setProjectName(String s) {
        projectName = s;
    }

    /**
    * プロジェクト内のパッケージ情報を取得
    * @param projectinfo ProjectInfoクラスオブジェクト
    * @return パッケージ情報の配列
    * @throws NoProjectException プロジェクトが存在しない
    * @throws RemoteException
    */
    public ModelInfo[] getPackagesInProject(ProjectInfo projectinfo) throws NoProjectException, RemoteException {
        ModelInfo modelinfo[] = null;
        // Only the project name is sent, so projectinfo must not be null.
        modelinfo = getService().getAllPackagesInProject(projectinfo.getName());
        return modelinfo;
    }
    
    /**
    * Lockの変更
    * @param aobject ロック対象のModel
    * @param alockinfo 変更したいLockinfo
    * @throws HadBeenLockedException
    * @throws NoSuchLockException 指定したLockが存在しない場合
    * @throws DBException データベースアクセス時の例外
    * @throws NoEnoughPermissionException
    * @throws RemoteException 
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    */
    public void changeModelLocks(Object aobject[], LockInfo alockinfo[]) throws HadBeenLockedException, NoSuchLockException, DBException, NoEnoughPermissionException, RemoteException, NeedReBootException {
        // Lock types are index-aligned with alockinfo. A null entry is sent as -1.
        int ai[] = new int[alockinfo.length];
        String as[] = new String[alockinfo.length];
        for(int i = 0; i < alockinfo.length; i++) {
            if(alockinfo[i] != null) {
                ai[i] = alockinfo[i].getLockType();
            } else {
                ai[i] = -1;
            }
        }

        // as is sized by alockinfo, so aobject must not be longer than alockinfo or an
        // ArrayIndexOutOfBoundsException is thrown. Entries that are not ModelInfo are sent as
        // null.
        for(int j = 0; j < aobject.length; j++) {
            if(aobject[j] instanceof ModelInfo) {
                as[j] = ((ModelInfo)aobject[j]).getId();
            }
        }

        getService().changeModelLockAll(false, as, ai);
    }
    
    /**
    * ロック情報の取得
    * @return lock情報
    * @throws RemoteException
    */
    public Lock[] getLocks() throws RemoteException {
        return getService().getLockInfo();
    }

    /**
    * DBバックアップ
    * @throws DBException データベースアクセス時の例外
    * @throws RemoteException
    * @throws NeedReBootException 何らかの原因でサーバ再起動が必要な場合
    */
    public void backup() throws DBException, RemoteException, NeedReBootException 
    {
        getService().backUp();
    }	
}
