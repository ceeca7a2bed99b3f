package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * アーティファクトオブジェクト.
  */
public interface UArtifact extends UClassifier {

	/*
	 *<ASSOCIATION>
	 * implementationLocation + <<artifacts>> * [0..]
	 */

	/**
	 * コンポーネントのリストを取得する.
	 */
	List getAllImplementationLocations();

	/**
	 * コンポーネントを追加する.
	 */
	void addImplementationLocation(UComponent value);

	/**
	 * コンポーネントを削除する.
	 */
	void removeImplementationLocation(UComponent value);

	/**
	 * コンポーネントのリストをクリアする.
	 */
	void removeAllImplementationLocations();

}
