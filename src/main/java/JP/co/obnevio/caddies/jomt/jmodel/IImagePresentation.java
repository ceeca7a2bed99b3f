/*
 * Declares a label presentation that holds ImageData through one setter and getter pair.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import unnamed.ImageData;

public interface IImagePresentation extends ILabelPresentation {
    /**
     *
     * @param img ImageData
     */
    void setImage(ImageData img);

    /**
     *
     * @return ImageData
     */
    ImageData getImage();
}
