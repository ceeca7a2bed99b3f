package JP.co.obnevio.caddies.jomt.enterprise.lock;

/**
 * Fault of the team server's ClientService: another user holds a lock on the models. The fault
 * reason is "&lt;code&gt; &lt;id&gt; &lt;id&gt; ... ", the ids of the locked models. The server's
 * text is read with getFaultReason().
 */
public class HadBeenLockedException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer builds the fault with this constructor. The model ids come only from
     * the reason text.
     */
    public HadBeenLockedException() {
    }
}
