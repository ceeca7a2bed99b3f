/*
 * Turns mouse, key, wheel and cell-editor events on the project tree into selection changes, popup
 * menus, rename edits and commands. The tree is reached only through treeController, and every
 * popup menu is fetched by key from menuBuilder and prepared on it before showing, so both setters
 * must run before events arrive. setTreeController also registers this object for the editor's
 * stop and cancel events. Presses and releases keep two selection lists so a right-button press
 * does not lose a multi-selection. Renaming runs from F2 through startRename to commitName, which
 * sends a ModifyNameCommand; other actions build CommandEvents for the inherited executeCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ModifyNameCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramsFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPropertyViewCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import unnamed.ElementKey;
import unnamed.CommandEvent;
import unnamed.ResourceManager;
import unnamed.SelectionCommand;
import unnamed.JTreeViewAdapter;
import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.AliasView;
import unnamed.PopupMenu;
import unnamed.SelectableView;
import unnamed.AppContext;
import unnamed.Command;
import unnamed.ConflictTreeNode;
import unnamed.PresentationRef;
import unnamed.CoordinateMapper;
import unnamed.CommandDispatcher;
import unnamed.MouseButtonUtil;
import unnamed.ModelTreeCellRenderer;

public class ProjectViewMode extends JomtMode implements CellEditorListener {

	/**
	 * Tree view behind every selection, hit-test, editing and scrolling call in this mode; it is
	 * null until setTreeController runs.
	 */
	public SelectableView treeController;

	/**
	 * Source of every popup menu, looked up by key, and of the active view checked on a double
	 * click.
	 */
	public DiagramViewPanel menuBuilder;

	/**
	 * Selection as it stood at the last release; a later press restores it when the press's own
	 * selection is a subset of it.
	 */
	private List lastSelection = new ArrayList();

	/**
	 * Selection copied at each press and handed to lastSelection at the following release.
	 */
	private List currentSelection = new ArrayList();

	/**
	 * While true, mousePressed leaves its event unconsumed.
	 */
	private boolean pending;

	/**
	 * Armed by an Enter press and required by the Enter release that opens diagrams, so a release
	 * without a press seen here does nothing; editing stop or cancel clears it.
	 */
	private boolean enterPressed = false;

	public void setMenuBuilder(DiagramViewPanel model) {
		this.menuBuilder = model;
	}

	public void mousePressed(MouseEvent e) {
		if (CommandDispatcher.busy)
			return;

		Object[] panels = treeController.getSelectedPaths();

		if (panels == null)
			return;

		currentSelection.clear();
		for (int i = 0; i < panels.length; i++) {
			currentSelection.add(panels[i]);
		}

		// マウス右クリックにより選択状態が失われた場合
		if (lastSelection.containsAll(currentSelection)) {
			// Example: with {A, B} selected at the last release, a right press on B can leave only
			// {B}, a subset, so {A, B} is put back; an empty current selection is also a subset
			// and restores the old one.
			treeController.setSelectedPaths(lastSelection);
		}

		// A press during a rename cancels the edit and turns tree editing off; the cancel still
		// commits the typed name, since editingCanceled calls commitName.
		if (treeController.isEditing()) {
			treeController.getCellEditor().cancelCellEditing();
			treeController.setTreeEditable(false);
		}

		if(!isPending()){
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {

		// The press's selection becomes the baseline for the next press; a release over empty
		// space drops that baseline as well as the visible selection.
		lastSelection.clear();
		lastSelection.addAll(currentSelection);

		if (treeController.getPathForLocation(e.getX(), e.getY()) == null) {
			treeController.clearSelection();
			treeController.repaint();
			lastSelection.clear();
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (CommandDispatcher.busy) {
			return;
		}

		// ダブルクリック
		if (e.getClickCount() >= 2) {
			// Any click count of two or more opens the element and skips the popup handling below.
			handleDoubleClick(e);
			return;
		}

		// 該当ノードがない場合は再描画のみ
		Object node = treeController.getPathForLocation(e.getX(), e.getY());
		if (node == null) {
			treeController.repaint();
			return;
		}

		// A left click is left to the tree's own selection; only a popup click goes on.
		if (MouseButtonUtil.isLeftButtonClick(e)) {
			return;
		}
		if(!MouseButtonUtil.isPopupClick(e)){
			return;
		}
		// A node's label is used when it has one, otherwise its presentation, which is how mind
		// map topic nodes are reached.
		Object element = treeController.getNodeLabel(node);
		if (element == null) {
			element = treeController.getNodePresentation(node);
		}
		boolean showed = false;
		// A popup on a node already in the selection keeps the whole selection; otherwise the node
		// replaces it, or is added to it when shift or the modifier is held.
		Object[] panels = treeController.getSelectedPaths();
		if (panels != null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] == node) {
					showPopupMenu(element, e);
					showed = true;
					break;
				}
			}
		}


		if (!showed) {
			if (!MouseButtonUtil.isModifierHeld(e) && !e.isShiftDown()) {
				treeController.clearSelection();
			}

			treeController.addSelectionPath(node);
			showPopupMenu(element, e);
		}

	}

	/**
	 * True when each node has no label and a mind map topic presentation; an empty array also
	 * gives true.
	 */
	public boolean allMindMapTopics(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (treeController.getNodeLabel(elements[i]) != null)
				return false;
			if (!(treeController.getNodePresentation(elements[i]) instanceof IMMTopicPresentation))
				return false;
		}
		return true;
	}
	
	/**
	 * True when each node's label is a tagged value; an empty array also gives true.
	 */
	public boolean allTaggedValues(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (!(treeController.getNodeLabel(elements[i])instanceof UTaggedValue ))
				return false;
		}
		return true;
	}

	public void showPopupMenu(Object element, MouseEvent e) {

		
		// Type-specific menus appear only for a single selection, and an element matching no
		// branch gets none; a multi-selection of only topics or only tagged values gets no menu,
		// any other mix gets the default menu.
		if(treeController.getSelectedPaths().length==1){
			if (element instanceof UPackage) {
				UPackage aPackage = (UPackage) element;
				PopupMenu model = null;
				// The schema check comes first, so a schema package gets the schema menu even when
				// it is a model.
				SimplePackage p = (SimplePackage)SimpleUmlUtil.getSimpleUml(aPackage);
				if (p.isSchema()) {
					model = menuBuilder.getItem("projectview.popupmenu.schema");
				} else if (element instanceof UModel) {
					// The project's current model has its own menu; isOnline picks between the
					// full and the offline variant here and in the branches below.
					if (element == ElementUtil.getCurrentModel()) {
						if(isOnline())					
							model = menuBuilder.getItem("projectview.popupmenu.project_model");
						else 
							model = menuBuilder.getItem("projectview.popupmenu.project_model.offline");
					} else if (p instanceof SimpleModel) {
						SimpleModel m = (SimpleModel) p;
						if (m.isERModel()){
							// Edition "J" always gets the offline ER model menu, whatever the
							// login state.
							if(ResourceManager.getEdition().equals("J")){
								model = menuBuilder
								.getItem("projectview.popupmenu.ermodel.offline");
							}else{
								if (isOnline()) {
									model = menuBuilder
											.getItem("projectview.popupmenu.ermodel");
								} else {
									model = menuBuilder
											.getItem("projectview.popupmenu.ermodel.offline");
								}
							}
						}							
						else if (m.isERDomainModel()) {
							model = menuBuilder
									.getItem("projectview.popupmenu.er_domain_model");
						} else {
							if (isOnline()) {
								model = menuBuilder							
										.getItem("projectview.popupmenu.model");
							} else {
								model = menuBuilder							
										.getItem("projectview.popupmenu.model.offline");
							}
						}
					}
				}else if (element instanceof USubsystem) {
					if (isOnline()) {
						model = menuBuilder
								.getItem("projectview.popupmenu.subsystem");
					} else {
						model = menuBuilder
								.getItem("projectview.popupmenu.subsystem.offline");
					}
				} else {
					if (isOnline()) {
						model = menuBuilder
								.getItem("projectview.popupmenu.package");						
					} else {
						model = menuBuilder
								.getItem("projectview.popupmenu.package.offline");
					}
				}
	
				// The chosen menu is prepared on menuBuilder with this package before showMenu
				// pops it up.
				menuBuilder.showPackage(aPackage, model);
				menuBuilder.refreshObservable(aPackage, model);
	
				menuBuilder.showItem(model);
	
				showMenu(model, e);
			} else if (element instanceof UClassifier) {
				showClassifierMenu((UClassifier) element, e);
			} else if (element instanceof UAttribute) {
				if (element instanceof ERAttribute) {
					PopupMenu model = menuBuilder.getItem("projectview.popupmenu.er_attribute");
	
					showMenu(model, e);
				} else {
					PopupMenu model = menuBuilder.getItem("projectview.popupmenu.attribute");
	
					showMenu(model, e);
				}
			} else if (element instanceof UAssociationEnd) {
				// ER relationship ends get no menu, yet the part menu is still refreshed with
				// them; for other ends the refresh runs after the menu has been shown.
				if (!(element instanceof ERRelationshipEnd)) {
					showMenu(menuBuilder.getItem("projectview.popupmenu.part"), e);
				}
				menuBuilder.refreshObservable((UModelElement) element, menuBuilder.getItem("projectview.popupmenu.part"));
			} else if (element instanceof UOperation) {
				PopupMenu model = menuBuilder.getItem("projectview.popupmenu.operation");
				menuBuilder.showItem(model);
				showMenu(model, e);
			} else if (element instanceof UDiagram) {
				PopupMenu model = null;
				// The diagram type string picks the menu; only mind map and ER diagrams get an
				// extra preparation call, and unknown types fall to the generic diagram menu.
				if (((UDiagram) element).getDiagramType().equals("UseCase Diagram")) {
					model = menuBuilder.getItem("projectview.popupmenu.usecase_diagram");
				} else if (((UDiagram) element).getDiagramType().equals("MindMap")) {
					model = menuBuilder.getItem("projectview.popupmenu.mindmap_diagram");
					menuBuilder.showObservable((IExObservable) element, model);
				} else if (((UDiagram) element).getDiagramType().equals("ER Diagram")) {
					model = menuBuilder.getItem("projectview.popupmenu.er_diagram");
					menuBuilder.showDiagram((UDiagram) element, model);
				} else if (((UDiagram) element).getDiagramType().equals("Activity Diagram")) {
					model = menuBuilder.getItem("projectview.popupmenu.activity_diagram");
				} else if (((UDiagram) element).getDiagramType().equals("Class Diagram")) {
					model = menuBuilder.getItem("projectview.popupmenu.class_diagram");
				} else {
					model = menuBuilder.getItem("projectview.popupmenu.diagram");
				}
	
				menuBuilder.refreshObservable((UDiagram) element, model);
	
				showMenu(model, e);
	
			} else if (element instanceof IMMTopicPresentation) {
				IMMTopicPresentation topic = (IMMTopicPresentation) element;
	
				PopupMenu model = menuBuilder.getItem("projectview.popupmenu.mindmap_topic");
				menuBuilder.showPresentation(topic, model);
				menuBuilder.refreshObservable(topic, model);
				showMenu(model, e);
			} else if(element instanceof UTaggedValue && ((UTaggedValue)element).getInvTaggedValue()instanceof UUseCase){
				showMenu(menuBuilder.getItem("projectview.popupmenu.usecase_description"), e);
			}
		}else if(allMindMapTopics(treeController.getSelectedPaths())){
			
		}else if(allTaggedValues(treeController.getSelectedPaths())){
			
		}else{
			showMenu(menuBuilder.getItem("projectview.popupmenu.default"), e);
		}
	}

	public void showClassifierMenu(UClassifier element, MouseEvent e) {
		PopupMenu model = null;
		if (element instanceof UUseCase) {
			// A use case whose "create_description" tagged value exists, with the description
			// preference on, gets the menu for an existing description; otherwise it gets the
			// plain use case menu.
			UTaggedValue taggedValue=  SimpleModelElement.getTaggedValue((UUseCase)element,"create_description");
			boolean showUCDescritpionSwitch = AppContext.viewPreferences.getBooleanWithDefault("jude.usecaseDescritpion.support");
			if(taggedValue!=null && showUCDescritpionSwitch){
				model = menuBuilder.getItem("projectview.popupmenu.usecase_description_created");
			}else{
				model = menuBuilder.getItem("projectview.popupmenu.usecase");
			}
			
			menuBuilder.showClassifier(element, model);
		} else if (element instanceof UComponent) {
			// Components and artifacts share one menu.
			model = menuBuilder.getItem("projectview.popupmenu.component");
			menuBuilder.showClassifier(element, model);
		} else if (element instanceof UArtifact) {
			model = menuBuilder.getItem("projectview.popupmenu.component");
			menuBuilder.showClassifier(element, model);
		} else if (element instanceof UNode) {
			model = menuBuilder.getItem("projectview.popupmenu.node");
			menuBuilder.showClassifier(element, model);
		} else if (element instanceof EREntity) {
			model = menuBuilder.getItem("projectview.popupmenu.er_entity");
			menuBuilder.showClassifier(element, model);
		} else {
			// Remaining classifiers split between the domain and the class menu.
			if (SimpleClassifier.isDomain(element)) {
				model = menuBuilder.getItem("projectview.popupmenu.domain");
			} else {
				model = menuBuilder.getItem("projectview.popupmenu.class");
			}
			menuBuilder.showClassifier(element, model);
		}

		menuBuilder.refreshObservable(element, model);
		menuBuilder.showItem(model);
		menuBuilder.showItem(model);

		showMenu(model, e);
	}

	public void showMenu(PopupMenu model, MouseEvent e) {
		// The popup opens at the click point, in the coordinates of the component that got the
		// click.
		model.showPopup(e.getComponent(), e.getX(), e.getY());
	}

	public void handleDoubleClick(MouseEvent e) {
		// In an alias view, a double click on a text presentation or a comment first opens the
		// selection dialog for it; openElement then runs in every case.
		if (menuBuilder.getActiveView() instanceof AliasView) {
			PresentationRef ref = ((AliasView) menuBuilder.getActiveView()).getPresentationRefAt(e.getX(), e.getY());
			IUPresentation p =  ref.getPresentation();
			if ((p != null && p instanceof ITextPresentation) || ref.getElement() instanceof UComment) {
				executeCommand(ref);
			}
		}
		openElement(e);
	}
	
	private void executeCommand(PresentationRef ref){
		System.out.println("");
		// The dialog's parent frame is the component of the project pane's wrapper.
		ElementKey key = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
		Command command = new SelectionCommand((JFrame) key.getComponent());
		((SelectionCommand)command).addElement(ref);
		((SelectionCommand)command).showDialog();
	}


	private void openElement(MouseEvent e) {
		// Uses the same label-or-presentation lookup as mouseClicked.
		Object paths = treeController.getPathForLocation(e.getX(), e.getY());
		if (paths == null) {
			treeController.repaint();
			return;
		}

		Object node = treeController.getNodeLabel(paths);
		if (node == null) {
			node = treeController.getNodePresentation(paths);
		}
	
		if (node instanceof UDiagram) {
			UDiagram diagram = (UDiagram) node;
	
			// A diagram opens in an editor and then also shows its properties.
			DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateMapper());
	
			OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
			command.setViewInfo(info);
	
			executeCommand(new CommandEvent(e.getSource(), e.getID(),
					"OpenDiagramEditor", command,
					e.getModifiers()));
	
			openPropertyView(e, (UModelElement) node);
		} else if (node instanceof UClassifier || node instanceof UAttribute
				|| node instanceof UOperation || node instanceof UPackage) {
			openPropertyView(e, (UModelElement) node);
			treeController.repaint();
		} else if (node instanceof IMMTopicPresentation) {
			// A mind map topic is opened by its id.
			OpenModelFromPrjCommand command = new OpenModelFromPrjCommand();
			command
					.setElementId(((IMMTopicPresentation) node).getId());
	
			executeCommand(new CommandEvent(e.getSource(), e.getID(),
					"OpenModelFromPrj", command,
					e.getModifiers()));
		}
		else if(node instanceof UTaggedValue){
			// Tagged values send the description editor event with no command object attached.
			executeCommand(new CommandEvent(e.getSource(), e.getID(),
			        "OpenUCDescriptionEditor", null, e
			                .getModifiers()));
		}
	}

	public void openDiagramsFromProject(KeyEvent e) {
		OpenDiagramsFromPrjCommand command = new OpenDiagramsFromPrjCommand();
		executeCommand(new CommandEvent(e.getSource(), e.getID(),
				"OpenDiagramsFromPrj", command,
				e.getModifiers()));
	}

	private void openPropertyView(InputEvent e, UModelElement element) {

		OpenPropertyViewCommand command = new OpenPropertyViewCommand();
		command.setElement(element);
		executeCommand(new CommandEvent(e.getSource(), e.getID(),
				"openPropertyView", command,
				e.getModifiers()));
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent event) {
		// The menu shortcut mask is the platform's shortcut key, Control or Command, and is what
		// the delete shortcut checks.
		int modifiers = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (event.getKeyCode() == KeyEvent.VK_F2) {
			startRename(event);
			event.consume();
		} else if ((event.getModifiers() & modifiers) != 0
				&& event.getKeyCode() == KeyEvent.VK_D) {
			deleteModelFromProject(event);
			event.consume();
		} else if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			// Enter only arms the flag; the diagrams open on release in keyReleased.
			enterPressed = true;
		}

	}

	
	public void deleteModelFromProject(KeyEvent e) {
		DeleteModelFromPrjCommand command = new DeleteModelFromPrjCommand();
		executeCommand(new CommandEvent(e.getSource(), e.getID(),
				"DeleteModelFromPrj", command,
				e.getModifiers()));
	}

	public void keyReleased(KeyEvent event) {
		// The superclass handles the release first, before the Enter check.
		super.keyReleased(event);
		if (event.getKeyCode() == KeyEvent.VK_ENTER && enterPressed) {
			enterPressed = false;
			openDiagramsFromProject(event);
		}
	}
	/*
	 * 選択ノードの名前編集を開始する。TaggedValue、ERRelationshipEnd、
	 * ERドメインモデルは改名しない。
	 */
	private void startRename(KeyEvent event) {
		// The rename target is the first non-root selected node, as chosen by getSelectedPath.
		final TreePath selectedPath = (TreePath) getSelectedPath();
		if (selectedPath == null)
			return;

		Object lastPathComp = selectedPath.getLastPathComponent();
		// Only conflict tree nodes are checked for the excluded kinds, and their user object is
		// cast to a PresentationRef.
		if (lastPathComp instanceof ConflictTreeNode) {
			PresentationRef ref = (PresentationRef) ((ConflictTreeNode) lastPathComp).getUserObject();
			if (ref != null && ref.getElement() instanceof UTaggedValue)
				return;
			if (ref != null && ref.getElement() instanceof ERRelationshipEnd)
				return;
			if (ref != null
					&& ref.getElement() instanceof UModel
					&& ((SimpleModel) SimpleUmlUtil.getSimpleUml(ref.getElement()))
							.isERDomainModel())
				return;
		}

		// The cast needs the controller to be a JTreeViewAdapter wrapping a JTree.
		JTree tree = (JTree) ((JTreeViewAdapter) treeController).getComponent();

		tree.setEditable(true);
		tree.startEditingAtPath(selectedPath);
	}

	public void editingCanceled(ChangeEvent e) {
		enterPressed = false;
		// Canceling and stopping an edit both commit the editor's text.
		commitName(e);
		// Both branches need isShowId(), so the refresh runs whenever ids are shown, whatever the
		// name setting.
		if(!isShowName() && isShowId()) 
			refreshRenderer();    	
    	else if(isShowName() && isShowId())
    		refreshRenderer();
		treeController.repaint();
	}

	private void refreshRenderer() {
		TreeCellRenderer renderer = treeController.getCellRenderer();		
		Object selectPath = treeController.getSelectionPath();
		Object value = null;        	
		// Only a missing selection changes anything, turning icons back on.
		if(selectPath==null && (renderer instanceof ModelTreeCellRenderer))
				((ModelTreeCellRenderer)renderer).setShowIcon(true);
	}

	public void editingStopped(ChangeEvent e) {
		// A stopped edit takes the same path as a canceled one.
		editingCanceled(e);
	}

	private void commitName(ChangeEvent e) {
		String name="";
		TreeCellRenderer renderer = treeController.getCellRenderer();
		DefaultCellEditor editor = (DefaultCellEditor) e.getSource();
		final TreePath path = (TreePath) getSelectedPath();

		Object selectPath = null;
		// With no selection, icons are hidden and nothing is renamed.
		if (path == null) {
			if(renderer instanceof ModelTreeCellRenderer){
				((ModelTreeCellRenderer)renderer).setShowIcon(false);
			}
			return;
		}else if (!(treeController.getNodeLabel(path) instanceof UModelElement)){
			return;
		}
		else if(treeController.getNodeLabel(path) instanceof ERRelationshipEnd){
			return;
		}
		else if(treeController.getNodeLabel(path) instanceof UModel &&
				((SimpleModel)SimpleUmlUtil.getSimpleUml((UModel)treeController.getNodeLabel(path))).isERDomainModel()){
			return;
		}

		Object node = treeController.getNodeLabel(path);
		UModelElement element = (UModelElement) node;
		
		
		// Icons come back on for a node that will be renamed.
		if(renderer instanceof ModelTreeCellRenderer){
			((ModelTreeCellRenderer)renderer).setShowIcon(true);
		}

		// Created through a public factory method, so a subclass can supply its own
		// ModifyNameCommand.
		ModifyNameCommand command = createRenameCommand();
		name = editor.getCellEditorValue().toString();
		
		// When names and ids are both shown, a name-editable element drops everything through the
		// first colon, so "C1:Order" becomes "Order"; text without a colon stays whole, since
		// indexOf gives -1 and the substring starts at 0.
		if(isShowName() && isShowId() && isNameEditable(element)){
    		name = name.substring(name.indexOf(":") +1);
    	}
		// With ids only, empty text keeps the element's current name.
		if(!(isShowName()) && isShowId()) {
    		if (name == null || name.equals(""))
    		name = element.getNameString();
    	}
		
		command.setNewText(name);
		command.setTarget(element);
		command.setSkipModelEdit(true);

		command.setSource("FromTree");
		// The event carries id 0 and no modifiers, as it comes from the editor and not from an
		// input event.
		executeCommand(new CommandEvent(e.getSource(), 0,
				"ModifyNameFromPrj", command, 0));
	}

	public ModifyNameCommand createRenameCommand() {
		return new ModifyNameCommand();
	}

	/**
	 * Returns the first selected path whose last node is a DefaultMutableTreeNode other than the
	 * root; paths ending in other node types are skipped, and null comes back when nothing is
	 * selected or nothing fits.
	 */
	private Object getSelectedPath() {
		Object[] paths = treeController.getSelectedPaths();
		if (paths == null) {
			return null;
		}

		for (int i = 0; i < paths.length; i++) {
			TreePath treePath = (TreePath) paths[i];
			Object last = treePath.getLastPathComponent();
			if (last instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) last;
				if (node.isRoot()) {
					continue;
				}
				return treePath;
			}

		}
		return null;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		Point p = e.getPoint();
		p = new Point(p);
		// Pixels to scroll are scroll amount times wheel rotation times 20, negative when
		// scrolling up.
		p.y = e.getScrollAmount() * e.getWheelRotation() * 20;
		Rectangle rect = treeController.getVisibleRect2();

		// These are the rows at the top and bottom edges of the visible area.
		int currRow = treeController.getClosestRowForLocation(rect.x, rect.y);
		int endRow = treeController.getClosestRowForLocation(rect.x,
				rect.y + rect.height);

		// With one row in view there is no row span to divide by, so nothing scrolls.
		if (currRow == endRow) {
			return;
		}

		// Estimated row height: a 200-pixel view spanning rows 10 to 20 gives 20, so a 3-unit step
		// down (p.y 60) targets row 20 + 60/20 = 23, just past the bottom.
		int rowWidth = (int) rect.getHeight() / (endRow - currRow);
		int row;
		if (p.y > 0) {
			row = endRow + (p.y / rowWidth);
		} else {
			row = currRow + (p.y / rowWidth);
		}

		// The target is clamped to the tree's first and last rows.
		if (row < 0) {
			row = 0;
		}
		if (row > treeController.getRowCount2() - 1) {
			row = treeController.getRowCount2() - 1;
		}
		treeController.scrollToRow(row);

	}

	private boolean isShowName() {
		// A missing preference counts as showing names.
		if (AppContext.viewPreferences.getStringWithDefault(
		"view.tree.show_name") == null)
		return true;		
	return AppContext.viewPreferences.getBooleanWithDefault(
	"view.tree.show_name");
	}

	private boolean isShowId() {
		return AppContext.viewPreferences.getBooleanWithDefault(
		"view.tree.show_id");
	}
	
	/**
	 * True for use cases and for classifiers that are none of the listed kinds; only these lose an
	 * id prefix in commitName.
	 */
	public static boolean isNameEditable(UModelElement element) {
		if ((element instanceof UUseCase) || 
			((element instanceof UClassifier) && (!(element instanceof UArtifact) && 
				!(element instanceof UClassifierInState) && 
				!(element instanceof UClassifierRole) && 
				!(element instanceof UComponent) && 
				!(element instanceof UDataType) && 
				!(element instanceof UNode) && 
				!(element instanceof USignal) && 
				!(element instanceof USubsystem)))) {
			return true;
		}
		return false;
	}


	public void setTreeController(SelectableView treeController) {
		this.treeController = treeController;
		// This registration is how editingStopped and editingCanceled get called, so the
		// controller must already have its cell editor.
		treeController.getCellEditor().addCellEditorListener(this);
	}
	
	private boolean isOnline() {		
		// Only editions "P" and "E" with no logged-in user count as offline; every other edition
		// is online regardless of login.
		if((ResourceManager.getEdition().equals("P") ||
				ResourceManager.getEdition().equals("E"))
				&& AppContext.loginState.loginUser == null)
			return false;		
		return true;
	}


	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isPending() {
		return pending;
	}
}
