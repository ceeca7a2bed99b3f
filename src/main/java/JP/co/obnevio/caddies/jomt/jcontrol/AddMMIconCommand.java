/*
 * Attaches a named icon to every mind-map topic selected in the active diagram editor, in one
 * transaction on the current project's entity store. The name comes from setParameter, and an
 * empty name makes execute a no-op. Before touching any topic, it records the icon name on the
 * triggering button's popup tool listener. When the icon exists in the system icon set but not yet
 * in the project set, it also copies the icon into the project set and writes that set to the
 * store.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UserIcon;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PopupToolButton;
import unnamed.PresentationRef;

public class AddMMIconCommand extends BaseCommand {

    public AddMMIconCommand() {
        iconName = "";
    }

    /**
     * A null name is ignored and the previous value is kept; the constructor starts the name as
     * the empty string, so execute's equals check never sees null.
     */
    public void setParameter(String name) {
        if (name != null) {
            iconName = name;
        }
    }

    public void execute() {

	if( iconName.equals("") ){
	    return;
	}

        Project prj = null;
        EntityStore entityStore = null;
        try {
            prj = AppContext.recentHistory.getCurrentProject();
            // A missing project, active editor or selection ends the command before any
            // transaction is started.
            if( prj == null ){
                return;
            }
            entityStore = prj.doc;
            DiagramEditorView selectedEditor = AppContext.sessionManager.getActiveDiagramEditor();
            if( selectedEditor == null ){
                return;
            }
            Object[] obj = selectedEditor.getSelectedObjects();
            if( obj  == null || obj.length == 0  ){
                return;
            }

            try {
                if( event.getSource() instanceof AbstractButton ){
                    AbstractButton button = (AbstractButton)event.getSource();
                    ActionListener[] al = button.getActionListeners();
                    // Only the first PopupToolButton among the button's listeners receives the
                    // command string, made of AddMMIcon% followed by the icon name.
                    for( int i = 0; i < al.length; i++ ){
                        if( al[i] instanceof PopupToolButton ){
                            PopupToolButton ptb = (PopupToolButton)al[i];
                            ptb.setCommand("AddMMIcon%" + iconName);
                            break;
                        }
                    }
                }

                entityStore.startTransaction();

                UserIcon icon = MMUserIconManager.instance().getSystemUserIconInfo().getUserIcons(iconName);
                if (icon != null) {
                    // The project copy is made only once per icon name, so using the same icon
                    // again adds no duplicate.
                    if (MMUserIconManager.instance().getProjectUserIconInfo().getUserIcons(iconName) == null) {
                        MMUserIconManager.instance().getProjectUserIconInfo().addUserIcon(icon);
                        MMUserIconManager.instance().writeProjectUserIconInfo(entityStore);
                    }
                }

                for (int i = 0; i < obj.length; i++) {
                    // Selected objects that are not PresentationRef, and presentations that are not
                    // topics, are skipped.
                    if (!(obj[i] instanceof PresentationRef)) {
                        continue;
                    }
                    PresentationRef presentationRef = (PresentationRef) obj[i];
                    IUPresentation pre = presentationRef.getPresentation();
                    if (pre instanceof IMMTopicPresentation) {
                        IMMTopicPresentation immtp = (IMMTopicPresentation)pre;
                        immtp.addIcon(iconName);
                    }
                }
                entityStore.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                entityStore.rollbackTransaction();
            } catch (RuntimeException e) {
                entityStore.rollbackTransaction();
                throw e;
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    private String iconName;

}
