package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;

import java.util.List;

/**
 * EAリレーションシップのインターフェースです。<br>
 */
public interface ERRelationship extends UAssociation {
	/**
	 * リレーションシップ終端から親（親エンティティと子エンティティの間のトポロジ的関係を説明する）へのフレーステキストを返します。<br>
	 * @return リレーションシップ終端から親へのフレーステキスト
	 */
	String getVerbPhraseParent();
	
	/**
	 * 親（親エンティティと子エンティティの間のトポロジ的関係を説明する）からリレーションシップ終端へのフレーステキストを返します。<br>
	 * @return 親からリレーションシップ終端へのフレーステキスト
	 */
	String getVerbPhraseChild();
	
	/**
	 * 親エンティティとリレーションシップの間の任意性を調べます。<br>
	 * @return エンティティとリレーションシップの間の任意性
	 */
	boolean getParentOptionality();
	
	/**
	 * 子エンティティとリレーションシップの間の任意性を調べます。<br>
	 * @return エンティティとリレーションシップの間の任意性
	 */
	boolean getChildOptionality();

	/**
	 * このリレーションシップが識別されるかどうかを調べます。<br>
	 * @return リレーションシップが識別されるリレーションシップの場合はtrue、そうでない場合はfalse
	 */
	boolean isIdentifying();
	
	/**
	 * このリレーションシップが識別されないかどうかを調べます。<br>
	 * @return リレーションシップが識別されないリレーションシップの場合はtrue、そうでない場合はfalse
	 */
	boolean isNonIdentifying();
	
	/**
	 * このリレーションシップは識別されるかどうかを設定します。<br>
	 * 
	 * @param isIdentifying - 識別リレーションシップの場合true
	 */
	void setIdentifying(boolean isIdentifying);
	
	/**
	 * このリレーションシップが多対多リレーションシップかどうかを調べます。<br>
	 * @return 多対多リレーションシップの場合はtrue、そうでない場合はfalse
	 */
	boolean isMultiToMulti();
	
	/**
	 * この親エンティティの関連する外部キーのリストを返します。<br>
	 * @return この親エンティティに関連する外部キーのリスト
	 */
	List getFKs();
	
	/**
	 * この関係に外部キーを追加します。<br>
	 * @param fk - ERAttribute
	 */
	void addFK(ERAttribute fk);
	
	/**
	 * この関係から外部キーを削除します。<br>
	 * @param fk - ERAttribute
	 */
	void removeFK(ERAttribute fk);
	
	/**
	 * このリレーションシップからすべての外部キーを削除します。<br>
	 */
	void removeAllFKs();
	
	/**
	 * このリレーションシップの親終端を返します。<br>
	 * @return このリレーションシップの親終端
	 */
	ERRelationshipEnd getParentRelationshipEnd();
	
	/**
	 * このリレーションシップの子終端を返します。<br>
	 * @return このリレーションシップの子終端
	 */
	ERRelationshipEnd getChildRelationshipEnd();
	
	/**
	 * このリレーションシップの子エンティティを返します。<br>
	 * @return このリレーションシップの子エンティティ
	 */
	EREntity getChild();
	
	/**
	 * このリレーションシップの親エンティティを返します。<br>
	 * @return このリレーションシップの親エンティティ
	 */
	EREntity getParent();
}
