package JP.co.obnevio.caddies.jomt.enterprise.user;

/**
 * Fault of the team server's ClientService: the password does not match the account.
 * The server's text is read with getFaultReason().
 */
public class IllegalAccountException extends org.apache.axis.AxisFault {

    /**
     * No arguments, and nothing is set here; the fault's fields are filled after construction.
     */
    public IllegalAccountException() {
    }
}
