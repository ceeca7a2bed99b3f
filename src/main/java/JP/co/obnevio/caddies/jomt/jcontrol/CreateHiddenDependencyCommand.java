/*
 * Creates a dependency model flagged as hidden between the source and target presentations set on
 * the parent command, after wiring the relation presentation to both ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import unnamed.StereotypeUtils;
import unnamed.EntityStore;

public class CreateHiddenDependencyCommand extends CreateDependencyCommand {
	public UModelElement createRelationModel(EntityStore mgr) {
		UModelElement sourceModel = sourcePresentation.getModel();
		UModelElement targetModel = targetPresentation.getModel();

		relationPresentation.setSourcePresentation(sourcePresentation);
		relationPresentation.setTargetPresentation(targetPresentation);

		SimpleDependency simple = new SimpleDependency(mgr);
		// The target model is passed first and the source model second.
		UDependency dependency = simple.createDependency(targetModel, sourceModel);
		simple.setIsHiddenDependency(true);
		
        // End points are adjusted only when the source presentation is a classifier presentation;
        // the target is then cast as one as well, so it must be one whenever the target model is
        // an interface.
        if (sourcePresentation instanceof IClassifierPresentation) {
            if (StereotypeUtils.isInterfaceClassifier(sourceModel)) {
                ((IClassifierPresentation) sourcePresentation).changeEndPointForIF();
            }
            if (StereotypeUtils.isInterfaceClassifier(targetModel)) {
                ((IClassifierPresentation) targetPresentation).changeEndPointForIF();
            }
        }
		return dependency;
	}
}
