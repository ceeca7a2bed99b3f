package JP.co.obnevio.caddies.jomt.enterprise.member;

/**
 * Fault of the team server's ClientService: no user or group has the id.
 * The server's text is read with getFaultReason().
 */
public class NoMemberException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoMemberException() {
    }
}
