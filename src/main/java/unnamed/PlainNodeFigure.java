package unnamed;

/**
 * Adds nothing to ElementBase; all behaviour is inherited.
 */
public class PlainNodeFigure extends ElementBase
{
}
