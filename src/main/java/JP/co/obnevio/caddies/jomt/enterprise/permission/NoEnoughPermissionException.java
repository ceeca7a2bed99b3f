package JP.co.obnevio.caddies.jomt.enterprise.permission;

/**
 * Fault of the team server's ClientService: the user lacks the permission. For a lock request the
 * fault reason is "&lt;code&gt; &lt;id&gt; &lt;id&gt; ... ", the ids of the models the user may
 * not lock. The server's text is read with getFaultReason().
 */
public class NoEnoughPermissionException extends org.apache.axis.AxisFault {

    /**
     * The bean deserializer builds the fault here. The model ids come only from the reason text.
     */
    public NoEnoughPermissionException() {
    }
}
