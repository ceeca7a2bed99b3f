package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.Iterator;
import java.util.List;

/**
 * Redraws the presentations of model elements after their stereotypes changed, so that their
 * labels show the current stereotypes. Callers run it inside the transaction of the change.
 */
public class PresentationRefresher {

    /**
     * Updates every presentation of the element.
     * @param element ステレオタイプが変わったモデル要素
     */
    public static void refresh(UModelElement element) {
        // element must not be null. Each of its presentations is updated in list order.
        List presentations = element.getPresentations();
        for (Iterator it = presentations.iterator(); it.hasNext();) {
            IUPresentation presentation = (IUPresentation) it.next();
            // Both arguments are null, so no observable and no change detail is passed to the
            // presentation.
            presentation.update(null, null);
        }
    }

    /**
     * Updates the presentations of every element the stereotype extends.
     * @param stereotype 変更されたステレオタイプ
     */
    public static void refresh(UStereotype stereotype) {
        List elements = stereotype.getExtendedElements();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            // Every extended element must be a UModelElement, or this cast throws
            // ClassCastException.
            refresh((UModelElement) it.next());
        }
    }
}
