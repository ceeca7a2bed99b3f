/*
 * Hosts one diagram editor inside a Swing internal frame. open builds the tool palette, an
 * optional template palette, the canvas and the scroll bars, then creates the diagram's view
 * element by reflection and wires it to the editor, the project store, the camera and the grid
 * preferences. Layer 0 of the canvas holds the DiagramViewPair, and the camera, view element and
 * title all read from it, so open must add it before they are used and close removes it near its
 * end. Scroll bars map the union of content and visible bounds onto a 0 to 100 range, and their
 * events move the camera and redraw the canvas. Popup menus are cached per key and rebuilt in
 * place before showing; each generated item carries a command such as
 * "DeleteFromModel%attribute2", whose part after '%' indexes a model list.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationshipEnd;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

/**
 * Internal frame view that shows a diagram together with its tool palette,
 * an optional template palette, the drawing canvas and scroll bars.
 */
public class DiagramViewFrame extends AbstractInternalFrameView implements
        DiagramViewListener, AdjustmentListener {
	/**
     * The normal border around a tool button.
	 */
	private static Border normalBorder;
	/**
     * The border shown around the currently selected tool button.
	 */
	private static Border selectedBorder;
	/**
     * Vertical scroll bar for this view.
	 */
	private JScrollBar verticalScrollBar;
	/**
     * Horizontal scroll bar for this view.
	 */
	private JScrollBar horizontalScrollBar;
	/**
     * The canvas on which diagrams are rendered.
	 */
	private ViewCanvas canvas;
	/**
     * The controller created for the canvas.
	 */
	private DiagramViewWrapper controller;
	/**
     * The palette bar holding all drawing tools.
	 */
    private JToolBar toolPalette;
	/**
     * Information about this view.
	 */
    private DiagramViewInfo viewInfo;
	/**
     * Component listener registered on the frame.
	 */
    private DiagramViewResizeHandler componentListener = new DiagramViewResizeHandler(this);
	/**
     * The palette bar holding additional drawing tools.
	 */
    private GridMetrics templatePalette;

    /**
     * Builds the frame, palettes, canvas and presentation for the given diagram, then wires the
     * editor to them. The steps run in a fixed order: the canvas only exists after
     * createToolPanel, and the editor needs its frame adapter, helper actions and style before
     * its listeners and context menu are attached. If the presentation class cannot be created,
     * the method returns early with the frame already built but no view element on the canvas.
     */
    public void open(DiagramViewInfo viewInfo,
                     UseCaseContext context, 
                     boolean showFrame) {
        // Stored before anything else, because createTemplatePalette, isTemplatePaletteEnabled and
        // getModeToolBar read this field rather than the argument.
        this.viewInfo = viewInfo;
        
        // A 2-pixel empty inset is placed inside both button borders, so selected and unselected
        // tool buttons get the same extra padding and only the bevel differs.
        Border elasticBorder =
        	BorderFactory.createEmptyBorder(2, 2, 2, 2);
        
        // The raised gray bevel is the look of an unselected tool button. setButtonSelection
        // compares a button's border to this object by identity, not by appearance.
        normalBorder =
        	BorderFactory.createBevelBorder(BevelBorder.RAISED,
        									Color.LIGHT_GRAY,
        									Color.GRAY);
        
        normalBorder =
        	BorderFactory.createCompoundBorder(normalBorder,
        									   elasticBorder);

        // The lowered red bevel marks the selected tool. Both borders are static, so every call to
        // open replaces them for all frames. A button bordered during an earlier open no longer
        // matches by identity, so its border is set again on its next sync.
        selectedBorder =
        	BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        									Color.RED,
        									Color.RED.brighter());
        
        selectedBorder =
        	BorderFactory.createCompoundBorder(selectedBorder,
        									   elasticBorder);

    	// The editor is the inherited controller cast to its concrete type, and every editor call
    	// in this method goes through this one object.
    	final DiagramEditorView editor = getEditor();

    	// The frame must exist before initFrame and before the editor gets its frame adapter.
    	frame =
    		(JInternalFrame) ((InternalFrameAdapter) createFrame(context, showFrame)).getComponent();

        initFrame();

        // The adapter wraps the frame just created. The zoom starts at 1, and zoom() later reads
        // this stored value as the previous scale when it computes a shift.
        editor.setContext(new InternalFrameAdapter(frame));
        editor.setZoom(1);

        //Setup component layout
        frame.getContentPane().setLayout(new BorderLayout());
        // The resize handler lives in a field so that close can unregister the same instance.
        frame.addComponentListener(componentListener);

        //Setup the frame icon
        setFrameIcon(IconLoader.getDiagramIcon(viewInfo.getDiagram()));

        //Setup description model
        editor.setFactory(new DescriptionModel());
        
        //Setup ui factory
        editor.setHelper(new ResourceUiFactory(DiagramEditorView.getResources()));
        // The helper builds toolbars and popup menus from resources. It receives the description
        // model's action map here, before any toolbar or menu is built from it.
        editor.getHelper().setActions(editor.getFactory().getActionMap());

        // The diagram type string, such as "Class Diagram", selects the tool palette. With a null
        // type no palette is fetched here, and toolPalette stays unset.
        String kind = viewInfo.getDiagramType();
		
		// toolbar
		if (kind != null) {
			ToolBarWrapper wra =
			(ToolBarWrapper) editor.getPresentationByName(kind);
			// The palette is the toolbar built for this diagram type. createToolPanel places it,
			// and syncModeButtons later updates the selection of its toggles.
			toolPalette = wra.getToolBar();
		
			for(int i = 0; i < toolPalette.getComponentCount(); i++) {
				// Each tool component reports focus changes to this view and is made unfocusable.
				// Clicking a tool therefore does not take keyboard focus away from the canvas.
				toolPalette.getComponentAtIndex(i).addFocusListener(this);
				// 必ずフォーカスされないようにする?
				toolPalette.getComponentAtIndex(i).setFocusable(false);
			}
		}

        // This call also creates the canvas and the scroll bars as a side effect. Nothing below
        // that touches canvas may move above it.
        JPanel panel = createToolPanel(viewInfo);

        frame.getContentPane().add(panel);

        // The canvas receives the shared fill color table from FigureBase before the view element
        // is added.
        canvas.setElements(FigureBase.fillColors);
        frame.setBackground(Color.gray);

        DiagramViewElement presentation = null;
        
        // The view element class is read by name from the resources and created by reflection. If
        // the key is missing or the class cannot be loaded or created, presentation stays null. If
        // initDiagram throws, the trace is printed and the already created instance is still used
        // below.
        ConfigProperties resource = ResourceManager.getInstance();
        if (resource != null) {
        	try {
	            String name =
	            	resource.getString(
	                		"jude.diagram_view_element_manager");
	                
            	presentation =
	        		(DiagramViewElement) Class.forName(name).newInstance();
        		
				// Create the presentation model.
				presentation.initDiagram(viewInfo.getDiagram());
        	}
        	catch (Exception err) {
        		err.printStackTrace();
        	}
        }

        // With no view element, the frame stays built but has no layer 0, so getViewElement,
        // getCamera and updateTitle cannot be used on it.
        if (presentation == null) {
        	return;
        }

        // The editor listens to the view element from here on; close removes this listener again.
        presentation.addListener(editor);

        // This pairs the view info with its view element. Added as layer 0 of the canvas, it is
        // what getViewElement returns, and its canvas serves as the camera.
        DiagramViewPair holder =
        	new DiagramViewPair(viewInfo, presentation);

        canvas.addLayer(holder);
        
        // Setup the grid
        boolean gridMode =
        	AppContext.viewPreferences.getBooleanWithDefault("grid.diagram_visibility");
        
        // Grid settings come from the view preferences. The grid mode is written to both the grid
        // and the view info so that the two agree.
        GridLines grid = presentation.getGrid();

        Rectangle2d bounds = presentation.getBounds();
        
        grid.setGridMode(gridMode);
        viewInfo.setGridMode(gridMode);

        double width =
        	AppContext.viewPreferences.getIntWithDefault("grid.interval_x");
        
        // Spacing is floored at 1.0. A preference of 0 or -5 becomes 1.0, while 20 stays 20.0; the
        // y spacing below follows the same rule.
        grid.setXSpacing(Math.max(width, 1.0));

        double height =
        	AppContext.viewPreferences.getIntWithDefault("grid.interval_y");
        
        grid.setYSpacing(Math.max(height, 1.0));

        Paint color =
        	AppContext.viewPreferences.getColorWithDefault("grid.color");
        
        grid.setColor(color);
        // The grid covers the view element's bounds as they were read when the frame opened.
        grid.setBounds(bounds);

        {
	        // The view element listens to the current project's entity store, except in trial mode
	        // or when the project has no store. close removes it whenever a store exists.
	        EntityStore tightManager = AppContext.recentHistory.getCurrentProject().doc;

	        if (tightManager != null && !AppContext.trialMode) {
	            tightManager.addStoreListener(presentation);
	        }
        }

        // The style object gets a controller that wraps the canvas. getController returns this
        // wrapper, and getPrintPages unwraps it to reach the printable canvas.
        editor.setStyle(new ObjectListProvider());
        
        CollectionAccessor canvasView = editor.getStyle();
        
        controller = new DiagramViewWrapper(canvas);
        canvasView.setController(controller);
        editor.applyStyle(canvasView);
        
        // This needs layer 0, which was added above.
        updateTitle(viewInfo.getDiagramName());
        // pack sizes the frame to its preferred layout. The frame is then resized to fill the host
        // component taken from the context.
        frame.pack();

        Component judeFrameComp = ((ComponentWrapper)context).getComponent();
        // Laying out the host first makes its size current before the frame copies it.
        judeFrameComp.doLayout();

        frame.setSize(judeFrameComp.getSize());
        frame.setVisible(showFrame);
        // The camera must be attached to the editor before resetEditor and the listeners use it.
        viewInfo.getCamera().addPropertyChangeListener(editor);
        resetEditor();

        // The workspace listener, the editor listener and the context menu are attached only after
        // the view element and camera exist.
        editor.attachWorkspaceListener();
        editor.attachEditorListener();
        editor.setupContextMenu();

        // The description model's actions are bound to the diagram. The enabled state of the
        // center-point action is then copied into the view info; if that action is not defined,
        // the view info keeps its value.
        editor.getFactory().bindDiagram(editor.getDiagram2());

        ToolAction action = editor.getFactory().getAction("ModifySetCenterPntMode");

        if (action != null) {
        	viewInfo.setSetCenterPntMode(action.isEnabled());
        }
        
        // The buffer is cleared and the diagram drawn into it; an empty buffer would show nothing
        // of a diagram opened from a file until its next change.
        repaintCanvas();
        // A freshly opened diagram starts in a restored, not maximized, frame.
        editor.setModified(false);

        // Focus goes to the canvas, since the tool buttons were made unfocusable above.
        canvas.requestFocus();
        // The scroll bars are sized from the first content and visible bounds. This does nothing
        // when scroll bars are turned off.
        updateScrollBars();

        // The template palette exists only when createToolPanel created it.
        if (templatePalette != null) {
        	templatePalette.refresh();
		}
        
        // The editor observes the diagram from here on, and close removes this observer as its
        // first step.
        editor.getDiagram2().addObserver(editor);
    }

    /**
     * The inherited controller field holds the editor. This class's own controller field holds the
     * canvas wrapper, which is why super is named here.
     */
    private DiagramEditorView getEditor() {
    	return (DiagramEditorView) super.controller;
    }

    @Override
	public DiagramViewPair getViewElement() {
        // Layer 0 is the pair added by open. Before that layer is added, or after close has nulled
        // the canvas, this call cannot succeed.
        return (DiagramViewPair) canvas.getLayers()[0];
    }

    private void resetEditor() {
    	DiagramEditorView editor = getEditor();

        editor.reset();
    }

    @Override
	public void updateTitle(String title) {
        // Maps the fixed diagram type strings to localized labels. An Activity Diagram shows the
        // flowchart label when ActivityDiagramUtil reports a flowchart. A type that is not listed
        // is shown as its raw string.
        String diagramType = getViewElement().getViewInfo().getDiagramType();

        if (diagramType != null) {
            if (diagramType.equals("Class Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.class_diagram.label");
            }else if (diagramType.equals("UseCase Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.usecase_diagram.label");
            }else if (diagramType.equals("StateChart Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.statechart_diagram.label");
            } else if (diagramType.equals("Activity Diagram")) {
            	if (ActivityDiagramUtil.isFlowChart(
            			getViewElement().getViewInfo().getDiagram())) {
            		diagramType = ResourceManager.getInstance().getString("flowchart.label");
            	}
            	else {
            		diagramType = ResourceManager.getInstance().getString("uml.activity_diagram.label");
            	}
            } else if (diagramType.equals("Sequence Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.sequence_diagram.label");
            } else if (diagramType.equals("Collaboration Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.collaboration_diagram.label");
            } else if (diagramType.equals("Component Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.component_diagram.label");
            } else if (diagramType.equals("Deployment Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.deployment_diagram.label");
            } else if (diagramType.equals("MindMap")) {
                diagramType = ResourceManager.getInstance().getString("uml.mindmap_diagram.label");
            } else if (diagramType.equals("ER Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.er_diagram.label");
            } else if (diagramType.equals("CompositeStructure Diagram")) {
                diagramType = ResourceManager.getInstance().getString("uml.compositestructure_diagram.label");
            }
        }

        StringBuffer buffer = new StringBuffer(title);

        // Edition "T" shows the bare diagram name. Other editions append the type; for example,
        // "Main" on a class diagram becomes "Main / " followed by the class diagram label.
        if ( !ResourceManager.getEdition().equals("T")) {
	        buffer.append(" / ");
	        buffer.append(diagramType);
        }

        applyTitle(buffer.toString());
    }

    private void applyTitle(String title) {
        frame.setTitle(title);
    }

    private JPanel createToolPanel(DiagramViewInfo viewInfo) {
        JPanel result = new JPanel();

        result.setLayout(new BorderLayout());

        // Side palettes are turned vertical, while a North or South palette keeps its toolbar's
        // own orientation. The location string also serves as the BorderLayout constraint.
        if (getToolPaletteLocation().equals("West") || 
        	getToolPaletteLocation().equals("East")) {
            toolPalette.setOrientation(SwingConstants.VERTICAL);
        }

        result.add(getToolPaletteLocation(),
        		   toolPalette);

        // The template palette is added only when a tagged value enables it and the diagram can be
        // edited. Otherwise templatePalette stays null, a case that open and getTemplatePalette
        // handle.
        if (isTemplatePaletteEnabled() && !isReadOnlyDiagram(viewInfo)) {
			templatePalette = new GridMetrics(createTemplatePalette());
			templatePalette.setOrientation(SwingConstants.VERTICAL);
			result.add(getTemplatePaletteLocation(),
       		           templatePalette);
        }

        // The canvas is a PrintableDiagram, which paintRegion, setBackgroundColor and
        // getPrintPages cast back to.
        canvas = new PrintableDiagram();

    	Paint color =
    		AppContext.viewPreferences.getColorWithDefault("uml.color.background");
    	
    	canvas.setBackground(color.getColor());
		
		// This is a starting size before the frame is laid out; BorderLayout then sizes the canvas
		// to the center area.
		canvas.setSize(600, 600);

        JPanel canvasPanel = new JPanel(new BorderLayout());

        canvasPanel.add("Center", canvas);

        // Scroll bars, if enabled, sit east and south of the canvas inside the same panel.
        setupScrollBars(canvasPanel);

        result.add("Center",
        		   canvasPanel);

        return result;
    }

    private TabPanelBase createTemplatePalette() {
    	String className = "";
    	
		List taggedValues =
			viewInfo.getDiagram().getTaggedValue();

		// Only tagged values whose body is "true", in any case, are considered. The tag name
		// builds a resource key, and the first key that resolves wins; for a tag named "ship" the
		// key is "diagram.ship.customize_toolbar.class".
		for (int i = 0; i < taggedValues.size(); ++i) {
			UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);

			if (taggedValue.getValue().getBody().equalsIgnoreCase("true")) {
				// ex) "diagram.x.y.z.2_3.customize_toolbar.class"
				String diaName = taggedValue.getTag().getName();
				String name =
					IconLoader.getOptionalString(new StringBuffer().append("diagram.")
					.append(diaName)
					.append(".customize_toolbar.class")
					.toString());
				
				if (name != null) {
					className = name;
					break;
				}
			}
		}

        // If no class was named or found, aClass stays null. The newInstance call then throws, the
        // catch prints the trace, and null is returned.
        Class aClass = null;

		try {
			aClass = Class.forName(className);
		}
		catch (ClassNotFoundException err) {}

		TabPanelBase result = null;
		
		try {
			result = (TabPanelBase) aClass.newInstance();
		}
		catch (Exception err) {
			err.printStackTrace();
		}
		
		return result;
    }
    
    private boolean isTemplatePaletteEnabled() {
		List taggedValues =
			viewInfo.getDiagram().getTaggedValue();

		// This is the same scan as in createTemplatePalette, but it reads the key ending
		// ".enable_customize_toolbar", whose value must be "true" in any case. A tag whose key is
		// missing or false does not stop the scan.
		for (int i = 0; i < taggedValues.size(); ++i) {
			UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);

			if (taggedValue.getValue().getBody().equalsIgnoreCase("true")) {
				String diaName = taggedValue.getTag().getName();
				String name =
					IconLoader.getOptionalString(new StringBuffer().append("diagram.")
					.append(diaName)
					.append(".enable_customize_toolbar")
					.toString());
				
				if ("true".equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		
		return false;
    }
    
    private String getToolPaletteLocation() {
    	// Falls back to "North" only when the preferences object is missing. The returned text is
    	// used directly as a BorderLayout constraint.
    	if (AppContext.viewPreferences != null) {
    		return AppContext.viewPreferences.getStringWithDefault("view.tool_palette.selected");
    	}
    	else {
    		return "North";
    	}
    }

    private String getTemplatePaletteLocation() {
    	// Follows the same rule as the tool palette location, using its own preference key.
    	if (AppContext.viewPreferences != null) {
    		return AppContext.viewPreferences.getStringWithDefault("view.template_palette.selected");
    	}
    	else {
    		return "North";
    	}
    }

    private void setupScrollBars(JPanel canvasPanel) {
    	// The editor's dirty flag stores whether scroll bars are shown. This method and
    	// updateScrollBars return early when it is false, and the scroll bar fields then stay
    	// null.
    	getEditor().setDirty(AppContext.viewPreferences.getBooleanWithDefault("basic.editor.show_scrollbar"));
		
        if ( !getEditor().isDirty()) {
        	return;
        }

        verticalScrollBar = new JScrollBar();
        horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
        // This view handles the adjustment events of both bars; updateScrollBars takes these
        // listeners off while it sets values.
        verticalScrollBar.addAdjustmentListener(this);
        horizontalScrollBar.addAdjustmentListener(this);
        canvasPanel.add("East", verticalScrollBar);
        canvasPanel.add("South", horizontalScrollBar);
    }

    @Override
	public void setFrameIcon(ImageIcon icon) {
        frame.setFrameIcon(icon);
    }

    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
        // A scroll bar change moves the camera origin. The bars are then recomputed from the new
        // visible bounds, listeners are told the camera changed, and the canvas buffer is drawn
        // again.
        if (adjustmentevent.getSource() == verticalScrollBar) {
            //Handle vertical scrolling here
            scrollVertically();
        } else if (adjustmentevent.getSource() == horizontalScrollBar) {
            //Handle horizontal scrolling here
            scrollHorizontally();
        }

        // Setting the bar models here would fire this method again, which is why updateScrollBars
        // detaches the listeners first.
        updateScrollBars();

    	DiagramEditorView editor = getEditor();
        editor.firePropertyChanged("camera",
        						   null,
        						   getCamera());
        canvas.disposeCanvas();
        canvas.redrawTransformed();
        canvas.repaint();
    }

    private void scrollVertically() {
    	DiagramEditorView editor = getEditor();
        // The content bounds are widened to include the visible area, so a view scrolled past the
        // content still maps into the 0 to 100 range.
        Rectangle2D bounds = editor.getContentBounds();
        Rectangle2D visRect = editor.getVisibleBounds();
        
        bounds.add(visRect);

        // The bar value is read as a percentage of the combined height.
        int min = 0;
        int max = 100;
        BoundedRangeModel model = verticalScrollBar.getModel();
        int topValue = model.getValue();
        double s = Math.max(min, topValue);
        int extent = model.getExtent();
        double value = Math.min(max, s + extent);
        
        double zoomCentreY;
        // When the thumb reaches the end, the view is pinned so its bottom meets the bottom of the
        // bounds. Example: for bounds 0..400 and a visible height of 200, value 50 with extent 50
        // reaches 100, so the top becomes 400 - 200 = 200. Value 13 with extent 50 reaches only
        // 63, so the top becomes 0 + 400 * 13 / 100 = 52.
        if (value >= max) {
            zoomCentreY = bounds.getMaxY() - visRect.getHeight();
        } else {
            double differenceY = bounds.getHeight() * (double) topValue / (max - min);
            zoomCentreY = bounds.getMinY() + differenceY;
        }

        // Only the y origin changes; x is kept at the visible left edge.
        getCamera().setOrigin(visRect.getMinX(),
        						zoomCentreY);
    }

    @Override
	public CoordinateMapper getCamera() {
    	// The camera is the coordinate mapper of layer 0's canvas, so it exists only between open
    	// and close.
    	return canvas.getLayers()[0].getCanvas();
    }

    @Override
	public CanvasView getController() {
        // Returns the canvas wrapper made in open, not the inherited editor.
        return controller;
    }

    /**
     * Uses the same mapping as scrollVertically, on the x axis. A thumb at the end pins the view's
     * right edge to the right edge of the bounds; otherwise the left edge is minX plus value
     * percent of the width.
     */
    private void scrollHorizontally() {
    	int min = 0;
        int max = 100;

    	DiagramEditorView editor = getEditor();
        Rectangle2D bounds = editor.getContentBounds();
        Rectangle2D visRect = editor.getVisibleBounds();
        
        bounds.add(visRect);

        BoundedRangeModel model = horizontalScrollBar.getModel();
        int leftValue = model.getValue();
        double s = Math.max(min, leftValue);
        int extent = model.getExtent();
        double value = Math.min(max, s + extent);
        
        double zoomCentreX;

        if (value >= max) {
            zoomCentreX = bounds.getMaxX() - visRect.getWidth();
        }
        else {
            double differenceX = bounds.getWidth() * (double) leftValue / (max - min);
            zoomCentreX = bounds.getMinX() + differenceX;
        }

        // Only the x origin changes; y is kept at the visible top edge.
        getCamera().setOrigin(zoomCentreX,
        						visRect.getMinY());
    }

    @Override
	public void repaintCanvas() {
        // Drops the cached buffer, draws the diagram again with the current transform, schedules a
        // Swing repaint, and then refreshes the scroll bars.
        canvas.disposeCanvas();
        canvas.redrawTransformed();
        canvas.repaint();
        updateScrollBars();
    }

    private void updateScrollBars() {
    	DiagramEditorView editor = getEditor();

        // Does nothing when scroll bars are turned off, since the bar fields are null then.
        if ( !editor.isDirty()) {
        	return;
        }

    	// Listeners are removed while values are set, so writing the models does not call
    	// adjustmentValueChanged and move the camera back.
    	verticalScrollBar.removeAdjustmentListener(this);
        horizontalScrollBar.removeAdjustmentListener(this);

        Rectangle2d bounds = editor.getContentBounds();

        Rectangle2d visRect = editor.getVisibleBounds();

        updateVerticalScrollBar(bounds, visRect);
        updateHorizontalScrollBar(bounds, visRect);

        verticalScrollBar.addAdjustmentListener(this);
        horizontalScrollBar.addAdjustmentListener(this);
    }

    private void updateVerticalScrollBar(Rectangle2D bounds, Rectangle2D visRect) {
        // Maps the visible range onto 0..100 of the union of the visible and content ranges.
        // Example: visible 50..250 inside content 0..400 gives a span of 400, an extent of
        // round(0.5 * 100) = 50 and a value of round(100 * 50 / 400) = 13.
        double left = visRect.getMinY();
        double minX = Math.min(left, bounds.getMinY());
        double right = visRect.getMaxY();
        double maxX = Math.max(right, bounds.getMaxY());
        double space = maxX - minX;
        double widthRatio = visRect.getHeight() / space;
        double differenceX = left - minX;
        // The float rounding turns 12.5 into 13, as in the example above.
        int p = Math.round((float) (100.0 * (differenceX / space)));

        configureScrollBar(verticalScrollBar,
        				   widthRatio,
        				   p);
    }

    private void updateHorizontalScrollBar(Rectangle2D bounds, Rectangle2D visRect) {
        // Uses the same mapping on the x axis. Example: visible 100..300 inside content 0..800
        // gives an extent of 25 and a value of round(12.5) = 13.
        double minX = visRect.getMinX();
        double minY = Math.min(minX, bounds.getMinX());
        double maxX = visRect.getMaxX();
        double maxY = Math.max(maxX, bounds.getMaxX());
        double space = maxY - minY;
        double widthRatio = visRect.getWidth() / space;
        double differenceX = minX - minY;
        int p = Math.round((float) (100.0 * (differenceX / space)));
        
        configureScrollBar(horizontalScrollBar, widthRatio, p);
    }

    @Override
	public Rectangle getVisibleArea() {
        return canvas.getVisibleRect();
    }

    private void configureScrollBar(JScrollBar sb, double widthRatio, int p) {
        // Extent and value are both percentages; a view that covers everything gets extent 100 and
        // value 0. The model's maximum is not changed, so this depends on the JScrollBar default
        // range of 0 to 100. Setting a value clamps it to the maximum minus the extent, so value
        // 60 with extent 50 becomes 50.
        int visibleScrollerSize = Math.round((float) (widthRatio * 100.0));
        BoundedRangeModel model = sb.getModel();
        model.setExtent(visibleScrollerSize);
        model.setValue(p);
        sb.setModel(model);
    }

    /**
     * Read-only diagrams, and flowcharts and composite structure diagrams in edition "J", get an
     * empty toolbar with only glue and no tools. Class and Activity diagrams first look for a
     * toolbar named by a tagged value whose body is exactly "true" (case-sensitive here). Returns
     * null for unknown kinds.
     */
    @Override
	public ItemContainer getModeToolBar(String kind) {
        ToolBarWrapper wrapper = null;
        JToolBar barK = null;
        ResourceUiFactory factory = getEditor().getHelper();

        // The read-only and edition checks come first, so such diagrams get a glue-only bar even
        // when their type is known.
        if (isReadOnlyDiagram(viewInfo) || isJudeMode()) {
	        JToolBar toolBar = new JToolBar();
			toolBar.setOpaque(false);
			toolBar.add(Box.createHorizontalGlue());
			return new ToolBarWrapper(toolBar);
        }
		
        if ("Class Diagram".equals(kind)) {
        String sampleBar = "";

		List taggedValues =
			viewInfo.getDiagram().getTaggedValue();
			
		for (int i = 0; i < taggedValues.size(); ++i) {
			UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);

			if (taggedValue.getValue().getBody().equals("true")) {
				// ex) "diagram.x.y.z.modetoolbar"
				String diaName = taggedValue.getTag().getName();
				// For a tag named "ship" the key is "diagram.ship.modetoolbar". The toolbar for
				// the first key that resolves is returned at once, skipping the default class
				// toolbar below.
				String name =
					IconLoader.getOptionalString(new StringBuffer().append("diagram.")
					.append(diaName)
					.append(".modetoolbar")
					.toString());
				
				if (name != null) {
					JToolBar tempB = factory.createToolBar(name);
					wrapper = new ToolBarWrapper(tempB);
					return wrapper;
				}
			}
		}
			
            // This is the default class toolbar, used when no tagged value names another.
            barK = factory.createToolBar("diagramview.modetoolbar.class_modetoolbar");
        } else if ("Component Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.component_modetoolbar");
        } else if ("Deployment Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.deployment_modetoolbar");
        } else if ("UseCase Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.usecase_modetoolbar");
        } else if ("StateChart Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.statechart_modetoolbar");
        } else if ("Activity Diagram".equals(kind)) {
	        String sampleBar = "";
	
			List taggedValues =
				viewInfo.getDiagram().getTaggedValue();
				
			for (int i = 0; i < taggedValues.size(); ++i) {
				UTaggedValue taggedValue = (UTaggedValue) taggedValues.get(i);
	
				if (taggedValue.getValue().getBody().equals("true")) {
					// ex) "activity.x.y.z.modetoolbar"
					String diaName = taggedValue.getTag().getName();
					// Uses the same lookup as for Class Diagram, but with the "activity." prefix;
					// for a tag named "ship" the key is "activity.ship.modetoolbar".
					String name =
						IconLoader.getOptionalString(new StringBuffer().append("activity.")
						.append(diaName)
						.append(".modetoolbar")
						.toString());
					
					if (name != null) {
						JToolBar tempB = factory.createToolBar(name);
						wrapper = new ToolBarWrapper(tempB);
						return wrapper;
					}
				}
			}
			
            barK = factory.createToolBar("diagramview.modetoolbar.activitygraph_modetoolbar");
        } else if ("Sequence Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.sequence_modetoolbar");
        } else if ("Collaboration Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.collaboration_modetoolbar");
        } else if ("MindMap".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.mindmap_modetoolbar");
        } else if ("CompositeStructure Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.compositestructure_modetoolbar");
        } else if ("ER Diagram".equals(kind)) {
            barK = factory.createToolBar("diagramview.modetoolbar.er_modetoolbar");
        }


		// For an unknown kind, barK stays null, so the returned wrapper is null as well.
		if (barK != null) {
	        wrapper = new ToolBarWrapper(barK);
		}

        return wrapper;
    }

    @Override
	public ImageData getEditorModel() {
        // Wraps the icon of the editor's diagram.
        return new IconHolder(IconLoader.getDiagramIcon(getEditor().getDiagram2()));
    }

    @Override
	public void scrollCameraTo(Vec2d center) {
        // Shifts the camera by the given vector. Listeners hear about the camera before the bars
        // are refreshed; the canvas buffer is not drawn again here.
        getCamera().translateBy(center);
        getEditor().firePropertyChanged("camera", null, getCamera());
        updateScrollBars();
    }

    @Override
	public void zoom(double ratio, boolean fixLeftTop) {
    	CoordinateMapper mapper = getCamera();
    	DiagramEditorView editor = getEditor();

    	double preScale = editor.getZoom();
        // clampZoom limits the requested ratio. The clamped scale is stored in the editor and
        // later applied to the camera.
        double scale = editor.clampZoom(ratio);
        editor.setZoom(scale);

        if (fixLeftTop) {
            // With fixLeftTop, the camera is shifted by half the change in the inverse scale,
            // multiplied by the canvas size. Example: zooming from 1 to 2 on an 800x600 canvas
            // gives a = (1 - 0.5) / 2 = 0.25, so the camera translates by 200 and 150.
            double a = ((1 / preScale) - (1 / scale)) / 2;
            double transX = canvas.getWidth() * a;
            double transY = canvas.getHeight() * a;

            mapper.translate(transX, transY);
        }

        mapper.setScale(scale);
        // The event carries the old and new scale as Double objects.
        editor.firePropertyChanged("zoomScale", new Double(preScale), new Double(scale));
        // The canvas buffer is drawn again at the new scale (repaintCanvas also updates the
        // scroll bars), as a scroll does.
        repaintCanvas();
    }

    public boolean isLayerEditable(int id) {
        // Looks up the canvas figures of the given kind. None means not editable and several mean
        // editable. A single figure is editable only when flag 1073741824 is not set on it.
        List list = canvas.getFiguresOfKind(id);

        if (list == null || list.size() == 0) return false;

        if (list.size() == 1) {
            ExtensionPointFigure f = (ExtensionPointFigure)list.get(0);
            return !f.hasFlag(1073741824);
        } else {
            return true;
        }
    }

    /**
     * Delegates to the printable canvas's selectFigures, passing the same rectangle, layer and
     * flag.
     */
    public void paintRegion(Rectangle rect, int layer, boolean skipContent) {
        ( (PrintableDiagram) canvas).selectFigures(rect, layer, skipContent);
    }

    @Override
	public void refreshIfNeeded() {
        DiagramEditorView editor = getEditor();

        // Only the selected editor reloads its layers and redraws; frames that are not selected
        // are left as they are.
        if (editor.isSelected()) {
            canvas.refreshLayers();
            repaintCanvas();
        }
    }

    /**
     * Returns the popup menu for the given key, creating and caching it on
     * first use.
     *
     * @return the popup menu, or null if the key is not defined
     */
    @Override
	public PopupMenu getPopupMenu(String key) {
    	DiagramEditorView editor = getEditor();
        // The editor's presentation map caches one ColorMenuHost per key. Later updates therefore
        // change the same instance that hidePopupMenus and refreshLookAndFeel reach.
        ColorMenuHost menu = (ColorMenuHost) editor.getPresentationMap().get(key);
        if (menu == null) {
            // A key with no menu definition returns null and caches nothing, so a second call
            // checks the definition again.
            if (editor.getHelper().findMenuDefinition(key) == null) {
                return null;
            }
            menu = new ColorMenuHost(
                editor.getHelper().createPopupMenu(key));
            editor.getPresentationMap().put(key, menu);
        }
        return menu;
    }

    public void hidePopupMenus() {
    	// Hides every cached popup. Each map value is cast to ColorMenuHost, the only type
    	// getPopupMenu stores.
    	Iterator iterator =
    		getEditor().getPresentationMap().values().iterator();
		
		while (iterator.hasNext()) {
        	ColorMenuHost host = (ColorMenuHost) iterator.next();
        	host.getPopupMenu().setVisible(false);
        }
    }

    /**
     * Updates the look and feel of the frame and of all cached popup menus.
     */
    @Override
	public void refreshLookAndFeel() {
        // component is the inherited top-level component. Each cached popup is updated separately,
        // because a popup that is not showing is not part of that component tree.
        SwingUtilities.updateComponentTreeUI(component);
		
		Iterator iterator =
			getEditor().getPresentationMap().values().iterator();
		
		while (iterator.hasNext()) {
            SwingUtilities.updateComponentTreeUI(((ColorMenuHost) iterator.next()).getPopupMenu());
        }
    }

    /** Returns tool palette in the internal frame */
    public ItemContainer getToolPalette() {
        // Each call makes a new wrapper around the same toolbar.
        return new ToolBarWrapper(toolPalette);
    }

    /**
     * Returns the first selected figure whose editor is active, or null.
     */
    @Override
	public ActiveFigure findActiveEditor() {
        if (canvas == null)
            return null;

        ActiveFigure result = null;
        // Walks the canvas's marked figures in order. It returns the first one that is an
        // ActiveFigure, is selected and has its editor active.
        List list = canvas.getMarkedFigures();
        
		for(int i = 0; i < list.size(); i++) {
            ExtensionPointFigure f = (ExtensionPointFigure) list.get(i);
            if (f instanceof ActiveFigure) {
                if (f.isSelected()) {
                    if (((ActiveFigure) f).isEditorActive()) {
                        result = (ActiveFigure) f;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Draws the diagram again from its view elements. Does nothing once close() has cleared the
     * canvas.
     */
    @Override
	public void reload() {
        if (canvas == null) {
            return;
        }
        // A new offscreen image is made before repaintCanvas draws into it.
        canvas.createOffscreenImage();
        repaintCanvas();
    }

    /**
     * Commits a name being edited in place on the diagram, as before the project is saved.
     */
    @Override
	public void reset() {
        getEditor().cleanup();
    }

    /**
     * Called when diagram frame is closing.
     */
    @Override
	public void close() {
    	DiagramEditorView editor = getEditor();

    	// Teardown runs roughly in the reverse order of open. Observers and listeners go first,
    	// then the view element is emptied and detached from the diagram, and finally the camera
    	// and the layer are dropped.
    	editor.getDiagram2().deleteObserver(editor);

		editor.removeChangeListener((PropertyChangeListener)editor);
		AppContext.recentHistory.getCurrentProject().removePropertyChangeListener(
				editor.getProjectListener());

		// The view element is reached through layer 0, so this must happen before removeLayer
		// below.
		DiagramViewPair presentationModel =
			getViewElement();
		DiagramViewElement element =
			presentationModel.getViewElement();

		element.removeListener(editor);
		element.releaseObservers();
		element.removeAllChildren();
		
		presentationModel.clearChildren();

		EntityStore store =
			AppContext.recentHistory.getCurrentProject().doc;
			
		if (store != null) {
			store.removeStoreListener(element);
		}
		
		element.setDiagram((UDiagram)null);
		
		// The camera listener is removed while getCamera still works; the view info's camera is
		// cleared right after.
		getCamera().removePropertyChangeListener(editor);
		editor.dispose();

		getViewElement().getViewInfo().setCamera(null);
		
        // getViewElement is still read here, before canvas is set to null.
        canvas.removeLayer(getViewElement());
        canvas.setDropTarget(null);
        
        component.removeComponentListener(componentListener);
        componentListener = null;
        
        // With canvas set to null, reload and findActiveEditor return early on a closed frame.
        // Methods such as getCamera and repaintCanvas need an open frame.
        canvas = null;
        verticalScrollBar = null;
        horizontalScrollBar = null;
        toolPalette = null;
    }

    /**
     * Returns an array containing information about pages to print 
     * given a specific page format.
     */
    @Override
	public List getPrintPages(PageFormat pageFormat) {
        // The controller made in open wraps the PrintableDiagram canvas, which builds the
        // printable pages for the given page format.
        return ((PrintableDiagram) ((DiagramViewWrapper) getController()).getComponent()).createPrintables(pageFormat);
    }

    // menu code
    @Override
	public void updateClassifierMenu(UClassifier classifier, PopupMenu popupMenu) {
        // Both submenus are rebuilt from the classifier's current features.
        updateAttributeMenu(classifier, popupMenu);
        updateMethodMenu(classifier, popupMenu);
    }

    @Override
	public void updatePresentationMenu(IJomtPresentation presentation, PopupMenu popupMenu) {
        updateTaggedValueMenu(presentation, popupMenu);
    }

    @Override
	public void updateMMIconMenu(List models, PopupMenu popupMenu) {
        // A null menu is ignored. Otherwise the remove-icon submenu is found at the popup's top
        // level, cleared and refilled.
        if (popupMenu == null) {
            return;
        }

        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.remove_mm_icon");
        frmenu.removeAll();
        // Offers a single remove-all item when any selected topic has icons; otherwise it shows a
        // disabled none item.
        if (hasMMIcons(models)) {
            frmenu.add(createRemoveAllIconsItem());
        }
        else {
            frmenu.add(createNoneItem());
        }
    }

    private JMenuItem createRemoveAllIconsItem() {
        // The command has no index suffix, which sets it apart from the per-icon commands
        // "RemoveMMIcon%" plus an index.
        return createMenuItem(
                getMessage("diagramview.popupmenu.remove_all_mm_icons.label"),
                "RemoveMMIcon",
                null);
    }

    private boolean hasMMIcons(List models) {
        // Models that are not topics are skipped. The method returns true as soon as one topic has
        // a non-empty icon list.
        for (Iterator i = models.iterator(); i.hasNext();) {
            Object model = i.next();
            if (model instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) model;
                if (topic.getIcons() != null && !topic.getIcons().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
	public void updateMMTopicIconMenu(IMMTopicPresentation topic, PopupMenu popupMenu) {
        if (popupMenu == null) {
            return;
        }
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.remove_mm_icon");
        frmenu.removeAll();
        // After the remove-all item, each icon gets a command of "RemoveMMIcon%" plus its
        // position. Two icons, for example, give RemoveMMIcon%0 and RemoveMMIcon%1.
        List icons = topic.getIcons();
        if (icons == null || icons.size() <= 0) {
            frmenu.add(createNoneItem());
            return;
        }
        frmenu.add(createRemoveAllIconsItem());
        for (int i = 0; i < icons.size(); i++) {
            String icon = (String) icons.get(i);
            ImageIcon aIcon = MMTopicPresentation.getImageIcon(icon);
            JMenuItem mi = createMenuItem(
                    MMTopicPresentation.getImageIconLabel(icon), "RemoveMMIcon%" + i, aIcon);
            frmenu.add(mi);
        }
    }

    @Override
	public void updateHyperlinkMenu(IExObservable link, PopupMenu popupMenu) {
        if (popupMenu == null) {
            return;
        }

        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();

        // Unlike the other updaters, this one finds the submenu with ResourceUiFactory.findMenu,
        // and a missing submenu is ignored.
        List hyperlinks = HyperlinkUtil.getHyperlinks(link);

        JMenuItem mainMenu = ResourceUiFactory.findMenu(
                plafMenu.getSubElements(),
                "diagramview.popupmenu.hyperlink");
        if (mainMenu == null) {
            return;
        }
        mainMenu.removeAll();
        // Links on a diagram and links on a model share the item list, but they use different edit
        // commands.
        if (link instanceof UDiagram) {
            addDiagramHyperlinkItems(hyperlinks, mainMenu);
        }
        else {
            addModelHyperlinkItems(hyperlinks, mainMenu);
        }
    }

    private void addDiagramHyperlinkItems(
            List hyperlinks, JMenuItem mainMenu) {
        addHyperlinkItems(hyperlinks, mainMenu);
        // The edit item is left out when the open diagram, not the link target, is read-only.
        if (getEditor().getDiagram2().isReadOnly()) {
            return;
        }
        ((JMenu) mainMenu).addSeparator();
        JMenuItem linkInfoItem = ResourceUiFactory.createActionMenuItem(
                getMessage("diagramview.popupmenu.edit_hyperlink.label"),
                "HyperlinkInfoForDgm",
                null);
        mainMenu.add(linkInfoItem);
    }

    private void addModelHyperlinkItems(
            List hyperlinks, JMenuItem mainMenu) {
        addHyperlinkItems(hyperlinks, mainMenu);
        if (getEditor().getDiagram2().isReadOnly()) {
            return;
        }
        ((JMenu) mainMenu).addSeparator();
        JMenuItem linkInfoItem = ResourceUiFactory.createActionMenuItem(
                getMessage("diagramview.popupmenu.edit_hyperlink.label"),
                "HyperlinkInfoFromDgm",
                null);
        mainMenu.add(linkInfoItem);
    }

    private void addHyperlinkItems(
            List hyperlinks, JMenuItem mainMenu) {
        // Labels and icons are filled in step with the hyperlink list, so index i in all three
        // lists refers to the same link.
        List labels = new ArrayList(0);
        List icons = new ArrayList(0);
        boolean hasHyperlinks = hyperlinks.size() > 0;
        for (int i = 0; i < hyperlinks.size(); i++) {
            Hyperlink hyperlink = (Hyperlink) hyperlinks.get(i);
            Icon icon = null;
            String type = hyperlink.getType();
            // A file link's icon is the system icon of its canonical file. If the path cannot be
            // resolved or the file cannot be read, the item has no icon.
            if (type.equals("file")) {
                String fileName = hyperlink.getPath() +
                    System.getProperty("file.separator") + hyperlink.getName();
                File currFile = new File(fileName);
                File file = null;
                try {
                    file = currFile.getCanonicalFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                if ( file != null && file.canRead()) {
                    icon = FileSystemView.getFileSystemView().getSystemIcon(file);
                }
            }
            else if (type.equals("url")) {
                icon = ProjectViewIcons.getBrowserIcon();
            }
            else if (type.equals("model")) {
                // For model links, presentations pick an icon by kind; an object presentation on a
                // Collaboration Diagram uses the object icon, and other object presentations use
                // the classifier role icon. A model element uses its own element icon, and that
                // icon wins when the target is both.
                IExObservable model = hyperlink.getExObservable();
                if (model instanceof UPresentation) {
                    if (model instanceof IMMTopicPresentation) {
                        icon = ProjectViewIcons.getMindmapTopicIcon();
                    }
                    else if (model instanceof IObjectPresentation) {
                        if ( ((IObjectPresentation) model).getDiagram().
                                getDiagramType().equals("Collaboration Diagram")) {
                            icon = ProjectViewIcons.getObjectIcon();
                        }
                        else {
                            icon = ProjectViewIcons.getClassifierRoleIcon();
                        }
                    }
                    else {
                        icon = ProjectViewIcons.getElementIcon(
                                ((UPresentation) model).getModel());
                    }
                }
                if (model instanceof UModelElement) {
                    icon = ProjectViewIcons.getElementIcon((UModelElement) model);
                }
            }
            labels.add(HyperlinkUtil.getHyperlinkLabel(hyperlink));
            icons.add(icon);
        }
        if (hasHyperlinks) {
            for (int i = 0; i < hyperlinks.size(); i++) {
                // Each item's command ends with its list index; the third link, for example, opens
                // through "OpenHyperlinkFromDgm%2".
                JMenuItem item = ResourceUiFactory.createActionMenuItem(
                        (String) labels.get(i),
                        "OpenHyperlinkFromDgm%" + i,
                        new IconHolder((Icon) icons.get(i)));
                mainMenu.add(item);
            }
        }
        else {
            // An empty link list gives a single disabled none item.
            mainMenu.add(createNoneItem());
        }
    }

    @Override
	public void updateQualifierMenu(UAssociationEnd end, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.delete_qualifier_from_qualifier_box");
        frmenu.removeAll();

        // Each command carries the qualifier's position in the end's list, for example
        // "DeleteFromModel%qualifier1" for the second qualifier.
        List qualifiers = end.getQualifiers();
        if (qualifiers.size() > 0) {
            for (int i = 0; i < qualifiers.size(); i++) {
                UStructuralFeature feature = (UStructuralFeature) qualifiers.get(i);
                JMenuItem mi = createMenuItem(feature.getNameString(), "DeleteFromModel%qualifier" + new Integer(i).toString());
                frmenu.add(mi);
            }
        }
        else {
            frmenu.add(createNoneItem());
        }
    }

    @Override
	public void updateAssociationQualifierMenu(
            Pnt2d point,
            AssociationPresentation asso,
            PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.delete_qualifier");
        frmenu.removeAll();

        // The end is chosen by IconLoader.getAssociationEnd from the model point and the path's
        // outer points. The rest works as in updateQualifierMenu.
        UAssociation association = (UAssociation) asso.getModel();
        UAssociationEnd end = IconLoader.getAssociationEnd(association,
				point,
				asso.getOuterPoints());

        List qualifiers = end.getQualifiers();
        if (qualifiers.size() > 0) {
            for (int i = 0; i < qualifiers.size(); i++) {
                UStructuralFeature feature = (UStructuralFeature) qualifiers.get(i);
                JMenuItem mi = createMenuItem(feature.getNameString(), "DeleteFromModel%qualifier" + new Integer(i).toString());
                frmenu.add(mi);
            }

        }
        else {
            frmenu.add(createNoneItem());
        }
    }

    @Override
	public void updateMethodMenu(UClassifier classifier, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.delete_method");
        frmenu.removeAll();

        // Each command carries the operation's position in the classifier's behavioral features,
        // for example "DeleteFromModel%method0" for the first.
        List feature = classifier.getBehavioralFeatures();
        if (feature.size() > 0) {
            for (int i = 0; i < feature.size(); i++) {
                UBehavioralFeature bf = (UBehavioralFeature) feature.get(i);
                JMenuItem mi = createMenuItem(bf.getNameString(), "DeleteFromModel%method" + new Integer(i).toString());
                frmenu.add(mi);
            }

        }
        else {
            frmenu.add(createNoneItem());
        }
    }

    @Override
	public void updateAttributeMenu(UClassifier classifier, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.delete_attribute");
        frmenu.removeAll();

        // Each command carries the attribute's position in the classifier's structural features,
        // for example "DeleteFromModel%attribute2" for the third.
        List feature = classifier.getStructuralFeatures();
        if (feature.size() > 0) {
            for (int i = 0; i < feature.size(); i++) {
                UStructuralFeature sf = (UStructuralFeature) feature.get(i);
                JMenuItem mi = createMenuItem(sf.getNameString(), "DeleteFromModel%attribute" + new Integer(i).toString());
                frmenu.add(mi);
            }

        }
        else {
            frmenu.add(createNoneItem());
        }
    }

    private void updateTaggedValueMenu(IJomtPresentation presentation, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(mainMenu, "diagramview.popupmenu.action_state_taggedvaluevisibility");
        // A menu without this submenu is left unchanged.
        if ( frmenu == null ) {
            return;
        }
        frmenu.removeAll();

        List taggedValue = presentation.getModel().getTaggedValue();
        if (taggedValue.size() > 0) {
            for (int i = 0; i < taggedValue.size(); i++) {
                UTaggedValue tv = (UTaggedValue) taggedValue.get(i);
                // Tags with reserved names get no item. If every tag is reserved, the submenu is
                // left empty, without the none item.
                if(!PresentationUtils.isReservedName(tv.getTag().getName())){
	                JMenuItem mi = createCheckBoxItem(
	                		tv.getTag().toString(),
	                		"ShowTaggedValue%" + tv.getTag().toString(),
	                		null);
	                
	                frmenu.add(mi);
	                
	                // A check mark means the value is shown. Only simple state presentations track
	                // hidden values, so for other presentations the item stays unchecked.
	                if (presentation instanceof ISimpleStatePresentation) {
	                    mi.setSelected( !
	                    		((ISimpleStatePresentation) presentation).isHidenTaggedValue(tv));
	                }
                }
            }
        }
        else {
        	frmenu.add(createNoneItem());
        }
    }

    @Override
	public JMenu findMenu(MenuElement menu[], String command) {
        // Searches only the top level of the array and only JMenu entries, matching the action
        // command exactly. Returns null when nothing matches.
        for (int i = 0; i < menu.length; i++) {
            if (menu[i] instanceof JMenu) {
				if ( ( ( (JMenu) menu[i]).getActionCommand()).
					equals(command)) {
					return (JMenu) menu[i];
				}
			}
		}

        return null;
    }

    @Override
	public JMenuItem createMenuItem(String label, String actionCommand) {
        return createMenuItem(label, actionCommand, null);
    }

    /**
     * Builds a disabled placeholder labelled from the resources; it carries no command.
     */
    public JMenuItem createNoneItem() {
    	JMenuItem item =
    		new JMenuItem(getMessage("diagramview.popupmenu.none.label"));
    	item.setEnabled(false);
        return item;
    }

    @Override
	public JMenuItem createMenuItem(String label, String actionCommand, Icon icon) {
        return createMenuItem(label, actionCommand, icon, "MenuItem");
    }

    @Override
	public JMenuItem createMenuItem(String label, String actionCommand, Icon icon, String type) {
        JMenuItem item;
        // Only the exact type "CheckBoxMenuItem" gives a check box item; any other type gives a
        // plain item.
        if (type.equals("CheckBoxMenuItem")) {
            item = new JCheckBoxMenuItem();
        }
        else {
            item = new JMenuItem();
        }

        {
        	// '$' marks the mnemonic character in the label
        	int index = label.indexOf('$');
        	// Example: "Del$ete" shows "Delete", with mnemonic 'e' underlined at index 3. A '$' as
        	// the last character is not treated as a marker and stays in the text.
        	if (index != -1 && label.length() - index > 1) {
        		String head = label.substring(0, index);
        		index++;
        		item.setText(head.concat(label.substring(index)));
        		item.setMnemonic(Character.toLowerCase(label.charAt(index)));
        		item.setDisplayedMnemonicIndex(index - 1);
        	}
        	else {
                item.setText(label);        		
        	}
        }

        // The ToolAction is created from the command string, and the same string becomes the
        // item's action command, which findMenuItem later matches.
        ToolAction listener = new ToolAction(actionCommand);
        item.setActionCommand(actionCommand);
        item.addActionListener(listener);
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setEnabled(true);

        return item;
    }

    /**
     * Handles the label, mnemonic and command exactly as createMenuItem does, always producing a
     * check box item.
     */
    private JMenuItem createCheckBoxItem(String label, String actionCommand, Icon icon) {
        JMenuItem item;
        item = new JCheckBoxMenuItem();

        {
        	int index = label.indexOf('$');
        	if (index != -1 && label.length() - index > 1) {
        		String head = label.substring(0, index);
        		index++;
        		item.setText(head.concat(label.substring(index)));
        		item.setMnemonic(Character.toLowerCase(label.charAt(index)));
        		item.setDisplayedMnemonicIndex(index - 1);
        	}
        	else {
                item.setText(label);        		
        	}
        }

        ToolAction listener = new ToolAction(actionCommand);
        item.setActionCommand(actionCommand);
        item.addActionListener(listener);
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setEnabled(true);

        return item;
    }

    /**
     * Returns the localized message for a string resource.
     *
     * @param id the string resource id
     * @return the localized message
     */
	public static String getMessage(String id) {
    	return ResourceManager.getInstance().getString(id);
    }

	public PopupMenu createAssociationPopup(
    		final MouseEvent event,
    		IUPresentation presentation,
    		UElement element) {
    	DiagramEditorView editor = getEditor();
        ColorMenuHost builder = null;
        
        // Connectors, association roles and association paths each have their own popup key;
        // anything else uses the generic association popup. In all four cases the element is then
        // treated as a UAssociation and the presentation as a BinaryRelationPresentation.
        if (element instanceof UConnector) {
            builder = (ColorMenuHost) getPopupMenu("diagramview.popupmenu.connector_popup");
        }
        else if (element instanceof UAssociationRole) {
            builder = (ColorMenuHost) getPopupMenu("diagramview.popupmenu.association_role_popup");
        }
        else if (presentation instanceof IAssociationPathPresentation) {
            builder = (ColorMenuHost) getPopupMenu(
            		"diagramview.popupmenu.associationPath_popup");
        }
        else {
	    	builder = (ColorMenuHost) getPopupMenu(
	    			"diagramview.popupmenu.association_popup");
        }
        
        final UAssociation association = (UAssociation) element;
		final BinaryRelationPresentation associationPresentation =
			(BinaryRelationPresentation) presentation;

		setMenuItemSelected(builder,
				"SetRightAngleConstraint",
				associationPresentation.isRightAngleConstraint());

        // The viewport converts the click from screen pixels to model coordinates.
        CoordinateMapper mapper = editor.getViewport();
        
        if (presentation instanceof AssociationPresentation) {
			setMenuItemSelected(builder,
					"SetAssociationNameDirectionVisible",
					((AssociationPresentation) associationPresentation).getNameDirectionVisible());

            double worldX, worldY;
            worldX = mapper.toModelX(event.getX());
            worldY = mapper.toModelY(event.getY());
            
            final Pnt2d worldPnt = new Pnt2d(worldX, worldY);
           	
            // Update the qualifier menu.
            if (!(presentation instanceof ConnectorPresentation)) {
                // Connector presentations do not get a qualifier menu update.
                updateAssociationQualifierMenu(
                        worldPnt,
                        (AssociationPresentation) associationPresentation,
                        builder);
            }
        }

        double worldX, worldY;
        worldX = mapper.toModelX(event.getX());
        worldY = mapper.toModelY(event.getY());
        
        final Pnt2d worldPoint = new Pnt2d(worldX, worldY);
        
    	// The association end that IconLoader picks from the click point drives the navigation and
    	// aggregation check marks, which are set only for association presentations.
    	final UAssociationEnd end =
    		IconLoader.getAssociationEnd(association,
				worldPoint,
				associationPresentation.getOuterPoints());
        
        if (presentation instanceof AssociationPresentation) {
            updateNavigationMenu(builder, end);
        }
        
        return builder;
    }

	public PopupMenu createERRelationshipPopup(
    		final MouseEvent event,
    		IUPresentation presentation,
    		UElement element) {
    	ColorMenuHost builder = null;
    	
        // Identifying and non-identifying relationships share one popup, and many-to-many
        // relationships have another. For any other relationship, builder stays null.
        if (((ERRelationship) element).isIdentifying()
        	|| ((ERRelationship) element).isNonIdentifying()) {
	    	builder = (ColorMenuHost) getPopupMenu(
				"diagramview.popupmenu.er_relation_ship_popup");
        }
        else if (((ERRelationship) element).isMultiToMulti()) {
        	builder =(ColorMenuHost) getPopupMenu(
        		"diagramview.popupmenu.many_to_many_popup");
            
        }

        // update check menu items.
		final BinaryRelationPresentation associationPresentation =
			(BinaryRelationPresentation) presentation;

		setMenuItemSelected(builder,
				"SetRightAngleConstraint",
				associationPresentation.isRightAngleConstraint());

		setMenuItemSelected(builder,
				"SetAssociationRoleNameVisible",
				(((IERRelationshipPresentation) associationPresentation)
					.getRoleNameVisibility()));

		setMenuItemSelected(builder,
				"SetERRelationshipRoleMultiVisible",
				(((IERRelationshipPresentation) associationPresentation)
					.getMultiplicityVisibility()));

        // The menu is flattened once so that nested items can be found by command.
        MenuElement[] elements = getAllMenuElements(builder);  

        // For relationships that are not many-to-many, the six property items act as two radio
        // groups. All are cleared first, then one kind and one multiplicity are checked.
        if ( !((ERRelationship)element).isMultiToMulti()) {
        	List<JMenuItem> items = new ArrayList<JMenuItem>();
        	items.add(
        		findMenuItem(elements,
        				"SetERRelationshipProperty%Identifying"));
        	items.add(
        		findMenuItem(elements,
        				"SetERRelationshipProperty%NonIdentifying"));
        	items.add(
        		findMenuItem(elements,
        				"SetERRelationshipProperty%0orMore"));
        	items.add(
        		findMenuItem(elements,
        				"SetERRelationshipProperty%1orMore"));
        	items.add(
        		findMenuItem(elements,
        				"SetERRelationshipProperty%0or1"));
        	items.add(
        		findMenuItem(elements,
       				"SetERRelationshipProperty%Constant"));
       	
        	for (JMenuItem item : items) {
            	item.setSelected(false);  
            }
        	
	        if (((ERRelationship) element).isIdentifying()) {
	        	findMenuItem(elements,
		        		"SetERRelationshipProperty%Identifying").setSelected(true);
	        }
	        else if (((ERRelationship) element).isNonIdentifying()) {
	        	findMenuItem(elements,
	        		"SetERRelationshipProperty%NonIdentifying").setSelected(true);
	        }
	        
	        // The multiplicity is read from connection 1 of the relationship. "0..*", "1..*" and
	        // "0..1" map to their own items, and any other string, such as "1", checks Constant.
	        SimpleERRelationshipEnd sEnd = new SimpleERRelationshipEnd(
					null,
					(ERRelationshipEnd) ((ERRelationship) element).getConnection(1)); 
			String multiplicityRangeStr = sEnd.getMultiplicityRangeString();

	        if (multiplicityRangeStr.equals("0..*")) {
	        	findMenuItem(elements,
        			"SetERRelationshipProperty%0orMore").setSelected(true);
	        }
	        else if (multiplicityRangeStr.equals("1..*")) {
	        	findMenuItem(elements,
        			"SetERRelationshipProperty%1orMore").setSelected(true);	        	
	        }
	        else if (multiplicityRangeStr.equals("0..1")) {
	        	findMenuItem(elements,
           			"SetERRelationshipProperty%0or1").setSelected(true);
	        }
	        else {
	        	findMenuItem(elements,
            		"SetERRelationshipProperty%Constant").setSelected(true);
	        }
        }
        
        return builder;
    }

    /**
     * Update navigation menu
     */
	private void updateNavigationMenu(
			PopupMenu popup, final UAssociationEnd end) {
        MenuElement[] mainMenu = getAllMenuElements(popup);
        
        // Update navigation menu
        String navigation = end.getNavigableType();
        
        // These commands carry no '%', so findMenuItem ignores any suffix on the items. The
        // unspecified and none items may be missing from a popup and are checked only when found.
        if (navigation.equals("navigable")) {
            findMenuItem(mainMenu, "SetNavigableType").setSelected(true);
        }
        else if (navigation.equals("non navigable")) {
            findMenuItem(mainMenu, "SetNonNavigableType").setSelected(true);
        }
        else {
            JMenuItem menuItem =
                findMenuItem(mainMenu, "SetUnspecifiedNavigableType");
            if (menuItem != null) {
                menuItem.setSelected(true);
            }
        }
        
        // Update aggregation menu
        UAggregationKind kind = end.getAggregation();
        if (kind.equals(UAggregationKind.AGGREGATE)) {
            findMenuItem(mainMenu, "AggregationAggregate").setSelected(true);
        }
        else if (kind.equals(UAggregationKind.COMPOSITE)) {
            findMenuItem(mainMenu, "AggregationComposite").setSelected(true);
        }
        else {
            JMenuItem menuItem = findMenuItem(mainMenu, "AggregationNone");
            if (menuItem != null) {
                menuItem.setSelected(true);
            }
        }
    }
    
    /**
     * Finds JMenuItem from menuElements tree which has given command as actionCommand.If given
     * menuElements is null or has no given menuItem,this returns null.
     *
     * @param menuElements MenuElement Array which is retrieved from JMenu with getSubElements or getAllMenuElements method.
     * @param command ActionCommand String
     */
    private JMenuItem findMenuItem(MenuElement[] menuElements, String command) {
    	if (menuElements == null || command == null) {
    		return null;
		}
    	
		// A '%' after the first character means an exact match is required. Otherwise each item's
		// command is cut at its first '%', so "Paste" matches an item whose command is
		// "Paste%10.0,20.0". Only the given array is searched, not any submenus.
		boolean hasSeperator = (command.indexOf("%") > 0) ? true : false;
		
		for (int i=0 ; i < menuElements.length ; i++) {
    		if (menuElements[i] instanceof JMenuItem) {
    			JMenuItem item = (JMenuItem)menuElements[i];
    			String menuCommand = item.getActionCommand();
    			
    			if ( !hasSeperator) {
    				menuCommand = menuCommand.split("%")[0];
    			}
    			
    			if (menuCommand.equals(command)) {
    				return item;
    			}
    		}
    	}
    		
    	return null;
    }

    /**
     * Returns whether mode button is currently selected or not.
     * @return true if button correponding to given mode is selected
     */
	@Override
	public boolean isModeSelected(String mode) {
        // Looks only at the top-level toggle buttons of the editor's default toolbar. The first
        // toggle with the command decides, and no match gives false.
        DiagramEditorView editor = getEditor();
        JToolBar bar = ((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        boolean result = false;
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            if (comp instanceof JToggleButton) {
				if ( ( (JToggleButton) comp).getActionCommand().equals(mode)) {
					result = ( (JToggleButton) comp).isSelected();
					break;
				}
			}
		}

        return result;
    }

	@Override
	public void syncModeButtons(String command) {
        DiagramEditorView editor = getEditor();
        
        JToolBar bar = ((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);

            if (comp instanceof JToggleButton) {
            	JToggleButton modeTgButton = (JToggleButton)comp;
            
            	// Four of these toggles are read by isRightAngleMode, isIndependentSync,
            	// isReturnMessageAutomatic and isSetDepth. All six keep their own state instead of
            	// following the current mode.
            	if ( modeTgButton.getActionCommand().equals("diagramview.modetoolbar.lock") ||
                    modeTgButton.getActionCommand().equals("ModifySetCenterPntMode") ||
                	modeTgButton.getActionCommand().equals("diagramview.modetoolbar.right_angle_mode") ||
                    modeTgButton.getActionCommand().equals("diagramview.modetoolbar.independent_synchronization") ||
                    modeTgButton.getActionCommand().equals("diagramview.modetoolbar.return_message_automatic_mode") ||
                    modeTgButton.getActionCommand().equals("diagramview.modetoolbar.set_depth")) {
                    continue;
                }
            	// Every other top-level toggle is selected only when its command equals the given
            	// one.
            	syncButton(command, (JToggleButton) comp);
            } else if(comp instanceof JToolBar) {
                // Nested toolbars are checked only one level deep, and only their PopupToolButton
                // entries.
                JToolBar compB = (JToolBar)comp;
                for(int j=0; j<compB.getComponentCount(); j++) {
                    if(compB.getComponentAtIndex(j) instanceof PopupToolButton)
                        syncToolBarButton(command, (PopupToolButton)compB.getComponentAtIndex(j));
                }
            }
        }
    }

    private void syncToolBarButton(String command, PopupToolButton button) {
        // A popup tool button is matched by the name of its first ToolAction listener, or by its
        // action command when it has none.
        ToolAction toolAction = getCommandListener(button);
        String commandName = null;
        if (toolAction != null) {
            commandName = (String)toolAction.getValue(Action.NAME);
        }
        else {
            commandName = button.getActionCommand();
        }
        setButtonSelection(commandName, command, button);
    }

    private ToolAction getCommandListener(AbstractButton button) {
        ToolAction result = null;
        // The first ToolAction among the listeners wins; the result is null when there is none.
        for(int j=0; j<button.getActionListeners().length; j++) {
            if(button.getActionListeners()[j] instanceof ToolAction) {
                result = (ToolAction)button.getActionListeners()[j];
                break;
            }
        }
        return result;
    }

    private void syncButton(String command, AbstractButton button) {
        setButtonSelection(button.getActionCommand(), command, button);
    }

    private void setButtonSelection(String name, String command, AbstractButton tb) {
		// Border and selection are changed only when they differ from the target, with the border
		// compared by identity to the shared static borders.
		if (name.equals(command)) {
		     
			// Ensure that button is updated.
			if (tb.getBorder() != selectedBorder ||
			      !tb.isSelected()) {
			     
			     // トライアルではボーダーを変更しないようにする
			     if(!AppContext.trialMode) {
			     tb.setBorder(selectedBorder);
			     }
			tb.setSelected(true);
			}
		}
		else {
			// Deselect all.
			if (tb.getBorder() != normalBorder ||
			    tb.isSelected()) {
			    
			     // トライアルではボーダーを変更しないようにする
			    if(!AppContext.trialMode) {
			    tb.setBorder(normalBorder);
			}
			tb.setSelected(false);
			}
		}
    }

	@Override
	public void setMenuItemSelected(
            PopupMenu popupMenu,
            String actionCommand,
            boolean selected) {
        // Searches the flattened menu, so nested items are found as well. A missing item or a null
        // popup is ignored.
        MenuElement mainMenu[] = getAllMenuElements(popupMenu);
        JMenuItem frmenu = findMenuItem(mainMenu, actionCommand);
        if (frmenu != null) {
            frmenu.setSelected(selected);
        }
    }

	@Override
	public void setMenuItemVisible(
            PopupMenu popupMenu,
            String actionCommand,
            boolean visible) {
        // Uses the same flattened search as setMenuItemSelected, changing visibility instead of
        // selection.
        MenuElement mainMenu[] = getAllMenuElements(popupMenu);
        JMenuItem frmenu = findMenuItem(mainMenu, actionCommand);
        if (frmenu != null) {
            frmenu.setVisible(visible);
        }
    }

	private MenuElement[] getAllMenuElements(PopupMenu popupMenu) {
    	if (popupMenu == null) {
    		return null;
    	}
		
		ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement[] allMenus = plafMenu.getSubElements();

        // allMenus grows inside the loop and its length is re-read each time, so appended items
        // are visited too and every level gets flattened. Example: a popup whose submenu A holds
        // a1 and a2 yields [A, a1, a2]. Popup containers themselves are not listed.
        for(int i = 0 ; i < allMenus.length ; i++){
            MenuElement[] meunitem = allMenus[i].getSubElements();
            if(meunitem.length > 0){
                for(int j = 0 ; j < meunitem.length ; j++){
                    allMenus = concatElements(allMenus, meunitem[j].getSubElements());
                }
            }
        }
      
        return allMenus;
    }
    
    /**
     * Builds a new array holding A's elements followed by B's; neither input array is changed.
     */
    private MenuElement[] concatElements(MenuElement[] arrayA, MenuElement[] arrayB) {      
    	MenuElement[] arrayC = new MenuElement[arrayA.length + arrayB.length];
    	
    	for (int i=0 ; i < arrayA.length ; i++) {
    		arrayC[i] = arrayA[i];
    	}
    	for (int i=0 ; i < arrayB.length ; i++) {
    		arrayC[i + arrayA.length] = arrayB[i];
    	}
    	
    	return arrayC;
    }

    /**
     * Update Paste menu
     */
	@Override
	public void updatePasteMenu(PopupMenu popupMenu, MouseEvent event) {
        if (popupMenu == null) {
            return;
        }

        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();

        DiagramEditorView editor = getEditor();
        
        double worldX, worldY;
        
        // The click is converted to model coordinates and appended to the Paste command, for
        // example "Paste%120.5,80.0", so the paste action receives the click position.
        worldX = editor.getViewport().toModelX(event.getX());
        worldY = editor.getViewport().toModelY(event.getY());

        MenuElement[] menuElements = plafMenu.getSubElements();
        
        String actName = "Paste";
        // The search covers only the popup's top level. Because "Paste" has no '%', an earlier
        // suffix is ignored and the item is found again on each update.
        JMenuItem menuItem =
        	findMenuItem(menuElements, actName);
        
        if (menuItem != null) {
        	// Put the click position into the command.
        	String value =
        		new StringBuffer().append(String.valueOf(worldX))
        		.append(",")
        		.append(String.valueOf(worldY))
        		.toString();
        	
        	setMenuItemCommand(
        		menuItem,
        		new StringBuffer().append(actName)
        		.append("%")
        		.append(value)
        		.toString());
        }
    }

    /**
     * アクションリスナを削除して、新しいアクションリスナを登録します。
     */
	@Override
	public void setMenuItemCommand(JMenuItem menuItem, String newCommand) {
        // Every existing listener is removed so the old command can no longer fire. Removing the
        // item's action also clears its text and mnemonic, so both are put back.
        String text = menuItem.getText();
        int mnemonic = menuItem.getMnemonic();
        ActionListener[] listeners = menuItem.getActionListeners();
        for (int i = 0; i < listeners.length; i++) {
            menuItem.removeActionListener(listeners[i]);
        }
        menuItem.setText(text);
        menuItem.setMnemonic(mnemonic);
        
        // The new listener and the action command carry the same string.
        ToolAction listener = new ToolAction(newCommand);
        menuItem.setActionCommand(newCommand);
        
        menuItem.addActionListener(listener);
    }

	@Override
	public void setRightAngleMode(boolean value) {
        DiagramEditorView editor = getEditor();
        
        JToolBar bar =
        	((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        // Sets the first top-level toggle with the right-angle command; nothing happens when the
        // toolbar has none.
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.right_angle_mode")) {
                    ((JToggleButton) comp).setSelected(value);
                    break;
                }
            }
        }
    }

	@Override
	public boolean isRightAngleMode() {
        DiagramEditorView editor = getEditor();

        JToolBar bar = ((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        // Stays false when the toolbar has no right-angle toggle.
        boolean result = false;
        
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.right_angle_mode")) {
                    result = ((JToggleButton) comp).isSelected();
                    break;
                }
            }
        }

        return result;
    }

	@Override
	public void setIndependentSync(boolean value) {
        DiagramEditorView editor = getEditor();
        JToolBar bar = ((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();
        // Sets the first top-level toggle with the independent-synchronization command, or does
        // nothing when there is none.
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.independent_synchronization")) {
                    ((JToggleButton) comp).setSelected(value);
                    break;
                }
            }
        }
    }

	@Override
	public boolean isIndependentSync() {
        DiagramEditorView editor = getEditor();
        
        JToolBar bar =
        	((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        // Returns false when no matching top-level toggle exists.
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.independent_synchronization")) {
                    return ((JToggleButton) comp).isSelected();
                }
            }
        }

        return false;
    }

	@Override
	public DiagramViewInfo getViewInfo() {
    	return viewInfo;
    }

	@Override
	public void updateMindmapTemplateMenu(PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = ResourceUiFactory.findMenu(
                mainMenu,
                "diagramview.popupmenu.mindmap_change_template");
        if (frmenu != null) {
            frmenu.removeAll();
            // The submenu is rebuilt from the full template list each time. Each command ends with
            // the template's list index, for example "ApplyTemplateFromDgm%0" for the first
            // template.
            List templates = MindmapStyleTemplate.getAllTemplates();
            addTemplateItems(templates, frmenu);
        }
    }

	private void addTemplateItems(
            List templates, JMenuItem frmenu) {
        if (templates.isEmpty()) {
            frmenu.add(createNoneItem());
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            MindmapStyleTemplate template =
                (MindmapStyleTemplate) templates.get(i);
            JMenuItem item = ResourceUiFactory.createActionMenuItem(
                    template.getName(),
                    "ApplyTemplateFromDgm%" + i,
                    null);
            frmenu.add(item);
        }
    }

	@Override
	public void updateRiskMenu(USimpleState state, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        JMenuItem frmenu = findMenu(
                mainMenu, "diagramview.popupmenu.simple_state_remove_risk");
        frmenu.removeAll();
        // Each command ends with the risk's position in the list returned for the state.
        List risks = SimpleRisk.getRisksFromSimpleState(state);
        if (risks.size() > 0) {
            for (int i = 0; i < risks.size(); i++) {
                UModelElement risk = (UModelElement) risks.get(i);
                JMenuItem mi = createMenuItem(risk.getNameString(), "com.fenralia.judebiz.control.DeleteRiskFromSimpleState%risk" + new Integer(i).toString());
                frmenu.add(mi);
            }

        }
        else {
            frmenu.add(createNoneItem());
        }
    }

	@Override
	public JToolBar getTemplatePalette() {
        // Returns null when the template palette was not created.
        return templatePalette;
    }

	@Override
	public void setTemplateTab(int tabIndex) {
        // The editor's toolbar is treated as the template palette. -1 clears its selection, and
        // any other index selects that tab.
        GridMetrics templates = (GridMetrics) getEditor().getToolBar();
        if (tabIndex == -1) {
            templates.clearSelection();
        }
        else {
            templates.setSelectedAt(tabIndex, true);
        }
    }

	public void onFinish() {
    }

    @Override
	public void setBackgroundColor(Color color) {
        ( (PrintableDiagram) canvas).setBackground(color);
    }

	@Override
	public void updateERAttributeMenus(EREntity owner, PopupMenu popupMenu) {
    	// Primary keys and the other attributes fill two separate submenus, taken from the
    	// entity's two lists.
    	MenuElement[] menues =
    		((JPopupMenu) ((ColorMenuHost) popupMenu).getPopupMenu())
    			.getSubElements();
        
        addAttributeItems(
        		findMenu(menues, "diagramview.popupmenu.delete_primary_key_of_er_entity"),
        		owner.getPrimaryKeys());

        addAttributeItems(
        		findMenu(menues, "diagramview.popupmenu.delete_attribute_of_er_entity"),
        		owner.getNonPrimaryKeys());
    }
    
	private void addAttributeItems(JMenuItem frmenu, List attributes) {
    	// Delete all items.
        frmenu.removeAll();

        Iterator iterator = attributes.iterator();

        while (iterator.hasNext()) {
        	ERAttribute attribute = (ERAttribute) iterator.next();
            String name = getAttributeLabel(attribute);
			// The command index is the attribute's position in its owner's whole feature list, not
			// its position in this submenu. Example: features [id, name, code] with id as the
			// primary key give DeleteFromModel%attribute0 in the key menu, and %attribute1 and
			// %attribute2 in the other menu.
			List list = attribute.getOwner().getStructuralFeatures();
			int index = list.indexOf(attribute);
            JMenuItem mi =
            	createMenuItem(name,
            			"DeleteFromModel%attribute" + index);
            
			frmenu.add(mi);
        }
        
        // The none item is added after the loop, only when the list was empty.
        if (attributes.isEmpty()) {
            frmenu.add(createNoneItem());
        }
    }

    /**
     * ER subtype's discriminator attribute menu refresh.
     */
	@Override
	public void updateSubtypeMenu(ERSubtypeRelationship subtype, PopupMenu popupMenu) {
        ColorMenuHost menu = (ColorMenuHost) popupMenu;
        JPopupMenu plafMenu = (JPopupMenu) menu.getPopupMenu();
        MenuElement mainMenu[] = plafMenu.getSubElements();
        
        JMenuItem frmenu = findMenu(
                mainMenu,
                "diagramview.popupmenu.er_subtype_relaionship.set_discriminator_attribute");
        
        frmenu.removeAll();
        
        // Choices come from the supertype entity's features. Index 0 is the unspecified entry, so
        // feature i gets suffix i + 1; features [a, b], for example, give attribute0 for
        // unspecified, attribute1 for a and attribute2 for b.
        List features =
        	((EREntity) subtype.getSupertype()).getStructuralFeatures();
        
        if (features.size() > 0) {
            JMenuItem mi =
            	createMenuItem(getMessage("diagramview.popupmenu.unspecified.label"),
        				"SetDiscriminatorAttribute%attribute0",
        				null,
        				"CheckBoxMenuItem");
            
            // Exactly the current discriminator is checked, compared by identity; when there is no
            // discriminator, unspecified is checked.
            mi.setSelected( (subtype.getDiscriminatorAttribute() == null));
            frmenu.add(mi);
            
            for (int i = 0; i < features.size(); i++) {
                ERAttribute attribute = (ERAttribute) features.get(i);
                String name = getAttributeLabel(attribute);
				mi =
					createMenuItem(
							  name,
                              "SetDiscriminatorAttribute%attribute" + (i + 1),
                              null,
                              "CheckBoxMenuItem");
                mi.setSelected( (subtype.getDiscriminatorAttribute() == attribute));
                frmenu.add(mi);
            }
        } else {
            frmenu.add(createNoneItem());
        }

        MenuElement[] menuElements = getAllMenuElements(popupMenu);  

        // The conclusive pair is found with IconLoader.findMenuItem by command and item name, and
        // the two items are checked as opposites.
        IconLoader.findMenuItem(menuElements,
				"SetSubtypeRelationshipType%isConclusive",
				"isConclusive")
        		.setSelected(subtype.isConclusive());
        IconLoader.findMenuItem(menuElements,
				"SetSubtypeRelationshipType%isNotConclusive",
				"isNotConclusive")
				.setSelected(!subtype.isConclusive());

    }

    /**
     * Logical models show the attribute name and physical models show the physical name; any other
     * model type gives an empty label.
     */
    private String getAttributeLabel(ERAttribute attribute) {
        String name = "";
        if ("Logical Model".equals(((UERDiagram) viewInfo.getDiagram()).getModelType())) {
            name = attribute.getNameString();
        }
        else if ("Physical Model".equals(((UERDiagram) viewInfo.getDiagram()).getModelType())) {
            name = getPhysicalAttributeName(attribute);
        }
        return name;
    }

    private String getPhysicalAttributeName(ERAttribute attribute) {
        SimpleERAttribute simpleAttr =
                (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute);
        // The third alias is used as the label. When it is empty, the attribute name is shown in
        // parentheses, for example "(Customer)".
        String phase = simpleAttr.getAlias3();
        if ("".equals(phase)) {
            return "(" + attribute.getNameString() + ")";
        }
        else {
            return phase;
        }
    }

	@Override
	public boolean isReturnMessageAutomatic() {
        DiagramEditorView editor = getEditor();
        
        JToolBar bar =
        	((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        boolean result = false;
        
        // Returns false when no top-level toggle has the automatic return message command.
        for (int i = 0; i < bar.
                getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.return_message_automatic_mode")) {
                    result = ((JToggleButton) comp).isSelected();
                    break;
                }
            }
        }

        return result;
    }

	@Override
	public void updateDiagramMenu(UDiagram diagram, PopupMenu popupMenu) {
		// Only ER diagrams have menu state to refresh here; other diagrams are ignored.
		if (diagram instanceof UERDiagram) {
			updateERDiagramMenu((UERDiagram) diagram, popupMenu);
		}
	}

	private void updateERDiagramMenu(UERDiagram diagram, PopupMenu popupMenu) {
        MenuElement[] menuElements = getAllMenuElements(popupMenu);

        String commandName = null;
        String itemName = null;
        
        // Checks the item for the current model type, and then the item for the current notation,
        // each found by command and item name in the flattened menu.
        if ("Physical Model".equals(diagram.getModelType())) {
        	commandName = "SetERDiagramModelTypeFromDiagramEditor%Physical Model";
        	itemName = "Physical Model";
        }
        else if ("Logical Model".equals(diagram.getModelType())) {
        	commandName = "SetERDiagramModelTypeFromDiagramEditor%Logical Model";
        	itemName = "Logical Model";
        }
        
        JMenuItem menuItem =
        	IconLoader.findMenuItem(menuElements, commandName, itemName);
        
        if (menuItem != null) {
        	menuItem.setSelected(true);
        }
		
        if ("IDEF1X".equals(diagram.getNotation())) {
        	commandName = "SetERDiagramNotationFromDiagramEditor%IDEF1X";
        	itemName = "IDEF1X";
        }
        else if ("IE".equals(diagram.getNotation())) {
        	commandName = "SetERDiagramNotationFromDiagramEditor%IE";
        	itemName = "IE";
        }
        
		menuItem =
			IconLoader.findMenuItem(menuElements, commandName, itemName);
        
        if (menuItem != null) {
        	menuItem.setSelected(true);
        }
	}

	@Override
	public boolean isSetDepth() {
        DiagramEditorView editor = getEditor();
        
		JToolBar bar =
			((ToolBarWrapper) editor.getDefaultHandler()).getToolBar();

        boolean result = false;
        
        // Returns false when no top-level toggle has the set-depth command.
        for (int i = 0; i < bar.getComponentCount(); i++) {
            Component comp = bar.getComponentAtIndex(i);
            
            if (comp instanceof JToggleButton) {
                if (((JToggleButton) comp).getActionCommand()
                        .equals("diagramview.modetoolbar.set_depth")) {
                    result = ((JToggleButton) comp).isSelected();
                    break;
                }
            }
        }

        return result;
    }
	
	private boolean isReadOnlyDiagram(DiagramViewInfo viewInfo) {
		// Read from the diagram itself, not from a flag on the view info.
		return viewInfo.getDiagram().isReadOnly();
	}
	
	/**
	 * True only in edition "J" for flowchart activity diagrams and composite structure diagrams,
	 * which OpenDiagramEditorCommand opens there with their popup only. Those get an empty tool
	 * palette.
	 */
	private boolean isJudeMode() {
		return (ResourceManager.getEdition().equals("J")) &&
		(ActivityDiagramUtil.isFlowChart(viewInfo.getDiagram())
				|| viewInfo.getDiagram().getDiagramType().equals("CompositeStructure Diagram"));
	}
	
	/**
	 * These static accessors give other classes the frame's private canvas, its scroll refresh,
	 * its editor and its template palette.
	 */
	public static ViewCanvas getCanvas(DiagramViewFrame diagramViewFrame) {
		return diagramViewFrame.canvas;
	}
	
	public static void refreshView(DiagramViewFrame diagramViewFrame) {
		diagramViewFrame.updateScrollBars();
	}
	
	public static DiagramEditorView getEditorOf(DiagramViewFrame diagramViewFrame) {
		return diagramViewFrame.getEditor();
	}
	
	public static GridMetrics getTemplatePaletteOf(DiagramViewFrame diagramViewFrame) {
		return diagramViewFrame.templatePalette;
	}
}
