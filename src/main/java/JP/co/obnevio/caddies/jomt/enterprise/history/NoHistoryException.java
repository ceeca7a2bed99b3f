package JP.co.obnevio.caddies.jomt.enterprise.history;

/**
 * Fault of the team server's ClientService: the project has no history.
 * The server's text is read with getFaultReason().
 */
public class NoHistoryException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoHistoryException() {
    }
}
