package unnamed;

/**
 * Adds nothing to ResizableBoxFigure; all behaviour is inherited.
 */
public class PlainNodeFigure extends ResizableBoxFigure
{
}
