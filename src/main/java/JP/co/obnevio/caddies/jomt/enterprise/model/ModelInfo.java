package JP.co.obnevio.caddies.jomt.enterprise.model;

import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;

/**
 * A package (model) of a project on the team server, with its lock and the members' permissions
 * on it.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class ModelInfo implements java.io.Serializable {
    private String id;
    private String name;
    /**
     * LockInfo is listed in the stub's BEANS. A nested bean type missing from that list cannot be
     * read from the reply.
     */
    private LockInfo lockInfo;
    /**
     * The array travels as ArrayOf_MemberPermission in the service namespace. The stub maps it
     * through MemberPermission[] in its ARRAYS.
     */
    private MemberPermission[] permissions;

    /**
     * The bean deserializer needs this constructor. It creates the object and then sets each
     * property.
     */
    public ModelInfo() {
    }

    /**
     * @return the id of the package
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id of the package
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the full name of the package
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the full name of the package
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the lock on the package, or null if it is not locked
     */
    public LockInfo getLockInfo() {
        return lockInfo;
    }

    /**
     * @param lockInfo the lock on the package, or null if it is not locked
     */
    public void setLockInfo(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }

    /**
     * @return the permissions of the members on the package
     */
    public MemberPermission[] getPermissions() {
        return permissions;
    }

    /**
     * @param permissions the permissions of the members on the package
     */
    public void setPermissions(MemberPermission[] permissions) {
        this.permissions = permissions;
    }
}
