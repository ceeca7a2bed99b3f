/*
 * Declares a binary relation presentation between two use case presentations, a base and an
 * extension, each with its own setter and getter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 実線（右向き開き矢印付き）として描画される ファインダビリティ。
 *
 */
public interface IExtendPresentation extends IBinaryRelationPresentation {
    /**
     *
     * @param base IUseCasePresentation
     */
    void setBase(IUseCasePresentation base);

    /**
     *
     * @return IUseCasePresentation
     */
    IUseCasePresentation getBase();

    void setExtension(IUseCasePresentation addition);

    IUseCasePresentation getExtension();
}
