package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * コンポーネント
 */
public interface UComponent extends UClassifier {

    /**
     * すべてのデプロイメント配置を取得する。
     *
     * @return すべてのデプロイメント配置にあたる UNode のリスト。
     */
    List getAllDeploymentLocations();

    /**
     * デプロイメント配置を追加する。
     *
     * @param location デプロイメント配置。
     */
    void addDeploymentLocation(UNode location);

    /**
     * デプロイメント配置を削除する。
     *
     * @param location デプロイメント配置
     */
    void removeDeploymentLocation(UNode location);

    /**
     * すべてのデプロイメント配置を削除する。
     *
     */
    void removeAllDeploymentLocations();

    /**
     * すべての常駐要素を取得する。
     *
     * @return すべての常駐要素にあたる UElementResidence のリスト。
     */
    List getAllResidentElements();

    /**
     * 常駐要素を追加する。
     *
     * @param element 常駐要素。
     */
    void addResidentElement(UElementResidence element);

    /**
     * 常駐要素を削除する。
     *
     * @param element 常駐要素。
     */
    void removeResidentElement(UElementResidence element);

    /**
     * すべての常駐要素を削除する。
     *
     */
    void removeAllResidentElements();

    /**
     * すべての実装を取得する。
     *
     * @return すべての実装にあたる UArtifact のリスト。
     */
    List getAllImplementations();

    /**
     * 実装を追加する。
     *
     * @param artifact 実装
     */
    void addImplementation(UArtifact artifact);

    /**
     * 実装を削除する。
     *
     * @param artifact 実装
     */
    void removeImplementation(UArtifact artifact);

    /**
     * すべての実装を削除する。
     *
     */
    void removeAllImplementations();

}
