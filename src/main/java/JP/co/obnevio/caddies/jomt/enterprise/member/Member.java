package JP.co.obnevio.caddies.jomt.enterprise.member;

/**
 * A member of the team server, a user or a group, as the server's ClientService sends it.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class Member implements java.io.Serializable, Comparable {
    private String id;
    private String name;

    public Member() {
    }

    /**
     * @return the member id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the member id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the member name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the member name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lists show a member by its name, and the admin dialogs match members by this text
     * ("administrator", "administrators").
     * @return the member name
     */
    /**
     * Members sort by name, as the management dialog lists them.
     */
    public int compareTo(Object other) {
        // The other object must be a Member. String.valueOf turns a null name into the text
        // "null", so a nameless member sorts between "admin" and "user". Case counts: "Zoe" sorts
        // before "adam".
        return String.valueOf(name).compareTo(String.valueOf(((Member) other).getName()));
    }

    /**
     * Returns null for a member without a name.
     */
    public String toString() {
        return name;
    }
}
