/*
 * A DiagramView with no added behaviour, built through the superclass's no-argument constructor.
 */
package unnamed;

public class DefaultDiagramView extends DiagramView {



  public DefaultDiagramView() {
    super();
  }

}
