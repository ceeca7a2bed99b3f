package JP.co.obnevio.caddies.jomt.enterprise.permission;

/**
 * A kind of permission that the team server offers.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class Permission implements java.io.Serializable {

    /**
     * This class has no properties. The bean deserializer needs only this constructor.
     */
    public Permission() {
    }
}
