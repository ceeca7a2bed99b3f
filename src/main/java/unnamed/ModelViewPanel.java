/*
 * Subclass of ResizableBoxFigure that adds nothing and behaves exactly as its parent.
 */
package unnamed;

public class ModelViewPanel extends ResizableBoxFigure {

}
