/*
 * Sets style, thickness and opacity on an element, and reads opacity back.
 */
package unnamed;

public interface NumericProperty extends Element2 {


  /*必要としているメソッド */
  public void setStyle(Style s);
  public void setOpacity(double alpha);
  public void setThickness(int width);
  public double getOpacity();
  

}
