/*
 * Moves the rectangle of an ER subtype relationship presentation to a given location inside one
 * transaction on the current project's document. When the presentation is shared, each client of
 * its shared group gets the same location, so all views move together; otherwise only this
 * presentation is updated. Nothing happens unless both the presentation and the location are set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class MoveSubtypeRelationshipCommand extends BaseCommand {
    private IERSubtypeRelationshipPresentation presentation;
    private Pnt2d location;

    public void setPresentation(IERSubtypeRelationshipPresentation subtypeRel) {
        this.presentation = subtypeRel;
    }

    public void setLocation(Pnt2d location) {
        this.location = location;
    }

    public void execute() {
        if (presentation != null && location != null) {
          EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
           try {
              doc.startTransaction();
              // A shared presentation is not updated directly; it is reached only as one of its
              // group's clients.
              if (presentation.isShared()) {
                  List groups = presentation.getSharedGroup().getClients();
                  for (Iterator iter = groups.iterator(); iter.hasNext();) {
                    IERSubtypeRelationshipPresentation group = (IERSubtypeRelationshipPresentation) iter.next();
                    group.updateRectLoc(location);
                  }
              }
              else {
                presentation.updateRectLoc(location);
              }
              doc.commitTransaction();
            } catch (BadTransactionException e) {
              MessageView.reportException(e);
              doc.rollbackTransaction();
            }
            catch (Exception e) {
              // Any other exception from the update is reported and rolled back in the same way as
              // a transaction error.
              MessageView.reportException(e);
              doc.rollbackTransaction();
            }
        }
    }
}
