/*
 * Declares an association presentation for ER diagrams with three boolean checks: isIdentifying,
 * isNonIdentifying and isMultiToMulti.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * AssociationPresentation を拡張したタイプ
 * ＥＲ図用のリレーションシッププレゼンテーションオブジェクトのインタフェース
 *
 */
public interface IERRelationshipPresentation extends IAssociationPresentation {
    public boolean isIdentifying();

    public boolean isNonIdentifying();

    public boolean isMultiToMulti();
}
