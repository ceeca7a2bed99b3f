/*
 * Draws a classifier figure for an association class presentation, building entirely on
 * ClassifierFigure's construction.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;

/*+
 * 関連クラス部分を付加したクラス図描画クラスです。
 */
public class AssociationClassFigure extends ClassifierFigure {
    /*+
     * クラス図を実際に描画する領域クラスを生成します。
     */
    public AssociationClassFigure(IAssociationClassPresentation data) {
        super(data);
    }
}
