package JP.co.obnevio.caddies.jomt.enterprise.project;

/**
 * Fault of the team server's ClientService: the project does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoProjectException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoProjectException() {
    }
}
