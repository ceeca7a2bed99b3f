/*
 * Subactivity state creation from a dropped diagram or action state that afterwards removes the
 * source element from the model, and refreshes through the mode manager using a caller-set flag.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.AppContext;

public class CreateSubactivityStateFromDgmCommand extends CreateSubactivityStateCommand {

    public boolean refreshRequired = false;

    /**
     * Removes the element passed in from filterElement through its simple UML wrapper, after the
     * new subactivity state has been built from it.
     */
    public void removeCreatedElement(final UModelElement uml) {
        SimpleModelElement sm =
            ( SimpleModelElement )SimpleUmlUtil.getSimpleUml( uml );
        sm.remove();
    }

    public void afterCreate(){
        AppContext.modeManager.update( refreshRequired );
    }

    public void setRefreshRequired( boolean b ) {
        refreshRequired = b;
    }
}
