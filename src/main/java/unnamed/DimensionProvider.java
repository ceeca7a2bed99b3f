package unnamed;

/**
 * Size of the area the diagram editors are laid out in.
 */
public interface DimensionProvider {

    int getCanvasHeight();

    int getCanvasWidth();
}
