/*
 * Text field that never places its left edge left of minX. When it moves the left edge right, it
 * shrinks the width so the right edge stays put.
 */
package unnamed;

import javax.swing.JTextField;

public class ClampedTextField extends JTextField {
  public int minX;
  
  public void reshape(int x, int y, int width, int height) {
    // 左端を minX より左に置かない
    int newX = Math.max(x, minX);
    // With x 10, minX 40 and width 100, the field is placed at 40 with width 70, so its right edge
    // stays at 110.
    super.reshape(newX, y, width - (newX - x), height);
  }
}
