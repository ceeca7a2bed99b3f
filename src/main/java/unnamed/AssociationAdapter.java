/*
 * Adapts a UAssociation to the IAssociation interface, handing the association to the
 * named-element adapter and keeping it for its own lookups.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;

import com.fenralia.jude.api.inf.model.IAssociation;
import com.fenralia.jude.api.inf.model.IAttribute;

import java.util.List;

public class AssociationAdapter extends NamedElementAdapter implements IAssociation {
    
    public UAssociation association = null;

    /* ==============================================================================
     * コンストラクタ
     * ============================================================================== 
     */
    public AssociationAdapter(final UAssociation association) {
        super(association);
        this.association = association;
    }

    /* ==============================================================================
     * getAttributes
     *  指定のアソシエーションのAttributeを返す。
     *  @param   なし
     *  @return  IAttribute：アソシエーション属性情報
     * ============================================================================== 
     */
    public IAttribute[] getAttributes() {
        List connection = this.association.getConnections();
        // The association's connections are wrapped by the shared factory and copied into an
        // IAttribute array, so every wrapped element must be an IAttribute or toArray throws
        // ArrayStoreException.
        return (IAttribute[]) ElementWrapperFactory.getInstance().wrapList(connection).toArray(new IAttribute[0]);
    }
}
