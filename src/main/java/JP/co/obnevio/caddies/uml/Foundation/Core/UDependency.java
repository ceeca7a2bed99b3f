package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * 依存関係
 *
 * クライアントとサプライヤの間の依存を表す。
 */
public interface UDependency extends URelationship {

    /**
     * 説明を取得する。
     *
     * @return 説明。
     */
    String getDescription();

    /**
     * 説明を設定する。
     *
     * @param description 説明。
     */
    void setDescription(String description);

    /**
     * すべてのサプライヤを取得する。
     *
     * @return すべてのサプライヤにあたる UModelElement のリスト。
     */
    List getSupplier();

    /**
     * サプライヤを追加する。
     *
     * @param modelElement サプライヤ。
     */
    void addSupplier(UModelElement modelElement);

    /**
     * サプライヤを削除する。
     *
     * @param modelElement サプライヤ。
     */
    void removeSupplier(UModelElement modelElement);

    /**
     * すべてのサプライヤを削除する。
     *
     */
    void removeAllSuppliers();

    /**
     * すべてのクライアントを取得する。
     *
     * @return すべてのクライアントにあたる UModelElement のリスト。
     */
    List getClient();

    /**
     * クライアントを追加する。
     *
     * @param modelElement クライアント。
     */
    void addClient(UModelElement modelElement);

    /**
     * クライアントを削除する。
     *
     * @param modelElement クライアント。
     */
    void removeClient(UModelElement modelElement);

    /**
     * すべてのクライアントを削除する。
     */
    void removeAllClients();

}
