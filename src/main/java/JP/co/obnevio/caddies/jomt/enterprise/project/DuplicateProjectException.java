package JP.co.obnevio.caddies.jomt.enterprise.project;

/**
 * Fault of the team server's ClientService: a project of that name exists already.
 * The server's text is read with getFaultReason().
 */
public class DuplicateProjectException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public DuplicateProjectException() {
    }
}
