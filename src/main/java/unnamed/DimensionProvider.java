package unnamed;

/**
 * Size of the area the diagram editors are laid out in.
 */
public interface DimensionProvider extends UseCaseContext {

    int getCanvasHeight();

    int getCanvasWidth();
}
