/*
 * Holds one shared factory instance, created lazily, and declares abstract accessors for the node,
 * edge, label, group and shape factories.
 */
package unnamed;

public abstract class WindowHelperFactory  {


  public static WindowHelperFactory instance = null;

  public WindowHelperFactory(){ }

  public static WindowHelperFactory getInstance(){

      // The first call fills the public field from ModelFactory; an instance assigned to that
      // field beforehand is returned unchanged.
      if (instance ==  null){
        instance = ModelFactory.getInstance();
      }
      return instance;
  }

  public abstract  ProjectEventListener getNodeFactory();

  public abstract EdgeFactory getEdgeFactory();

  public abstract ProjectEventListener getLabelFactory();

  public abstract Disposable getGroupFactory();

  public abstract ObjectListSource getShapeFactory();

}
