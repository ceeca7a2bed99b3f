package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * ノードを扱うインターフェースです。
 * ノードには {@link UComponent} が配置されます。
 */
public interface UNode extends UClassifier {

	/**
	 * 配置されたコンポーネントを追加します。
	 *
	 * @param component
	 */
	public void addDeployedComponent(UComponent component);

	/**
	 * 配置されたコンポーネントを削除します。
	 *
	 * @param component
	 */
	public void removeDeployedComponent(UComponent component);

	/**
	 * 配置されたコンポーネントのリストを返します。
	 *
	 * @return
	 */
	public List getAllDeployedComponents();
}
