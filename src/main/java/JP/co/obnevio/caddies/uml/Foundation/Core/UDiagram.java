package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.util.List;
import java.util.Map;

import unnamed.HyperlinkHolder;

/**
 * Most root element which concerns a diagram.
 */
public interface UDiagram
	extends UModelElement, HyperlinkHolder {

	/**
	 * Full type names held by a diagram's type and compared with equals, so spelling and case must
	 * match exactly.
	 */
	public static final String CLASS_DIAGRAM = "Class Diagram"; //$NON-NLS-1$

	public static final String OBJECT_DIAGRAM = "Object Diagram"; //$NON-NLS-1$

	public static final String USECASE_DIAGRAM = "UseCase Diagram"; //$NON-NLS-1$

	public static final String STATECHART_DIAGRAM = "StateChart Diagram"; //$NON-NLS-1$

	public static final String ACTIVITY_DIAGRAM = "Activity Diagram"; //$NON-NLS-1$

	public static final String FLOW_CHART_DIAGRAM = "FlowChart Diagram"; //$NON-NLS-1$

	public static final String SEQUENCE_DIAGRAM = "Sequence Diagram"; //$NON-NLS-1$

	public static final String COLLABORATION_DIAGRAM = "Collaboration Diagram"; //$NON-NLS-1$

	public static final String COMPONENT_DIAGRAM = "Component Diagram"; //$NON-NLS-1$

	public static final String DEPLOYMENT_DIAGRAM = "Deployment Diagram"; //$NON-NLS-1$

	public static final String COMPOSITESTRUCTURE_DIAGRAM = "CompositeStructure Diagram"; //$NON-NLS-1$

	public static final String ER_DIAGRAM = "ER Diagram"; //$NON-NLS-1$

	public static final String MINDMAP_DIAGRAM = "MindMap"; //$NON-NLS-1$

	/**
	 * Short forms returned by getAbbreviateType.
	 */
	public static final String ABB_CLASS_DIAGRAM = "pkg"; //$NON-NLS-1$

	public static final String ABB_USECASE_DIAGRAM = "uc"; //$NON-NLS-1$

	public static final String ABB_STATECHART_DIAGRAM = "stm"; //$NON-NLS-1$

	public static final String ABB_ACTIVITY_DIAGRAM = "act"; //$NON-NLS-1$

	public static final String ABB_INTERACTION_DIAGRAM = "sd"; //$NON-NLS-1$

	public static final String ABB_COMPONENT_DIAGRAM = "cmp"; //$NON-NLS-1$

	public static final String ABB_ER_DIAGRAM = "er"; //$NON-NLS-1$

	//
	// methods
	//

	/*
     * Adds the presenationobject.<br>
     *
     * @param node appearance and location information.
     */
	public void addPresentation(IUPresentation node);

	/*
     * Gets the list of Presentationobject
     *
     * @see #addPresentation
     * @see #removePresentation
     */
	public List getPresentations();

	/*
     * Removes the presentationobject.<br>
     *
     * @param node table of model and present informattion.
     */
	public void removePresentation(IUPresentation node);

	/*
     * Removes all the presentation objects.<br>
     */
	public void removeAllPresentations();

	/*
     * Gets the diagram type to be the string like UseCase Diagram.<br>
     */
	public String getDiagramType();

	/*
     * Sets the diagram type to be the string like UseCase Diagram.<br>
     */
	public void setDiagramType(String type);

            /**
             * Returns the short form of the diagram type. In UDiagramImp a use case diagram gives
             * "uc", a component diagram gives "cmp", and every other type, including null, gives
             * "pkg".
             */
            String getAbbreviateType();

            /**
             * UDiagramImp returns an empty string.
             */
            String getArgument();

	/**
	 * Returns the style map of this diagram, or null when no style is set.
	 */
	public Map getStyleMap();

	/**
	 * Returns the project model this diagram belongs to.
	 */
	public UModel getProject();
 	
}
