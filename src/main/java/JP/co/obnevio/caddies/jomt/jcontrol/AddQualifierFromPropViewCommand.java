/*
 * Adds a qualifier like AddQualifierCommand, taking the association end from the element shown in
 * the property view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.AppContext;

public class AddQualifierFromPropViewCommand extends AddQualifierCommand {




    public UAssociationEnd getAssociationEnd(){
        return findAssociationEndFromPropView();

    }


    /**
     * Any element that is not an association end gives null, and execute then returns without
     * change.
     */
    public UAssociationEnd findAssociationEndFromPropView(){


        UModelElement element = AppContext.sessionManager.getPropertyView()
                                .getModelHandle().getPresentation().getModelElement();
        if(element instanceof UAssociationEnd){
            return (UAssociationEnd)element;
        }
        return null;
    }


}
