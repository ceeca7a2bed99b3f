/*
 * Creates action states as the inherited mode does, naming them "signal sending" and setting
 * notation type 1 on each new presentation.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

/**
 *	シグナル送信要素を生成するためのモードクラスです。
 */
public class CreateSignalSendingMode extends CreateActionStateMode {

    public String getCommandName2() {
        return "signal sending";
    }

    public void initPresentation(IJomtPresentation aPresentation) {
        aPresentation.setNotationType(1);
    }

}
