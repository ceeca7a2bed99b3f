package unnamed;

/**
 * The GUI factory of the read-only API (ProjectAccessorImp), which runs without the application's
 * main window. It builds the same figures, colours and images as the application's factory; its
 * message logger stays silent because the API turns MessageView's quiet mode on.
 */
public class ServiceFactory extends GuiFactoryImpl {

    private static ServiceFactory instance = null;

    /**
     * Lazily created without synchronization, like GuiFactory.getInstance. It is a separate
     * instance, so GuiFactory.instance is left as it is.
     */
    public static GuiFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }
}
