package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;

import java.util.List;

/**
 * アソシエーションエンドオブジェクト.
 *
 */
public interface UAssociationEnd extends UProperty {

	/** ナビゲート情報:未定義. */
	public final static String UNSPECIFIED_NAVIGABLE = "unspecified navigable";
	/** ナビゲート情報:ナビゲート可能. */
	public final static String NAVIGABLE = "navigable";
	/** ナビゲート情報:ナビゲート不能. */
	public final static String NON_NAVIGABLE = "non navigable";

	/*
	 *	属性
	 */

	/*
	 * <COMPOSITION>
	 * initialValue + 1
	 */
	/**
	 * 初期値を取得する.
	 * @return 初期値
	 */
	UExpression getInitialValue();
	/**
	 * 初期値をセットする.
	 * @param newValue 初期値
	 */
	void setInitialValue(UExpression newValue);

	/**
	 * ナビゲート可能かを取得する.
	 * @return ナビゲート可能か
	 */
	boolean isNavigable();
	/**
	 * ナビゲートをセットする.
	 * @param newValue ナビゲート可能か
	 */
	void setNavigable(boolean newValue);
	/**
	 * ナビゲートステートを取得する.
	 * @return ナビゲートステート
	 */
	String getNavigableType();
	/**
	 * ナビゲートステートをセットする.
	 * @param newValue ナビゲートステート
	 */
	void setNavigableType(String newValue);

	/**
	 * 順序を取得する.
	 * @return 順序
	 */
	boolean isOrdered();
	/**
	 * 順序をセットする.
	 * @param newValue 順序
	 */
	void setOrdered(boolean newValue);

	/*
	 *	UAssicuationEnd
	 */

	/*
	 * <COMPOSITION>
	 * qualifier + ( 0.. ) [..]
	 */
	/**
	 * クォリファイアのリストを取得する.
	 * @return クォリファイアのリスト
	 */
	List getQualifiers();
	/**
	 * クォリファイアを追加する.
	 * @param value クォリファイア
	 */
	void addQualifier(UAttribute value);
	/**
	 * クォリファイアを削除する.
	 * @param value クォリファイア
	 */
	void removeQualifier(UAttribute value);
	/**
	 * クォリファイアリストをクリアする.
	 */
	void removeAllQualifiers();

	/*
	 * <ASSOCIATION>
	 * specification + 0..*
	 */
	/**
	 * 仕様リストを取得する.
	 * @return 仕様リスト
	 */
	List getSpecifications();
	/**
	 * 仕様を追加する.
	 * @param value 仕様
	 */
	void addSpecification(UClassifier value);
	/**
	 * 仕様を削除する.
	 * @param value 仕様
	 */
	void removeSpecification(UClassifier value);
	/**
	 * 仕様リストをクリアする.
	 */
	void removeAllSpecifications();

	/*
	 * <COMPOSITION>
	 * linkEnd + (1.. ) [..]
	 */
	/**
	 * リンクエンドリストを取得する.
	 * @return リンクエンドリスト
	 */
	List getAllLinkEnds();
	/**
	 * リンクエンドを追加する.
	 * @param value リンクエンド
	 */
	void addLinkEnd(ULinkEnd value);
	/**
	 * リンクエンドを削除する.
	 * @param value リンクエンド
	 */
	void removeLinkEnd(ULinkEnd value);
	/**
	 * リンクエンドリストをクリアする.
	 */
	void removeAllLinkEnds();

	/**
	 * XMI出力用のクォリファイアのリストを取得する.
	 * @return クォリファイアのリスト
	 */
	List getXMIQualifiers();

}
