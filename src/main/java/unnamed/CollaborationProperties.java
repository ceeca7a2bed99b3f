/*
 * Keeps per-project collaboration settings in a properties table loaded from
 * Collaboration.properties in the configuration directory: project name, host, port, user,
 * password, SSL flag and remember flag. The global login getters use stored values first and
 * otherwise fall back to defaults from ResourceManager.getCollaborationMessages(). Each project
 * file path is encoded through ColorParser and used as a key prefix, for example
 * encode(path)+".host". The encoded paths are also joined with commas under path_list, which
 * getPathList decodes for searches and cleanup. The constructor loads the file and then renames
 * legacy keys, while store writes the table back only for certain editions.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * 協調開発プロポーティ情報を管理するためのクラスです。
 *  
 */
public class CollaborationProperties extends GolfProperties {

    /** 読み込み/保存ファイル名 */
    public String fileName = null;

    /**
     * Holds the defaults for the global ws.* getters. It is set in the constructor before anything
     * reads it, and getDefaultValueInBundle turns a missing key here into null.
     */
    private ConfigProperties defaultResourceBundle;

    /**
	 * コンストラクタ
	 */
    public CollaborationProperties() {
        // Set before the file is loaded, so the defaults are available even when
        // Collaboration.properties cannot be read.
        setDefaultResourceBundle(ResourceManager.getCollaborationMessages());
        fileName = getLocation() + File.separator
                + "Collaboration.properties";
        // A missing or unreadable file is silently ignored and leaves the table empty. The global
        // getters then return only bundle defaults, and the per-path getters return null.
        try {
            load(new FileInputStream(fileName));
        } catch (Exception ignore) {
        }
        // Runs after load, so that keys saved under the older names are moved to the underscore
        // names that the getters read.
        convertkeies();
    }

    private void convertkeies() {
        convertkey("ws.login.hostname", "ws.login.host_name");
        convertkey("ws.adminlogin.hostname", "ws.admin_login.host_name");
        convertkey("ws.adminlogin.port", "ws.admin_login.port");
        convertkey("ws.adminlogin.ssl", "ws.admin_login.ssl");
        convertkey("ws.adminlogin.remember", "ws.admin_login.remember");
        convertkey("ws.login.username", "ws.login.user_name");
        convertkey("ws.login.projectname", "ws.login.project_name");
        convertkey("ws.adminlogin.username", "ws.admin_login.user_name");
        convertkey("ws.adminlogin.password", "ws.admin_login.password");
    }

    /**
     * Moves a value only when the old key exists. Any value already under newKey is overwritten:
     * if both ws.login.hostname and ws.login.host_name are present, the value from
     * ws.login.hostname is kept under the new key.
     */
    private void convertkey(String oldKey, String newKey) {
        Object value = get(oldKey);
        if (value != null) {
            put(newKey, value);
            remove(oldKey);
        }
    }

    /**
	 * 設定ファイルを保持しているディレクトリパスを返却します。
	 * 
	 * @return 設定ファイルを保持しているディレクトリパス
	 */
    private String getLocation() {
        return ResourceManager.getConfigDirectory();
    }

    /**
	 * 協調サーバーのホスト名を返却します。
	 * 
	 * @return ホスト名
	 */
    public String getWSHostname() {
        // A value stored in the file wins. The bundle default is used only when the key is absent,
        // and the result is null if the bundle lacks the key too. The other global getters below
        // follow the same rule.
        String name = getString("ws.login.host_name");
        if (name == null) {
            name = getDefaultStringInBundle("ws.login.host_name");
        }
        return name;
    }

    /**
	 * Webサービスの管理側で使うホストを返却する。
	 * 
	 * @return ホスト名
	 */
    public String getWSAdminHostname() {
        String name = getString("ws.admin_login.host_name");
        if (name == null) {
            // リソースにデフォルト値が設定してあるものはリソースの値にする
            name = getDefaultStringInBundle("ws.admin_login.host_name");
        }
        return name;
    }

    /**
	 * 協調サーバーのポートを返却します。
	 * 
	 * @return ポート
	 */
    public String getWSPort() {
        String port = getString("ws.login.port");
        if (port == null) {
            port = getDefaultStringInBundle("ws.login.port");
        }
        return port;
    }

    /**
	 * Webサービスの管理画面で使うポートを返却する
	 * 
	 * @return ポートの番号
	 */
    public String getWSAdminPort() {
        String port = getString("ws.admin_login.port");
        if (port == null) {
            port = getDefaultStringInBundle("ws.admin_login.port");
        }
        return port;
    }

    /**
	 * SSL接続の有無を返却します。
	 * 
	 * @return SSL接続の有無
	 */
    public String getWSSSL() {
        String ssl = getString("ws.login.ssl");
        if (ssl == null) {
            ssl = getDefaultStringInBundle("ws.login.ssl");
        }
        return ssl;
    }

    public String getWSAdminSSL() {
        String ssl = getString("ws.admin_login.ssl");
        if (ssl == null) {
            ssl = getDefaultStringInBundle("ws.admin_login.ssl");
        }
        return ssl;
    }

    /**
	 * パスワード保存の有無を返却します。
	 * 
	 * @return パスワード保存の有無
	 */
    public String getWSRememberPassword() {
        String rememberPassword = getString("ws.login.remember");
        if (rememberPassword == null) {
            rememberPassword = getDefaultStringInBundle("ws.login.remember");
        }
        return rememberPassword;
    }

    public String getWSAdminRememberPassword() {
        String rememberPassword = getString("ws.admin_login.remember");
        if (rememberPassword == null) {
            rememberPassword = getDefaultStringInBundle("ws.admin_login.remember");
        }
        return rememberPassword;
    }

    /**
	 * 協調開発情報をのプロジェクト情報を追加します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param projectname
	 *            協調プロジェクト名
	 */
    public void setProject(String filePath, String projectname) {
        // The encoded path is the key prefix, but isInPathList is given the raw path because
        // getPathList returns decoded entries. A new path is appended after a comma, so a
        // path_list of "a" becomes "a,b". Calling this again for the same path only updates the
        // project name.
        String path = encode(filePath);

        setString(path + ".project", projectname);
        // キーを追加
        if (!isInPathList(filePath)) {
            if (getString("path_list") == null) {
                setString("path_list", path);
            } else {
                setString("path_list", getString("path_list") + "," + path);
            }
        }
    }

    /**
     * Compares against decoded entries, so keyPath must be the plain path as given to setProject,
     * not its encoded form.
     */
    public boolean isInPathList(String keyPath) {
        for (Iterator iter = getPathList().iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            if (path.equals(keyPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the project first, so paths with no project entry are skipped. For a path whose
     * project matches, host and user entries are expected to exist as well.
     */
    public boolean isExistedProject(String host, String project, String user) {
        for (Iterator iter = getPathList().iterator(); iter.hasNext();) {
            String filePath = (String) iter.next();
            if (project.equals(getProject(filePath))
                    && getHost(filePath).equals(host)
                    && getUser(filePath).equals(user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on commas with StringTokenizer, which yields no empty tokens. A leading comma left by
     * removeProject therefore adds no empty entry. Each token is decoded back to a plain file
     * path.
     */
    private List getPathList() {
        List result = new ArrayList();
        String pValue = null;
        String path = null;
        pValue = getString("path_list");
        if (pValue == null) {
            // 未登録なら処理なし
            return result;
        } else {
            // 登録されているならリストを作成
            StringTokenizer tokenizee = new StringTokenizer(pValue, ",");
            while (tokenizee.hasMoreTokens()) {
                path = decode(tokenizee.nextToken());
                result.add(path);
            }
        }
        return result;
    }

    /**
	 * 指定されたXMLファイルパスに対する協調プロジェクト名を返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return 協調プロジェクト名
	 */
    public String getProject(String filePath) {
        String path = encode(filePath);
        return getString(path + ".project");
    }

    /**
	 * 指定されたXMLファイルパスに対する協調プロジェクト名の情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removeProject(String filePath) {
        // Rebuilds path_list without the encoded path, and every kept entry is prefixed with a
        // comma. For example, removing b from "a,b,c" gives ",a,c". Removing the last entry stores
        // an empty string rather than deleting the key.
        String path = encode(filePath);
        remove(path + ".project");
        if (getProperty("path_list") != null) {
            String pValue = getString("path_list");
            String path_list = "";
            String pElement = "";
            StringTokenizer tokenizee = new StringTokenizer(pValue, ",");
            while (tokenizee.hasMoreTokens()) {
                pElement = tokenizee.nextToken();
                if (!pElement.equals(path)) {
                    path_list = path_list + "," + pElement;
                }
            }
            setString("path_list", path_list);
        }
    }

    /**
	 * 協調開発情報をのログインユーザー情報を登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param userID
	 *            ログインユーザーID
	 */
    public void setUser(String filePath, String userID) {
        // Like the other per-path setters, this writes under encode(filePath) plus a suffix but
        // does not touch path_list. Only setProject registers a path there, so getPathList cannot
        // see values for a path that has no project.
        String path = encode(filePath);
        setString(path + ".user", userID);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーIDを返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーID
	 */
    public String getUser(String filePath) {
        String path = encode(filePath);
        return getString(path + ".user");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーIDの情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removeUser(String filePath) {
        String path = encode(filePath);
        remove(path + ".user");
    }

    /**
	 * 協調開発情報をのログインユーザーのパスワード情報を登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param password
	 *            ログインユーザーのパスワード
	 */
    public void setPassword(String filePath, String password) {
        String path = encode(filePath);
        setString(path + ".password", password);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのパスワードを返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーのパスワード
	 */
    public String getPassword(String filePath) {
        String path = encode(filePath);
        return getString(path + ".password");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのパスワードの情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removePassword(String filePath) {
        String path = encode(filePath);
        remove(path + ".password");
    }

    /**
	 * 協調開発情報をのログインユーザーのポートを登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param port
	 *            ログインユーザーのポート
	 */
    public void setPort(String filePath, String port) {
        String path = encode(filePath);
        setString(path + ".port", port);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのポートを返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーのポート
	 */
    public String getPort(String filePath) {
        String path = encode(filePath);
        return getString(path + ".port");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのポートの情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removePort(String filePath) {
        String path = encode(filePath);
        remove(path + ".port");
    }

    /**
	 * 協調開発情報をのログインユーザーのSSLを登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param ssl
	 *            ログインユーザーのSSL
	 */
    public void setSSL(String filePath, String ssl) {
        String path = encode(filePath);
        setString(path + ".ssl", ssl);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのSSLを返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーのSSL
	 */
    public String getSSL(String filePath) {
        String path = encode(filePath);
        return getString(path + ".ssl");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのSSLの情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removeSSL(String filePath) {
        String path = encode(filePath);
        remove(path + ".ssl");
    }

    /**
	 * 協調開発情報をのログインユーザーをの保存の有無を登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param remember
	 *            ログインユーザーの保存の有無
	 */
    public void setRememberPassword(String filePath, String remember) {
        String path = encode(filePath);
        setString(path + ".remember", remember);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーの保存の有無を返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーの保存の有無
	 */
    public String getRememberPassword(String filePath) {
        String path = encode(filePath);
        return getString(path + ".remember");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーの保存の有無の情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removeRememberPassword(String filePath) {
        String path = encode(filePath);
        remove(path + ".remember");
    }

    /**
	 * 指定されたキーに値を登録します。
	 * 
	 * @param defaultString
	 *            キー
	 * @param result
	 *            値
	 */
    public void setDefaultString(String defaultString, String result) {
        // Encodes the key itself, so the stored key can differ from defaultString. Read and remove
        // such a value only through getDefaultString and removeDefaultString.
        String path = encode(defaultString);
        setString(path, result);
    }

    /**
	 * 指定されたキーの値を返却します。
	 * 
	 * @param defaultString
	 *            キー
	 * @return 値
	 */
    public String getDefaultString(String defaultString) {
        String path = encode(defaultString);
        return getString(path);
    }

    /**
	 * 指定されたキーの値を削除します。
	 * 
	 * @param defaultString
	 *            キー
	 */
    public void removeDefaultString(String defaultString) {
        String path = encode(defaultString);
        remove(path);
    }

    /**
	 * 協調開発情報をのログインユーザーのホスト名を登録します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @param host
	 *            ログインユーザーのホスト名
	 */
    public void setHost(String filePath, String host) {
        String path = encode(filePath);
        setString(path + ".host", host);
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのホスト名を返却します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 * @return ログインユーザーのホスト名
	 */
    public String getHost(String filePath) {
        String path = encode(filePath);
        return getString(path + ".host");
    }

    /**
	 * 指定されたXMLファイルパスに対するログインユーザーのホストの情報を削除します。
	 * 
	 * @param filePath
	 *            XMLファイルパス
	 */
    public void removeHost(String filePath) {
        String path = encode(filePath);
        remove(path + ".host");
    }

    /**
	 * 協調開発情報を変更前のファイルパスから変更後のファイルパスへ移します。
	 * 
	 * @param oldFile
	 *            変更前ファイル
	 * @param newFile
	 *            変更後ファイル
	 */
    public void rename(String oldFile, String newFile) {
        // All seven values must be read before removeFileInfo deletes them. Any that were absent
        // are passed to setFileInfo as null.
        String project = getProject(oldFile);
        String rememberPassword = getRememberPassword(oldFile);
        String ssl = getSSL(oldFile);
        String password = getPassword(oldFile);
        String host = getHost(oldFile);
        String user = getUser(oldFile);
        String port = getPort(oldFile);
        removeFileInfo(oldFile);

        setFileInfo(host, port, project, user, password, ssl, rememberPassword,
                newFile);
    }

    /**
	 * 指定されたファイルパスに対する協調開発情報をまとめて登録します。
	 */
    public void setFileInfo(String host, String port, String project,
            String user, String passwd, String ssl, String remember,
            String fileName) {
        // setProject goes first and is the step that registers fileName in path_list; the other
        // setters only write values.
        setProject(fileName, project);
        setPort(fileName, port);
        setUser(fileName, user);
        setHost(fileName, host);
        setPassword(fileName, passwd);
        setSSL(fileName, ssl);
        setRememberPassword(fileName, remember);
    }

    /**
	 * 指定されたファイルパスに対する協調開発情報をまとめて削除します。
	 * 
	 * @param oldFile
	 *            ファイルパス
	 */
    public void removeFileInfo(String oldFile) {
        // removeProject also drops the path from path_list, so clean and the other searches no
        // longer see it.
        removeProject(oldFile);
        removePort(oldFile);
        removeUser(oldFile);
        removeHost(oldFile);
        removePassword(oldFile);
        removeSSL(oldFile);
        removeRememberPassword(oldFile);
    }

    /**
     * プロジェクトファイルが存在しない登録情報は除去する.
     */
    public void clean() {
        // getPathList builds a new list, so removing entries while iterating it does not disturb
        // the loop. Stored paths have no extension, which is why Project.FILE_EXTENTION is
        // appended before the existence check.
        for (Iterator iter = getPathList().iterator(); iter.hasNext();) {
            String file = (String) iter.next();
            if (!new File(file + Project.FILE_EXTENTION).exists()) {
                removeFileInfo(file);
            }
        }
    }

    /**
     * 変更されたデータを保存する
     */
    public void store() {
        // Writes only when the edition is P, E or Z; otherwise changes stay in memory only. Any
        // exception, including one from a null edition, is swallowed.
        try {
            String value = ResourceManager.getEdition();
            if (value.equals("P") || value.equals("E") || value.equals("Z")) {
                store(new FileOutputStream(fileName), null);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * @param oldFile
     *            変更前ファイル
     * @param newFile
     *            変更後ファイル
     */
    public void changeFileInfo(String oldFile, String newFile) {
        //拡張子の除去
        int index = newFile.toLowerCase().lastIndexOf(Project.FILE_EXTENTION);
        // Cuts at the last match found in the lowercase copy, so keys stay without the extension,
        // which is the form clean expects. A name without the extension is used unchanged.
        if (index != -1) {
            newFile = newFile.substring(0, index);
        }
        //拡張子の除去
        index = oldFile.toLowerCase().lastIndexOf(Project.FILE_EXTENTION);
        if (index != -1) {
            oldFile = oldFile.substring(0, index);
        }
        // An old name of no_title has no stored entries and nothing is moved, but store still
        // runs.
        if (!oldFile.equals("no_title")) {
            rename(oldFile, newFile);
        }
        store();
    }

    /**
     * 指定されたファイルが協調プロジェクトかどうかを返却します。
     * @param oldFile
     *            ファイルパス
     * @return 協調プロジェクトなら true
     */
    public boolean isCollaborationProject(String oldFile) {
        // Tries the main extension first and the alternate one only if it is absent. The cut index
        // comes from the lowercase copy but is applied to oldFile, so the key keeps the path's
        // original case. The lookups go through AppContext.collaborationProperties, not this, and
        // only host, project, user and password are required; port, SSL and remember are not
        // checked.
        String fileName = oldFile.toLowerCase();
        int exIndex = fileName.lastIndexOf(Project.FILE_EXTENTION);
        if (exIndex == -1) {
            // If neither extension is found the file is not treated as a collaboration project.
            exIndex = fileName.lastIndexOf(Project.FILE_EXTENTION_JUTH);
        }
        if (exIndex == -1) {
            return false;
        }
        //拡張子の除去
        fileName = oldFile.substring(0, exIndex);

        // 協調プロジェクト情報が存在しない場合は、非協調プロジェクト
        String host = AppContext.collaborationProperties.getHost(fileName);
        String projectName = AppContext.collaborationProperties.getProject(fileName);
        String user = AppContext.collaborationProperties.getUser(fileName);
        String password = AppContext.collaborationProperties.getPassword(fileName);

        if (host == null || projectName == null || user == null
                || password == null) {
            return false;
        }
        return true;
    }

    /**
     * ホスト名、プロジェクト名、ユーザー名から、 既存のプロジェクトを検索する。
     * @param host
     *            ホスト名
     * @param projectName
     *            プロジェクト名
     * @param user
     *            ユーザー名
     * @return 見つかったファイルパス、なければ空文字列
     */
    public String getProjectPath(String host, String projectName, String user) {
        // Uses the same matching as isExistedProject but returns the first matching decoded path.
        // It returns an empty string, never null, when nothing matches.
        for (Iterator iter = getPathList().iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            if (projectName.equals(getProject(path))
                    && getHost(path).equals(host)
                    && getUser(path).equals(user)) {
                return path;
            }
        }
        return "";
    }

    //ResourceBundle

    public String getDefaultStringInBundle(String key) {
        return getDefaultValueInBundle(key);
    }

    public int getDefaultIntInBundle(String key) {
        // A key missing from the bundle hands null to parseInt; the Boolean variant below likewise
        // hands null to toBoolean.
        return parseInt(getDefaultValueInBundle(key));
    }

    public boolean getDefaultBooleanInBundle(String key) {
        return toBoolean(getDefaultValueInBundle(key));
    }

    /**
     * Turns MissingResourceException into null, so callers can test for absence instead of
     * catching the exception.
     */
    public String getDefaultValueInBundle(String key) {
        String value = null;

        try {
            value = defaultResourceBundle.getString(key);
        } catch (MissingResourceException e) {
            value = null;
        }
        return value;
    }

    public void setDefaultResourceBundle(ConfigProperties resourceBundle) {
        defaultResourceBundle = resourceBundle;
    }

    /**
	 * key をエンコードします。
	 * 
	 * @param key
	 *            操作対象の key
	 * @return エンコードされた key
	 */
    private String encode(String key) {
        // Every write, lookup and removal goes through this same encoding, because keys and
        // path_list entries are compared as encoded strings.
        return ColorParser.urlEncode(key);
    }

    /**
	 * key をデコードします。
	 * 
	 * @param encodedKey
	 *            操作対象の key
	 * @return デコードされた key
	 */
    private String decode(String encodedKey) {
        return ColorParser.urlDecode(encodedKey);
    }
}
