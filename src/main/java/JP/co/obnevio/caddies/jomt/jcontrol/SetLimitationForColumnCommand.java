package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

/**
 * 属性に対する制限値の表示を切り替えるアクションクラスです。
 *
 *
 */
public class SetLimitationForColumnCommand extends BaseCommand {
    /**
     * 何もしない
     */
    public void execute(){}
}
