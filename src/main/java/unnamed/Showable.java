/*
 * Requires only a setVisible method for showing or hiding.
 */
package unnamed;

public interface Showable {
  
  
  /*必要としているメソッド */
  public void setVisible(boolean b);
  
  
}
