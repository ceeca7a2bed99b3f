/*
 * Diagram mode with no members of its own; all its behaviour comes from DiagramMode.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

public class CreateMMCloudMode extends DiagramMode {
}
