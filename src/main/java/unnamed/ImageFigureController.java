/*
 * Figure group for an image presentation, made of an image figure and an unfilled border box that
 * share the group's PresentationRef. The constructor wraps the presentation and copies its depth.
 * updateFigures creates the two children once, and reloadFromPresentation copies depth, image,
 * location and size into both. update reloads only while the presentation is valid. The border is
 * drawn on layer 1 and the image on layer 2.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;

import java.util.Observable;

public class ImageFigureController extends FigureBase {

  /**
   * Created by the first updateFigures call and reused by every later one.
   */
  private GraphicImageFigure imageFigure;

  /** 枠の図 */
  public BoxFigure borderFigure;

  public ImageFigureController(IImagePresentation target) {
    // Every method casts the reference's presentation to ImagePresentation, so the target must be
    // one.
    setPresentationRef(new PresentationRef(null, target));
    setDepth(target.getDepth());
    updateFigures();
    reloadFromPresentation();

  }

  public void updateFigures() {
    ImagePresentation pre = (ImagePresentation) ((PresentationRef) getPresentationRef())
        .getPresentation();
    int z = pre.getDepth();
    Pnt2d pos = pre.getLocation();
    double w = pre.getWidth();
    double h = pre.getHeight();
    // ImageFigureの設定
    if (imageFigure == null) {
      imageFigure = new GraphicImageFigure(pre.getImage());
      imageFigure.setPosition(pos.x, pos.y);
      imageFigure.setWidth(w);
      imageFigure.setHeight(h);
      // Starts one below the presentation depth. updateDepth later sets the image to the depth
      // itself and the border to one below; with depth 5 the image starts at 4, then after a
      // reload the image is at 5 and the border at 4.
      imageFigure.setDepth(z - 1);
      imageFigure.setPresentationRef(getPresentationRef());
      imageFigure.setMovable(true);
      imageFigure.setResizable(true);
      imageFigure.setSelectable(true);
      imageFigure.addFigureListener(this);
      addChild(imageFigure, true);
    }
    // BoxFigureの設定
    if (borderFigure == null) {
      borderFigure = new BoxFigure();
      borderFigure.setPosition(pos.x, pos.y);
      borderFigure.setWidth(w);
      borderFigure.setHeight(h);
      borderFigure.setFlags(0 | 4 | 1);
      borderFigure.setPresentationRef(getPresentationRef());
      borderFigure.setFilled(false);
      borderFigure.setLineWidth(1);
      borderFigure.setCornerRadius(0.0F);
      borderFigure.setLineStyle(1);
      // The border listens to its own events and the group's, and the group also listens to the
      // border.
      borderFigure.addFigureListener(borderFigure);
      borderFigure.addFigureListener(this);
      addFigureListener(borderFigure);
      addChild(borderFigure);
    }
    // Both figures exist by this point, which refreshLayers needs.
    refreshLayers();

  }

  /**
   * 描画レイヤの管理。
   */
  public void refreshLayers() {
    // 描画レイヤの設定
    int shadowLayer = 1;
    borderFigure.setLayer(shadowLayer);
    int mainLayer = 2;
    imageFigure.setLayer(mainLayer);

  }

  public void update(Observable o, Object arg) {
    ImagePresentation p = (ImagePresentation) ((PresentationRef) getPresentationRef())
        .getPresentation();
    // Notifications for an invalid presentation are ignored.
    if (!p.isValid()) {
      return;
    }
    reloadFromPresentation();

  }

  public void reloadFromPresentation() {
    ImagePresentation pre = (ImagePresentation) ((PresentationRef) getPresentationRef())
        .getPresentation();
    int z = pre.getDepth();
    // setDepth comes first because updateDepth reads getDepth.
    setDepth(z);
    updateDepth();
    updateFigures();
    Pnt2d pos = pre.getLocation();
    double w = pre.getWidth();
    double h = pre.getHeight();
    imageFigure.setSource(pre.getImage());
    imageFigure.setPosition(pos.x, pos.y);
    imageFigure.setWidth(w);
    imageFigure.setHeight(h);
    borderFigure.setPosition(pos.x, pos.y);
    borderFigure.setWidth(w);
    borderFigure.setHeight(h);
    // Runs after every reload, so the border's handle style is set again each time.
    setupFigureStyles();

  }

  public void updateDepth() {
    int z = getDepth();
    imageFigure.setDepth(z);
    borderFigure.setDepth(z - 1);

  }

  public void setHighlighted(boolean status) {
    // No change and no event when the group is not selectable or already in the requested state;
    // fireItemChanged runs only on a real change.
    if (!isSelectable()) {
      return;
    }
    if (isHighlighted() == status) {
      return;
    }
    super.setHighlighted(status);
    fireItemChanged(status);

  }

  public boolean intersects(Rectangle2d targetRect) {
    if (targetRect.isEmpty()) {
      // An empty rectangle counts as a hit; a missing image figure never hits.
      return true;
    }
    if (imageFigure == null) {
      return false;
    }
    return imageFigure.intersects(targetRect);
  }

  public void setupFigureStyles() {
    borderFigure.setHandleStyle(2);
    borderFigure.setHandleSize(7);
  }
}
