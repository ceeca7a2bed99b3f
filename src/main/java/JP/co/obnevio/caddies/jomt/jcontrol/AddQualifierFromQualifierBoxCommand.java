/*
 * Adds a qualifier like AddQualifierCommand, taking the association end directly from the single
 * selected diagram object.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;

public class AddQualifierFromQualifierBoxCommand extends AddQualifierCommand {




    public UAssociationEnd getAssociationEnd(){


        return findAssociationEndFromQualifierBox();
    }

    public UAssociationEnd findAssociationEndFromQualifierBox(){



        DiagramEditorView selectedEditor =
            AppContext.sessionManager.getActiveDiagramEditor();

        UElement target = null;
        Object[] obj = selectedEditor.getSelectedObjects();
        // Exactly one object must be selected. Its element, not its presentation, is used, and it
        // counts only when it is itself an association end; otherwise null is returned.
        if (obj.length != 1) {
            return null;
        }
        PresentationRef p = (PresentationRef) obj[0];
        target = p.getElement();

        if (target instanceof UAssociationEnd) {
            return (UAssociationEnd) target;
        }


        return null;
    }

}
