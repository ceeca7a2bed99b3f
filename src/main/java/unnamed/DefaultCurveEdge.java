/*
 * Adds nothing of its own; it behaves exactly as DependencyPropertyPanel.
 */
package unnamed;

public class DefaultCurveEdge extends DependencyPropertyPanel {
  
}
