package JP.co.obnevio.caddies.jomt.enterprise.session;

/**
 * Fault of the team server's ClientService: the session is not valid.
 * The server's text is read with getFaultReason().
 */
public class IllegalSessionException extends org.apache.axis.AxisFault {

    /**
     * No arguments, and nothing is set here; the fault's fields are filled after construction.
     */
    public IllegalSessionException() {
    }
}
