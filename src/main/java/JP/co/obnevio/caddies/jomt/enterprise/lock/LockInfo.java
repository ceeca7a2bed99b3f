package JP.co.obnevio.caddies.jomt.enterprise.lock;

/**
 * A lock held on a model: its lock type and the user that holds it.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class LockInfo implements java.io.Serializable {
    /**
     * This stays at 0 when the reply lacks the element, which looks the same as a lock type of 0.
     */
    private int lockType;
    private String userId;

    /**
     * The bean deserializer uses this constructor before it calls the setters.
     */
    public LockInfo() {
    }

    /**
     * @return the lock type (the type of one of the server's Lock kinds)
     */
    public int getLockType() {
        return lockType;
    }

    /**
     * @param lockType the lock type (the type of one of the server's Lock kinds)
     */
    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    /**
     * @return the id of the user that holds the lock
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the id of the user that holds the lock
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
