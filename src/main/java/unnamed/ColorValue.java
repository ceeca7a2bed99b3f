/*
 * Wraps an AWT Color as a Paint. Equality and hashing use only the red, green and blue components,
 * so two values that differ only in alpha are equal.
 */
package unnamed;

import java.awt.Color;

public class ColorValue extends Paint
{
  private Color color = null;

  public ColorValue(Color color)
  {
    this.color = color;
  }

  public Color getColor() {
    return this.color;
  }

  public int getRed() {
    return this.color.getRed();
  }

  public int getGreen() {
    return this.color.getGreen();
  }

  public int getBlue() {
    return this.color.getBlue();
  }

  public Color getBaseColor()
  {
    return this.color;
  }

  public boolean equals(Object obj)
  {
    return ((obj instanceof ColorValue)) && 
      (((ColorValue)obj).getBlue() == getBlue()) && 
      (((ColorValue)obj).getGreen() == getGreen()) && 
      (((ColorValue)obj).getRed() == getRed());
  }

  public int hashCode()
  {
    // Example: red 1, green 2, blue 3 gives 13*(13*(13*25+3)+1) = 55445.
    return 13 * (13 * (13 * (23 + getGreen()) + getBlue()) + getRed());
  }
}
