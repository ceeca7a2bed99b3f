/*
 * Calls downClassifier for a classifier and downPackage for a package on the wrapped package. The
 * two tests are independent, so an element of both kinds gets both calls, and any other kind gets
 * none.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;

public class DownChildrenElementsFromPropViewCommand
        extends EditChildrenElementsFromPropViewCommand {
    public DownChildrenElementsFromPropViewCommand() {
        super();
    }

    public void editChildElements(UModelElement elem, SimplePackage sp) {
        if (elem instanceof UClassifier) {
            sp.downClassifier((UClassifier) elem);
        }
        if (elem instanceof UPackage) {
            sp.downPackage((UPackage) elem);
        }
    }
}
