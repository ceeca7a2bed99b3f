package JP.co.obnevio.caddies.jomt.enterprise.group;

/**
 * Fault of the team server's ClientService: a group of that name exists already.
 * The server's text is read with getFaultReason().
 */
public class DuplicateGroupException extends org.apache.axis.AxisFault {

    /**
     * No-argument constructor, as Axis needs for deserializing faults.
     */
    public DuplicateGroupException() {
    }
}
