/*
 * Main application window that forwards most calls to the inherited controller, cast to
 * ClassFactoryImpl. Construction loads the management window messages into a static field, builds
 * the action factory from them and only then asks the controller to create the window. Listener
 * setup methods ask the factory for listeners and register them on the project, document, view
 * manager, undo manager, recent history, login state and diagram editors. The title is rebuilt
 * whenever the current project's document fires a "modified" change.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class MainWindow extends DiagramComponentBase implements PropertyChangeListener {
    /**
     * Set by the constructor from the ManagementView bundle before the window is built, since the
     * menus and tool bar take their actions from it. setActionFactory replaces it.
     */
    private ActionFactory actionFactory;
	/**
	 * Static, so every instance shares it, and getResourceBundle returns null until the first
	 * constructor has run.
	 */
	private static ConfigProperties resourceBundle;
    private ActionBinderGroup projectListener;
    private Project project;

    public MainWindow() {
		resourceBundle = ResourceManager.getManagementWindowMessages();
		if(resourceBundle==null){
			// A missing bundle is reported to the user and then aborts construction with an
			// unchecked exception.
			MessageView.showError("app", "no_management_window_property.message");
			throw new RuntimeException("resource for ManagementView was not found.");
		}
        setActionFactory(new ActionFactory(resourceBundle));
        ((ClassFactoryImpl) controller).createWindow();
	}
    
    private ClassFactoryImpl getPresenter() {
    	return (ClassFactoryImpl) controller;
    }
	
	public Point getLocation(){
		return getPresenter().getWindowLocation();	
	}
	
	public Dimension getSize(){
		return getPresenter().getWindowSize();
	}
	
	public boolean isMaximized(){
		return getPresenter().isMaximized();
	}

	public void setMaximized(boolean maximized){
		getPresenter().setMaximized(maximized);
	}
	
	/**
	 * Attach diagram.
	 */
	public void attachDiagram(DiagramEditorView editor) {
		// In headless mode no editor is attached to the actions.
		if (AppContext.headlessMode) return;
        actionFactory.attachDiagram(editor);
	}

	public void addChild(AbstractDiagramView child) {
		getPresenter().addEditor(child);
	}

	public void removeChild(AbstractDiagramView child) {
        getPresenter().removeEditor(child);
	}
	
	public void setChildVisible(AbstractDiagramView child, boolean flg){
        getPresenter().selectEditor(child,flg);	
	}
	
	public void showChild(AbstractDiagramView child) {
		getPresenter().selectEditor(child, true);
	}
    
    public void resetView() {
        getPresenter().updateLookAndFeel();
    }
	
	/**
	 * Sets the project and moves the listeners from the old project to the new one.<br>
	 */
	public void setProject(Project project) {
		// Setting the same project again does nothing, which also avoids removing and re-adding
		// the same listeners.
		if (this.project == project) return;
		
		// model
		if (this.project != null) {
			this.project.removePropertyChangeListener(projectListener);
			// The old project's listeners are removed before the new ones are added, so events
			// from a replaced project no longer reach this window or its actions.
			projectListener = null;
			
            // document
			this.project.doc.removePropertyChangeListener("modified", this);
		}
		
		// create listeners
		if (project != null) {
	        // model
	        projectListener = actionFactory.createProjectListener(project);
	        project.addPropertyChangeListener(projectListener);
	        
            // document
            project.doc.addPropertyChangeListener("modified", this);
		}
        
		// The field changes only after the listeners are moved, since the removal step reads the
		// previous project from it.
		this.project = project;
	}

    public void setupMenuBar(ViewManager viewManager) {
        // event
        viewManager.addViewListener(actionFactory.createViewListener(viewManager));
        
        // undo
        ActionBinderGroup listener = actionFactory.createUndoBinder(viewManager.getUndoManager());
        viewManager.getUndoManager().addBinder(listener);
	}
    
    /**
     * Get action.
     * @param key  String type
     * @return Action
     */
	public Action getAction(String key) {
		return (Action) actionFactory.getActionMap().get(key);
	}

	/**
	 * Attach recent menu.
	 */
	public void attachRecentMenu(RecentHistory history) {
        history.addChangeListener(actionFactory.createRecentListener(history));
	}
	
	public void installToolBar(LoginState state) {
        state.addChangeListener(actionFactory.createLoginListener(state));
	}

	public void setupRecentMenu(RecentHistory history) {
        // The whole binding list is registered as one change listener on the history.
        BindingList recent = createRecentMenu(history);
        
        history.addChangeListener(recent);
    }
    
    public void attachDiagramListener(DiagramEditorView de) {
        if (AppContext.headlessMode) return;
		// Read-only diagrams, like headless mode, get no change listener from the factory.
		if (de.getDiagram2().isReadOnly()) return;
		
        // listener
        de.addChangeListener(actionFactory.createDiagramListener(de));
    }
    
    /**
     * Create recent menu.
     * @return BindingList
     */
	public BindingList createRecentMenu(RecentHistory history) {
        
		// binding list
		BindingList bl = new BindingList();
		
		// create binder
		{
            // Two RecentProjectsMenuUpdater binders, three create-action binders and one
            // ExternalToolMenuUpdater are each initialised with one history property name.
            PropertyActionBinding binder = new RecentProjectsMenuUpdater();
            binder.initialize(history, "recentFileName", null, null, null);
			bl.add(binder);
            
            binder = new RecentProjectsMenuUpdater();
			binder.initialize(history, "recentFileDgm", null, null, null);
			bl.add(binder);
		}
        {
            PropertyActionBinding binder = new MindmapCreateAction();
			binder.initialize(history, "recentTemplateMMFileName", null, null, null);
			bl.add(binder);
            
            binder = new CreateActivityDiagramAction();
			binder.initialize(history, "recentTemplateActivityFileName", null, null, null);
			bl.add(binder);

            binder = new CreateFlowChartDiagramAction();
            binder.initialize(history, "recentTemplateFlowChartFileName", null, null, null);
            bl.add(binder);
        }
        {
            PropertyActionBinding binder = new ExternalToolMenuUpdater();
            binder.initialize(history, "recentExternalToolKey", null, null, null);
			bl.add(binder);
        }
		
		return bl;
	}
	
	/**
	 * Exit the application.
	 * @param e	WindowEvent
	 */
	public void exitApplication(WindowEvent e) {
        // Exits the JVM with status 0 without looking at the event.
        System.exit(0);		
	}
    
    public void dispatchQuit(WindowEvent e){
		final String COM_QUIT = "Quit";
        ToolAction quit = new ToolAction(COM_QUIT);
		// The quit command runs as a ToolAction with an action event that keeps the window event's
		// source and id.
		quit.actionPerformed(new ActionEvent(e.getSource(), e.getID(), COM_QUIT));
	}

    public void onWindowClosing(WindowEvent e){
    	super.onWindowClosing(e);
    	// After the base closing handling, the selection is cleared.
    	updateMenuState();
    }
    
    public void updateMenuState(){
    	getPresenter().clearSelection();
    }
    
	public DimensionProvider getPalette() {
		return getPresenter().createPanelFactory();
	}
	
	public ConflictListener getEditor(){
		return getPresenter().createTabsModel();	
	}
	
	public SplitContext getOutline(){
		return getPresenter().createSplitLayout();	
	}
    
	/**
	 * Update title.
	 */
	public void updateTitle() {
		ElementKey statusLabel = (ElementKey) getWrapper();
		ConfigProperties resource = ResourceManager.getJudeMessages();
		String title = resource.getString("product.label");
		if (AppContext.trialMode) {
			// In trial or debug mode a decoded preference string is appended to the product label;
			// the trial string is used when both modes are set.
			title += " "
				+ Codec.decode(AppContext.viewPreferences
					.getDefaultString("basic.o.ee"));
		}
        else if (AppContext.debugMode) {
            title += " "
                + Codec.decode(AppContext.viewPreferences
                    .getDefaultString("basic.ee"));
        }
		
		StringBuffer sb = new StringBuffer(title);
		// With a project the title becomes label - [read-only label ][name], plus " (*)" while the
		// document is modified, for example "Label - [model] (*)".
		if (project != null) {
			sb.append(" - ");
			if (project.isReadOnlyMode()) {
				sb.append(resource.getString("project.read_only.label"));
				sb.append(" ");
			}
			String name = project.doc.getDocumentName();
			sb.append("[");
			sb.append(name);
			sb.append("]");
			if (project.doc.isModified()) {
				sb.append(" (*)");
			}
		}
		statusLabel.setText(sb.toString());
	}
    
	/**
	 * Update the tab title of an editor.
	 */
	public void updateTitle(AbstractDiagramView child) {
		getPresenter().updateEditorTitle(child);
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		// Any property event refreshes the title; setProject registers this window for the
		// document's "modified" property.
		updateTitle();
	}
	
	public ItemList getStatusBar(){
		return getPresenter().createMenuModel();
	}
    
	public void closeView() {
		// The window is hidden before the base close and disposed only afterwards.
		getPresenter().setWindowVisible(false);
        
        super.closeView();
        getPresenter().disposeWindow();
	}
	
	public void setWindowParameters(boolean isVisible,
									   String title,
									   String region,
									   String pin,
									   boolean canResize){
		getPresenter().updateStatusBar(isVisible, title, region, pin, canResize);
	}

    public ActionFactory getActionFactory() {
        return actionFactory;
    }

    public void setActionFactory(ActionFactory factory) {
        this.actionFactory = factory;
    }

	public static ConfigProperties getResourceBundle() {
		return resourceBundle;
	}

    public ProjectEventListener createController() {
        return AppContext.elementFactory.createClassFactory();
    }
    
    public void updateEntityMenu() {
        super.updateEntityMenu();
        
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		// Without an active editor or diagram, only the base menu update runs.
		if (editor == null) return;
		
		UDiagram udiagram = editor.getDiagram2();
        if (udiagram == null) return;
        
        boolean next = AppContext.presentationContainer.isEntityDiagram(udiagram);
        // The old and new values passed always differ, so a change is reported whichever kind of
        // diagram is active.
        AppContext.presentationContainer.firePropertyChange("isEntity", !next, next);
    }

	public void setNavigationVisible(boolean b) {
		getPresenter().setWindowVisible(b);
	}
}
