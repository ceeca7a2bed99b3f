/*
 * Controls a Business element and its ties to an organization, its roles and a risk control
 * matrix. createBusiness registers a new business in the store and links it in both directions to
 * an organization. remove tears down the roles, the organization reference and the matrix before
 * the base removal. Every other method casts the inherited element field to Business and marks it
 * modified before changing it, so the controller must hold a Business.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Business;
import com.fenralia.judebiz.model.BusinessImp;
import com.fenralia.judebiz.model.Organization;
import com.fenralia.judebiz.model.Role;

import java.util.List;

import unnamed.EntityStore;

/**
 * Businessの Controller
 */
public class SimpleBusiness extends SimpleCommonDataObject {

    /**
     * コンストラクタ
     */
    public SimpleBusiness() {
        super();
    }

    /**
     * コンストラクタ
     * @param entityStore (EntityStore)
     */
    public SimpleBusiness(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param entityStore (EntityStore)エンティティストア
     * @param Business (Business)Business
     */
    public SimpleBusiness(EntityStore entityStore, Business Business) {
        super(entityStore);
        setElement(Business);
    }

    /**
     * 新しいBusinessの作成
     * @param organization Organization
     * @return Business Businessのインスタンス
     */
    public Business createBusiness(Organization organization) {
        Business business = new BusinessImp();
        entityStore.addEntity(business);
        setElement(business);

        // Both sides of the link are set: the organization is marked modified and gains the
        // business, and the business points back to it.
        EntityStore.markActiveModified(organization);
        organization.addBusinesses(business);
        business.setOrganization(organization);

        return business;
    }

    /**
     * このBusinessを削除します。
     * 関連するRole、Organizationの参照、リスクコントロールマトリクスも削除します。
     */
    public void remove() {
        // Gives the lookup utility this store before the controller lookups below.
        SimpleUmlUtil.setEntityStore(entityStore);
        Business business = (Business) element;

        // Roleを削除する。
        List list = business.getRoles();
        // Loops over an array snapshot because removing roles may change the business's role list.
        Object[] array = list.toArray();

        for (int i = 0; i < array.length; i++) {
            SimpleUml controller = SimpleUmlUtil.getSimpleUml((UModelElement)array[i]);
            // Roles with no controller are skipped and stay in the list.
            if(controller!=null){
                controller.remove();
            }
        }

        // Organizationの参照を削除
        if (business.getOrganization() != null) {
            Organization organization = business.getOrganization();
            new SimpleOrganization(entityStore, organization).removeBusinesses(business);
        }

        // リスクコントロールマトリクスを削除する。
        if(business.getRiskControlMatrix()!=null){
            SimpleUmlUtil.getSimpleUml(business.getRiskControlMatrix()).remove();
        }

        // Makes this business the current element again before the base removal runs.
        setElement(business);
        super.remove();
    }

    /**
     * @param organization 設定する organization
     */
    public void setOrganization(Organization organization){
        Business business = (Business) element;
        // Changes only the business side of the link; the organization's list of businesses is not
        // updated, unlike in createBusiness.
        EntityStore.markActiveModified(business);
        business.setOrganization(organization);
    }

    /**
     * このビジネスに関連づけられたRole を削除します。
     * @param role 削除するRole
     */
    public void removeRole(Role role) {
        Business business = (Business) element;
        EntityStore.markActiveModified(business);
        // Only the business side is changed; the role element itself is not removed.
        business.removeRole(role);
    }

    /**
     * このビジネスに関連づけられたリスクコントロールマトリクスを削除します。
     */
    public void removeRiskControlMatrix() {
        Business business = (Business) element;
        EntityStore.markActiveModified(business);
        business.removeRiskControlMatrix();
    }
}
