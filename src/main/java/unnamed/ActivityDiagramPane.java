/*
 * Builds the property tab pane for an activity diagram: a diagram tab and an activity graph tab
 * always, tagged-value and relation tabs only when IconLoader.isNotJapaneseLocale() is true, and
 * horizontal and vertical partition tabs kept in step with the diagram. Partition tabs are added
 * lazily and dropped once the diagram has no partition of that direction.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;

/**
 * Property pane of an activity diagram.
 */
public class ActivityDiagramPane extends PropertyTabPane{


	private DiagramPropertyPanel mainPane = null; 
	
	private ActivityGraphPanel eventPane = null; 
		
	private VerticalDimensionTab verticalPartitionPane = null; 
	
	private HorizontalDimensionTab horizontalPartitionPane=null;	
	
	public ActivityDiagramPane(){		
		
		mainPane = new DiagramPropertyPanel(); 
		this.addEditorTab( mainPane );
		
		eventPane = new ActivityGraphPanel(); 
		this.addEditorTab( eventPane );		
		
		if ( IconLoader.isNotJapaneseLocale() ){
			addEditorTab(new TaggedValuePanel()); 
			this.addEditorTab( new RelationTool() ); 
		}			

		// If eventPane has no model element yet, this changes nothing; applyToAllTabs repeats it
		// later.
		updatePartitions();
	}
	
	public void applyToAllTabs() {	
		
		// Runs first so a partition tab added here already exists when the superclass applies to
		// all tabs.
		updatePartitions();
		super.applyToAllTabs();
	}

	/**
	 * Adds or removes the partition tabs to match the diagram.
	 */
	public void updatePartitions() {
		
		// With the preference off, existing partition tabs are neither added nor removed.
		if (!AppContext.viewPreferences.getBooleanWithDefault("jude.activityDiagram.dimention.support")) 
		{
			return;
		}

		UActivityDiagram ad = (UActivityDiagram) eventPane.getModelElement(); 
		if (ad != null) {
			UPartition partition = SwimlaneUtils.firstHorizontalPartition(ad); 
			// The field check keeps at most one tab per direction; an existing tab is not given a
			// new diagram.
			if (partition != null && horizontalPartitionPane == null) {
				horizontalPartitionPane = new HorizontalDimensionTab(); 
				horizontalPartitionPane.setDiagram(ad); 
				addEditorTab(horizontalPartitionPane); 
			} else if (partition == null && horizontalPartitionPane != null) {
				remove(horizontalPartitionPane); 
				horizontalPartitionPane = null; 
			}
			partition = SwimlaneUtils.firstVerticalPartition(ad); 
			if (partition != null && verticalPartitionPane == null) {
				verticalPartitionPane = new VerticalDimensionTab(); 
				verticalPartitionPane.setDiagram(ad); 
				addEditorTab(verticalPartitionPane); 
			} else if (partition == null && verticalPartitionPane != null) {
				remove(verticalPartitionPane); 
				verticalPartitionPane = null; 
			}

		}

	}

}
