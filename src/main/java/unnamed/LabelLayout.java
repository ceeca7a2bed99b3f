/*
 * Holds a label's position, text angle and text, with plain accessors.
 */
package unnamed;

import java.awt.Point;

public class LabelLayout {

    public Point position;

    public int angle;

    public String text;

    /**
     * text starts null; a later setText replaces the angle given here with 45.
     */
    public LabelLayout(Point position, int angle) {
        setPosition(position);
        setTextAngle(angle);
    }

    public void setPosition(Point position) {
        this.position = position;
    }
    public Point getPosition() {
        return this.position;
    }

    public void setTextAngle(int angle) {
        this.angle = angle;
    }
    public int getTextAngle() {
        return this.angle;
    }

    // テキスト設定時に角度を 45 に戻す
    public void setText(String text) {
        this.text = text;
        this.angle = 45;
    }
    public String getText() {
        return this.text;
    }

}
