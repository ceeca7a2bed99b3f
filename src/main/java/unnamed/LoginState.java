/*
 * Holds the process-wide login state: the current user session, an optional admin session, and
 * boolean flags that track whether each is set. getInstance creates the single instance lazily.
 * The setters store the new session every time, but notify PropertyChangeListeners only when a
 * logged-in flag flips, under the names isLogin and isLoginAdmin. No notification is sent before
 * addChangeListener has created the support object.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LoginState {

    private static LoginState instance;
    public boolean ready = false;
    // ログインユーザーインスタンス
    public ServerSession loginUser = null;
    // Admin権限でログインしていれば、そのインスタンス
    public DiagramView adminUser = null;
    
    // ログイン状態管理用
    public boolean loggedIn = false;
    private boolean loggedInAdmin = false;
    
    private PropertyChangeSupport changeSupport;

    /**
     * シングルトンインスタンスを取得します。
     * @return LoginState シングルトンインスタンス
     */
    public static LoginState getInstance() {
        if(instance == null){
            instance = new LoginState();
        }
        return instance;
    }
    
    
    /**
     * ログインユーザーをセットします。
     * @param session
     */
    public void setLoginUser(ServerSession session) {
        boolean oldState;
        boolean newState;
        
        oldState = loggedIn;
        if (session == null) {
            newState = false;
        } else {
            newState = true;
        }
        loginUser = session;
        // Replacing one session with another keeps loggedIn true, so no event fires; only a change
        // from null to non-null, or back, fires one.
        if (newState == loggedIn) {
            return;
        }
        loggedIn = newState;
        
        fireChange("isLogin", oldState, newState);
    }

    /**
     * 管理者のログインユーザーをセットします。
     * @param session
     */
    public void setLoginAdminUser(DiagramView session) {
        boolean oldState;
        boolean newState;
        
        oldState = loggedInAdmin;

        if (session == null) {
            newState = false;
        } else {
            newState = true;
        }
        adminUser = session;
        // The same rule holds for the admin flag: only a change between null and non-null reaches
        // listeners.
        if (newState == loggedInAdmin) {
            return;
        }
        loggedInAdmin = newState;
        
        fireChange("isLoginAdmin", oldState, newState);
    }
    
    public void fireChange(String field, boolean oldState, boolean newState) {
        // Before any listener is added there is no support object, so changes are dropped
        // silently.
        if (changeSupport == null) return;
        if (oldState == newState) return;

        changeSupport.firePropertyChange(field, oldState, newState);
    }

    public synchronized void addChangeListener(PropertyChangeListener listener) {
        // The support object is created on the first registration, with this instance as the event
        // source.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }
}
