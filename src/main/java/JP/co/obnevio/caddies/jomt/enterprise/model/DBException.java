package JP.co.obnevio.caddies.jomt.enterprise.model;

/**
 * Fault of the team server's ClientService: a database access on the server failed. The fault
 * reason is "&lt;code&gt; &lt;cause&gt;", the cause OUT_OF_MEMORY when the server lacks memory.
 * The server's text is read with getFaultReason().
 */
public class DBException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer builds the fault here. The cause is read only from the reason text.
     */
    public DBException() {
    }
}
