/*
 * Opens a diagram in an editor view and sets up its interaction modes. The target comes from
 * setViewInfo, either directly or through openEditor and openDiagramByHash, which find the diagram
 * among the current project's diagrams by hash code. execute then either reuses an editor already
 * showing the same diagram object, when multiple editors are disabled, or builds a
 * DiagramEditorView. The new view's mode set depends on its read-only state, the edition and the
 * diagram type, and is assembled by createPopupModes or createEditingModes, applyDnDMode and
 * createKeyActions. The session's command handler is stopped while the editor is set up and
 * restarted before execute returns normally.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.CollaborationDiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.CompositeStructureDiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DefaultSelectionMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramPopupMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.DirectEditingMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ERDiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MessageModifyMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MindMapDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MindMapMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveFeatureMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.MoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.PluralMoveMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.RelationMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ResizeMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.ResizeSwimlaneMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.SequenceDiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jcontrol.mode.StateChartDiagramDnDMode;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.AbstractDiagramView;
import unnamed.ActivityDiagramUtil;
import unnamed.AppContext;
import unnamed.AtlieTags;
import unnamed.CollectionAccessor;
import unnamed.ConfigProperties;
import unnamed.CoordinateMapper;
import unnamed.DimensionProvider;
import unnamed.DiagramEditorView;
import unnamed.KeyActionMap;
import unnamed.KeyListenerBase;
import unnamed.MessageView;
import unnamed.MindMapUtil;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.ToolAction;
import unnamed.ElementUtil;

public class OpenDiagramEditorCommand extends AbstractEditorOpenCommand {

	/**
	 * Target of execute. It stays null until setViewInfo runs or a hash lookup succeeds, and
	 * execute falls back to createViewInfo while it is still null.
	 */
	private DiagramViewInfo viewInfo;

	/**
	 * Result of execute: the reused or newly built editor. It keeps its earlier value when execute
	 * returns before assigning it.
	 */
	public DiagramEditorView editor;

	@Override
	public void openEditor(Object obj) {
		// Objects that are not diagrams are ignored. The hash round-trips through a decimal
		// string: for example, hashCode 12345 becomes "12345" and is parsed back to 12345.
		if (obj instanceof UDiagram) {
			openDiagramByHash(Integer.toString(obj.hashCode()));
		}
	}
	
	
	public void openDiagramByHash(String diagramHash){	
        ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(document); // To confine SimpleUMLUtil in the relevant store.

		// Integer.valueOf throws NumberFormatException for a non-numeric string, and this method
		// does not catch it.
		int hash = Integer.valueOf(diagramHash);

		List<UDiagram> diagrams = SimpleUmlUtil.getSimpleUml(ElementUtil.getModel(document)).getDiagrams(true);

		// The first diagram whose hashCode equals the parsed value wins. When none matches,
		// viewInfo keeps whatever it held before.
		for (UDiagram diagram : diagrams) {
			if (diagram.hashCode() == hash) {
				DiagramViewInfo info = new DiagramViewInfo(diagram,
						new CoordinateMapper());
				setViewInfo(info);
				break;
			}
		}
	}	
	
	
	
	
	/**
	 * @param info
	 *            The view info to set.
	 */
	public void setViewInfo(DiagramViewInfo info) {
		viewInfo = info;
	}

	public void execute() {
		// createViewInfo returns null in this class. Without setViewInfo or a matched hash,
		// execute therefore exits at the next check, before the command handler is stopped.
		if (viewInfo == null) {
			// Create View Info
			viewInfo = createViewInfo();
		}
		if (viewInfo == null) {
			return;
		}

		// Camera
		if (viewInfo.getCamera() == null) {
			// A view info with no camera gets a default CoordinateMapper, so the editor built
			// below receives a non-null camera.
			viewInfo.setCamera(new CoordinateMapper());
		}
		// Edit begin
		AppContext.sessionManager.stopCommandHandler();
		// From here on, the command handler is stopped. The reuse branch restarts it before its
		// return, and the normal and caught-exception paths restart it after the catch blocks.
		try {
			// Initialize mode.
			AppContext.sessionManager.setCurrentMode(AppContext.sessionManager.getSavedMode());
			// Mode
			boolean isRotate = AppContext.viewPreferences
					.getBooleanWithDefault("basic.editor.do_auto_pan_to_show");
			// DiagramMode.setEnabled is a static call, so the auto-pan preference applies to the
			// DiagramMode class as a whole rather than to this editor alone.
			JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode.setEnabled(isRotate);

			// Already same view is open
			boolean isMultiEditor = AppContext.viewPreferences.getBooleanWithDefault("basic.allow_multi_editor");
			// When multiple editors are not allowed, an editor already open for the same diagram
			// object is brought forward and reused instead of opening a second one.
			if (!isMultiEditor) {
				// The lookup compares diagrams by object identity, so two distinct diagram objects
				// always get separate editors even if their content matches.
				DiagramEditorView found = findEditor(viewInfo.getDiagram());
				if (found != null) {
					// When reusing an editor, only its window is activated; its modes, listeners
					// and scroll position are left as they were.
					registerEditor(found);
					AppContext.sessionManager.startCommandHandler();
					editor = found;
					return;
				}
			}
			// Window layout
			DimensionProvider dp = AppContext.sessionManager.getProjectPane().getPalette();

			// Create editor panel and canvas.
			editor = new DiagramEditorView(viewInfo, dp);
			editor.refreshView();
			// Read-only diagrams get only the popup and default selection modes, so no editing,
			// key-action or drag-and-drop manager is installed.
			if (editor.getDiagram2().isReadOnly()) {
				editor.getStyle().setModes(createPopupModes(editor));
			} else {
				// The combined condition holds only for edition "J" together with a mind map,
				// composite structure, ER or flow-chart diagram. Those diagrams get a single popup
				// mode with clicks disabled; every other case gets the full editing set.
				if (ResourceManager.getEdition().equals("J") && (!ResourceManager.getEdition().equals("J") || MindMapUtil.isMindMap(viewInfo.getDiagram())
						|| viewInfo.getDiagram().getDiagramType()
								.equals("CompositeStructure Diagram")
						|| viewInfo.getDiagram().getDiagramType().equals(
								"ER Diagram")
						|| ActivityDiagramUtil.isFlowChart(viewInfo.getDiagram()))) {
					// Popup menu only
					CollectionAccessor mngr = editor.getStyle();
					DiagramPopupMode m = createPopupMode();
					m.setClickEnabled(false);
					m.initialize(editor);
					mngr.setModes(new KeyListenerBase[] { m });
				} else {
					List list = createEditingModes(editor);

					// The drag-and-drop manager is initialized against the editor here but is not
					// part of the list passed to setModes.
					applyDnDMode(editor);

					editor.getStyle().setModes(
							(KeyListenerBase[]) list
									.toArray(new KeyListenerBase[0]));
				}
			}

			AppContext.sessionManager.addEditor((AbstractDiagramView) editor);

			// Attach
			Project prj = AppContext.recentHistory.getCurrentProject();
			editor.attachProjectListener(prj);
			editor.onActivate();

			// To be the default mode
			AppContext.modeManager.setDefaultMode("DefaultSelectionMode");

			// The left above of a diagram is made the edge of a window, and it displays.
			if (
			AppContext.viewPreferences.getBooleanWithDefault("basic.open_dgm_at_coordinate_on_topleft")) {
				editor.scrollToOrigin();
			}

			// Center the root topic of a mind map
			if (MindMapUtil.isMindMap(viewInfo.getDiagram())) {
				boolean showRootAtCenter = AppContext.viewPreferences.getBooleanWithDefault("basic.show_root_at_the_center");
				if (showRootAtCenter) {
					UMindMapDiagram mindMapDiagram = (UMindMapDiagram) viewInfo
							.getDiagram();
					IMMTopicPresentation ppMMTopic = mindMapDiagram.getRoot();
					// A mind map without a root topic is left at its current position.
					if (ppMMTopic != null) {
						editor.centerOn(ppMMTopic);
					}
				}
			}

		} catch (BadTransactionException dum) {
		} catch (Exception ex) {
			// Other failures are reported to the message view, and the handler is still restarted
			// below.
			MessageView.reportException(ex);
		}
		// Edit end
		AppContext.sessionManager.startCommandHandler();
	}

	/**
	 * @return Returns the viewInfo.
	 */
	public DiagramViewInfo createViewInfo() {
		// Fallback target used when none was set. It returns null in this class, which makes
		// execute a no-op.
		return null;
	}

	private KeyListenerBase[] createPopupModes(DiagramEditorView editor) {
		// With a null editor the result is an empty array. Otherwise the popup mode comes first
		// and the default selection mode second, each initialized on the editor.
		List modes = new ArrayList();
		if (editor != null) {
			DiagramMode m = createPopupMode();
			m.initialize(editor);
			modes.add(m);
			m = new DefaultSelectionMode();
			m.initialize(editor);
			modes.add(m);
		}
		return (KeyListenerBase[]) modes.toArray(new KeyListenerBase[modes
				.size()]);
	}

	/**
	 * The popup mode that jude.diagram_popup_mode_manager names, as the editing modes take it; the
	 * plain one when the class can't be made.
	 */
	private DiagramPopupMode createPopupMode() {
		try {
			// Any failure lands in the catch, including a missing key, a class that cannot be
			// loaded, or one that is not a DiagramPopupMode.
			return (DiagramPopupMode) Class.forName(ResourceManager.getJudeMessages()
					.getString("jude.diagram_popup_mode_manager")).newInstance();
		} catch (Exception ex) {
			return new DiagramPopupMode();
		}
	}

	private void applyDnDMode(DiagramEditorView editor) {
		// Chooses a drag-and-drop manager from the diagram's type string and, for most types,
		// applies that type's right-angle preference to this editor. A type that matches no branch
		// gets nothing, and a mind map gets its manager without a right-angle setting.
		UDiagram diagram = editor.getDiagram2();

		// Class Diagram
		if (diagram.getDiagramType().equals(
				"Class Diagram")) {
			ConfigProperties rsc = ResourceManager.getJudeMessages();
			// With no message resources, a class diagram gets neither a manager nor the
			// right-angle setting.
			if (rsc != null) {
				try {
					// If loading or instantiating the configured class fails, the stack trace is
					// printed. The right-angle preference is skipped as well, because it sits
					// inside the same try.
					Class classManager = Class
							.forName(rsc
									.getString("jude.class_diagram_drag_and_drop_mode_manager"));
					DiagramMode manager = (DiagramMode) classManager
							.newInstance();
					manager.initialize(editor);

					boolean rightAngle = AppContext.viewPreferences
							.getBooleanWithDefault("uml.class_diagram.right_angle");
					AppContext.modeManager.setRightAngle(editor, rightAngle);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// Object Diagram
		else if (diagram.getDiagramType().equals(
				"Object Diagram")) {
			DiagramMode manager = new DiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.object_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// UseCase Diagram
		else if (diagram.getDiagramType().equals(
				"UseCase Diagram")) {
			DiagramMode manager = new DiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.usecase_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// StateDiagram
		else if (diagram.getDiagramType().equals(
				"StateChart Diagram")) {
			DiagramMode manager = new StateChartDiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.state_chart_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// ActivityDiagram
		else if (diagram.getDiagramType().equals(
				"Activity Diagram")) {
			ConfigProperties rsc = ResourceManager.getJudeMessages();
			if (rsc != null) {
				try {
					Class classManager = Class
							.forName(rsc
									.getString("jude.activity_diagram_drag_and_drop_mode_manager"));
					DiagramMode manager = (DiagramMode) classManager
							.newInstance();
					manager.initialize(editor);

					boolean rightAngle;
					// Flow charts go through this activity branch but read their own preference.
					// For example, a flow chart uses uml.flow_chart.right_angle instead of
					// uml.activity_diagram.right_angle.
					if (!ActivityDiagramUtil.isFlowChart(diagram)) {
						rightAngle = AppContext.viewPreferences
								.getBooleanWithDefault("uml.activity_diagram.right_angle");
					} else {
						rightAngle = AppContext.viewPreferences
								.getBooleanWithDefault("uml.flow_chart.right_angle");
					}
					AppContext.modeManager.setRightAngle(editor, rightAngle);

					// The synchronization-independence preference is applied only to activity
					// diagrams and flow charts, and only after the manager loaded successfully.
					boolean independent = AppContext.viewPreferences
							.getBooleanWithDefault("basic.activity_synchronization_independent");
					AppContext.modeManager.setActivitySynchronizationIndependent(
							editor, independent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// SequenceDiagram
		else if (diagram.getDiagramType().equals(
				"Sequence Diagram")) {
			DiagramMode manager = new SequenceDiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.sequence_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// CollaborationDiagram
		else if (diagram.getDiagramType().equals(
				"Collaboration Diagram")) {
			DiagramMode manager = new CollaborationDiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.collaboration_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// Component
		else if (diagram.getDiagramType().equals(
				"Component Diagram")) {
			DiagramMode manager = new DiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.component_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// Deployment
		else if (diagram.getDiagramType().equals(
				"Deployment Diagram")) {
			DiagramMode manager = new DiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.deployment_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// CompositeStructureDiagram
		else if (diagram.getDiagramType().equals(
				"CompositeStructure Diagram")) {
			DiagramMode manager = new CompositeStructureDiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.compositestructure_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}
		// ER Diagram
		else if (diagram.getDiagramType().equals("ER Diagram")) {
			DiagramMode manager = new ERDiagramDnDMode();
			manager.initialize(editor);

			boolean rightAngle = AppContext.viewPreferences
					.getBooleanWithDefault("uml.er_diagram.right_angle");
			AppContext.modeManager.setRightAngle(editor, rightAngle);
		}

		// MindMap
		else if (diagram.getDiagramType().equals("MindMap")) {
			DiagramMode manager = new MindMapDnDMode();
			manager.initialize(editor);
		}
	}

	private List createEditingModes(DiagramEditorView editor) {
		// The returned list is built in this order: the key-action map, direct editing, default
		// selection, the five configured managers, relation mode, and then the type-specific
		// extras.
		List list = new ArrayList();
		// Accelerate key
		list.add(createKeyActions(editor.getViewMap(), editor.getDiagram2()));
		// Direct edit
		list.add(new DirectEditingMode(editor.getViewMap()));
		// Selection
		list.add(new DefaultSelectionMode());

		// Drag and drop
		ConfigProperties rsc = ResourceManager.getJudeMessages();
		if (rsc != null) {
			// The five configured classes load one after another inside one try. If, say, the
			// resize manager fails, the move, plural-move and popup managers already added stay,
			// while resize and move-feature are dropped.
			try {
				Class classManager;

				classManager = Class.forName(rsc
						.getString("jude.move_mode_manager"));
				// Each configured class name must name a subtype of the cast type; otherwise the
				// ClassCastException is caught like a load failure.
				MoveMode moveManager = (MoveMode) classManager.newInstance();
				list.add(moveManager);

				classManager = Class.forName(rsc
						.getString("jude.plural_move_mode_manager"));
				PluralMoveMode pluralMoveManager = (PluralMoveMode) classManager
						.newInstance();
				list.add(pluralMoveManager);

				classManager = Class.forName(rsc
						.getString("jude.diagram_popup_mode_manager"));
				DiagramPopupMode dragAndDropManager = (DiagramPopupMode) classManager
						.newInstance();
				list.add(dragAndDropManager);

				classManager = Class.forName(rsc
						.getString("jude.resize_mode_manager"));
				ResizeMode resizeManager = (ResizeMode) classManager
						.newInstance();
				list.add(resizeManager);

				classManager = Class.forName(rsc
						.getString("jude.move_feature_mode_manager"));
				MoveFeatureMode moveFeatureManager = (MoveFeatureMode) classManager
						.newInstance();
				list.add(moveFeatureManager);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Relation with
		list.add(new RelationMode());

		// Message change with
		if (editor.getDiagram2() instanceof USequenceDiagram) {
			// Message modification is offered only on sequence diagrams.
			list.add(new MessageModifyMode());
		}

		// Resize
		if (editor.getDiagram2() instanceof UActivityDiagram) {
			// Swimlane resizing is added only for activity diagrams, and its class is loaded from
			// configuration like the managers above.
			try {
				Class classManager = Class
						.forName(rsc
								.getString("jude.resize_swimlane_mode_manager"));
				ResizeSwimlaneMode swimlaneManager = (ResizeSwimlaneMode) classManager
						.newInstance();
				list.add(swimlaneManager);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// for MindMap
		if (MindMapUtil.isMindMap(editor.getDiagram2())) {
			MindMapMode manager = new MindMapMode(editor.getViewMap());
			list.add(manager);
		}

		// Only entries that are DiagramMode instances get initialize(editor) here; the other
		// entries are used as constructed.
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof DiagramMode) {
				DiagramMode mngr = (DiagramMode) obj;
				mngr.initialize(editor);
			}
		}
		return list;
	}

	private void registerEditor(DiagramEditorView editor) {
		AppContext.sessionManager.activateWindow(editor);
	}

	private DiagramEditorView findEditor(UDiagram model) {
		List editors = AppContext.sessionManager.getDiagramEditors();
		// Each registered diagram editor is cast to DiagramEditorView. The method returns null
		// when no open editor shows this exact diagram object.
		for (Iterator it = editors.iterator(); it.hasNext();) {
			DiagramEditorView editor = (DiagramEditorView) it.next();
			if (editor.getDiagram2() == model) {
				return editor;
			}
		}
		return null;
	}

	private KeyActionMap createKeyActions(Map viewMap, UDiagram diagram) {

		// Every shortcut goes through bindKeyStroke, so a missing or unparsable key string leaves
		// that action unbound without any error.
		KeyActionMap map = new KeyActionMap();
		// Start editing of a name.
		addMappedKeyAction(map, viewMap,
				"diagramview.action.start_editing_node.key",
				"StartEditingNode");
		// For ATELIER
		if (AtlieTags.isActivityClassDiagram(diagram)) {
			// Classes tagged for the Atelier extension bind the attribute and method keys to tool
			// actions named by class, rather than to actions from the view map.
			addConfiguredKeyAction(
					map,
					"diagramview.popupmenu.attribute.key", //$NON-NLS-1$
					new ToolAction(
							"JP.co.obnevio.caddies.jomt.extension.atelier.control.CreateProperty")); //$NON-NLS-1$
			addConfiguredKeyAction(
					map,
					"diagramview.popupmenu.method.key", //$NON-NLS-1$
					new ToolAction(
							"JP.co.obnevio.caddies.jomt.extension.atelier.control.CreateUserMethod")); //$NON-NLS-1$
		}
		// ER Diagram ->
		else if (diagram instanceof UERDiagram) {
			addMappedKeyAction(map, viewMap,
					"diagramview.popupmenu.create_attribute_for_er_entity.key",
					"CreateERAttribute");
			// The primary-key variant of attribute creation is fixed to Ctrl+K, which becomes
			// meta+K on macOS, instead of being read from resources. The view map's action is
			// reused when the map has one.
			String toolKey = "CreateERAttribute%pk";
			Action action = (Action) viewMap.get(toolKey);
			if (action == null) {
				action = new ToolAction(toolKey); //$NON-NLS-1$
			}
			bindKeyStroke(map, action, "control released K");
		}
		// <- ER Diagram
		else {
			// All other diagrams bind the plain attribute and method creation actions.
			addMappedKeyAction(map, viewMap,
					"diagramview.popupmenu.attribute.key",
					"CreateAttribute");
			addMappedKeyAction(map, viewMap,
					"diagramview.popupmenu.method.key",
					"CreateMethod");
		}
		// Enter Key pressed
		addMappedKeyAction(map, viewMap,
				"diagramview.action.dgm_editor_pressed_enter.key",
				"DgmEditorPressedEnter");
		// Default selection
		addMappedKeyAction(map, viewMap,
				"diagramview.action.default_selection_mode.key",
				"DefaultSelectionMode");
		// font bold
		addMappedKeyAction(map, viewMap,
				"diagramview.action.toggle_font_bold.key",
				"ToggleFontBold");
		// font italic
		addMappedKeyAction(map, viewMap,
				"diagramview.action.toggle_font_italic.key",
				"ToggleFontItalic");

		// Move up
		addMappedKeyAction(map, viewMap,
				"diagramview.action.dgm_editor_move_up.key",
				"DgmEditorMoveUp");

		// Move down
		addMappedKeyAction(map, viewMap,
				"diagramview.action.dgm_editor_move_down.key",
				"DgmEditorMoveDown");

		// Only the "T" edition gets the delete-from-model shortcut.
		if(ResourceManager.getEdition().equals("T")){
			// Ctrl + D
			addDeleteKeyAction(viewMap, map);
		}
		return map;
	}

	private void addDeleteKeyAction(Map viewMap, KeyActionMap map) {
		String toolKey = "DeleteFromModel";
		// The view map's action is reused when present; otherwise a ToolAction is created with the
		// same name.
		Action action = (Action) viewMap.get(toolKey);
		if (action == null) {
			action = new ToolAction(toolKey); //$NON-NLS-1$
		}

		bindKeyStroke(map, action, "control released D"); //$NON-NLS-1$
	}

	private void addMappedKeyAction(KeyActionMap map, Map viewMap,
			String prefKey, String tool) {
		// The view map may lack the tool, in which case a null action is passed on unchanged.
		Action action = (Action) viewMap.get(tool);
		addConfiguredKeyAction(map, prefKey, action);
	}

	private void addConfiguredKeyAction(KeyActionMap map, String prefKey,
			Action action) {
		// The keystroke text is read from the diagram-editor message resources under prefKey.
		String key = ResourceManager.getDiagramEditorMessages().getString(prefKey);
		bindKeyStroke(map, action, key);
	}

	private void bindKeyStroke(KeyActionMap map, Action action, String key) {
		if (key != null) {
			// On macOS, the first "control" becomes "meta" and the first "DELETE" becomes
			// "BACK_SPACE". For example, "control released D" turns into "meta released D".
			if (ResourceManager.isMacOs()) {
				key = key.replaceFirst("control", "meta").replaceFirst("DELETE", "BACK_SPACE"); //$NON-NLS-2$
			}
			// KeyStroke.getKeyStroke returns null for a string it cannot parse, and such keys are
			// skipped.
			KeyStroke stroke = KeyStroke.getKeyStroke(key);
			if (stroke != null) {
				map.putAction(stroke, action);
			}
		}
	}
}
