package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * カラーチューザでフォント色の変更を行うコマンド。<br>
 *
 */
public class SetFontColorByChooserCommand extends SetFontColorCommand {

}
