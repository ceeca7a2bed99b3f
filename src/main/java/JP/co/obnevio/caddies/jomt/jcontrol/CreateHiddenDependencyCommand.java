package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import unnamed.StereotypeUtils;
import unnamed.EntityStore;

public class CreateHiddenDependencyCommand extends CreateDependencyCommand {
	public UModelElement createRelationModel(EntityStore mgr) {
		UModelElement a = sourcePresentation.getModel();
		UModelElement b = targetPresentation.getModel();

		relationPresentation.setSourcePresentation(sourcePresentation);
		relationPresentation.setTargetPresentation(targetPresentation);

		SimpleDependency simple = new SimpleDependency(mgr);
		// The dependency takes the target's model first and the source's model second.
		UDependency d = simple.createDependency(b, a);
		simple.setIsHiddenDependency(true);
		
        // Checked only when the source is a classifier presentation. The target is then cast the
        // same way.
        if (sourcePresentation instanceof IClassifierPresentation) {
            if (StereotypeUtils.isInterfaceClassifier(a)) {
                ((IClassifierPresentation) sourcePresentation).changeEndPointForIF();
            }
            if (StereotypeUtils.isInterfaceClassifier(b)) {
                ((IClassifierPresentation) targetPresentation).changeEndPointForIF();
            }
        }
		return d;
	}
}
