package JP.co.obnevio.caddies.jomt.enterprise.user;

/**
 * Fault of the team server's ClientService: the account does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoAccountException extends org.apache.axis.AxisFault {

    /**
     * No arguments, and nothing is set here; the fault's fields are filled after construction.
     */
    public NoAccountException() {
    }
}
