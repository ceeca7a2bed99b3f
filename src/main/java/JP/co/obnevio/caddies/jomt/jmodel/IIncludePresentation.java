package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 点線（上向き開き矢印付き）として描画される ファインダビリティ。
 *
 */
public interface IIncludePresentation extends IBinaryRelationPresentation {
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

    /**
     *
     * @param addition IUseCasePresentation
     */
    void setAddition(IUseCasePresentation addition);

    /**
     *
     * @return IUseCasePresentation
     */
    IUseCasePresentation getAddition();
}
