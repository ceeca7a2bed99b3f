package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;

/**
 * 接続端
 */
public interface UConnectorEnd extends UAssociationEndRole {

    /**
     * 役割を設定する。
     *
     * @param connectableElement 役割
     */
    void setRole(UConnectableElement connectableElement);

    /**
     * 役割を取得する。
     *
     * @return 役割
     */
    UConnectableElement getRole();

    /**
     * ポート付きパートを設定する。
     *
     * @param partWithPort ポート付きパート
     */
    void setPartWithPort(UProperty partWithPort);

    /**
     * ポート付きパートを取得する。
     *
     * @return ポート付きパート
     */
    UProperty getPartWithPort();

}
