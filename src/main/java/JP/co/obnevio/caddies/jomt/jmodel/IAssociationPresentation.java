package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;

import java.util.List;

import unnamed.NameDirectionSettings;

/**
 * An interface for an association link presentation.
 * An association presentation
 * maintains a pair of association ends presentations.
 * Additionally, it carries qualifier, role, and multiplicity
 * presentations.
 * The name and direction settings of the end points
 * are maintained in this presentation too.
 *
 */
public interface IAssociationPresentation extends IBinaryRelationPresentation, NameDirectionSettings {

    /**
     * Aggregation kind and navigability are reported separately for end A and end B.
     */
    public UAggregationKind getAggregationKindA();

    public UAggregationKind getAggregationKindB();

    public boolean isNavigableA();

    public boolean isNavigableB();

    /**
     * Returns the simple qualifier box presentation of the end point A.
     * @return the simple qualifier box presentation of the end point A.
     */
    public IQualifierBoxPresentation getSimpleQualifierBoxAPresentation();

    /**
     * Returns the simple qualifier box presentation of the end point B.
     * @return the simple qualifier box presentation of the end point B.
     */
    public IQualifierBoxPresentation getSimpleQualifierBoxBPresentation();

    /**
     * Returns the qualifier box presentation of the end point A.
     * @return The qualifier box presentation of the end point A.
     */
    public IQualifierBoxPresentation getQualifierBoxAPresentation();

    /**
     * Sets the presentation of the qualifier box presentation of
     * the end point A.
     */
    public void setQualifierBoxAPresentation(IQualifierBoxPresentation qbp);

    /**
     * Update the qualifier box presentation of
     * the end point A.
     */
    public void updateQualifierBoxAPresentation();

    /**
     * Returns the qualifier box presentation of the end point B.
     * @return The qualifier box presentation of the end point B.
     */
    public IQualifierBoxPresentation getQualifierBoxBPresentation();

    /**
     * Sets the presentation of the qualifier box presentation of
     * the end point B.
     */
    public void setQualifierBoxBPresentation(IQualifierBoxPresentation qbp);

    /**
     * Update the qualifier box presentation of
     * the end point B.
     */
    public void updateQualifierBoxBPresentation();

    /**
     * Returns the association end A.
     * @return The association end A.
     */
    public UAssociationEnd getAssociationEndA();

    /**
     * Returns the association end B.
     * @return The association end B.
     */
    public UAssociationEnd getAssociationEndB();

    /**
     * Updates the role presentation of the associated end A.
     */
    public void updateRoleAPresentation();

    /**
     * Default spots for the role and multiplicity labels at each end.
     */
    public Pnt2d getDefaultRoleAPnt();

    public Pnt2d getDefaultRoleBPnt();

    public Pnt2d getDefaultMultiplicityAPnt();

    public Pnt2d getDefaultMultiplicityBPnt();

    /**
     * Updates the role presentation of the associated end B.
     */
    public void updateRoleBPresentation();

    /**
     * Returns the role A presentation.
     * @return The role A presentation.
     */
    public ILabelPresentation getRoleAPresentation();

    /**
     * Sets the role A presentation.
     * @param rolea The role A presentation.
     */
    public void setRoleAPresentation(ILabelPresentation rolea);

    /**
     * Returns the role B presentation.
     * @return The role B presentation.
     */
    public ILabelPresentation getRoleBPresentation();

    /**
     * Sets the role B presentation.
     * @param roleb The role B presentation.
     */
    public void setRoleBPresentation(ILabelPresentation roleb);

    /**
     * Returns the multiplicity A presentation.
     * @return The multiplicity A presentation.
     */
    public ILabelPresentation getMultiplicityAPresentation();

    /**
     * Sets the multiplicity A presentation.
     * @param multa The multiplicity A presentation.
     */
    public void setMultiplicityAPresentation(ILabelPresentation multa);

    /**
     * Supplies the suitable location value to the multiplicity A presentation.
     */
    public void updateMultiplicityA();

    /**
     * Supplies the suitable location value to the multiplicity B presentation.
     */
    public void updateMultiplicityB();

    /**
     * Returns the multiplicity B presentation.
     * @return The multiplicity B presentation.
     */
    public ILabelPresentation getMultiplicityBPresentation();

    /**
     * Sets the multiplicity B presentation.
     * @param multb The multiplicity B presentation.
     */
    public void setMultiplicityBPresentation(ILabelPresentation multb);

    public void setNameDirectionReverse(String typeName);

    /**
     * Qualifier name and label are built for the given qualifier on the given end.
     */
    public String getFullQualifierName(UAttribute qualifier, UAssociationEnd modelRp);

    public String getFullQualifierLabel(UAttribute qualifier, UAssociationEnd modelRp);

    /**
     * Location and default size of the qualifier box at each end.
     */
    public Pnt2d getQualifierBoxALocation();

    public Pnt2d getQualifierBoxBLocation();

    public double getDefaultQualifierBoxAWidth();

    public double getDefaultQualifierBoxBWidth();

    public double getDefaultQualifierBoxAHeight();

    public double getDefaultQualifierBoxBHeight();

    /**
     * Reports whether end A or end B carries qualifiers.
     */
    public boolean hasQualifierA();

    public boolean hasQualifierB();

    public void setQualifierBoxATypeVisibility(boolean qtv);

    public void setQualifierBoxBTypeVisibility(boolean qtv);

    /**
     * Sets type visibility for whichever end ae is, matching the A and B setters.
     */
    public void setQualifierTypeVisibility(boolean visibility, UAssociationEnd ae);

    public boolean getQualifierTypeVisibility(UAssociationEnd ae);

    public boolean getQualifierBoxATypeVisibility();

    public boolean getQualifierBoxBTypeVisibility();

    /**
     * Role constraints are addressed by an id together with a parity.
     */
    public Pnt2d getDefaultRoleConstraintPnt(int constraintID);

    public ILabelPresentation getRoleConstraintPresentation(int ID, int parity);

    public void addRoleConstraintPresentation(int id, ILabelPresentation constraint);

    public void setRoleConstraintPresentation(int ID, int parity, ILabelPresentation constraint);

    /**
     * Role constraints are updated for a parity and a direction, and listed per direction.
     */
    public void updateRoleConstraintPresentation(int parity, int direction);

    public List getRoleConstraintPresentations(int direction);

    public void setRoleConstraintPresentations(int parity, List roleConstraintPresentations);

    /**
     * Navigability of each end expressed as a type string.
     */
    public String getNavigableTypeA();

    public String getNavigableTypeB();

    /**
     * roleName表示属性フラグの取り出し
     * @return roleName表示フラグ
     */
    public boolean getRoleNameVisibility();

    /**
     * roleName表示属性フラグの設定
     * @param nv roleName表示フラグ（false：非表示）
     */
    public void setRoleNameVisibility(boolean nv);

    /**
     * multiplicity表示属性フラグの取り出し
     * @return multiplicity表示フラグ
     */
    public boolean getMultiplicityVisibility();

    /**
     * multiplicity表示属性フラグの設定
     * @param mv multiplicity表示フラグ（false：非表示）
     */
    public void setMultiplicityVisibility(boolean mv);
}
