package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jview.ModelPaneManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.StateEditable;

/**
 * Panel showing the property pane of the selected model element.
 */
public class ElementPropertyView extends JPanel implements EditorPrintable , ChangeListener {

	/**
	 * Switches between the property panes.
	 */
	private CardLayout cardLayout = null;

	/**
	 * dispose releases the tabs of each pane in this list.
	 */
	public List panes = null;

	/**
	 * Store this panel listens to.
	 */
	public EntityStore document = null;
	
	/**
	 * Panel shown when nothing is selected.
	 */
	private static JPanel emptyPanel;

	/**
	 * Set by the constructor and cleared by dispose.
	 */
	private Project project = null;
	
	/**
	 * The element last requested for display.
	 */
	private UModelElement currentElement = null;
	
	/**
	 * Created panes by class name.
	 */
	private Map paneCache = new HashMap();	
	
	/**
	 * Gives the pane class for a model element.
	 */
	private ModelPaneManager paneManager = null; 
	
	/**
	 * The pane currently shown.
	 */
	public PropertyTabPane currentPane;

	/**
	 * The store listened to comes from the current project in AppContext, not from tool.
	 */
	public ElementPropertyView(Project tool) {
        cardLayout = new CardLayout();
        this.setLayout(cardLayout);

        panes = new ArrayList();

        // The listener is added here; dispose removes it again.
        document = AppContext.recentHistory.getCurrentProject().doc;
        document.addStoreListener(this);

        // The static field is replaced by every new panel, so all instances share the last one.
        emptyPanel = new JPanel();
        // The label shows the key itself if the message is missing.
        JLabel message = new JLabel(localize("projectview.item.no_selection.label"));
        emptyPanel.add("Center", message);
        // "default" is the card name that showDefault switches to.
        this.add("default", emptyPanel);
        currentPane = null;

        this.project = tool;

    	// load the pane manager class named in the configuration
		ConfigProperties bundle = ResourceManager.getJudeMessages();
		// If the bundle is missing or the class cannot be created, paneManager stays null.
		if ( bundle != null ) {
			try {
		    	// The named class needs a public no-argument constructor and must implement
		    	// ModelPaneManager. Any failure is caught below.
		    	String className = bundle.getString( "jude.property_view_manager" );
				paneManager = (ModelPaneManager)Class.forName( className ).newInstance();
			}catch ( Exception e ){
				e.printStackTrace();
			}
		}
    }

    public void onEntityEvent(EntityStoreEvent event) {
        EditRecord[] records = event.getEntityEditUnit();
        // Records are handled in the order the event lists them.
        for (int i = 0; i < records.length; i++) {
        	EditRecord record = records[i];
			handleEditUnit(record);
		}
    }
    
    /**
     * Shows the default panel when the model of the current pane is removed.
     */
	public void handleEditUnit(EditRecord edit) {
        // Only edits of type 2 are handled. The pane is reset when the edited state is the shown
        // pane's model, compared by identity.
        if (edit.getType() == 2) {
        	StateEditable state = edit.getState();
        	if ( currentPane == null ) {
        		return;
        	}
        	// Reached only when a pane is shown.
        	if ( state == currentPane.getModel() ) {
        		showDefault();
        		// Cleared after the switch, so the next showElement does not deactivate the
        		// removed pane.
        		currentPane = null;
        	}
        }
    }

    public void refresh(){
    	showElement( currentElement );
    }
    
    /**
     * Shows the pane for the given element.
     */
	public void showElement(UModelElement elem) {
		// A null element is ignored and the previous element is kept.
		if( elem == null ) return;
		
		// When an element was already shown, the ModelUpdate action is fired before switching.
		if (this.currentElement != null) {
			new ToolAction( "ModelUpdate" ).actionPerformed( new ActionEvent( this, 0, null ) );
		}
		// The element is recorded before the size and switch checks, so refresh can show it later.
		this.currentElement = elem;
		
		// not laid out yet
		if (this.getWidth() == 0 && this.getHeight() == 0) return;
		
		// If the current pane refuses, it stays shown; currentElement is already updated, so
		// refresh can retry later.
		if ( ! canSwitchPane() )  {
			return;
		}
		
		PropertyTabPane pane = selectPane( elem );
		// Without a pane for the element, the current pane stays shown and active.
		if ( pane == null ) return;
		
		// The old pane is deactivated before it is replaced.
		PropertyTabPane current = this.getCurrentPane();
		if ( current != null ){
			current.setCurrentTabActive( false );
		}
		// currentPane is replaced only after the old pane has been deactivated.
		currentPane = pane;
		
		pane.setCurrentTabActive( true );

		pane.deactivateCurrentTab();

		if (this.cardLayout != null) {
			if ( pane.getClass() != null ) {
				// The card name is the class name, which is the name getPane uses when adding the
				// pane.
				this.cardLayout.show(this, pane.getClass().getName());
			}
		}
	}
	
	/**
	 * Returns the pane for the element, set up with it, or null if there is none.
	 */
	public PropertyTabPane selectPane( UModelElement elem ){
		
		// If the constructor could not create paneManager, this call throws NullPointerException.
		Class cls = paneManager.getPaneClass(elem);
		
		// a stereotype uses the pane of its first extended element
		if ( elem instanceof UStereotype ){
			// A stereotype uses the pane of its first extended element. With an empty list the
			// stereotype's own pane class is kept.
			List elements = ((UStereotype)elem).getExtendedElements();
			if ( !elements.isEmpty() ) {
				// Only the first extended element counts; the others are ignored.
				UModelElement parent = (UModelElement)elements.get(0);
				cls = paneManager.getPaneClass(parent);
			}
		}
		
		if ( cls == null ){
			return null;
		}
		
		PropertyTabPane tabpane = getPane( cls );
		// A cached pane is set up again with the element each time it is selected.
		if ( tabpane != null ){
			// The element is set before it is applied to the tabs, and onModelSet runs last.
			tabpane.setModelElement( elem );
			tabpane.applyToAllTabs();
			tabpane.onModelSet(elem);
		}
		return tabpane;		
	}
	
	/**
	 * Returns the cached pane of the class, creating and adding it on first use.
	 */
	public PropertyTabPane getPane( Class cls ){
		// Panes are cached by class name, so one instance per class is shared by all elements.
		PropertyTabPane pane = (PropertyTabPane)paneCache.get( cls.getName() );
		if ( pane == null ){
			try{
				// If creation fails, nothing is cached and the next call tries again.
				pane = (PropertyTabPane)cls.newInstance();
				// The card is named after the class, the same name showElement passes to the
				// layout.
				this.add( cls.getName() , pane );
				// The pane is cached only after it has been added as a card.
				paneCache.put( cls.getName() , pane );
			}catch(InstantiationException e){
				e.printStackTrace();
			}catch(IllegalAccessException e){
				e.printStackTrace();
			}			
		}
		return pane;
	}

    private void showDefault() {    	
    	// Clearing the element makes a later refresh do nothing.
    	currentElement = null;
        this.cardLayout.show(this, "default");
    }

	/**
	 * Releases the panes and stops listening to the store.
	 */
	public void dispose() {
		if ( panes != null ) {
			for (int i = 0 ; i<panes.size(); i++) {
				PropertyTabPane yPane = (PropertyTabPane) panes.get(i);
				yPane.releaseTabs();
			}
		}
		this.cardLayout = null;
		this.panes=null;
        // The listener is removed before document is cleared.
        this.document.removeStoreListener(this);
        this.document = null;
        this.currentPane = null;
		this.project=null;
		// This drops every card, including "default".
		this.removeAll();
	}

	/**
	 * @return the pane currently shown
	 */
	public PropertyTabPane getCurrentPane() {
		return currentPane;
	}

	/**
	 * @return false if the current pane does not allow switching
	 */	
	public boolean canSwitchPane(){
		// With no pane shown, switching is allowed.
		if ( currentPane != null && !currentPane.canSwitchTab() ) {
			// The shown pane decides, through canSwitchTab.
			return false;
		}
		return true;
	}
	
	/**
	 * Change events are accepted but ignored.
	 */
	public void stateChanged(ChangeEvent e) {
	}
	
    /**
     * @param key	message key
     * @return the message, or the key if it is missing
     */
    private String localize(String key) {
        // A missing key shows the key itself.
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

}
