package JP.co.obnevio.caddies.er;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * <p>
 * ER図のデータオブジェクトをあらわすインターフェースです。
 * </P>
 * 
 */
public interface UERDiagram extends UDiagram {

  /**
   * ER図のモデルタイプを返します。
   * 
   * @return ER図のモデルタイプ
   * @see UERDiagramImp#getModelType()
   */
  public String getModelType();

  /**
   * ER図のモデルタイプを設定します。
   * 
   * @param modelType ER図のモデルタイプ
   * @see UERDiagramImp#setModelType(String)
   */
  public void setModelType(String modelType);

  /**
   * ER図の記法を返します。
   * 
   * @return ER図の記法
   * @see UERDiagramImp#getNotation()
   */
  public String getNotation();

  /**
   * ER図の記法を変更します。
   * 
   * @param notation ER図の記法
   * @see UERDiagramImp#setNotation(String)
   */
  public void setNotation(String notation);
}
