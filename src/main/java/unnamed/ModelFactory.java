package unnamed;

/**
 * Lazily built singleton that supplies the concrete diagram model classes.
 */
public class ModelFactory extends Application2 {
    private ModelFactory() {
    }

    public static Application2 getInstance() {
        // The unsynchronized check can create two instances if first called from several threads
        // at once.
        if (null == instance) {
            instance = new ModelFactory();
        }

        return instance;
    }


    public ProjectEventListener createEdgeModel() {
        return new EdgeModelImpl();
    }

    public ShapeModel createShapeModel() {
        return new ShapeModelImpl();
    }

    public Listenable createLabelModel() {
        return new LabelModelImpl();
    }

    public PortModel createPortModel() {
        return new PortModelImpl();
    }

    public NodeModel createNodeModel() {
        return new NodeModelImpl();
    }
}
