/*
 * Color command switched into line color mode through the inherited lineColorMode flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class SetLineColorCommand extends SetColorCommand {

    /**
     * このクラスの新しいインスタンスを構築します。
     */
    public SetLineColorCommand() {
        super();
        lineColorMode = true;
    }
}
