/*
 * Shows or hides role-name labels on relationship presentations through the three hooks of
 * SetVisibleCommand. isApplicable accepts every presentation. getVisibility reads the flag from
 * any association presentation and reports false for others, while setVisibility writes it only on
 * ER relationship presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * ロール名表示設定変更コマンド。
 *
 *
 */
public class SetERRelationshipRoleNameVisibleCommand
	extends SetVisibleCommand {

	/**
	 * {@inheritDoc}
	 */
	public boolean isApplicable(IUPresentation pre) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getVisibility(IUPresentation pre) {
		if (pre instanceof IAssociationPresentation) {
			return ((IAssociationPresentation)pre).getRoleNameVisibility();
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVisibility(IUPresentation pre, boolean visibility) {
		if (pre instanceof IERRelationshipPresentation) {
			((IERRelationshipPresentation)pre).setRoleNameVisibility(visibility);
		}
	}
}
