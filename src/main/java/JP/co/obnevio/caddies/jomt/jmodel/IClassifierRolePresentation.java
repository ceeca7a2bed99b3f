/*
 * Declares an object presentation that owns a lifeline, activations and a termination, with
 * hasTermination to test for the latter. Lifeline length is set either as a double or as a String,
 * and is read together with its location and its minimum and maximum extents. Many activation
 * queries come in two overloads: one with no arguments and one taking an IMessagePresentation
 * array.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;

import java.util.List;

/**
 * 矩形 (上部に Classifier 情報を表示） として描画される ファインダビリティ。
 *
 */
public interface IClassifierRolePresentation extends IObjectPresentation {
    double getInitialWidth();

    double getInitialHeight();


    /**
     * This and getLineCount take the text as an argument instead of reading it from the
     * presentation, so any string can be measured.
     */
    double getMultiLineStringHeight(String str);

    int getLineCount(String str);

    ITerminationPresentation getTermination();

    void updateTermination();

    void movePresentationsOnClassifierRole();

    IActivationPresentation getCreateActivation();

    IActivationPresentation getDestroyActivation();

    IActivationPresentation getTopestNonCreateActivation();

    /**
     * Like several activation queries here, this overload adds an IMessagePresentation array to
     * the no-argument form above it.
     */
    IActivationPresentation getTopestNonCreateActivation(IMessagePresentation[] array);

    IActivationPresentation getTopestActivation();

    IActivationPresentation getTopestActivation(IMessagePresentation[] array);

    List getActivationTopOfY(double y, List nonCreateDestroyMessages);

    IActivationPresentation getLowestMinYActivation();

    IActivationPresentation getLowestMinYActivation(IMessagePresentation[] array);

    IActivationPresentation getLowestMaxYActivation();

    IActivationPresentation getLowestMaxYActivation(IMessagePresentation[] array);

    IActivationPresentation getLowestMaxYNonDestroyActivation();

    IActivationPresentation getLowestMaxYNonDestroyActivation(IMessagePresentation[] array);

    void moveNormalMsgBlowCreateAboveDestroy();

    void moveActivationBlowCreateAct();

    void moveActivationAboveDestroyAct();

    double getLifelineLength();

    void setLifelineLength(double length);

    void setLifeLength(String length);

    double getLifelineLocX();

    double getLifelineLocY();

    Pnt2d getLifelineLocation();

    double getLifelineMinLength();

    void alignToTop();

    boolean hasTermination();

    double getLifelineMaxY();


    double getMinLifelineMaxY();


    public void updateLifeline();

    List getChainCRpsOfRelatedActivator(List crs);

    //ライフラインの長さを再設定する
    public void adjustToOneLine();

    void moveCoveredBy(Vec2d vec);

}
