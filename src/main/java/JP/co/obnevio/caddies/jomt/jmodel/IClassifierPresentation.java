/*
 * Declares the contract for a classifier drawn as a rectangle, joining label presentation with the
 * visibility mixins it extends. Its members cover visibility of single features and of whole
 * feature kinds, size and count measures for the name, attributes and operations, and int codes
 * for class and interface notation. They also cover a partner set with dependency, usage and
 * realization lookups for interface display. Collections pass as raw List, so element types are
 * agreed outside the signatures.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Font;
import java.util.List;

import unnamed.ReturnTypeDisplayable;
import unnamed.ContainerPresentation;
import unnamed.ParameterVisibilityHolder;
import unnamed.PathVisibilityControl;
import unnamed.AttributeStereotypeToggle;
import unnamed.OperationStereotypePresentation;
import unnamed.AttributeConstraintVisibility;
import unnamed.OperationConstraintVisible;

/**
 * クラスを表す矩形として描画される ファインダビリティ。
 *
 */
public interface IClassifierPresentation extends ILabelPresentation,
        ParameterVisibilityHolder, PathVisibilityControl, ReturnTypeDisplayable,
        AttributeStereotypeToggle, OperationConstraintVisible, AttributeConstraintVisibility,
        OperationStereotypePresentation, ContainerPresentation {

    /**
     * Classifier 通常の Class を表す。
     */
    int NORMAL_CLASS = 0; // Classifier通常のclass
    /**
     * Classifier Structure を表す。
     */
    int STRUCTURE_CLASS = 1; // Classifierのstructure
    /**
     * Interface 通常の Interface を表す。
     */
    int NORMAL_INTERFACE = 0; //Interface通常のinterface
    /**
     * Interface 提供IFを表す。
     */
    int REQUIRED_INTERFACE = 1; //Interface提供IF
    /**
     * Interface ソケットIFを表す。
     */
    int NOTATION_REQUIRED_INTERFACE = 3; //Interfaceソケット
    /**
     * Interface fields are implicitly public static final, so this 10 is one shared value for
     * every implementer and caller.
     */
    double DISTANCE_TO_PARTNER = 10;

    /**
     * 与えられた UModelElement の表示/非表示を調べる。
     *
     * @param object
     * @return
     */
    boolean isFeatureVisible(UFeature object);

    /**
     * 与えられた UModelElement の表示/非表示を設定する。
     *
     * @param object
     * @param visible
     */
    void setFeatureVisibility(UFeature object, boolean visible);

    /**
     * The name is used exactly as spelled; an implementation that corrects the spelling declares a
     * different method and leaves this one unimplemented.
     */
    void removeAllInvlisibleFeatures();

    /**
     * @param italic the italic to set
     */
    void setClassNameItalic(boolean italic);

    /**
     * @return the nameFont
     */
    Font getNameFont();

    /**
     * Declared beside isClassNameItalic further down; both are no-argument boolean getters, so
     * every implementer has to supply both.
     */
    boolean getClassNameItalic();

    public String getLabelForDBTest();


    void setActive(boolean active);

    boolean isActive();

    /**
     * The visibility-kind labels arrive from the caller as a String array, so this type does not
     * fix their content or order.
     */
    public String getDummyDrawingAttrStr(String[] _visibilityKindString);

    public double getAttrMaxWidth();

    /**
     * Takes a raw List, so its element type is not fixed by the signature and callers must agree
     * on it with the implementation.
     */
    public String getDummyDrawingMethodStr(List retArray);

    public double getMethodMaxWidth();

    public List getAttributeInfos();

    public int getNumOfStaticAttr();

    public int getNumOfStaticOp();

    public int getNumOfAttribute();

    public int getNumOfMethod();

    public List getOperationInfos();

    public List getInvisibleFeatures();


    void setInvisibleFeatures(List invisibleFeatures);

    public void setAllAttributeVisibility(boolean visible);
    public void setAllOperationVisibility(boolean visible);

    public void setVisibilityKindVisibility(boolean visible);

    public void setAttributeTypeVisibility(boolean visible);

    /**
     * Unlike the boolean visibility setters around it, this one takes a String, so the signature
     * does not limit which values are allowed.
     */
    public void setPathVisibility(String visibility);

    public void setAttributeInitValueVisibility(boolean visible);

    public boolean getAllAttributeVisibility();

    public boolean getAllOperationVisibility();

    public boolean getVisibilityKindVisibility();

    public boolean getAttributeTypeVisibility();

    public boolean getAttributeInitValueVisibility();

    /**
     * First of eight boolean checks, one for each of private, protected, public and package
     * visibility on attributes and on operations; no per-kind setters are declared alongside them.
     */
    public boolean isPrivateAttributeVisibility();

    public boolean isPrivateOperationVisibility();

    public boolean isProtectedAttributeVisibility();

    public boolean isProtectedOperationVisibility();

    public boolean isPublicAttributeVisibility();

    public boolean isPublicOperationVisibility();

    public boolean isPackageAttributeVisibility();

    public boolean isPackageOperationVisibility();

    /**
     * Attribute and operation filters each come as a set and remove pair taking a String options
     * value whose format the signature leaves open.
     */
    public void setAttributeVisibilityFilter(String options);
    public void removeAttributeVisibilityFilter(String options);
    public void setOperationVisibilityFilter(String options);
    public void removeOperationVisibilityFilter(String options);

    public double getNameWidth();

    public double getNameHeight();

    public List getAllSubSubElements(List array);

    /**
     * @return the classNameItalic
     */
    boolean isClassNameItalic();

    public double getHeightAsIconWithLabel();

    /**
     * Takes a plain int, so nothing in the signature limits it to NORMAL_CLASS or STRUCTURE_CLASS;
     * those share the values 0 and 1 with NORMAL_INTERFACE and REQUIRED_INTERFACE, so an int alone
     * does not tell which family it comes from.
     */
    void setClassType(int classType);

    int getClassType();

    List getSameTypeCompositeProp(UModelElement umtl);

    /**
     * 同じタイプ NonプロパティになっているPartnerを取得する。
     *
     * @param umtl UModelElement 情報を取得したい UAssociationEnd
     * @return List 同じタイプNonプロパティになっているPartnerがリストになって返されます。
     */
    List getSameTypeNonCompositeProp(UModelElement umtl);

    List getSameTypeProperty(UModelElement umtl);


    /**
     * 引数として与えられた name で指されるある association の関係クラスになっている（つまりclient）role_nameの配列を調べる。
     * 同じカテゴリタィプで、ミカンチェンジしていないＩＦのRole名を取得します。
     */
    public List getCompositeRoleByName(String name);

    public Pnt2d getPartnerLoc(Pnt2d[] array);

    void removePartner(IClassifierPresentation p);

    List getPartner();

    /**
     * IF機能を主とするIclassifierPresenationオブジェクトの中に、interfaceタイプの
     * 依存関係(＜＜interface＞＞の形だけ)とリアライズを含んで、返す
     *
     * @return IDependencyPresentation
     */
    IDependencyPresentation getFirstDependency();

    /**
     * IF機能を主とするIclassifierPresenationオブジェクトの中に最初の依存関係を返す
     *
     * @return IUsagePresentation
     */
    IUsagePresentation getFirstUsage();

    /**
     * IF機能を主とするIclassifierPresenationオブジェクトの中に最初のリアライズを返す
     *
     * @return IUsagePresentation
     */
    IUsagePresentation getFirstRealization();

    void setNotationType(int classType);

    public int getInterfaceType();

    //Classifierプレゼンテーションに所属の複合構造図のクラス部品の
    //partner関係と同じタイプ関係のパス表示コントロールをコントロールする
    void setPartnerVisibility(boolean vis);

    //パートナーパスの配置を再構築する
    void updatePartner();

    /**
     * Clears partners with no argument, while removePartner above drops a single
     * IClassifierPresentation.
     */
    void removeAllPartner();

    IClassifierPresentation getCenterPartner();

    boolean isNameVisibility();

    void setNameVisibility(boolean visible);

    //接続されているポートの位置を再設定する
    void adjustPorts(Rectangle2d afterBounds, Rectangle2d beforeBounds);

    boolean containsUsage();

    boolean containsRealization();

    boolean containsDependency();

    void changeEndPointForIF();

    public void dispatchRelationsForInterface();

    public boolean isPartnerWithRelationOnly(IBinaryRelationPresentation relation);

    public void separateFromPartner();

    public boolean needCreatePartner();

    //境界Rectangleを返す
    Rectangle2d getCombinedInterfaceBound();


    /**
     * Paired with moveSelfOnly below, which shifts by a Vec2d offset rather than to an absolute
     * point.
     */
    public void removeSelfOnly();

    public boolean isInterfaceAndInIconStatus();

    public void moveSelfOnly(Vec2d vec);

    public void resetToDefaultSize();

    public boolean isSpecialClass();
}
