package unnamed;

public class UmlElementFactory extends ElementFactory {

	private UmlElementFactory() {
		super();
	}

	/**
	 * Lazy singleton, not synchronized, so two threads may each create an instance.
	 */
	public static ElementFactory getInstance() {
		if (instance == null) {
			instance = new UmlElementFactory();
		}
		return instance;
	}

	public StateFactory createStateFactory() {
		return new StateFactoryImpl();
	}

	public SignalFactory createSignalFactory() {
		return new SignalFactoryImpl();
	}

	/**
	 * Returns a DiagramViewFrame as the event factory.
	 */
	public EventFactory createEventFactory() {
		return new DiagramViewFrame();
	}

	public ClassFactoryImpl createClassFactory() {
		return new MainWindow2();
	}

	public CollaborationFactory createCollaborationFactory() {
		return new CollaborationFactoryImpl();
	}

	public PseudoStateFactory createPseudoStateFactory() {
		return new PseudoStateFactoryImpl();
	}

	public UseCaseFactory createUseCaseFactory() {
		return new UseCaseFactoryImpl();
	}

	public ActorFactory createActorFactory() {
		return new ActorFactoryImpl();
	}

	public CompositeFactory createCompositeFactory() {
		return new CompositeFactoryImpl();
	}

	public PartitionFactory createPartitionFactory() {
		return new PartitionFactoryImpl();
	}

	public FlowFactory createFlowFactory() {
		// ViewPanel acts as the flow factory here.
		return new ViewPanel();
	}

	public NodeFactory createNodeFactory() {
		return new NodeFactoryImpl();
	}

	public ComponentFactory createComponentFactory() {
		return new PropertyViewPanel();
	}

	public ObjectFactory createObjectFactory() {
		return new ObjectFactoryImpl();
	}

	public DataFactory createDataFactory() {
		return new ViewContainer();
	}

	public LinkFactory createLinkFactory() {
		return new LinkFactoryImpl();
	}

	public AttributeFactory createAttributeFactory() {
		return new ModelViewContainer();
	}

	/**
	 * Declared to return LinkFactory, so the operation factory must satisfy that type.
	 */
	public LinkFactory createOperationFactory() {
		return new OperationFactoryImpl();
	}
}
