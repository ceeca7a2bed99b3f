package unnamed;

/**
 * A view panel that builds its own components (PropertyViewPanel).
 */
public interface ComponentFactoryImpl {

    /**
     * Componentを構築する。
     */
    public void initPanel();

}
