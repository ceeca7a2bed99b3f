package JP.co.obnevio.caddies.jomt.enterprise.file;

/**
 * Fault of the team server's ClientService: the server cannot go on and must be restarted. The
 * fault reason is "&lt;code&gt; &lt;cause&gt;"; the clients read the cause OUT_OF_MEMORY or
 * NO_LICENCE after the first space. The server's text is read with getFaultReason().
 */
public class NeedReBootException extends org.apache.axis.AxisFault {

    /**
     * No-argument constructor, as Axis needs for deserializing faults.
     */
    public NeedReBootException() {
    }
}
