/*
 * Base type for modes; it adds nothing to the key-listener base.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import unnamed.KeyListenerBase;

public class JomtMode extends KeyListenerBase {

}
