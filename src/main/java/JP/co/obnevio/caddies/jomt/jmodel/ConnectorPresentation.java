/*
 * Draws a connector as an association presentation whose label, constraints, stereotypes and
 * multiplicities come from the connector's base association and the presentations of its
 * association ends. Depth is tied to the two server presentations the connector joins.
 * validateServers checks that each server is a part or a port and that both sit in one container.
 * setConnectorVisibility switches all label parts together.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ElementUtil;
import unnamed.ModelDocument;

/**
 * コネクタプレゼンテーションクラス。
 */
public class ConnectorPresentation extends AssociationPresentation implements
		IConnectorPresentation {

	private static final long serialVersionUID = -6491890739052897289L;

	/**
	 * serverを持つ場合は、rolesの中での最小深さより2小さい深さを設定する。
	 *
	 * @param aDepth
	 *            設定する深さ
	 */
	public void setDepth(int aDepth) {
		setChanged();
		// With servers, the requested depth is ignored and the depth is set 2 below the smallest
		// of this presentation's depth and both servers' depths. For example, servers at 4 and 6
		// with an own depth of 5 give 2.
		if (getRolesMinDepth() == 0 && getServers().isEmpty()) {
			super.setDepth(aDepth);
		} else {
			super.setDepth(getRolesMinDepth() - 2);
		}

	}

	/**
	 * rolesの中での最小深さ
	 *
	 * @return rolesの中での最小深さ
	 */
	private int getRolesMinDepth() {
		// Without servers, the own depth is returned; otherwise the depths of servers 0 and 1 are
		// read.
		if (getServers().isEmpty()) {
			return getDepth();
		} else {
			ILabelPresentation depth0 = (ILabelPresentation) getServer(0);
			ILabelPresentation depth1 = (ILabelPresentation) getServer(1);

			int minDepth0or1 = Math.min(depth0.getDepth(), depth1.getDepth());
                        int depth = getDepth();

			return Math.min(depth, minDepth0or1);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel() {
		// Appends ":" and the base association's name to the name label; for example, "c1" with
		// base "Assoc" gives "c1:Assoc". With no base, or a base with an empty name, the label is
		// left as it is.
		String label = getNamePresentation().getLabel();
		{// ベースの関連名を":"付きで補う
			UConnector conn = (UConnector) getModel();
			if (conn == null) {
				return label;
			}

			UAssociation classes = conn.getBase();
			if (classes == null || "".equals(classes.getNameString())) {
				return label;
			}
			label = new StringBuffer().append(label).append(":").append(
					classes.getNameString()).toString();
		}
		return label;
	}

	/**
	 * serverの妥当性を検証し、不正な場合はエラーを通知します
	 *
	 * @param document
	 *            モデルドキュメント
	 */
	public void validateServers(ModelDocument document) {

		// Errors are reported through the inherited message methods. The superclass checks run
		// next, then the container check.
		List servers = getServers();
		if (servers == null) {
			nullErrorMsg(this, "servers is null");
		}
		if (servers.size() != 2) {
			sizeErrorMsg(servers, "connector servers");
		}

		super.validateServers(document);

		// Collects one container per server: the part's container, or for a port the container of
		// the part it sits on, or the classifier itself. The set must end with exactly one
		// element. For example, two ports on parts inside the same class yield one container.
		Set parentSet = new HashSet();
		for (IJomtPresentation connectorPres : (List<IJomtPresentation>) servers) {
			if (connectorPres instanceof IPartPresentation) {
				// 親を追記
				parentSet.add(connectorPres.getContainer());
			} else if (connectorPres instanceof IPortPresentation) {
				if (connectorPres.getServerNum() != 1) {
					sizeErrorMsg(connectorPres.getServers(),
							"connector's server-port's server");
				}
				IUPresentation conn = connectorPres.getServer(0);
				if (conn instanceof IPartPresentation) {
					IPartPresentation partParent = (IPartPresentation) conn;
					// 親を追記
					parentSet.add(partParent.getContainer());
				} else if (conn instanceof IClassifierPresentation) {
					parentSet.add(conn);
				}
			} else {
				String errMsg = "connectorPresentation's server is invalid";
				errorMsg(this, errMsg);
			}
		}
		if (parentSet.size() != 1) {
			String errMsg = "ConnectorPresentation's servers not in same container";
			errorMsg(this, errMsg);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateMultiplicityA() {
		super.updateMultiplicityA();
		if (getAssociationEndA() != null && multiplicityAPresentation != null) {
			// After the superclass update, an empty multiplicity label on the matching association
			// end's presentation clears this label. A null result leaves the superclass label in
			// place.
			if ("".equals(getRoleAssociationEndMultiA())) {
				setChanged();
				multiplicityAPresentation.setLabel("");
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateMultiplicityB() {
		super.updateMultiplicityB();
		if (getAssociationEndB() != null && multiplicityBPresentation != null) {
			if ("".equals(getRoleAssociationEndMultiB())) {
				setChanged();
				multiplicityBPresentation.setLabel("");
			}
		}
	}

	private String getRoleAssociationEndMultiA() {
		UConnector conn = (UConnector) getModel();
		// Connector end 0 maps to side A and end 1 to side B.
		UConnectorEnd end = (UConnectorEnd) conn.getConnections().get(0);
		return getRoleMultiLabelOfEnd(end);
	}

	private String getRoleAssociationEndMultiB() {
		UConnector conn = (UConnector) getModel();
		UConnectorEnd end = (UConnectorEnd) conn.getConnections().get(1);
		return getRoleMultiLabelOfEnd(end);
	}

	/**
	 * Returns null when no association end is found or its association has no multiplicity
	 * presentation.
	 */
	private String getRoleMultiLabelOfEnd(UConnectorEnd end) {
		String label = null;
		UAssociationEnd assoEnd = ElementUtil.findAssociationEnd(end);

		if (assoEnd != null) {
			ILabelPresentation multiPs = getAssociationEndMultiPs(assoEnd);
			if (multiPs != null) {
				label = multiPs.getLabel();
			}
		}
		return label;
	}

	private ILabelPresentation getAssociationEndMultiPs(UAssociationEnd end) {
		ILabelPresentation multiPs = null;
		UAssociation assoc = end.getAssociation();

		// The end's position in the association decides between A and B. The first
		// IAssociationPresentation among the association's presentations is used.
		int i = assoc.getConnections().indexOf(end);
		if (i == -1 || assoc.getPresentations().isEmpty()) {
			return multiPs;
		}

		IAssociationPresentation assoPs = null;
		for (IUPresentation up : (List<IUPresentation>)assoc.getPresentations()) {
			if (up instanceof IAssociationPresentation) {
				assoPs = (IAssociationPresentation) up;
				break;
			}
		}
		if (assoPs == null) {
			return null;
		}

		if (i == 0) {
			multiPs = assoPs.getMultiplicityAPresentation();
		} else {
			multiPs = assoPs.getMultiplicityBPresentation();
		}
		return multiPs;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setVisibility(boolean isVisible) {
		setChanged();
		this.visibility = isVisible;
	}

	/**
	 * Connectionの1つ目のAssociationEndモデルを返す。
	 *
	 * @return Connectionの1つ目のAssociationEndモデル
	 */
	public UAssociationEnd getAssociationEndA() {
		return getAssociationEndFromConnectorEnd(0);
	}

	/**
	 * Connectionの2つ目のAssociationEndモデルを返す。
	 *
	 * @return Connectionの2つ目のAssociationEndモデル
	 */
	public UAssociationEnd getAssociationEndB() {
		return getAssociationEndFromConnectorEnd(1);
	}

	private UAssociationEnd getAssociationEndFromConnectorEnd(
			int associationIndex) {
		UAssociationEnd aEnd = null;
		// Only indexes 0 and 1 are accepted; any other index gives null.
		if (associationIndex != 0 && associationIndex != 1) {
			return aEnd;
		}
		UConnector conn = (UConnector) getModel();
		if (conn != null) {
			aEnd = ElementUtil.findAssociationEnd((UConnectorEnd) (conn
					.getConnection(associationIndex)));
		}
		return aEnd;
	}

	/**
	 * {@inheritDoc}
	 */
	public UConstraint getConstraintModel(int index) {
		// The constraint is taken from the base association when the index is in range; otherwise
		// the superclass answers. For example, a base with 2 constraints and index 2 falls through
		// to the superclass.
		if (this.model != null) {
			UConnector connectorModel = (UConnector) this.model;
			if (connectorModel.getBase() != null
					&& connectorModel.getBase().getConstraints().size() > index) {
				if (index >= 0) {
					return (UConstraint) connectorModel.getBase()
							.getConstraints().get(index);
				}
			}
		}
		return super.getConstraintModel(index);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getConstraintModels() {
		if (this.model != null) {
			UConnector connectorModel = (UConnector) this.model;
			if (connectorModel.getBase() != null) {
				return connectorModel.getBase().getConstraints();
			}
		}
		return super.getConstraintModels();
	}

	/**
	 * {@inheritDoc}
	 */
	public UStereotype getStereotypeModel(int index) {
		// Same fallback rule as for constraints, applied to the base association's stereotypes.
		if (this.model != null) {
			UConnector connectorModel = (UConnector) this.model;
			if (connectorModel.getBase() != null
					&& connectorModel.getBase().getStereotypes().size() > index) {
				if (index >= 0) {
					return (UStereotype) connectorModel.getBase()
							.getStereotypes().get(index);
				}
			}
		}
		return super.getStereotypeModel(index);
	}

	/**
	 * {@inheritDoc}
	 */
	public List getStereotypeModels() {
		if (this.model != null) {
			UConnector connectorModel = (UConnector) this.model;
			if (connectorModel.getBase() != null) {
				return connectorModel.getBase().getStereotypes();
			}
		}
		return super.getStereotypeModels();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setConnectorVisibility(boolean isVisible) {
		// The name label is switched only when it exists; the other label groups follow through
		// their own setters.
		if (getNamePresentation() != null) {
			getNamePresentation().setVisibility(isVisible);
		}
		setVisibility(isVisible);
		setMultiplicityVisibility(isVisible);
		setRoleNameVisibility(isVisible);
		setConstraintVisibility(isVisible);
		setStereotypeVisibility(isVisible);
	}
}
