/*
 * Mouse and key handler for the project view's diagram table. A popup click selects the row under
 * the pointer and shows the diagram popup menu, while a double-click or an Enter release runs
 * OpenDiagramEditorFromTabCommand. The constructor registers the mode as mouse and key listener on
 * the table, so it handles events from creation on.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorFromTabCommand;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.EntityStore;
import unnamed.MouseButtonUtil;
import unnamed.PopupMenu;
import unnamed.ProjectView;

public class DiagramViewMode  extends JomtMode {

	private ProjectView diagramView;
	private EntityStore document = null;
			
	public DiagramViewMode(ProjectView picker) {
		diagramView = picker;
		setupKeyBindings();
		diagramView.getTable().getJTable().addMouseListener(this);
		diagramView.getTable().getJTable().addKeyListener(this);
	}
	
	/**
	 * Binds Enter to the enterKeyDispose key in the JTable's ancestor-of-focused input map and
	 * puts a null action under that key in the table's action map; opening is left to keyReleased.
	 */
	public void setupKeyBindings() { 
		diagramView.getTable().getJTable().getInputMap(
			 JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
				 "enterKeyDispose");
		diagramView.getTable().getActionMap().put(
				 "enterKeyDispose", null);
	}
		
	public void mouseClicked(MouseEvent e) {
		
		// Fetched again on each click, so the check below uses the current project's store.
		document = 
			AppContext.recentHistory.getCurrentProject().doc;
		ProjectView projectView = 
		AppContext.sessionManager.getProjectView();
		if ( MouseButtonUtil.isPopupClick(e) &&
				!MouseButtonUtil.isMiddleButtonEvent(e)) {
			projectView.selectRow(e.getPoint().y);
		}

		Object el = projectView.getSelectedObject();
		if (el == null)
			return ;
		// Ignores selections that are not in the project's store; the selected object must
		// implement StateEditable for this cast.
		if (!(document.containsEntity((StateEditable)el)))
			return ;

		if (MouseButtonUtil.isPopupClick(e) &&
			!MouseButtonUtil.isMiddleButtonEvent(e)) {
			showPopupMenu(el, e);
		} else if (e.getClickCount() >= 2) {
			openOnDoubleClick(e);
		}
	}
	private void showPopupMenu(Object el, MouseEvent e) {
        showPopup(diagramView.getItem("projectview.popupmenu.diagram_view"), e);
	}
		
        private void showPopup(PopupMenu menu,
                           MouseEvent e) {
        	menu.showPopup(e.getComponent(), e.getX(), e.getY());
	}
	private void openOnDoubleClick(MouseEvent e) {
		openDiagramEditor(e);
	}	

	
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        if ( e.getKeyCode() == KeyEvent.VK_ENTER) {
        	openDiagramEditor(e);
        }
    }
	
	/**
	 * The command event reuses the input event's source, ID and modifiers, so mouse and key
	 * triggers share this path.
	 */
	private void openDiagramEditor(InputEvent e) {
		OpenDiagramEditorFromTabCommand command = 
			new OpenDiagramEditorFromTabCommand();
		
		executeCommand(new CommandEvent(e.getSource(),
				e.getID(),
				"OpenDiagramEditorFromTab",
				command,
				e.getModifiers()));
	}
}
