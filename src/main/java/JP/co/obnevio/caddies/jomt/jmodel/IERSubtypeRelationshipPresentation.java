/*
 * Declares a generalization presentation for ER subtypes that owns a separate ILabelPresentation
 * rectangle, with update methods that take a Pnt2d or no argument.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * ＥＲ図用のサブタイプリレーションシッププレゼンテーションオブジェクトのインタフェース
 *
 */
public interface IERSubtypeRelationshipPresentation
        extends
        IGeneralizationPresentation {

    final double CIRCLE_WIDTH = 20;
    final double LINE_WIDTH = 25;
    final double LINE_OFFSET = 5;

    ILabelPresentation getRect();

    void setRect(ILabelPresentation rect);

    void updateRectLoc(Pnt2d pnt);

    void updatePointsForRect();

    void setRectForErSubType();
}
