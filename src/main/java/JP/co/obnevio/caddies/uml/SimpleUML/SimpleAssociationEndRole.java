/*
 * Specialises the association-end wrapper for association end roles, keeping a second typed
 * reference alongside the parent's aEnd through a chained setElement. createAssociationEndRole
 * links a new role to its classifier role and its association role in both directions. Unlike a
 * plain end, a role is removed from the entity store and can be moved under a merge parent
 * namespace. validate runs the role checks and then the parent's, whose validateNamespace call
 * dispatches to the override here.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRoleImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;

/**
 * <p>UAssociationEndRoleImpのロジックをカプセル化する。</p>
 * <p>ヘルパーの機能も持っている</p>
 *
 */
public class SimpleAssociationEndRole extends SimpleAssociationEnd {
    
    /**
     * Set only through setElement, and only for end roles or null.
     */
    private UAssociationEndRole uAssociationEndRole;
    
    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEndRole(){
    }
    
    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEndRole(EntityStore entityStore){
        super(entityStore);
    }

    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEndRole(EntityStore entityStore, UAssociationEndRole uElement) {
        super(entityStore);
        setElement(uElement);
    }
    
    /**
     *  このオブジェクトの U 要素を設定します。
     *  @param element このオブジェクトの U 要素
     */
    public void setElement(UElement element){
        
        // Other element types leave this field unchanged, while the parent setElement still runs
        // and updates its own references.
        if(element instanceof UAssociationEndRole || element == null){
            this.uAssociationEndRole = (UAssociationEndRole)element;
        }
        super.setElement(element);
    }

    /**
     *  新しく U 関連端ロールを作成します。
     *  @param namespace 作成される U 関連端ロールを所有する U 名前空間
     *  @param association 作成される U 関連端ロールに接続する U 関連ロール
     *  @param classifierRole 作成される U 関連端ロールのタイプとなる U 分類子ロール
     *  @return 作成される U 関連端ロール
     */
    public UAssociationEndRole createAssociationEndRole(
            UNamespace namespace, UAssociationRole association, UClassifierRole classifierRole) {
        
        // UAssociationEndRole を作成。
        UAssociationEndRole newUAssociationEndRole = new UAssociationEndRoleImp();
        entityStore.addEntity(newUAssociationEndRole);
        
        setElement(newUAssociationEndRole);
        
        setNamespace(namespace, newUAssociationEndRole);
        
        // 引数のタイプを設定
        newUAssociationEndRole.setType(classifierRole);
        EntityStore.markActiveModified(classifierRole);
        classifierRole.addAssociationEnd(newUAssociationEndRole);
        
        // 接続先の関連を設定
        EntityStore.markActiveModified(association);
        // Both the association role's connections and the role's own association are set, keeping
        // the two-way link.
        association.addConnection(newUAssociationEndRole);
        newUAssociationEndRole.setAssociation(association);
        
        return newUAssociationEndRole;
    }
    
    /**
     * マージ親モデルで削除されたアソシエーションエンドに対して、
     * エンティティストアから削除する処理を行う。
     */
    public void removeElementFromEntityStore() {
        // Model links are torn down first, then the role itself is removed from the entity store,
        // which the parent class deliberately skips.
        removeModelElement();
        entityStore.removeEntity(uAssociationEndRole);
    }
    
    /**
     * マージ親モデルと共存するエレメントに対して、マージ親を再設定する。
     * @param mergeParent マージ親のエレメント
     */
    public void changeMergeParent(UElement mergeParent) {
        // Parents that are not namespaces are ignored.
        if (mergeParent instanceof UNamespace) {
            setNamespace((UNamespace) mergeParent, uAssociationEndRole);
        }
    }
    
    /**
     * 自身のプロパティに問題が無いか検査する。
     */
    public void validate() {
        // The three role hooks run first; super.validate then calls validateNamespace, which
        // resolves to this class's override instead of the package check.
        this.validateBase();
        this.validateAvailableQualifier();
        this.validateCollabolationMultiplicity();
        this.validateNamespaceOwnership();
        super.validate();
    }
    
    /**
     * 関連ロールの登録と、関連ロールとのネームスペースの一致を検査する。
     */
    public void validateNamespace() {
        // The association role must be registered in the entity store and share this role's
        // namespace; the registration error is reported against the role itself.
        UAssociation assoc = uAssociationEndRole.getAssociation();
        if (!entityStore.containsEntity(assoc)) {
            entityStoreErrorMsg(uAssociationEndRole, "AssociationRole");
        }
        if (assoc.getNamespace() != uAssociationEndRole.getNamespace()) {
            invalidReferenceErrorMsg(uAssociationEndRole, "namespace");
        }
    }
    
    private void validateBase() {
    }
    
    private void validateAvailableQualifier() {
    }
    
    private void validateCollabolationMultiplicity() {
    }
}
