/*
 * Fetches from a collaboration server the projects visible to one user, and keeps only those the
 * user holds a permission on. execute asks the server for the user's projects, passing the
 * encrypted password, and hands the result to filterProjects. For each project, filterProjects
 * finds the model named like the project and checks its permissions against the user's name,
 * either directly or through a group. Every server call opens a new session on the URL built from
 * the constructor's host, port and SSL flag, and helper failures are shown as messages and
 * returned as null. Callers read getProjects and getError after execute, which always disposes the
 * dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.server.ServerLongCommand;

import java.rmi.RemoteException;
import java.util.ArrayList;

import unnamed.ServerSession;
import unnamed.DiagramView;
import unnamed.MessageView;
import unnamed.PasswordEncryptor;

/**
 * プロジェクトを表示するコマンドクラスです。
 *
 */
public class SeeProjectsCommand extends ServerLongCommand {

    /**
     * Connection settings and credentials are fixed by the constructor and reused by every server
     * call.
     */
    private String serverHost   = null;
    private String serverPort   = null;
    private boolean secure      = false;
    private String userName     = null;
    private String password     = null;

    /**
     * error receives any Throwable from execute. projects stays null after an error or when no
     * project passes the filter.
     */
    private Throwable error                 = null;
    private ProjectInfo[] projects          = null;

    /**
     * エラーの詳細を返します。
     *
     *
     * @return エラーの詳細
     */
    public Throwable getError() {
        return error;
    }


    /**
     * 処理の結果取得した プロジェクト情報の配列を返します。
     * @return 実行結果取得したプロジェクト情報の配列
     */
    public ProjectInfo[] getProjects() {
        // Returns null when the fetch failed or no project is accessible. Otherwise the array
        // holds only accessible projects.
        return projects;
    }


    /**
     *
     * 新規に作成したSeeProjectsCommandオブジェクトを初期化します。<br>
     * プロジェクトを表示する場合は、コンストラクタの引数に <br>
     * [接続先サーバのホストアドレス]、[接続先サーバの待ち受けポート番号]、<br>
     * SSLの使用有無、[ユーザ名]、 [パスワード]を指定してください。<br>
     *
     *
     * @param server 接続先サーバ
     * @param port 接続先ポート
     * @param secure SSLを使用する場合は true
     * @param username ユーザ名
     * @param password パスワード
     */
    public SeeProjectsCommand(String server, String port, boolean secure,
                    String username, String password) {
        serverHost = server;
        serverPort = port;
        this.secure = secure;
        userName = username;
        this.password = password;
    }


    /**
     * プロジェクトを表示します。
     */
    public void execute() {
        try {
            final String url =
                ServerSession.buildServiceUrl(secure, serverHost, serverPort);
            // A fresh session object is created for this call, and the helpers below create their
            // own sessions the same way.
            final DiagramView session = new DiagramView(url);

            // projects is reset so that a failed fetch never leaves the results of an earlier run
            // behind.
            projects = null;
            try {
                projects = session.getProjectsForUser(userName,
                                PasswordEncryptor.encrypt(password));
            } catch(Throwable e) {
                // A failing project fetch returns at once, and the finally block still disposes
                // the dialog.
                error = e;
                return;
            }

            projects = filterProjects(userName, projects);

        } catch(Throwable e) {
            error = e;
            return;
        } finally {
            // disposeDialog runs on success and on every error path.
            super.disposeDialog();
        }
    }

    /**
     * 指定したユーザがアクセスできるプロジェクトのみ抽出します。
     * @param loginMember ログインユーザ名
     * @param prjInfos プロジェクト情報の配列
     * @return アクセスできるプロジェクト情報の配列、該当なしの場合は null
     */
    public ProjectInfo[] filterProjects(String loginMember, ProjectInfo[] prjInfos) {
        // Groups are fetched once for all projects, while models and members are fetched from the
        // server once per project and once per permission.
        ArrayList retProjects = new ArrayList();

        // Group情報の全取得
        Group[] groups = fetchGroups();

        // プロジェクト単位の処理
        for (int i = 0; i < prjInfos.length; i++) {
            boolean can_public = false;

            // モデル情報の全取得
            ModelInfo[] models = fetchModels(prjInfos[i]);

            // プロジェクト名と同名のモデルを取得
            Object model = findModelByName(prjInfos[i].getName(), models);

            // モデルの権限を全取得
            MemberPermission[] permissions = null;
            // A project without a model of the same name gets an empty permission list and is
            // therefore never returned.
            if (model instanceof ModelInfo) {
                permissions = ((ModelInfo) model).getPermissions();
            } else {
                permissions = new MemberPermission[0];
            }

            // モデルの権限を確認
            if (permissions != null) {
                for (int p=0;  p<permissions.length; p++) {
                    String permission = permissions[p].getMemberId();
                    Member member   = null;
                    String member_name = "";

                    // Each permission's member id is first looked up as a group id, and is treated
                    // as a member id only when no group matches. For example, an id equal to a
                    // group whose users are u1 and u2 leads to fetching u1 and u2 and comparing
                    // their names.
                    Group aGroup = findGroupById(permission, groups);

                    if(aGroup != null) {
                        // Groupへの権限の場合
                        String[] members = aGroup.getUsers();
                        for (int j = 0; j < members.length; j++) {
                            member = fetchMember(members[j]);
                            if(member == null){
                                continue;
                            }
                            member_name = member.getName();
                            // Member names, not ids, are compared with loginMember, so a member
                            // matches only when the fetched name equals the login name exactly.
                            if(member_name.equals(loginMember)) {
                                can_public = true;
                                // This break leaves only the group's member loop, so the remaining
                                // permissions are still examined.
                                break;
                            }
                        }
                    } else {
                        member = fetchMember(permission);
                        if (member == null) {
                            continue;
                        }
                        member_name = member.getName();
                        if(member_name.equals(loginMember)) {
                            can_public = true;
                            // Here the break ends the permission loop, because the project is
                            // already accepted.
                            break;
                        }
                    }
                }
            }
            if(can_public) {
                retProjects.add(prjInfos[i]);
            }
        }
        // An empty result is returned as null, not as an empty array.
        if (retProjects.size() == 0) {
            return null;
        } else {
            // The array is sized to the number of matches, so it holds no null entries.
            return (ProjectInfo[])retProjects.toArray(new ProjectInfo[retProjects.size()]);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // サーバアクセス関連のメッセージング処理

    /**
    * 指定したサーバのグループ情報を全取得します。
    * @return Group[] グループ情報一式の配列
    * <br>
    */
    private Group[] fetchGroups() {
        Group[] groups = null;

        final String url =
                ServerSession.buildServiceUrl(secure, serverHost, serverPort);
        final DiagramView session = new DiagramView(url);
        try {
            groups = session.getGroups();
        }catch (NeedReBootException e) {
            // The fault reason is split at its first space, and the rest selects the message. For
            // example, a reason of the form "code OUT_OF_MEMORY" leaves "OUT_OF_MEMORY", which
            // selects the out-of-memory reboot warning.
            final String fr = e.getFaultReason();
            if (fr.indexOf(" ") != -1) {
                final int i = fr.indexOf(" ") + 1;
                final String sub = fr.substring(i , fr.length());
                if (sub.equals("OUT_OF_MEMORY")) {
                   MessageView.showWarning("app",
                                   "server_need_reboot_out_of_memory_error.message");
                } else if (sub.equals("NO_LICENCE")) {
                   MessageView.showWarning("app",
                                   "no_server_license.message");
                } else {
                    MessageView.showWarning("app",
                                    "need_reboot.message");
                }
            } else {
                 MessageView.showWarning("app",
                                "need_reboot.message");
            }
            // Any failure returns null instead of an array, after a warning or info message has
            // been shown.
            return null;
        } catch (RemoteException e) {
            // RemoteException messages are parsed the same way: text after the first space equal
            // to NO_SESSION selects cannot_connect, and anything else selects fail_to_connect.
            final String errmsg = e.getMessage();
            if (errmsg.indexOf(" ") != -1) {
                final int index = errmsg.indexOf(" ");
                final String sub = errmsg.substring(index + 1, errmsg.length());
                if (sub.equals("NO_SESSION")) {
                    MessageView.showInfo("app",
                        "cannot_connect.message");
                } else {
                    MessageView.showInfo("app",
                        "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app",
                    "fail_to_connect.message");
            }
            return null;
        }
        return groups;
    }

    /**
     * 指定したプロジェクトに所属しているモデル情報を取得します。
     * @param prjInfo ProjectInfo
     * @return ModelInfo[] モデル情報
     * <br>
     */
    private ModelInfo[] fetchModels(ProjectInfo prjInfo) {
        ModelInfo[] models = null;

        final String url = ServerSession.buildServiceUrl(secure, serverHost, serverPort);
        final DiagramView session = new DiagramView(url);
        try {
            // Each call returns the models of a single project, so filterProjects makes one server
            // call per project.
            models = session.getPackagesInProject(prjInfo);
        } catch(NoProjectException e) {
            MessageView.showInfo("app",
                "NO such Project");
            // A missing project is reported to the user and yields null.
            return null;
        } catch (RemoteException e) {
            // 例外処理
            final String errmsg = e.getMessage();
            if (errmsg.indexOf(" ") != -1) {
                final int index = errmsg.indexOf(" ");
                final String sub = errmsg.substring(index + 1, errmsg.length());
                if (sub.equals("NO_SESSION")) {
                    MessageView.showInfo("app",
                        "cannot_connect.message");

                } else {
                    MessageView.showInfo("app",
                        "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app",
                    "fail_to_connect.message");
            }
            return null;
        }
        return models;
    }

    /**
        * 指定したグループIDと同一のグループをグループ情報全件から検索し、リターンします。
        * <br>
        * @param fetchId 取得したいグループのID
        * @param groups グループ情報一式の配列
        * @return Group 見つかったグループ、NULL:なかったとき
        */
    private Group findGroupById(String fetchId, Group[] groups) {
        for (int i = 0; i < groups.length; i++) {
            // Ids are compared with equals, and the first group with exactly that id is returned.
            if (groups[i].getId().equals(fetchId))
                return groups[i];
        }
        return null;
    }


    /**
     * 指定したメンバーIDの詳細情報を取得します。
     * <br>
     * @param memberId 取得したいメンバのID
     * @return Member 取得したメンバ情報
     */
    private Member fetchMember(String memberId) {
        Member member = null;

        final String url = ServerSession.buildServiceUrl(secure, serverHost, serverPort);
        final DiagramView session = new DiagramView(url);
        try {
            // A missing member or a connection failure is shown as a message and yields null,
            // which filterProjects skips.
            member = session.getMemberById2(memberId);
        } catch(NoMemberException e) {
            MessageView.showInfo("app",
                "no_such_member_id.message");
        } catch (RemoteException e) {
            // 例外処理
            final String errmsg = e.getMessage();
            if (errmsg.indexOf(" ") != -1) {
                final int index = errmsg.indexOf(" ");
                final String sub = errmsg.substring(index + 1, errmsg.length());
                if (sub.equals("NO_SESSION")) {
                    MessageView.showInfo("app",
                        "cannot_connect.message");

                } else {
                    MessageView.showInfo("app",
                        "fail_to_connect.message");
                }
            } else {
                MessageView.showInfo("app",
                    "fail_to_connect.message");
            }
        }
        return member;
    }

    /**
     * 指定したモデル名と同一のモデルをモデル情報全件から検索し、リターンします。
     * @param target モデル名
     * @param models モデル情報の配列
     * @return 見つかったモデル、NULL:なかったとき
     */
    private Object findModelByName(String target, ModelInfo[] models) {
        for (int i = 0; i < models.length; i++) {
            // The first model whose name exactly equals the target is returned.
            if (models[i].getName().equals(target)) {
                return models[i];
            }
        }
        return null;
    }
}
