package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;

import java.util.List;

/**
 * クラシファイアを扱うインターフェースです。
 * 名前空間として要素を所有し、汎化可能要素として親子関係を持ちます。
 */
public interface UClassifier extends UNamespace, UGeneralizableElement {

	/**
	 * このクラシファイアの実現の一覧を取得します。
	 * @return 実現を表すリスト
	 */
	public List getRealizations();

	/**
	 * 実現を追加します。
	 * @param spec 追加する実現
	 */
	public void addRealization(UClassifier spec);

	/**
	 * 実現を削除します。
	 * @param spec 削除される実現
	 */
	public void removeRealization(UClassifier spec);

	/**
	 * すべての実現を削除します。
	 */
	public void removeAllRealizations();

	/**
	 * このクラシファイアの仕様の一覧を取得します。
	 * @return 仕様のリスト
	 */
	public List getSpecifications();

	/**
	 * 仕様を追加します。
	 * @param spec 追加する仕様
	 */
	public void addSpecification(UClassifier spec);

	/**
	 * 仕様を削除します。
	 * @param spec 削除する仕様
	 */
	public void removeSpecification(UClassifier spec);

	/**
	 * すべての仕様を削除します。
	 */
	public void removeAllSpecifications();

	/**
	 * 構造的フィーチャのリストを取得します。
	 * @return 構造的フィーチャのリスト
	 */
	public List getStructuralFeatures();

	/**
	 * 構造的フィーチャをリストに追加します。
	 * @param feature 構造的フィーチャ
	 */
	public void addStructuralFeature(UStructuralFeature feature);

	/**
	 * 指定の位置に構造的フィーチャを追加します。
	 * @param index 追加する位置の設定
	 * @param feature 追加する構造的なフィーチャ
	 */
	public void addStructuralFeature(int index, UStructuralFeature feature);

	/**
	 * リスト上の構造的フィーチャの順序を変更します。
	 * @param feature 移動させる構造的フィーチャ
	 * @param beForeFeature 移動先の構造的フィーチャ
	 */
	public void moveStructuralFeature(UStructuralFeature feature, UStructuralFeature beForeFeature);

	/**
	 * 構造的フィーチャを削除します。
	 * @param feature 構造的フィーチャ
	 */
	public void removeStructuralFeature(UStructuralFeature feature);

	/**
	 * 構造的フィーチャをすべて削除します。
	 */
	public void removeAllStructuralFeatures();

	/**
	 * 振る舞いフィーチャのリストを取得します。
	 * @return 振る舞いフィーチャのリスト
	 */
	public List getBehavioralFeatures();

	/**
	 * 振る舞いフィーチャをリストに追加します。
	 * @param feature 振る舞いフィーチャ
	 */
	public void addBehavioralFeature(UBehavioralFeature feature);

	/**
	 * 指定の位置に振る舞いフィーチャを追加します。
	 * @param index 追加する位置の設定
	 * @param feature 追加する振る舞いフィーチャ
	 */
	public void addBehavioralFeature(int index, UBehavioralFeature feature);

	/**
	 * リスト上の振る舞いフィーチャの順序を変更します。
	 * @param feature 移動させる振る舞いフィーチャ
	 * @param beForeFeature 移動先の振る舞いフィーチャ
	 */
	public void moveBehavioralFeature(UBehavioralFeature feature, UBehavioralFeature beForeFeature);

	/**
	 * 振る舞いフィーチャを削除します。
	 * @param feature 振る舞いフィーチャ
	 */
	public void removeBehavioralFeature(UBehavioralFeature feature);

	/**
	 * 振る舞いフィーチャをすべて削除します。
	 */
	public void removeAllBehavioralFeatures();

	/**
	 * 関連端点を取得します。
	 * @return 関連端点を表すリスト
	 */
	public List getAssociationEnds();

	/**
	 * 関連端点を追加します。
	 * @param connection 関連端点
	 */
	public void addAssociationEnd(UAssociationEnd connection);

	/**
	 * 関連端点を削除します。
	 * @param connection 関連端点
	 */
	public void removeAssociationEnd(UAssociationEnd connection);

	/**
	 * すべての関連端点を削除します。
	 */
	public void removeAllAssociationEnds();

	/**
	 * Participantのリストを取得します。
	 * @return　Participantのリスト
	 */
	public List getParticipants();

	/**
	 * Participantを追加します。
	 * @param associationEnd 関連端点
	 */
	public void addParticipant(UAssociationEnd associationEnd);

	/**
	 * Participantを削除します。
	 * @param associationEnd 関連端点
	 */
	public void removeParticipant(UAssociationEnd associationEnd);

	/**
	 * Participantをすべて削除します。
	 */
	public void removeParticipants();

	/**
	 * このクラシファイアを型とする要素を追加します。
	 * @param typedElement 型付き要素
	 */
	public void addTypeInv(UModelElement typedElement);

	/**
	 * このクラシファイアを型とする要素を削除します。
	 * @param typedElement 型付き要素
	 */
	public void removeTypeInv(UModelElement typedElement);

	/**
	 * このクラシファイアを型とする要素をすべて削除します。
	 */
	public void removeAllTypeInv();

	/**
	 * このクラシファイアを型とする要素を取得します。
	 * @return 型付き要素のリスト
	 */
	public List getTypeInv();

	/**
	 * このクラシファイアを基底とするクラシファイアロールを加えます。
	 * @param classifierRole クラシファイアロール
	 */
	public void addBaseInv(UClassifierRole classifierRole);

	/**
	 * このクラシファイアを基底とするクラシファイアロールを削除します。
	 * @param classifierRole クラシファイアロール
	 */
	public void removeBaseInv(UClassifierRole classifierRole);

	/**
	 * このクラシファイアを基底とするクラシファイアロールをすべて削除します。
	 */
	public void removeAllBaseInv();

	/**
	 * このクラシファイアを基底とするクラシファイアロールを取得します。
	 * @return クラシファイアロールのリスト
	 */
	public List getBaseInv();

	/**
	 * このクラシファイアを分類子とするインスタンスを追加します。
	 * @param instance インスタンス
	 */
	public void addClassifierInv(UInstance instance);

	/**
	 * このクラシファイアを分類子とするインスタンスを取得します。
	 * @return ClassifierInv
	 */
	public List getClassifierInv();

	/**
	 * このクラシファイアを分類子とするインスタンスをすべて削除します。
	 */
	public void removeAllClassifierInv();

	/**
	 * Removes one instance that has this classifier as its classifier. It is the single-element
	 * counterpart of addClassifierInv; removeAllClassifierInv clears the whole list.
	 */
	public void removeClassifierInv(UInstance classifierInv);

	/**
	 * True when this classifier is active. The value is the one last given to setActive.
	 */
	public boolean isActive();

	/**
	 * Sets whether this classifier is active, as isActive later reports.
	 */
	public void setActive(boolean active);

	/**
	 * Adds a collaboration that represents this classifier. It mirrors
	 * UOperation.addRepresentedOperationInv, which records the collaborations that represent an
	 * operation.
	 */
	public void addRepresentedClassifierInv(UCollaboration representedClassifier);

	/**
	 * Returns the collaborations added by addRepresentedClassifierInv and not yet removed by
	 * removeRepresentedClassifierInv.
	 */
	public List getRepresentedClassifierInv();

	/**
	 * Removes one collaboration from the list that getRepresentedClassifierInv returns.
	 */
	public void removeRepresentedClassifierInv(UCollaboration representedClassifier);

	/**
	 * Returns the association ends on the far side of this classifier's associations, as opposed
	 * to its own ends from getAssociationEnds. getOwnedAttributes is documented to combine these
	 * with the structural features.
	 */
	public List getOppositeAssociationEnds();

	/**
	 * この要素を例外として送出する振る舞いフィーチャ（コンテキスト）を追加します。
	 * @param feature 追加する振る舞いフィーチャ
	 */
	public void addContext(UBehavioralFeature feature);

	/**
	 * コンテキストの振る舞いフィーチャを削除します。
	 * @param feature 削除する振る舞いフィーチャ
	 */
	public void removeContext(UBehavioralFeature feature);

	/**
	 * コンテキストの振る舞いフィーチャのリストを返します。ない場合は null です。
	 * @return 振る舞いフィーチャのリスト
	 */
	public List getContext();

	/**
	 * すべてのコンテキストを削除します。
	 */
	public void clearContext();

	/**
	 * コンポジットである所有属性（パート）のリストを返します。
	 * @return パートのリスト
	 */
	public List getParts();

	/**
	 * 構造的フィーチャと関連の反対側の関連端点からなる所有属性のリストを返します。
	 * @return 所有属性のリスト
	 */
	public List getOwnedAttributes();

	/**
	 * ポートを追加します。
	 * @param port 追加するポート
	 */
	public void addOwnedPort(UPort port);

	/**
	 * ポートを削除します。
	 * @param port 削除するポート
	 */
	public void removeOwnedPort(UPort port);

	/**
	 * 所有するポートのリストを返します。
	 * @return ポートのリスト
	 */
	public List getOwnedPorts();

	/**
	 * コネクタを追加します。
	 * @param connector 追加するコネクタ
	 */
	public void addOwnedConnector(UConnector connector);

	/**
	 * コネクタを削除します。
	 * @param connector 削除するコネクタ
	 */
	public void removeOwnedConnector(UConnector connector);

	/**
	 * 所有するコネクタのリストを返します。
	 * @return コネクタのリスト
	 */
	public List getOwnedConnectors();

	/**
	 * 本体の文字列が指定の名前と一致する制約を返します。
	 * @param name 制約の本体の文字列
	 * @return 一致する制約。なければ null
	 */
	public UConstraint getConstraint(String name);
}
