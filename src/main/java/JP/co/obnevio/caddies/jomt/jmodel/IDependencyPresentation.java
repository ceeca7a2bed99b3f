/*
 * Declares a binary relation presentation that names its two ends supplier and client, each an
 * IUPresentation with a setter and getter, beside the inherited source and target pair.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 点線で描画される関係 ファインダビリティ。
 */
public interface IDependencyPresentation extends IBinaryRelationPresentation {
    /**
     *
     * @param source IUPresentation
     */
    void setSupplierPresentation(IUPresentation source);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getSupplierPresentation();

    /**
     *
     * @param dest IUPresentation
     */
    void setClientPresentation(IUPresentation dest);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getClientPresentation();

    public void removeInterfaceWithoutRelation();
}
