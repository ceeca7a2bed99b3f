/*
 * Security manager whose main job is to veto JVM exit: while exitAllowed is false, checkExit
 * records the status and throws SecurityException instead of letting the exit proceed. Every other
 * check overridden here has an empty body and so allows the operation.
 */
package unnamed;

import java.io.FileDescriptor;
import java.security.Permission;

public class WaitCursorManager extends SecurityManager {

    public int exitStatus;
    public boolean exitAllowed = true;
    public static WaitCursorManager instance = null;

    /**
     * Each construction overwrites the static instance, so getInstance returns the most recently
     * created manager.
     */
    public WaitCursorManager() {
        instance = this;
    }

    public static WaitCursorManager getInstance() {
        if (instance == null) {
            return new WaitCursorManager();
        } else {
            return instance;
        }
    }

    public void setExitAllowed(boolean value) {
        exitAllowed = value;
    }

    /**
     * The status is stored for getExitStatus even though the exit is refused; when exitAllowed is
     * true, nothing is recorded.
     */
    public void checkExit(int status) {
        if (!exitAllowed) {
            exitStatus = status;

            ErrorReporter.debugPrint("JomtSecurityManager: checkExit: status = " + status);

            throw new SecurityException("Jomt exited with "
                    + status);
        }
    }

    public void checkAwtEventQueueAccess(){
    }
    
    public void checkSystemClipboardAccess() {
    }

    public void checkPropertyAccess(String key) {
    }
    public void checkPropertiesAccess() {
    }
    public void checkPermission(Permission perm) {
    }
    public void checkRead(FileDescriptor fd) {
    }
    public void checkRead(String file) {
    }
    public void checkRead(String file, Object context) {
    }
    public void checkCreateClassLoader() throws SecurityException {
    }

    public int getExitStatus() {
        return exitStatus;
    }

    @Override
    public void checkLink(String libraryName) throws SecurityException {
    }

    @Override
    public void checkAccess(Thread thread) throws SecurityException {
    }

    @Override
    public void checkAccess(ThreadGroup tg) throws SecurityException {
    }

}
