/*
 * Supplies the shallow-history parts for the inherited pseudo-state creation flow. newCommand and
 * newPresentation give the command and presentation types, and getCommandName gives the name used
 * for the command event.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreatePseudoStateCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateShallowHistoryCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ShallowHistoryPresentation;

/**
 * ヒストリ擬似状態を生成するためのモードクラスです。
 * CreatePseudoStateModeクラスを継承しています。
 */
public class CreateShallowHistoryMode extends CreatePseudoStateMode {

    public CreatePseudoStateCommand newCommand(){
    	return new CreateShallowHistoryCommand();
    }
    public IPseudoStatePresentation newPresentation(){
		return new ShallowHistoryPresentation();
	}

	public String getCommandName() {
		return "CreateShallowHistory";
	}
}
