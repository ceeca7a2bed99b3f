/*
 * An ER relationship end whose only addition is getParentName, which takes its name from the
 * enclosing namespace.
 */
package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

/**
 * EAリレーションシップ終端の実装クラスです。<br>
 */
public class ERRelationshipEndImp extends UAssociationEndImp implements
		ERRelationshipEnd {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7288984575304156546L;

	/**
	 * この終端の完全名を返します。<br>
	 * 
	 * @return 完全名
	 */
	public String getParentName() {
		String name = "";
		UNamespace space = getNamespace();
		// Returns an empty string for an end with no namespace or a top-level one; otherwise it
		// uses the namespace's own getParentName.
		if (space != null && space.getNamespace() != null) {
			name = space.getParentName();
		}
		return name;
	}
}
