package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

/**
 * マインドマップのクラウドを生成するコマンド
 */
public class CreateMMCloudCommand extends BaseCommand {

    /**
     * クラウドを生成します。
     */
    public void execute() {

    }


}
