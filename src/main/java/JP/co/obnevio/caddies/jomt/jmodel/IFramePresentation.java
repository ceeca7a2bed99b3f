/*
 * Declares a label presentation that reports a resize width and height, plus an abbreviated type
 * string with its own width and height.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface IFramePresentation extends ILabelPresentation {
    /**
     *
     * @return double
     */
    double getResizeWidth();

    /**
     *
     * @return double
     */
    double getResizeHeight();

    String getAbbreviateType();

    double getAbbreviateTypeWidth();

    double getAbbreviateTypeHeight();
}
