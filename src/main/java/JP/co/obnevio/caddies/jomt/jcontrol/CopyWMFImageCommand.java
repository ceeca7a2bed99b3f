/*
 * Copies exactly as CopyCommand does and adds no behaviour of its own.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class CopyWMFImageCommand extends CopyCommand {

}
