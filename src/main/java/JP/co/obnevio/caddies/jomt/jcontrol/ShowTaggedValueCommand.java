/*
 * Toggles the display of tagged values on the selected object flow state and action state
 * presentations. Without a parameter, every such presentation shows or hides its tagged values to
 * match the checked state of the menu item that fired the command. With a tagged value name, only
 * that value's visibility is flipped, and only on the first such presentation. Each change resizes
 * the presentation and runs in one transaction on the current project's document.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ShowTaggedValueCommand extends BaseCommand {
    public IUPresentation presentations[] = null;

    private String taggedValueName;

    /**
     * Null keeps execute in show-all mode; any name switches it to flipping that single tagged
     * value.
     */
    public void setParameter(String tvName) {
        taggedValueName = tvName;
    }

    /**
     * Returns null when the editor gives no array; otherwise returns a list, possibly empty, of
     * only the object flow state and action state presentations, in selection order.
     */
    public List getStatePresentations() {
        UPresentation[] p = AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        if (p == null) {
            return null;
        }
        List ret = new ArrayList();
        for (int i = 0; i < p.length; i++) {
            if (p[i] instanceof IObjectFlowStatePresentation
                || p[i] instanceof IActionStatePresentation) {
                ret.add(p[i]);
            }
        }
        return ret;
    }

    private boolean isMenuItemSelected() {
        // Assumes the command's event came from a JMenuItem; its selected state is the value given
        // to every presentation.
        JMenuItem item = (JMenuItem) event.getSource();
        return item.isSelected();
    }

    public void execute() {
        EntityStore doc =
            AppContext.recentHistory.getCurrentProject().doc;
        try {
            getStatePresentations();
            try {
                doc.startTransaction();
                if (taggedValueName == null) {
                    for (Iterator i = getStatePresentations().iterator();
                        i.hasNext();
                        ) {
                        ILabelPresentation p =
                            (ILabelPresentation) i.next();
                        if (p instanceof IObjectFlowStatePresentation
                            || p instanceof IActionStatePresentation) {
                            ((ISimpleStatePresentation) p)
                                .setShowTaggedValues(
                                isMenuItemSelected());
                        }

                        p.resize();
                    }
                } else {
                    // Only element 0 is changed; on an empty list get throws, the RuntimeException
                    // handler rolls back, and the outer handler reports it.
                    ISimpleStatePresentation presentation =
                        (ISimpleStatePresentation) getStatePresentations()
                        .get(
                            0);
                    UModelElement model = presentation.getModel();
                    SimpleModelElement sme =
                        new SimpleModelElement(doc, model);
                    // The tagged value is looked up by name on the presentation's model through a
                    // SimpleModelElement wrapper.
                    UTaggedValue taggedValue =
                        sme.getTaggedValue(taggedValueName);
                    // Passes the inverse of this tagged value's current hidden flag: true hides it
                    // (SimpleStatePresentation stores the tag as hidden), so its visibility flips.
                    presentation.setTaggedValueVisibility(
                        taggedValue,
                        !presentation.isHidenTaggedValue(taggedValue));
                    presentation.resize();
                }
                doc.commitTransaction();
            } catch (BadTransactionException bte) {
                //正常動作のケースではここにこない
                MessageView.reportException(bte);
                doc.rollbackTransaction();
            } catch (RuntimeException re) {
                doc.rollbackTransaction();
                throw re;
            }
        } catch (Exception ex1) {
            MessageView.reportException(ex1);
        }

    }

}
