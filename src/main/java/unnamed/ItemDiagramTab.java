/*
 * Builds a tab panel that puts a row of two buttons above a content table, and sends table
 * selection changes to the owning project view. buildTab installs a new ContentPanel on the view,
 * registers this object as its selection listener and makes a PanelHolder around the panel the
 * controller's context. initialize creates the resource-backed content model on its own and hands
 * it the action map.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ItemDiagramTab extends EmptyComponent
    implements SignalFactoryImpl, ListSelectionListener {

    /**
     * Stays null until initialize runs.
     */
    private ResourceUiFactory contentModel;

     /**
      * Requires controller to already be a ProjectView, since every getController call casts it.
      */
     public void buildTab() {
	 ProjectView view = getController();
	 JPanel panel = new JPanel(new BorderLayout());
	 PanelHolder holder = new PanelHolder(panel);
	 view.setTable(new ContentPanel(true));
	 ContentPanel table = view.getTable();

	 // This registration routes each row selection change through valueChanged to the view.
	 table.table.getSelectionModel().addListSelectionListener(this);
	 JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
	 JButton openatebButton = new JButton(
	     ContentPanel.getResourceString("projectview.button.open_diagram.label"));
	 JButton updateButton = new JButton(
	     ContentPanel.getResourceString("projectview.button.update.label"));
	 openatebButton.addActionListener(new ToolAction("OpenDiagramEditorFromTab"));
	 updateButton.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {
		     // The update button asks the view to reload the current selection.
		     getController().refreshSelection();
		 }
	     });
	 buttonPanel.add(openatebButton);
	 buttonPanel.add(updateButton);
	 panel.add(BorderLayout.NORTH, buttonPanel);
	 panel.add(BorderLayout.CENTER, table);
	 // The holder becomes the window's context, which shows the panel.
	 controller.setContext(holder);
     }

     /**
      * Throws ClassCastException when controller is not a ProjectView.
      */
     private ProjectView getController() {
	 return (ProjectView)controller;
     }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
	getController().onSelectionChanged(listSelectionEvent);
    }

    public void initialize(ConfigProperties configprops, Map actionsById) {
	contentModel = new ResourceUiFactory(ResourceManager.getInstance());
	contentModel.setActions(actionsById);
    }

    public ResourceUiFactory getContentModel() {
	return contentModel;
    }
}
