/*
 * Lazy singleton element factory. Each create method returns a new object of a fixed class on
 * every call, typed as the return type the method declares.
 */
package unnamed;

public class UmlElementFactory extends ElementFactory {

	/**
	 * Private, so getInstance is the only way to make one.
	 */
	private UmlElementFactory() {
		super();
	}

	public static ElementFactory getInstance() {
		// Made on the first call and reused afterwards.
		if (instance == null) {
			instance = new UmlElementFactory();
		}
		return instance;
	}

	public StateFactory createStateFactory() {
		// No factory is cached, so two calls give two separate objects.
		return new StateFactoryImpl();
	}

	public SignalFactoryImpl createSignalFactory() {
		return new ItemDiagramTab();
	}

	public DiagramViewListener createEventFactory() {
		return new DiagramViewFrame();
	}

	public ClassFactoryImpl createClassFactory() {
		return new MainFramePresenter();
	}

	public CollaborationFactoryImpl createCollaborationFactory() {
		return new DiagramOverviewView();
	}

	public PseudoStateFactoryImpl createPseudoStateFactory() {
		return new SplitModelPropertyPresenter();
	}

	public UseCasePrintView createUseCaseFactory() {
		return new UseCaseDescriptionView();
	}

	public ActorFactoryImpl createActorFactory() {
		return new PropertyEditorPresenter();
	}

	public CompositeFactoryImpl createCompositeFactory() {
		return new TextConversionDialog();
	}

	public PartitionFactoryImpl createPartitionFactory() {
		return new WindowManagerPresenter();
	}

	public DrawingHost createFlowFactory() {
		return new ViewPanel();
	}

	public NodeFactory createNodeFactory() {
		return new NodeFactoryImpl();
	}

	public ComponentFactoryImpl createComponentFactory() {
		return new PropertyViewPanel();
	}

	public ObjectFactory createObjectFactory() {
		return new ObjectFactoryImpl();
	}

	public DataFactoryImpl createDataFactory() {
		return new ProjectTreePanel();
	}

	public LinkFactory createLinkFactory() {
		return new LinkFactoryImpl();
	}

	public AttributeFactory createAttributeFactory() {
		return new ModelViewContainer();
	}

	public LinkFactory createOperationFactory() {
		return new OperationFactoryImpl();
	}

	public ToolSet getToolSet() {
		// getToolSet and getListener also build a new object per call, so a caller that needs one
		// shared object must keep it.
		return new ToolSetImpl();
	}

	public ProjectPanelPresenter getListener() {
		return new ProjectViewPresenter();
	}
}
