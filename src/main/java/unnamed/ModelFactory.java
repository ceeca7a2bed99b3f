package unnamed;

/**
 * Lazily built singleton that supplies the default helpers of the windows: the presenter of a
 * window without one of its own, the focus forwarder and the selection source.
 */
public class ModelFactory extends WindowHelperFactory {
    private ModelFactory() {
    }

    public static WindowHelperFactory getInstance() {
        // The unsynchronized check can create two instances if first called from several threads
        // at once.
        if (null == instance) {
            instance = new ModelFactory();
        }

        return instance;
    }


    public ProjectEventListener getNodeFactory() {
        return new EdgeModelImpl();
    }

    public EdgeFactory getEdgeFactory() {
        return new WindowFocusForwarder();
    }

    public ProjectEventListener getLabelFactory() {
        return new EdgeModelImpl();
    }

    public Disposable getGroupFactory() {
        return new BaseEditorPanel();
    }

    public ObjectListSource getShapeFactory() {
        return new NodeModelImpl();
    }
}
