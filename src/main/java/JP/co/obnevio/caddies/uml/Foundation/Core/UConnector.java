package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;

/**
 * コネクタ
 */
public interface UConnector extends UAssociationRole {

    /**
     * コネクタの所有者を取得する。
     *
     * @return コネクタの所有者
     */
    UClassifier getOwner();

    /**
     * コネクタの所有者を設定する。
     *
     * @param owner コネクタの所有者
     */
    void setOwner(UClassifier owner);

}
