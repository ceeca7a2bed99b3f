/*
 * Places the controller's model component above its property view in a vertical split pane, with a
 * button underneath that opens or closes the lower pane. The open state is kept in two places: the
 * opened flag, and which of the two buttons is in the button panel. setButtonState keeps these in
 * step and reports an "isOpened" change to the controller. Divider moves and property-window
 * changes both arrive through propertyChange. buildUi must run first, since the other methods use
 * the panes and buttons it creates; detach unregisters the listener and clears the buttons.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SplitModelPropertyPresenter extends EmptyComponent implements PseudoStateFactoryImpl {

  public SplitModelPropertyPresenter() {
    super();
  }

  private JSplitPane splitPane;

  private JPanel propertyPanel;

  private JPanel buttonPanel;

  private JButton openButton = null;

  private JButton closeButton = null;

  /**
   * False until the close button is first put into the button panel.
   */
  private boolean opened = false;

  /**
   * Builds the split pane with the model view on top and the property view below.
   */
  public void buildUi() {
    splitPane = new JSplitPane();
    ComponentWrapper wrapper = (ComponentWrapper) this.getController().getModel().getWrapper();
    splitPane.setTopComponent(wrapper.getComponent());

    ComponentWrapper view = (ComponentWrapper) this.getController().getView().getWrapper();
    splitPane.setBottomComponent(view.getComponent());

    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setDividerSize(5);
    // At 1.0 the divider sits at the bottom, so the property view starts collapsed, which matches
    // opened being false and the open button being shown.
    splitPane.setDividerLocation(1.0);
    // Divider moves are routed into propertyChange, which swaps the buttons when the user drags
    // the divider.
    splitPane.addPropertyChangeListener(JSplitPane.LAST_DIVIDER_LOCATION_PROPERTY,
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            SplitModelPropertyPresenter.this.propertyChange(evt);
          }
        });
    buttonPanel = new JPanel(new GridLayout());
    buttonPanel.setBackground(Color.white);

    openButton = new JButton(ModelPresenter.translate("projectview.button.open_property.label"));

    openButton.addActionListener(new AbstractAction() {
      /*
       * (non-Javadoc)
       *
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
        openProperty();
      }
    });
    buttonPanel.add(openButton);

    closeButton = new JButton(ModelPresenter.translate("projectview.button.close_property.label"));
    closeButton.addActionListener(new AbstractAction() {
      /*
       * (non-Javadoc)
       *
       * @see
       * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
       * )
       */
      public void actionPerformed(ActionEvent e) {
        closeProperty();
      }
    });

    propertyPanel = new JPanel(new BorderLayout());
    // When the preference hides the property view, only the model component is shown, and neither
    // the split pane nor the buttons are added to the panel.
    if (AppContext.viewPreferences.getBooleanWithDefault("view.hide_property_view")) {
      splitPane.removeAll();
      propertyPanel.add(wrapper.getComponent());
    } else {
      splitPane.setTopComponent(wrapper.getComponent());
      propertyPanel.add(BorderLayout.CENTER, splitPane);
      propertyPanel.add(BorderLayout.SOUTH, buttonPanel);
    }

    // The controller's context wraps propertyPanel, the component that is actually displayed.
    controller.setContext(new PanelHolder(propertyPanel));

    // Registers this panel for property-window changes; detach removes it again.
    AppContext.sessionManager.addViewListener(this);
    // The open button starts disabled while any property window is open.
    openButton.setEnabled(!AppContext.sessionManager.hasPropertyWindows());
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // This event's new value is cast to Boolean, and the open button is enabled only when that
    // value is false.
    if (evt.getPropertyName().equals("IsPropertyWindow")) {
      openButton.setEnabled(!(Boolean) evt.getNewValue());
      component.repaint();
      openButton.repaint();
    } else if (evt.getPropertyName().equals(JSplitPane.LAST_DIVIDER_LOCATION_PROPERTY)) {

      // Crossing the maximum divider location decides the state. With max 300, a move from 310 to
      // 200 shows the close button, because the pane is open; a move from 200 to 310 shows the
      // open button.
      int current = splitPane.getDividerLocation();
      int oldPos = splitPane.getLastDividerLocation();
      int max = splitPane.getMaximumDividerLocation();
      if (oldPos > max && current <= max) {
        setButtonState(ModelPresenter.translate("projectview.button.close_property.label"));
      } else if (oldPos < max && current > max) {
        setButtonState(ModelPresenter.translate("projectview.button.open_property.label"));
      }
    }
  }

  public void closeProperty() {
    splitPane.setDividerLocation(1.0);
    setButtonState(ModelPresenter.translate("projectview.button.open_property.label"));
  }

  /**
   * word must equal one of the two translated button labels. Any other value is reported as an
   * impossible action, and the panel is left with no button because it was emptied first.
   */
  public void setButtonState(String word) {
    buttonPanel.removeAll();
    if (word.equals(ModelPresenter.translate("projectview.button.open_property.label"))) {
      buttonPanel.add(openButton);
      opened = false;
      this.getController().notifyBooleanChange("isOpened", true, false);
    } else if (word.equals(ModelPresenter.translate("projectview.button.close_property.label"))) {
      buttonPanel.add(closeButton);
      opened = true;
      this.getController().notifyBooleanChange("isOpened", false, true);
    } else {
      ErrorReporter.reportImpossibleAction();
    }
    // The panel's children have changed, so it is laid out and repainted at once.
    buttonPanel.doLayout();
    buttonPanel.repaint();
    splitPane.repaint();
  }

  public void detach() {
    // Undoes the addViewListener in buildUi; the buttons are then cleared.
    AppContext.sessionManager.removeViewListener((PropertyChangeListener) this);
    buttonPanel = null;
    openButton = null;
    closeButton = null;
  }

  public void openProperty() {
    // 0.5 splits the height evenly. The button state switches to open only when the view has a
    // model handle, and only after that handle has refreshed the view.
    splitPane.setDividerLocation(0.5);
    DiagramEditorPanel editor = this.getController().getView();
    if (editor != null && editor.getModelHandle() != null) {
      editor.getModelHandle().refreshView();
      setButtonState(ModelPresenter.translate("projectview.button.close_property.label"));
    }
  }

  public boolean isOpened() {
    return this.opened;
  }

  private ModelPresenter getController() {
    return (ModelPresenter) controller;
  }
}
