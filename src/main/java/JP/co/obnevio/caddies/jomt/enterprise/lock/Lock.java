package JP.co.obnevio.caddies.jomt.enterprise.lock;

/**
 * A kind of lock that the team server offers, such as "Read Lock" or "Full Lock".
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class Lock implements java.io.Serializable {
    private String name;
    /**
     * This is an int, so a reply without a type element leaves it at 0.
     */
    private int type;

    /**
     * The bean deserializer uses this constructor before it calls the setters.
     */
    public Lock() {
    }

    /**
     * @return the name of the lock kind
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the lock kind
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the lock type that LockInfo carries
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the lock type that LockInfo carries
     */
    public void setType(int type) {
        this.type = type;
    }
}
