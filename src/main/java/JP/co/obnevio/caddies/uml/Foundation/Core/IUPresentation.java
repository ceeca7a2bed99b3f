package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.util.IExObservable;
import JP.co.obnevio.caddies.uml.util.Searchable;

import java.util.List;
import java.util.Map;
import java.util.Observer;

import unnamed.HyperlinkHolder;

/**
 * IUPresentation - UPresentation のインターフェイス.
 *
 */
public interface IUPresentation extends IExObservable, Observer, Searchable, HyperlinkHolder {

	/****************************************************
	 * モデル要素の制御
	 ****************************************************/

	/**
	 * モデル要素をセットする.
	 * @param newElement モデル要素
	 */
	void setModel(UModelElement newElement) throws IllegalModelTypeException;

	/**
	 * IDを得る.
	 * @return ID
	 */
	public String getId();

	/**
	 * Paired with getId. A separate setUid/getUid pair follows, and this interface does not tie
	 * the two values together, so callers must set each one they rely on.
	 */
	void setId(String id);

	void setUid(String id);

	String getUid();

	public boolean isUnsolvedFlag();

	public void setUnsolvedFlag(boolean _unsolvedFlag);

	/**
	 *与えられたモデルがこのプレゼンテーションにとって有効なモデルか，また，
	 *エンドポイントにそもそもなれるかを調べる．
	 *@param UModelElement elem
	 *@return boolean true の場合，有効なモデル
	 */
	public boolean isValidModel(UModelElement elem);

	/**
	 *@return boolean true の場合，有効なプレゼンテーション
	 * すなわち isValidPReference() が true，かつ isValidModel() が true
	 * の場合，あるいは，モデル参照が全く無い場合 true
	 */
	public boolean isValid();

	/**
	 * Counterpart to setModel. Observation is controlled separately by startObserveModel and
	 * stopObserveModel, so detaching the model and stopping observation are distinct calls in this
	 * contract.
	 */
	public void unsetModel();

	/**
	 * プレゼンテーションからモデル要素を監視する.
	 */
	public void startObserveModel();

	/**
	 * モデル要素の監視をやめる.
	 */
	public void stopObserveModel();

	/**
	 * このプレゼンテーションの参照する({@link #setModel setModel}で設定された)
	 * モデル要素を返す.
	 * @return モデル要素
	 */
	public UModelElement getModel();


	/****************************************************
	 * ダイアグラムの制御
	 ****************************************************/

	/**
	 * このノードに対応するダイアグラムを設定する.
	 * @param newDiagram このプレゼンテーションに対応するダイアグラム
	 */
	public void setDiagram(UDiagram newDiagram);

	/**
	 * このプレゼンテーションが配置されているダイアグラムを返す.
	 * @return このプレゼンテーションが配置されているダイアグラム.
	 */
	public UDiagram getDiagram();

	/**
	 * 表示文字列を返す.
	 * @return 表示文字列
	 */
	public String getName();


	/****************************************************
	 * プレゼンテーション参照の制御
	 ****************************************************/

	/*
	 *	クライアント
	 */

	/**
	 * クライアントリストを返す.
	 * @return クライアントリスト
	 */
	public List getClients();

	/**
	 * クライアントを追加する.
	 * @param newClient 追加するクライアント
	 */
	public void addClient(IUPresentation newClient);

	/**
	 * クライアントを削除する.<br>
	 * 削除後、クライアントが空だったら、自信もダイアグラムから削除される.
	 * @param cl 削除するクライアント
	 * @return true : クライアントが空になった false : クライアントが1つ以上残った
	 */
	public boolean removeClient(IUPresentation cl);

	/**
	 * クライアントが1つ以上あるかどうか.
	 * @return true : 1つ以上ある false : 1つもない
	 */
	public boolean hasClient();

	/*
	 *	サーバ
	 */

	/**
	 * サーバーリストを返す.
	 * @return サーバーリスト
	 */
	public List getServers();

	/**
	 * サーバーを追加する.
	 * @param newServer 追加するサーバー
	 */
	public void addServer(IUPresentation newServer);

	/**
	 * サーバーを追加する.<br>
	 * index の値がサーバーリストの要素数以上の場合は、末尾に追加する.
	 * @param newServer 追加するサーバー
	 * @param index 追加するインデックス
	 */
	public void addServer(IUPresentation newServer, int index);

	/**
	 * サーバーを返す.
	 * @param index 取得するインデックス
	 * @return サーバー
	 */
	public IUPresentation getServer(int index);

	/**
	 * サーバーを削除する.<br>
	 * 削除後、サーバーが空だったら、自信もダイアグラムから削除される.
	 * @param sv 削除するサーバー
	 * @return true : サーバーが空になった false : サーバーが1つ以上残った
	 */
	public boolean removeServer(IUPresentation sv);

	/**
	 * サーバーが1つ以上あるかどうか.
	 * @return true : 1つ以上ある false : 1つもない
	 */
	public boolean hasServer();

	/**
	 * サーバーの数を返す.
	 * @return サーバーの数
	 */
	public int getServerNum();

	/*
	 *	参照全体の有効性
	 */

	/**
	 * プレゼンテーション参照が有効かどうか調べる.
	 * @return true : 有効 false : 無効
	 */
	public boolean isValidPReference();

	/*
	 *	その他
	 */

	/**
	 * 自分をダイアグラムから削除する.<br>
	 * 削除後、自分からモデルの監視も解除される.<br>
	 * 同時に間接的に引き起こされた削除処理が実行される.
	 */
	public void isolate();

	/**
	 * 自分をダイアグラムから削除する.<br>
	 * 削除後、自分からモデルの監視も解除される.<br>
	 * 間接的に引き起こされた削除処理は実行されない.
	 */
	public void remove();

	/**
	 * プレゼンテーションの参照をリセットする.
	 * @param node このノードを参照しているものは引数以外参照しなくなる.
	 * @param nsubgraph このサブグラフを参照しているものを引数以外参照しなくなる.
	 */
	public void resetPReference(IUPresentation node, IUPresentation nsubgraph);


	/**
	 * すべてのサーバーを削除する.
	 */
	public void removeAllServers();


	/**
	 * すべてのクライアントを削除する.
	 */
	public void removeAllClients();

	/**
	 * プレゼンテーションのクローンを得る.
	 * @param cloneAll すべてをコピーするかどうか
	 * @return プレゼンテーションのクローン
	 */
	public Object clone(boolean cloneAll);


	/**
	 * The version can be set from an int or from text, but both setters feed the single int that
	 * getVersion returns.
	 */
	void setVersion(int intype);
	void setVersion(String tgtext);
	int getVersion();

	// ステレオタイプ表示設定
	boolean getStereotypeVisibility();
	/**
	 * Has the same boolean shape as getStereotypeVisibility. setStereotypeVisibility is the only
	 * setter listed for either one.
	 */
	boolean isShowStereotype();
	void setStereotypeVisibility(boolean onoff);

	// 拡張プロパティ
	public String getExtensionProperty(String key);
	/**
	 * Takes a plain key and value, while addExtensionProperty takes a UExpression.
	 * getExtensionProperty and getAllExtensionProperties read the properties from either path.
	 */
	public void putExtensionProperty(String key,String value);
	public Map getAllExtensionProperties();
	public void addExtensionProperty(UExpression tgexp);

	// スタイル
	/**
	 * Adds each style in the map whose key this presentation supports.
	 */
	public void setStyles(Map styles);

	/**
	 * removeAllHyperlinks empties what getHyperlinks returns, and removeHyperlink drops one entry
	 * from it.
	 */
	List getHyperlinks();
	void addHyperlink(Hyperlink hl);
	void removeHyperlink(Hyperlink hl);
	void removeAllHyperlinks();
}
