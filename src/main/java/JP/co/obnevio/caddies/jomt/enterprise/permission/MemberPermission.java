package JP.co.obnevio.caddies.jomt.enterprise.permission;

/**
 * The permission of one member on a project or package.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class MemberPermission implements java.io.Serializable {
    private String memberId;
    /**
     * This is an int, so a reply without the element leaves it at 0.
     */
    private int permissionType;

    /**
     * The bean deserializer uses this constructor before it calls the setters.
     */
    public MemberPermission() {
    }

    /**
     * @return the id of the user or group
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * @param memberId the id of the user or group
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * @return the permission type
     */
    public int getPermissionType() {
        return permissionType;
    }

    /**
     * @param permissionType the permission type
     */
    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }
}
