package JP.co.obnevio.caddies.jomt.enterprise.user;

/**
 * Fault of the team server's ClientService: a user of that name exists already.
 * The server's text is read with getFaultReason().
 */
public class DuplicateUserException extends org.apache.axis.AxisFault {

    /**
     * No arguments, and nothing is set here; the fault's fields are filled after construction.
     */
    public DuplicateUserException() {
    }
}
