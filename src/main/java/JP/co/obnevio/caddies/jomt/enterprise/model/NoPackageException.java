package JP.co.obnevio.caddies.jomt.enterprise.model;

/**
 * Fault of the team server's ClientService: the package does not exist.
 * The server's text is read with getFaultReason().
 */
public class NoPackageException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer needs this no-argument constructor to build the fault.
     */
    public NoPackageException() {
    }
}
