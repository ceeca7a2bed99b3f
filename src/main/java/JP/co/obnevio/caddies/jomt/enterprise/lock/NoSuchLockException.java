package JP.co.obnevio.caddies.jomt.enterprise.lock;

/**
 * Fault of the team server's ClientService: the lock does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoSuchLockException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoSuchLockException() {
    }
}
