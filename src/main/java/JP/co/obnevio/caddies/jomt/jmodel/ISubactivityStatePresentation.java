/*
 * Submachine-state contract for subactivity states, adding the name font, name measurements, line
 * counting and a fixed symbol height.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;

public interface ISubactivityStatePresentation extends ISubmachineStatePresentation {

    /**
     * Constant shared by every implementation; it is not configurable per instance.
     */
    public final static double SYMBOL_HEIGHT = 15.0;

    public Font getNameFont();
    public double getNameHeight();
    public double getNameWidth();
    public int getLineCount(String str);


}
