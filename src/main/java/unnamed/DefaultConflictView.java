/*
 * Hands the owning overview panel to the inherited constructor and adds no behavior.
 */
package unnamed;

public class DefaultConflictView extends ComponentWrapper implements ElementPresenter {
   public DefaultConflictView(DiagramOverviewPanel owningView) {
        super(owningView);
    }
 
   
}
