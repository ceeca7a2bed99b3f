/*
 * Runs the ModelUpdate command and then the ClosePropView command, in that order, through
 * executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

/**
 * プロパティビューを更新後クローズするコマンド
 *
 *
 */
public class PropViewUpdateCloseSeqCommand  extends BaseCommand {

    /**
     * コンストラクタ
     */
    public PropViewUpdateCloseSeqCommand() {
        super();
    }

    /**
     * 実行
     */
    public void execute() {
        executeCommand("ModelUpdate");
        executeCommand("ClosePropView");
    }

}
