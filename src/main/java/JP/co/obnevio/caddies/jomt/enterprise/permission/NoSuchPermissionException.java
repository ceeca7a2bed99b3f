package JP.co.obnevio.caddies.jomt.enterprise.permission;

/**
 * Fault of the team server's ClientService: the permission type does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoSuchPermissionException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoSuchPermissionException() {
    }
}
