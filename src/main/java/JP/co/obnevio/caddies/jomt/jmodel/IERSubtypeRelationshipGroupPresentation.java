package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * GeneralizationGroupPresentation を拡張したタイプ
 * ＥＲ図用のサブタイプリレーションシッププレゼンテーションオブジェクトのグループプレゼンテーションのインタフェース
 *
 */
public interface IERSubtypeRelationshipGroupPresentation
        extends
        IGeneralizationGroupPresentation {

}
