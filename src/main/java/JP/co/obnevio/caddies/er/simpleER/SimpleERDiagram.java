/*
 * Wraps an ER diagram model element for editing and keeps a typed reference to it beside the
 * generic diagram handling of the superclass. Parameter maps carry the diagram's notation and
 * model type under the keys n5 and m14, in addition to the inherited entries. Changing either
 * value marks the diagram modified. Only when the value really differs does it ask every
 * presentation on the diagram to update itself.
 */
package JP.co.obnevio.caddies.er.simpleER;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.UERDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.Iterator;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleERDiagram extends SimpleDiagram {

  private UERDiagram erDiagram = null;
  
  public SimpleERDiagram() {
  }

  public SimpleERDiagram(EntityStore entityStore) {
    super(entityStore);
  }

  public SimpleERDiagram(EntityStore entityStore, UDiagram diagram) {
    super(entityStore, diagram);
    setElement(diagram);
  }


  /**
   * erDiagram is cached only when the element is a UERDiagram; any other element still reaches the
   * superclass but leaves erDiagram as it was.
   */
  public void setElement(UElement element) {
    if (element instanceof UERDiagram) {
      erDiagram = (UERDiagram)element;
    }
    
    super.setElement(element);
  }

  
  /**
   * The new diagram is registered in the entity store before it is bound and placed in the owner
   * namespace, so afterwards this wrapper refers to it.
   */
  public UDiagram createDiagram(UNamespace owner) {
    UERDiagramImp diagram = new UERDiagramImp();
    entityStore.addEntity(diagram);
    setElement(diagram);
    setNamespace(owner, diagram);
    return diagram;
  }

  
  public void setParameters(Map params) {
    String param = (String)params.get("n5");
    if (param != null) setNotation(param);

    param = (String)params.get("m14");
    if (param != null) setModelType(param);

    super.setParameters(params);
  }

  
  /**
   * erDiagram must already be set, because both values are read from it.
   */
  public Map getParameters() {
    Map params = super.getParameters();
    params.put("n5", erDiagram.getNotation());
    params.put("m14", erDiagram.getModelType());
    return params;
  }
  
  /**
   * 常にfalseを返す。
   */
  public boolean addNewFrame() {
    return false;
  }
  
  /**
   * 指定された文字列を、ERダイアグラムのモデルタイプにします。
   * @param modelType 設定するモデルタイプ。
   */
  public void setModelType(String modelType) {
    // The modified mark comes before the comparison, so an unchanged value still marks the
    // diagram; only a real change triggers the redraw.
    EntityStore.markActiveModified(erDiagram);
    if(erDiagram.getModelType().equals(modelType))
      return;
    erDiagram.setModelType(modelType);
    updatePresentations();
  }
  
  /**
   * 指定された文字列を、ERダイアグラムのnotationにします。
   * @param notation 設定するnotation。
   */
  public void setNotation(String notation) {
    EntityStore.markActiveModified(erDiagram);
    if(erDiagram.getNotation().equals(notation))
      return;
    erDiagram.setNotation(notation);
    updatePresentations();
  }
  
  /**
   * mode,notationが変化した時の、テーブルの再描画を行う。
   */
  private void updatePresentations() {
    Iterator itr = erDiagram.getPresentations().iterator();
    while (itr.hasNext()) {
      UPresentation p = (UPresentation)itr.next();
      p.update(null,null);
    }
  }
}
