package JP.co.obnevio.caddies.jomt.enterprise.group;

/**
 * Fault of the team server's ClientService: the group does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoGroupException extends org.apache.axis.AxisFault {

    /**
     * No-argument constructor, as Axis needs for deserializing faults.
     */
    public NoGroupException() {
    }
}
