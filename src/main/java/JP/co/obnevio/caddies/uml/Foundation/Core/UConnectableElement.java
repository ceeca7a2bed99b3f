package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * 接続要素
 *
 * コネクターの終端点を保持する要素。
 */
public interface UConnectableElement extends UModelElement {

    /**
     * すべてのコネクターの終端点を取得する。
     *
     * @return すべてのコネクターの終端点にあたる
     * UConnectorEnd のリスト。
     */
    List getConnectorEnds();

    /**
     * コネクターの終端点を追加する。
     *
     * @param connectorEnd コネクターの終端点。
     */
    void addConnectorEnd(UConnectorEnd connectorEnd);

    /**
     * コネクターの終端点を削除する。
     *
     * @param connectorEnd コネクターの終端点。
     */
    void removeConnectorEnd(UConnectorEnd connectorEnd);

    /**
     * すべてのコネクターの終端点を削除する。
     */
    void removeAllConnectorEnds();

}
