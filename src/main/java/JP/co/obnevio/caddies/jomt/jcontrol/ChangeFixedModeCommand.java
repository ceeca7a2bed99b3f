/*
 * Command for the fixed mode whose execute does nothing, so running it changes no model or view
 * state.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

/**
 * 固定モードを変更するコマンド。<br>
 * 
 * 
 */
public class ChangeFixedModeCommand extends BaseCommand {

    /**
     * コンストラクタです。
     */
    public ChangeFixedModeCommand() {

    }

    public void execute() {
        // 実装無し
    }
}
