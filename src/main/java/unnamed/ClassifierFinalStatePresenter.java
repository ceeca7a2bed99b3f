/*
 * Renders a final-state presentation as a BoxFigure body with a FinalStateView label laid over the
 * same rectangle. The constructor binds the presentation, builds both figures, then runs
 * updateFromModel, which observer updates repeat while the presentation is valid. updateFromModel
 * sets this node's depth from the presentation, reassigns the child depths from the layer, then
 * copies location and size to both figures. The presentation passed in must be an
 * IFinalStatePresentation, since every method casts to that type.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.Observable;

public class ClassifierFinalStatePresenter extends FigureBase
{

    /** 本体図形 */
    private BoxFigure bodyFigure;

    /** ラベル図形 */
    private FinalStateView labelFigure;

    /**
     * 分類子の最終状態図形を構築する。
     * <p>
     */
    public ClassifierFinalStatePresenter(IUPresentation iupresentation)
    {
        // The reference must be set first, because createFigures and updateFromModel read the
        // presentation back through it.
        setPresentationRef(new PresentationRef(iupresentation.getModel(), iupresentation));
        createFigures();
        updateFromModel();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object obj)
    {
        PresentationRef presentationref =
            (PresentationRef)getPresentationRef();
        IFinalStatePresentation ifinalstatepresentation =
            (IFinalStatePresentation)presentationref.getPresentation();

        // Invalid presentations are skipped, keeping the last drawn state.
        if(!ifinalstatepresentation.isValid())
        {
            return;
        }
        updateFromModel();
    }
    /**
     * モデルの変更を図形へ反映する。
     * <p>
     */
    public void updateFromModel()
    {
        PresentationRef presentationref =
            (PresentationRef)getPresentationRef();
        IFinalStatePresentation ifinalstatepresentation =
            (IFinalStatePresentation)presentationref.getPresentation();
        int i = ifinalstatepresentation.getDepth();

        // Depth is set before updateZOrder, which derives the children's depths from getLayer().
        setDepth(i);
        updateZOrder();
        updateBounds();
    }

    /**
     * レイヤーを更新する。
     */
    public void updateZOrder()
    {
        int baseDepth = getLayer();

        // Figures
        bodyFigure.setDepth(baseDepth - 2);
        labelFigure.setDepth(baseDepth - 1);
    }

    /**
     * 図形を構築する。
     * <p>
     */
    private void createFigures()
    {
        PresentationRef presentationref =
            (PresentationRef)getPresentationRef();
        IFinalStatePresentation ifinalstatepresentation =
            (IFinalStatePresentation)presentationref.getPresentation();
        int i = ifinalstatepresentation.getDepth();

        // Label figure.
        if (labelFigure == null)
        {
            // The label is built before the body, because the body registers it as a listener
            // below.
            labelFigure = new FinalStateView(ifinalstatepresentation);
            labelFigure.setPresentationRef(presentationref);
            labelFigure.setDepth(i - 2);
            labelFigure.setHandleSize(2);
            addChild(labelFigure);
        }

        // Body figure.
        if (bodyFigure == null)
        {
            bodyFigure = new BoxFigure();
            bodyFigure.setFlags(1 | 4);
            bodyFigure.setPresentationRef(presentationref);
            bodyFigure.setDepth(i - 1);
            bodyFigure.setLineWidth(0.0F);
            bodyFigure.addFigureListener((FigureListener)bodyFigure);
            bodyFigure.addFigureListener((FigureListener)this);
            bodyFigure.addFigureListener((FigureListener)labelFigure);
            addChild(bodyFigure, true);
        }

        // スタイル、フラグを適用する。
        applyStyles();
        applyFlags();
    }

    /**
     * スタイルを設定する。
     * <p>
     */
    public void applyStyles()
    {
        // Label figure.
        labelFigure.setLineStyle(7);
        labelFigure.setFillColors(fillColors[1], fillColors[2]);
        labelFigure.setFillStyle(2);

        // Body figure.
        bodyFigure.setHandleSize(2);
    }

    /**
     * Flagsを設定する。
     * <p>
     */
    public void applyFlags()
    {
        // Label figure.
        labelFigure.setLayer(2);

        // Body figure.
        bodyFigure.setLayer(1);
    }

    /**
     * 図形の位置とサイズを更新する。
     * <p>
     */
    public void updateBounds()
    {
        PresentationRef presentationref =
            (PresentationRef)getPresentationRef();
        IFinalStatePresentation ifinalstatepresentation =
            (IFinalStatePresentation)presentationref.getPresentation();
        Pnt2d pnt2d = ifinalstatepresentation.getLocation();
        double d = ifinalstatepresentation.getWidth();
        double d1 = ifinalstatepresentation.getHeight();

        // Body figure.
        bodyFigure.setPosition(pnt2d.x, pnt2d.y);
        bodyFigure.setWidth(d);
        bodyFigure.setHeight(d1);

        // Label figure.
        labelFigure.setBounds(pnt2d.x, pnt2d.y, d, d1);
    }

}
