package unnamed;

/**
 * Factory of the presenters: for each kind of window it creates the presenter that builds and
 * shows the window's Swing components. Jude installs the one instance (UmlElementFactory) as
 * AppContext.elementFactory, and each window asks it for its presenter in
 * createController.
 */
public abstract class ElementFactory {

  /**
   * The one shared instance. It stays null until some code assigns a subclass instance, so a read
   * before that yields null.
   */
  public static ElementFactory instance = null;

  /**
   * Every create and get method below is abstract, so subclasses decide which presenter each
   * window gets.
   */
  public ElementFactory() { }

  /**
   * Presenter of the main window (MainWindow).
   */
  public abstract ClassFactoryImpl createClassFactory();

  /**
   * Presenter of a diagram editor (DiagramEditorView).
   */
  public abstract DiagramViewListener createEventFactory();

  /**
   * Presenter of the use case description editor (UseCasePresenter).
   */
  public abstract UseCasePrintView createUseCaseFactory();

  /**
   * Presenter of the window that holds the model view and the property view (ModelPresenter).
   */
  public abstract PseudoStateFactoryImpl createPseudoStateFactory();

  /**
   * Presenter of the window manager (ViewManager).
   */
  public abstract PartitionFactoryImpl createPartitionFactory();

  /**
   * Presenter of a property editor window (DiagramEditorPanel).
   */
  public abstract ActorFactoryImpl createActorFactory();

  /**
   * Presenter of a property window (ViewController): PropertyViewPanel.
   */
  public abstract ComponentFactoryImpl createComponentFactory();

  /**
   * Presenter of the map window (MapView).
   */
  public abstract CollaborationFactoryImpl createCollaborationFactory();

  /**
   * Presenter of the window that shows a diagram as text (OverviewWindow).
   */
  public abstract CompositeFactoryImpl createCompositeFactory();

  /**
   * Presenter of the diagram list of the project view (ProjectView): ItemDiagramTab.
   */
  public abstract SignalFactoryImpl createSignalFactory();

  /**
   * Presenter of a project tree view (ViewPanelBase): ProjectTreePanel.
   */
  public abstract DataFactoryImpl createDataFactory();

  /**
   * Presenter asked for by DiagramWindow, ObjectListProvider and ViewPanelBase.
   */
  public abstract ToolSet getToolSet();

  /**
   * Presenter of the project view panel (DiagramViewPanel).
   */
  public abstract ProjectPanelPresenter getListener();

}
