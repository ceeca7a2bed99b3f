package JP.co.obnevio.caddies.uml.ModelManagement;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * Package
 * パッケージ
 */
public interface UPackage extends UNamespace, UGeneralizableElement {

	/**
	 * DEFAULT_SCHEMA
	 * デフォルトスキーマ
	 */
	public static final String DEFAULT_SCHEMA = "Default Schema";
}
