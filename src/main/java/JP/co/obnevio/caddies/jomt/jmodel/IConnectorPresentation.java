/*
 * Declares an association presentation that adds a String label and a separate connector
 * visibility setter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * コネクタ（線） として描画される ファインダビリティ。
 *
 */
public interface IConnectorPresentation extends IAssociationPresentation {

    /**
     *
     * @return String
     */
    String getLabel();

    void setConnectorVisibility(boolean visibility);
}
