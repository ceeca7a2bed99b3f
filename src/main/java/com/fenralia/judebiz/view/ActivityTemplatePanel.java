/*
 * Side palette that builds one button and one tool bar for each enabled template and shows the
 * selected template's tool bar between the buttons. loadTemplates fills three parallel lists
 * (buttons, toolBars, templateIndices), so one position refers to the same template in each.
 * refresh lays them out from selectedIndex and expanded. A button click switches templates or
 * toggles expansion, then refreshes and has the active diagram editor's tool bar revalidate.
 * clearItems reloads the lists, and refresh has to follow to show them.
 */
package com.fenralia.judebiz.view;

import com.fenralia.judebiz.model.ActivityTemplateProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import unnamed.AppContext;
import unnamed.TabPanelBase;
import unnamed.ToolBarFactory;

public class ActivityTemplatePanel extends TabPanelBase 
		implements ActionListener ,SwingConstants{
	
	/**
	 * Shared by every instance and reloaded from preferences on each load, with a floor of 30
	 * pixels. Buttons and tool bars are built 15 pixels narrower than this width.
	 */
	private static int paletteWidth = 90;
	private List buttons = new ArrayList();
	/**
	 * Holds the 1-based position of each built template among the palette items, counting items
	 * that get no button. For example, if item 2 is not in an enabled state, templates 1 and 3
	 * store 1 and 3.
	 */
	private List templateIndices = new ArrayList();
	private List toolBars = new ArrayList();
	/**
	 * Position in buttons and toolBars of the template whose tool bar is shown; refresh resets it
	 * to 0 when it is out of range.
	 */
	private int selectedIndex = 0;
	
	private JPanel contentPanel = new JPanel();
	private JPanel northButtonPanel = new JPanel();
	private JPanel southButtonPanel = new JPanel();
	private ActivityTemplateProperties templateProperties;
	
	/**
	 * 拡張機能パネルのうち、パレットが展開されているかを表します。
	 */
	public boolean expanded = true;
	
	public ActivityTemplatePanel() {
		
		initPanel();
		refresh();
	}
	
	public void initPanel() {
		templateProperties = ActivityTemplateProperties.getInstance();
		
		loadTemplates();
		add(contentPanel);
		contentPanel.setLayout(new BorderLayout());
	}
		
	private void loadTemplates() {
		buttons.clear();
		toolBars.clear();
		templateIndices.clear();
		
		paletteWidth = AppContext.viewPreferences.getIntWithDefault("view.template_palette_width");
		if(paletteWidth<30) paletteWidth = 30;
		
		String modeClass = templateProperties.getDefaultString("mode.name");
		
		List paletteItems = createPaletteItems();
		// Counting from 1 makes each stored index 1-based. An item that is not in an enabled state
		// gets no button, no tool bar and no index, which keeps the three lists aligned.
		for (int i = 1; i <= paletteItems.size(); i++) {
			ToolBarFactory item = (ToolBarFactory) paletteItems.get(i - 1);
			if(item.isEnabledState()){
				JButton button = item.createButton();
				button.setSize(new Dimension(paletteWidth - 15, 25));
				button.addActionListener(this);
				buttons.add(button);
				templateIndices.add(new Integer(i));
                JToolBar toolBar = item.createToolBar(modeClass,paletteWidth - 15);
                toolBars.add(toolBar);
			}	
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		int index = buttons.indexOf(source);
		// Clicking a different button selects that template and expands it. Clicking the already
		// selected one flips between expanded and collapsed.
		if (selectedIndex != index) {
			selectedIndex = index;
			expanded = true;
		} else {
			expanded = !expanded;
		}
		
		refresh();
		applyChanges();
	}
	
	public void refresh() {
		contentPanel.removeAll();
		northButtonPanel.removeAll();
		southButtonPanel.removeAll();
		
		northButtonPanel.setLayout(new GridLayout(0, 1, 0, 0));
		southButtonPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		// With no template there is no toolbar to show, only the (empty) row of buttons.
		if (expanded && !toolBars.isEmpty()) {
			if (selectedIndex >= toolBars.size()) {
				selectedIndex = 0;
			}
			JToolBar toolBar = (JToolBar) toolBars.get(selectedIndex);
			setToggleButtonsSelected(toolBar, false);
			toolBar.setOrientation(SwingConstants.VERTICAL);
			contentPanel.add(northButtonPanel,BorderLayout.NORTH);
			// Buttons up to and including the selected one go above the tool bar, and the rest go
			// below. For example, with 4 buttons and selectedIndex 1, buttons 0 and 1 go north and
			// buttons 2 and 3 go south.
			for (int i = 0; i < (selectedIndex + 1); i++) {
				northButtonPanel.add((JButton) buttons.get(i));
			}
			JScrollPane scroll = new JScrollPane(toolBar);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            if(this.getParent() != null){
			// The room left is the parent's height minus 20, minus 25 per button. For example, a
			// parent 400 high with 8 buttons leaves h = 180. The scroll pane takes the tool bar's
			// full height if it fits, otherwise h, and never less than 60. Without a parent, the
			// default size is kept.
			int h = this.getParent().getHeight() - 20 - 25 * buttons.size();
			if (h > toolBar.getPreferredSize().height) {
                scroll.setPreferredSize(
                        new Dimension(paletteWidth, toolBar.getPreferredSize().height));
            } else if ( h > 60){
                scroll.setPreferredSize(new Dimension(paletteWidth, h));
            } else {
            	scroll.setPreferredSize(new Dimension(paletteWidth, 60));
            }
            }
           scroll.getHorizontalScrollBar().setVisible(false);     
           scroll.getVerticalScrollBar().setEnabled(true);            
			contentPanel.add(scroll,BorderLayout.CENTER);
			contentPanel.add(southButtonPanel,BorderLayout.SOUTH);
			for (int i = (selectedIndex + 1); i < buttons.size(); i++) {
				southButtonPanel.add((JButton) buttons.get(i));
			}
		} else {
			// 折りたたみ時は全ボタンを並べる
            for (int i = 0; i < buttons.size(); i++) {
                northButtonPanel.add((JButton) buttons.get(i));
            }
			contentPanel.add(northButtonPanel);
		}
		
		invalidate();
		validate();
	}
	
	/**
	 * The editor's template palette lays the panel out again.
	 */
	private void applyChanges() {
		AppContext.sessionManager.getActiveDiagramEditor().getToolBar().revalidate();
	}
	
	/**
	 * Returns the component position of the first selected toggle button in the shown tool bar, or
	 * -1 if none is selected or there are no tool bars. Positions count every component, not only
	 * toggles.
	 */
	public int getSelectedIndex() {
		if (toolBars.isEmpty()) {
			return -1;
		}
		JToolBar toolBar = (JToolBar) toolBars.get(selectedIndex);
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			Component component = toolBar.getComponentAtIndex(i);
			if (component instanceof JToggleButton) {
				if (((JToggleButton) component).isSelected()) {
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Every toggle is cleared first, so at most one stays selected. The component at index must be
	 * a JToggleButton.
	 */
	public void setItemSelected(int index, boolean flag) {
		JToolBar toolBar = (JToolBar) toolBars.get(selectedIndex);
		setToggleButtonsSelected(toolBar, false);
		JToggleButton button = (JToggleButton) toolBar.getComponentAtIndex(index);
		button.setSelected(flag);
	}
	
	private void setToggleButtonsSelected(JToolBar toolBar, boolean selected) {
		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			Component component = toolBar.getComponentAtIndex(i);
			if (component instanceof JToggleButton) {
				((JToggleButton) component).setSelected(selected);
			}
		}
	}
	
	/**
	 * このパネルを初期状態に戻します。
	 */
	public void initialize() {
		// Without this check, get on an empty list would throw.
		if (toolBars.isEmpty()) {
			return;
		}
		setToggleButtonsSelected((JToolBar) toolBars.get(selectedIndex), false);
	}

	/**
	 * Reloads the templates, replacing the buttons and tool bars built before. The template palette
	 * calls this before refresh when a palette setting has changed.
	 */
	public void clearItems() {
		loadTemplates();
	}
	
	///////////////////////////////////////////////////////
	// for Activity
	///////////////////////////////////////////////////////
	
	public int getCount(){
        // Gives the 1-based palette position stored for the shown template, not its button
        // position.
        return ((Integer)templateIndices.get(selectedIndex)).intValue();
    }
	
	private List createPaletteItems(){
		boolean showLabel = AppContext.viewPreferences.getBooleanWithDefault(
            "view.template_palette.show_button_label");
		// Default templates come first, then the others, each in numbered order from 1 and only if
		// enabled in the properties. The boolean passed to ToolBarFactory marks which group an
		// item comes from.
		List items = new ArrayList();
		for(int i=1 ;i <= templateProperties.getDefaultTemplateNumber();i++){
			String propFile = templateProperties.getDefaultTemplatePath(i);
			if((templateProperties.isDefaultTemplateEnable(i))){
				items.add(new ToolBarFactory(propFile,true,showLabel));
			}
		}
		for(int i=1 ;i <= templateProperties.getTemplateNumber();i++){
			String propFile = templateProperties.getTemplatePath(i);
			if(templateProperties.isTemplateEnable(i)){
				items.add(new ToolBarFactory(propFile,false,showLabel));
			}
		}
		
		return items;
	}
}
