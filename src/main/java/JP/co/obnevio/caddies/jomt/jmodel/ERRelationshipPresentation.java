/*
 * Presentation for an ER relationship drawn as an association line. The identifying,
 * non-identifying and many-to-many tests delegate to the ERRelationship model. After each refresh
 * the name label is hidden, multiplicity A is cleared, and multiplicity B is rewritten from end
 * B's cardinality according to the diagram's notation. The visibility setters push their flag to
 * both end labels.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;

import unnamed.LanguageAliasUtil;

/**
 * ERモデルRelationship
 */
public class ERRelationshipPresentation extends
		AssociationPresentation implements
		IERRelationshipPresentation {

	private static final long serialVersionUID = 8246674056750993271L;

	public boolean isIdentifying(){
    	return ((ERRelationship) getModel()).isIdentifying();
    }

    @Override
    public void updateNamePresentation(){
        super.updateNamePresentation();
        // namePresentation may still be null after the parent refresh, so it is checked before
        // hiding.
        if (namePresentation != null) {
            namePresentation.setVisibility(false);
        }
    }

    public boolean isNonIdentifying(){
    	return ((ERRelationship) getModel()).isNonIdentifying();
    }

    public boolean isMultiToMulti(){
    	return ((ERRelationship) getModel()).isMultiToMulti();
    }



	/**
	 * The field and both role labels are set together so that the stored flag matches what is
	 * drawn.
	 */
	public void setRoleNameVisibility(boolean roleNameVisibility) {
		this.roleNameVisibility = roleNameVisibility;
		getRoleAPresentation().setVisibility(roleNameVisibility);
		getRoleBPresentation().setVisibility(roleNameVisibility);
	}

	public void setMultiplicityVisibility(boolean multiplicityVisibility) {
		this.multiplicityVisibility = multiplicityVisibility;
		getMultiplicityAPresentation().setVisibility(multiplicityVisibility);
		getMultiplicityBPresentation().setVisibility(multiplicityVisibility);
	}

    @Override
    public void updateMultiplicityA(){
        super.updateMultiplicityA();
        if( multiplicityAPresentation != null ){
            // Side A ends up with an empty multiplicity label whatever the parent wrote.
            multiplicityAPresentation.setLabel("");
        }
    }

    /**
	 * 役割名表示
	 * @param end 表示名を取得する対象
	 * @param presentation 結果を表示するPresentaion
	 */
	public void updateRoleLabel(UAssociationEnd end, ILabelPresentation presentation) {
		// A missing end gives an empty label rather than a formatted name.
		if (end == null) {
			presentation.setLabel("");
		} else {
			presentation.setLabel(LanguageAliasUtil.formatName(end));
		}
	}

	/**
	 * 多重度説明文変換
	 * @param associationEnd 変換対象のAssociationEnd
	 */
	private void changeLabel(UAssociationEnd associationEnd){
		String Cardinarity = ERUtilities.getERRelationshipEndCardinality(associationEnd);
		// Without a diagram the label keeps the text the parent update set.
		if (getERDiagram() == null) {
			return;
		}
		// Under IDEF1X, one-to-many shows "P" and zero-to-one shows "Z". Other notations and
		// cardinalities fall through, so a constant cardinality of 3 shows "3" and anything else
		// shows an empty label.
		if ("IDEF1X".equals(getERDiagram().getNotation())) {
			if (ERUtilities.IS_ONE_TO_MULTI.equals(Cardinarity)) {
				multiplicityBPresentation.setLabel("P");
				return;
			} else if (ERUtilities.IS_ZERO_TO_ONE.equals(Cardinarity)) {
				multiplicityBPresentation.setLabel("Z");
				return;
			}
		}
		if ("isconstant".equals(Cardinarity)) {
			int num = ERUtilities.getERRelationshipEndConstantNum(associationEnd);
			multiplicityBPresentation.setLabel(Integer.toString(num));
		} else {
			multiplicityBPresentation.setLabel("");
		}
	}

	/**
	 * 多重度説明文表示
	 */
	public void updateMultiplicityB(){
		super.updateMultiplicityB();
		UAssociationEnd associationEnd = getAssociationEndB();
		// Label conversion runs only when end B and its label both exist, after the parent has set
		// the default text.
		if (associationEnd!=null && multiplicityBPresentation!=null) {
			changeLabel(associationEnd);
		}
	}

	/**
	 * ダイアグラムから削除される際の処理<br>
	 */
    public void remove() {
        super.remove();
    }

	/**
	 * ERダイアグラムを返す
	 * @return ERダイアグラム
	 */
	private UERDiagram getERDiagram(){
		if(this.getDiagram() != null){
			return (UERDiagram) this.getDiagram();
		}
		return null;
	}

}
