package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;

import java.util.List;

/**
 * アソシエーションオブジェクト.
  */
public interface UAssociation extends URelationship {

	/*
	 * <COMPOSITION>
	 * connection +  ( 2 + ) [1..*]
	 */
	/**
	 * 端点のリストを取得する.
	 * @return 端点のリスト
	 */
	List getConnections();
	/**
	 * 端点を取得する.
	 * @param i インデックス
	 * @return 端点
	 */
	UAssociationEnd getConnection(int i);
	/**
	 * 端点を追加する.
	 * @param value 端点
	 */
	void addConnection(UAssociationEnd value);
	/**
	 * 端点を削除する.
	 * @param value 端点
	 */
	void removeConnection(UAssociationEnd value);
	/**
	 * 端点リストをクリアする.
	 */
	void removeAllConnections();

	/*
	 * <ASSOCIATION>
	 * link + <<Instances>>  * [0..*]
	 */
	/**
	 * リンクリストを取得する.
	 * @return リンクのリスト
	 */
	List getLinks();
	/**
	 * リンクを追加する.
	 * @param value ULink
	 */
	void addLink(ULink value);
	/**
	 * リンクを削除する.
	 * @param value ULink
	 */
	void removeLink(ULink value);
	/**
	 * リンクリストをクリアする.
	 */
	void removeAllLinks();

	/*
	 * <ASSOCIATION>
	 * connectorInv + <<featuredElement>>
	 *                    + featuringElement  0..*
	 */
	/**
	 * コネクタの逆リストを取得する.
	 * @return コネクタの逆リスト
	 */
	List getConnectorInv();
	/**
	 * コネクタを追加する.
	 * @param value UConnector
	 */
	void addConnectorInv(UConnector value);
	/**
	 * コネクタを削除する.
	 * @param value UConnector
	 */
	void removeConnectorInv(UConnector value);
	/**
	 * コネクタリストをクリアする.
	 */
	void removeAllConnectorInv();
}
