package unnamed;

public abstract class Application2  {


  public static Application2 instance = null;

  public Application2(){ }

  /**
   * Created on first call from ModelFactory. The public field can also be assigned directly.
   */
  public static Application2 getInstance(){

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
