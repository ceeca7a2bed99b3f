package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.util.List;

/**
 * EAエンティティのインターフェースです。<br>
 */
public interface EREntity extends UClassifier {
	
	/**
	 * このエンティティの属性からすべての主識別子を返します。<br>
	 * @return エンティティの属性のうちすべての主識別子
	 */
	List getPrimaryKeys();
	
	/**
	 * このエンティティの属性からすべての外部キーを返します。<br>
	 * @return エンティティの属性のうちすべての外部キー
	 */
	List getForeignKeys();
	
	/**
	 * このエンティティの属性すべて（主識別子を除く）を返します。<br>
	 * @return エンティティの属性すべて（主識別子を除く）
	 */
	List getNonPrimaryKeys();
	
	/**
	 * このエンティティが親となるリレーションシップのリストを返します。
	 * サブタイプリレーションシップも含まれます。<br>
	 * @return すべての子エンティティリレーションシップのリスト
	 */
	List getChildrenRelationships();
	
	/**
	 * このエンティティが子となるリレーションシップのリストを返します。
	 * サブタイプリレーションシップも含まれます。<br>
	 * @return すべての親エンティティリレーションシップのリスト
	 */
	List getParentRelationships();
}
