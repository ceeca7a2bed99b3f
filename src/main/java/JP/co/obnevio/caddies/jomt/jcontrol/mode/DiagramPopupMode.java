/*
 * Turns input on a diagram canvas into context menus and view navigation: right-click popups,
 * right-button drag scrolling, control right-drag zooming, wheel scroll or zoom, and under some
 * conditions a double-click shortcut to the property view. mouseClicked hit-tests the click and
 * routes to createMultiSelectPopup for the current multi-selection, or to showPopupForPresentation
 * for one presentation or the bare diagram. Both pick a named PopupMenu from the editor by
 * presentation kind, diagram type and preferences, set item states through setMenuOption and
 * applyMenuOption, then show it. mousePressed seeds dragAnchor, dragStartY and startScale, which
 * mouseDragged then advances.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenHyperlinkCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenPropertyViewCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ZoomInViewCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ZoomOutViewCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ZoomViewCommand;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IConnectorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IForkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJoinPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IQualifierBoxPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStubStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.CanvasView;
import unnamed.ActivityDiagramUtil;
import unnamed.CommandEvent;
import unnamed.ComponentWrapper;
import unnamed.CoordinateMapper;
import unnamed.CursorCommand;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.HyperlinkUtil;
import unnamed.IconHolder;
import unnamed.MMTopicUtil;
import unnamed.MindMapUtil;
import unnamed.MouseButtonUtil;
import unnamed.PopupMenu;
import unnamed.PresentationUtils;
import unnamed.ArrowStyleUtil;
import unnamed.ProjectViewIcons;
import unnamed.ResourceManager;
import unnamed.ResourceUiFactory;
import unnamed.StereotypeUtils;
import unnamed.ColorMenuHost;

/**
 * ポップアップメニューを起動するモードを実装します。
 */
public class DiagramPopupMode extends DiagramMode {

    //ドラッグスクロール用
    private int dragStartY = 400;
    /**
     * Viewport scale captured when the popup button is pressed and again after each scroll step of
     * a drag. zoomViewBy multiplies this base rather than the current scale, so a control-drag
     * zoom is measured from one fixed starting point instead of compounding on every event.
     */
    private double startScale = 1.0;
    /**
     * Null whenever no popup-button drag is under way, and plain drags return early in
     * mouseDragged in that state. While a drag runs it refers to dragOrigin, so each setLocation
     * moves that one shared Point instead of allocating a new one per event.
     */
    private Point dragAnchor = null;
    /**
     * Reused on every scrollViewBy call: both coordinates are overwritten with the pixel delta
     * divided by the view scale before the vector is handed to the editor's scrollBy.
     */
    private Vec2d scrollOffset = new Vec2d();
    /**
     * Backing Point for dragAnchor; it lives as long as this mode and is only repositioned, never
     * replaced.
     */
    private Point dragOrigin = new Point();

    /**
     * Read once when the class is initialised and shared by all instances, so a later change to
     * this preference is not picked up here. isDomainStereotypeName consults it to decide whether
     * the "domain" stereotype counts as an icon stereotype.
     */
    private static boolean usePackageIconDomainBaseClass = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.use_package_icon_domain_base_class");

    /**
     * When false, a left double-click with the edition equal to "J" opens the property view in
     * mouseClicked instead of falling through to the popup checks; popup handling itself does not
     * read this flag.
     */
    private boolean clickEnabled = true;

    /**
     * These public static Class fields cache presentation classes for createMultiSelectPopup. Each
     * stays null until first needed, is then filled by loadClass from its fully qualified name,
     * and is shared by every instance afterwards. Because containsClass and allOfClass compare
     * exact runtime classes, each name must be the concrete presentation class, not an interface.
     */
    public static Class partitionClass;
    public static Class classPresentationClass;
    public static Class componentClass;
    public static Class nodeClass;
    public static Class objectClassClass;
    public static Class objectSelectClass;
    public static Class objectInstanceClass;
    public static Class interactionFragmentClass;
    public static Class stateClass;
    public static Class combinedFragmentClass;
    public static Class stateSelectClass;
    public static Class useCaseClass;
    public static Class actionStateClass;
    public static Class objectFlowStateClass;
    public static Class swimLaneClass;
    public static Class erEntityClass;
    public static Class erSubtypeClass;
    public static Class generalizationClass;
    /**
     * This field and the six after it are loaded only inside the no-model branch of
     * createMultiSelectPopup, so they stay null until that branch reaches their test.
     */
    public static Class linePresentationClass;
    public static Class mmTopicPresentationClass;
    public static Class mmEdgePresentationClass;
    public static Class mmLinkPresentationClass;
    public static Class mmBoundaryPresentationClass;
    public static Class textPresentationClass;
    public static Class rectPresentationClass;

    /**
     * Callers flip this to switch the left double-click shortcut; the flag is read on every click,
     * so the change applies from the next click.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * マウスがクリックされた際のイベントハンドラ
     */
    public void mouseClicked(MouseEvent event) {
        // Runs before the popup filter so the double-click path does not depend on popup
        // detection. It needs a left click, a disabled click flag, the edition "J" and a click
        // count of at least two, and it returns without building any menu.
        if (MouseButtonUtil.isLeftButtonClick(event) && !clickEnabled) {
            // The edition is compared as a string; a count of two or more also covers triple
            // clicks, each of which opens the property view again.
            if (ResourceManager.getEdition().equals("J") &&
                    event.getClickCount() >= 2) {
                openPropertyView(event);
                return;
            }
        }
        // 右クリックでないかあるいはShiftが押されていればポップアップは展開しない
        if (!MouseButtonUtil.isPopupClick(event) || event.isShiftDown()) {
            return;
        }
        // Even a middle-button event that passed the popup test above is dropped here.
        if (MouseButtonUtil.isMiddleButtonEvent(event)) {
            return;
        }

        // Hit rectangle around the pointer, built once and reused for picking figures and, on some
        // paths, for reselecting the area, so both steps use the same bounds.
        Rectangle rangeRect = getHitRect(event);

        // ハイパーリンクアイコン上であればハイパーリンク用のポップアップを表示します。
        if (showCustomizePopup(event)) {
            // A hyperlink-icon menu, when shown, replaces every other popup for this click;
            // showCustomizePopup returns false in all other cases so the normal flow continues.
            return;
        }
        
        // 指定した領域の機能単位図形を取得します。
        List selections = diagramCanvas.pickItems(rangeRect, 1,true);
        
        // 現在選択されている要素を取得します。
        List selectedList = diagramCanvas.getItemsAt(1);
        
        // Three outcomes: nothing picked gives the diagram popup; a picked figure while more than
        // one item is selected goes through the multi-selection checks; otherwise a single-figure
        // or diagram menu is chosen below.
        if (selections != null && !selections.isEmpty()) {
            if (selectedList != null && selectedList.size() > 1) {
                // The shallowest picked figure stands for what was clicked, since pickItems may
                // return several overlapping figures.
                ExtensionPointFigure leadFigure = findShallowest(selections);
            	// Right-clicking a figure outside the current selection discards that selection
            	// and selects what lies in the hit rectangle, so the menu that follows refers to
            	// the clicked area rather than to items selected earlier.
            	if(!selectedList.contains(leadFigure)){
                	editor.onClose();
                	editor.selectInArea(rangeRect, 1, true);
                }
            	// A true result shows one menu for the whole selection; false shows the menu of
            	// the first picked figure, as happens for ER subtype lines of one relationship or
            	// an interface shown with its partners.
            	if (isFirstSelected(leadFigure, selections)) {
                    showPopupForList(event, selectedList);
                } else {
                    // The first picked figure, not leadFigure, supplies the single menu here.
                    showPopupForPresentation(event, (ExtensionPointFigure) selections.get(0));
                }
            } else {
                // onClose runs before either branch below, as it also does before selectInArea in
                // the reselection path above.
                editor.onClose();
            	// With the edition "J", the negated edition test inside the parentheses is false,
            	// so in effect mind maps, composite structure diagrams, ER diagrams and flowcharts
            	// get the diagram popup even though a figure lies under the pointer. Every other
            	// case selects the hit area and uses its first selected item.
            	if (ResourceManager.getEdition().equals("J") &&
            			(!ResourceManager.getEdition().equals("J")
            					|| MindMapUtil.isMindMap(editor.getDiagram2())
            					|| editor.getDiagram2().getDiagramType().equals("CompositeStructure Diagram")
                                || editor.getDiagram2().getDiagramType().equals("ER Diagram")
                                || ActivityDiagramUtil.isFlowChart(editor.getDiagram2()) )) {
            		showPopupForPresentation(event, null);
            	} else {
            		// Reselects by area instead of reusing the pick, then reads the resulting
            		// selection; an empty selection falls back to the diagram popup.
            		editor.selectInArea(rangeRect, 1, true);
            		selectedList = diagramCanvas.getSelectedItems();
            		if (selectedList != null && selectedList.size() > 0) {
            			showPopupForPresentation(event, (ExtensionPointFigure)selectedList.get(0));
            		} else {
                		showPopupForPresentation(event, null);
            		}
            	}
            }
        } else {
            // Nothing lies under the pointer, so the diagram-level menu is shown.
            showPopupForPresentation(event, null);
        }
    }

    /**
     * Shows a menu listing the hyperlinks of the figure under the pointer, picked with mask 512 as
     * openHyperlink also does. Returns false, leaving mouseClicked to continue, when nothing is
     * picked, when the editor holds more than one presentation, or when the customize popup tool
     * is missing; true only after the menu is shown.
     */
    private boolean showCustomizePopup(MouseEvent event) {
        Rectangle rangeRect = getHitRect(event);
        // ハイパーリンクアイコン上の図形を取得します。
        List selections = diagramCanvas.pickItems(rangeRect, 512, false);
        if (selections == null || selections.size() == 0) {
            return false;
        }
        // Returning before onClose leaves a multi-presentation selection untouched, so the plural
        // popup logic in mouseClicked still sees it.
        UPresentation[] presentations = super.editor.getPresentations();
        if (presentations != null && presentations.length > 1) {
            return false;
        }
        // The shallowest figure must carry a PresentationRef holder; getHyperlinks receives its
        // presentation directly.
        PresentationRef elementHolder = (PresentationRef) (findShallowest(selections)).getPresentationRef();
        IUPresentation presentation = elementHolder.getPresentation();
        List list = HyperlinkUtil.getHyperlinks(presentation);

        PopupMenu popUpMenu = super.editor.getToolByName("diagramview.popupmenu.customize_popup");
        if (popUpMenu == null) {
            return false;
        }

        // Clears and then selects only this presentation, so commands from the hyperlink menu act
        // on the figure whose icon was clicked.
        super.editor.onClose();
        super.editor.selectPresentation(presentation);
        // The popup is rebuilt each time: removeAll drops the items left from the previous showing
        // before new entries are added.
        JPopupMenu popup = (JPopupMenu) ((ColorMenuHost) popUpMenu).getPopupMenu();
        popup.removeAll();

        addHyperlinkItems(list, popup);
        configureMouseMenu(popUpMenu, event);
        // Shown at the pointer position within the clicked component, after configureMouseMenu has
        // handed the menu and event to the editor.
        popUpMenu.showPopup(event.getComponent(), event.getX(), event.getY());

        return true;
    }
    
    /**
     * Adds one item per hyperlink and then, unless the diagram is read-only or the edition is "J",
     * a separator and an edit entry. A null or empty list adds nothing at all, not even the edit
     * entry.
     */
    private void addHyperlinkItems(List list, JPopupMenu popup) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Hyperlink link = (Hyperlink) list.get(i);
            // The action command carries the list index, so the third link yields
            // "OpenHyperlinkFromIcon%2"; the handler must resolve that index against the same
            // ordering getHyperlinks returned here.
            JMenuItem item = ResourceUiFactory.createActionMenuItem(
                                 link.getDisplayName(), "OpenHyperlinkFromIcon%" + i,
                                 new IconHolder(link.getDisplayIcon()));
            popup.add(item);
        }

        if (super.editor.getDiagram2().isReadOnly() ||
                ResourceManager.getEdition().equals("J")) {
            return;
        }

        popup.addSeparator();
        popup.add(ResourceUiFactory.createActionMenuItem(
                      localize("diagramview.popupmenu.edit_hyperlink.label"),
                      "HyperlinkInfoFromDgm", null));
    }

    /**
     * Looks up a resource string by key; configureReadOnlyItems also uses it to compare action
     * commands.
     */
    public static String localize(String key) {
        return ResourceManager.getInstance().getString(key);
    }

    /**
     * Shows the plural menu for a multi-selection; when no menu is found nothing is shown and the
     * view is not repainted.
     */
    private void showPopupForList(MouseEvent event, List list) {
        PopupMenu popUpMenu = createMultiSelectPopup(event, list);

        if (popUpMenu == null) return;

        configureMouseMenu(popUpMenu, event);

        popUpMenu.showPopup(event.getComponent(), event.getX(), event.getY());

        super.editor.repaintView();
    }

    /**
     * Chooses the menu for a multi-selection in a fixed order: read-only diagram first, then
     * selections with no model element, then diagram type, then the kinds present in the list. All
     * flags are computed up front even where the chosen branch ignores them. Returns whatever
     * getToolByName gives for the chosen name.
     */
    public PopupMenu createMultiSelectPopup(MouseEvent event, List list) {
        PopupMenu popUpMenu = null;
        
        //バーティションが含まれているかどうか
        boolean isContainsPartition = containsClass(list, partitionClass == null ? partitionClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation") : partitionClass);
        // Each flag lazily loads its cached class on first use and asks containsClass whether any
        // picked figure's presentation is exactly that class; subclasses do not count.
        boolean isContainsClassPresentation = containsClass(list, classPresentationClass == null ? classPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation") : classPresentationClass);
        // Component and node presentations share one flag, so either kind selects the same plural
        // component menu.
        boolean isContainsComponentAndNode = (containsClass(list, componentClass == null ? componentClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ComponentPresentation") : componentClass))
                || (containsClass(list, nodeClass == null ? nodeClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.NodePresentation") : nodeClass));
        boolean isContainsObjectClass = containsClass(list, objectClassClass == null ? objectClassClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation") : objectClassClass);
        // Classifier-role and object presentations share one flag, which only the interaction
        // diagram branch reads.
        boolean isContainsObjectSelectAndObjectInstance = containsClass(list, objectSelectClass == null ? objectSelectClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ClassifierRolePresentation") : objectSelectClass)
        			|| containsClass(list, objectInstanceClass == null ? objectInstanceClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectPresentation") : objectInstanceClass);
        
        // Any interaction use, state invariant or combined fragment presentation sets this flag.
        boolean isContainsInteractionFragment = containsClass(list, interactionFragmentClass == null ? interactionFragmentClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.InteractionUsePresentation") : interactionFragmentClass)
								||containsClass(list, stateClass == null ? stateClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.StateInvariantPresentation") : stateClass)
								|| containsClass(list, combinedFragmentClass == null ? combinedFragmentClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation") : combinedFragmentClass);
        
        boolean isContainsStateSelect = containsClass(list, stateSelectClass == null ? stateSelectClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.SimpleStatePresentation") : stateSelectClass);
        boolean isContainsUseCase = containsClass(list, useCaseClass == null ? useCaseClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation") : useCaseClass);

        // Also true for an empty list or when holders are null, so the no-model branch is taken
        // whenever no picked holder carries a model element.
        boolean selectionsWithoutModel = allWithoutModel(list);
        
        boolean isContainsActionState = containsClass(list, actionStateClass == null ? actionStateClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ActionStatePresentation") : actionStateClass);
        boolean isContainsObjectFlowState = containsClass(list, objectFlowStateClass == null ? objectFlowStateClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ObjectFlowStatePresentation") : objectFlowStateClass);
        boolean isContainsSwimLane = containsClass(list, swimLaneClass == null ? swimLaneClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.SwimlanePresentation") : swimLaneClass);
        boolean isContainsERDiagram = containsClass(list, erEntityClass == null ? erEntityClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation") : erEntityClass);
        boolean isContainsERSubtype = containsClass(list, erSubtypeClass == null ? erSubtypeClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.ERSubtypeRelationshipPresentation") : erSubtypeClass);
        boolean isContainsGeneralization = containsClass(list, generalizationClass == null ? generalizationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation") : generalizationClass);
        
        // A mix of class and object-class presentations clears both flags, so such a selection
        // falls through to the subsystem, generalization or generic plural menus in the default
        // branch.
        if (isContainsClassPresentation && isContainsObjectClass) {
            isContainsClassPresentation = false;
            isContainsObjectClass = false;
        }

        // Read-only wins over every other test: the read-only base menu is used whatever is
        // selected.
        if (super.editor.getDiagram2().isReadOnly()) {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.read_only_base_popup");
        } else if (selectionsWithoutModel) {
            // Ordered from narrow to broad and the first matching test decides: exact-class tests
            // come first, then mixed tests such as allMMLinePresentations and allLineOrRect, then
            // the generic no-model menu.
            if (allOfClass(list, linePresentationClass == null ? linePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.LinePresentation") : linePresentationClass)) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_link_popup");
            } else if (allOfClass(list, mmTopicPresentationClass == null ? mmTopicPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation") : mmTopicPresentationClass)) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_mm_topic_popup");
                // Multi-topic menus also hand the selected topic presentations to the editor
                // through applyMMTopics before display.
                applyMMTopics(list, popUpMenu);
            } else if (allOfClass(list, mmEdgePresentationClass == null ? mmEdgePresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation") : mmEdgePresentationClass)) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_mm_edge_popup");
            } else if (allOfClass(list, mmLinkPresentationClass == null ? mmLinkPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.MMLinkPresentation") : mmLinkPresentationClass)) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_mm_link_popup");
            } else if (allOfClass(list, mmBoundaryPresentationClass == null ? mmBoundaryPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.MMBoundaryPresentation") : mmBoundaryPresentationClass)) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_mm_boundary_popup");
            } else if (allMMLinePresentations(list)) {
                // Reached only when the list mixes edges, boundaries and links, since each uniform
                // case matched an exact-class test above.
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_mm_line_popup");

            } else if (isMMTopicAndEdgeSelection(list)) {
                // At least one topic, with every other picked holder an MM edge, boundary or link.
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_mm_topic_mm_edge_popup");
                applyMMTopics(list, popUpMenu);
            } else if (allOfClass(list, textPresentationClass == null ? textPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.TextPresentation") : textPresentationClass)) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_text_popup");
            } else if (hasTextAndMMTopic(list)) {
    	            popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_text_mindmap_popup");  
            } else if (allLineOrRect(list)) {
                // Uses instanceof, so subclasses of LinePresentation and RectPresentation match
                // here even where the exact-class tests above rejected them.
                popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.plural_rect_line_popup");           	 
            } else if (allOfClass(list, rectPresentationClass == null ? rectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.RectPresentation") : rectPresentationClass)) {
                    popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_rect_popup");            	 
            } else if (hasTextAndMMTopic(list)) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_text_mindmap_popup");
            } else {
                // Fallback for any other mix of figures without model elements.
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_no_model_popup");
            }

        } else if (super.editor.getDiagram2() instanceof UInteractionDiagram) {
            // In interaction diagrams object-like selections beat fragments; anything else gets
            // plural_select_no_del_dgm_popup.
            if (isContainsObjectSelectAndObjectInstance) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_object_select_popup");
            } else if (isContainsInteractionFragment) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_interaction_fragment_popup");
            } else {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_select_no_del_dgm_popup");
            }
        } else if (super.editor.getDiagram2() instanceof UStateChartDiagram) {
            // Checked in this order, so a selection holding both a simple state and an action
            // state gets the state menu.
            if (isContainsStateSelect) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_state_select_popup");
            } else if (isContainsActionState) {
            	// Flowcharts use their own plural action-state menu.
            	if (ActivityDiagramUtil.isFlowChart(editor.getDiagram2())) {
            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_flow_action_state_select_popup");
            	} else {
            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_action_state_select_popup");
            	}
            } else if (isContainsObjectFlowState) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_object_flow_state_select_popup");
            } else if (isContainsSwimLane) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_swim_lane_popup");
            } else {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_select_no_del_dgm_popup");
            }
        } else if (super.editor.getDiagram2() instanceof UERDiagram) {
            // The ER entity menu's three display-level items are all set off for a multi-selection
            // rather than reflecting any one entity's level.
            if (isContainsERDiagram) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_er_entity_select_popup");
                setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%entity", false);
                setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%primarykey", false);
                setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%attribute", false);

            } else if (isContainsERSubtype) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_er_subtype_select_popup");
            } else {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.plural_er_select_no_del_dgm_popup");

            }
        } else {
            // Other diagram types: use case wins, then component or node, object class, class,
            // subsystem and generalization, with the generic plural menu last.
            if (isContainsUseCase) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_usecase_select_popup");
            } else if (isContainsComponentAndNode) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_component_select_popup");
            } else if (isContainsObjectClass) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_object_class_select_popup");
            } else if (isContainsClassPresentation) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_class_select_popup");
            } else if(isContainsPartition){
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_sub_system_select_popup");
            } else if (isContainsGeneralization) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_generalization_select_popup");
            } else {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.plural_select_popup");
            }
        }

        return popUpMenu;

    }
    
    /**
     * True when every picked figure with a holder shows an MM edge, boundary or link. Non-figure
     * entries and null holders are skipped, so an empty list also yields true.
     */
    private boolean allMMLinePresentations(List list) {

        boolean isAllMMline = true;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    if (! (presentation instanceof IMMEdgePresentation) &&
                            !(presentation instanceof IMMBoundaryPresentation)&&
                                ! (presentation instanceof IMMLinkPresentation))  {
                        isAllMMline = false;
                        break;
                    }
                }
            }
        }

        return isAllMMline;
    }
    
    /**
     * Returns true when no holder carries a model element. Non-ExtensionPointFigure entries, null
     * holders and an empty list all leave the result true.
     */
    private boolean allWithoutModel(List list) {

        boolean isAllMMline = true;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                	// One holder with a model element is enough to leave the no-model branch; the
                	// scan stops there.
                	if(holder.getElement() != null){
                		isAllMMline = false;
                        break;
                	}
                }
            }
        }

        return isAllMMline;
    }
    
    /**
     * Compares exact runtime classes, so a subclass of targetClass does not count. Entries that
     * are not ExtensionPointFigure, or that have no holder, are skipped. An empty list yields true.
     */
    private boolean allOfClass(List list, Class targetClass) {

        boolean isAllOfClass = true;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    // Exact class comparison: a presentation whose class merely extends
                    // targetClass ends the scan with false.
                    if (presentation.getClass() != targetClass) {
                        isAllOfClass = false;
                        break;
                    }
                }
            }
        }

        return isAllOfClass;
    }

    /**
     * Requires at least one topic among the picks, while every other holder must be an MM topic,
     * edge, boundary or link.
     */
    private boolean isMMTopicAndEdgeSelection(List list) {

        boolean isMMTopicContains = containsMMTopic(list);
        boolean isMMEdgeSelection = allMMElements(list);
        return isMMTopicContains && isMMEdgeSelection;
    }
    
    /**
     * True when each holder's presentation is a LinePresentation or RectPresentation by
     * instanceof. Non-figures and null holders are skipped, so an empty list yields true.
     */
    private boolean allLineOrRect(List list) {

        boolean isAllOfClass = true;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    if (presentation instanceof LinePresentation) {
                        continue;
                    }                   
                    if (presentation instanceof RectPresentation) {
                        continue;
                    } 
                    isAllOfClass = false;
                    break;
                }
            }
        }

        return isAllOfClass;
    }
    
    /**
     * True only when both kinds appear: an MM topic and a text presentation that is not an MM
     * topic. Other presentations do not make it false, so a topic, a text and a rectangle together
     * still yield true.
     */
    private boolean hasTextAndMMTopic(List list) {
        boolean isMMTopic = false;
        boolean isText = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    if (presentation instanceof MMTopicPresentation) {
                        isMMTopic = true;
                     }
                    if (!(presentation instanceof MMTopicPresentation) && 
                            presentation instanceof TextPresentation) {
                        isText = true;
                    }                  
                }
            }
        }
        return isText && isMMTopic;
    }

    /**
     * Accepts MM topics, edges, boundaries and links alike; any other presentation makes it false,
     * and an empty list yields true.
     */
    private boolean allMMElements(List list) {

        boolean isAllMMTopic = true;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    if (!(presentation instanceof IMMTopicPresentation) &&
                            !(presentation instanceof IMMEdgePresentation) &&
                            !(presentation instanceof IMMBoundaryPresentation) &&
                            !(presentation instanceof IMMLinkPresentation)) {
                        isAllMMTopic = false;
                        break;
                    }
                }
            }
        }

        return isAllMMTopic;
    }

    /**
     * Stops at the first holder whose presentation is an MM topic; false for an empty list.
     */
    private boolean containsMMTopic(List list) {

        boolean isContainsMMTopic = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                if (holder != null) {
                    IUPresentation presentation = holder.getPresentation();
                    if (presentation instanceof IMMTopicPresentation) {
                        isContainsMMTopic = true;
                        break;
                    }
                }
            }
        }

        return isContainsMMTopic;
    }

    /**
     * Matches on the class of the figure's presentation, and uses an exact class match. It
     * returns true on the first hit and false for an empty list.
     */
    public boolean containsClass(List list, Class targetClass) {

        boolean constainsNode = false;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ExtensionPointFigure) {
                ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
                PresentationRef holder = (PresentationRef) figure.getPresentationRef();
                // Holders without a presentation are skipped rather than matched.
                if (holder != null && holder.getPresentation() != null
                        && holder.getPresentation().getClass() == targetClass) {
                    constainsNode = true;
                    break;
                }
            }
        }

        return constainsNode;
    }

    // 選択されている先頭の図形が、クリック位置の先頭の図形と一致するか比較する。
    private boolean isFirstSelected(ExtensionPointFigure leadFigure, List selectionList) {
        // Rereads the selection from the canvas instead of using the caller's list, so the checks
        // below see the state left after any reselection in mouseClicked.
        List selectedElementFigures = diagramCanvas.getItemsAt(1);
        if (selectedElementFigures.size() < 2) {
            return false;
        }
        // 継承関係線の場合
        if (isAllSubtypeRelationships(selectedElementFigures)) {
            // Several subtype lines of one relationship are treated like a single figure, so the
            // single-figure menu appears.
            return false;
        }
        
        // An interface shown together with its partner presentations of the same element also
        // counts as one figure.
        if (selectedElementFigures.size() >= 2 && isInterfaceSelection(selectedElementFigures)) {
        	return false;
        }
        if (selectedElementFigures.size() >= 2 && isInterfaceSelection(selectedElementFigures)) {
        	return false;
        }
        
        // leadFigure comes from findShallowest over this same list, so the result is true when the
        // first pick is also the shallowest.
        for (int i = 0; i < selectionList.size(); i++) {
                if (selectionList.get(0).equals(leadFigure)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Delegates to allSubtypeOfSameModel, whose result it returns unchanged.
     */
    private boolean isAllSubtypeRelationships(List selectionList) {
        if (allSubtypeOfSameModel(selectionList)) {
            return true;
        }
        return false;
    }
    
    /**
     * True when every entry is an ER subtype relationship presentation and all share one model
     * object, compared by identity. Every entry is cast to ExtensionPointFigure and a null holder
     * returns false at once. Example: three subtype lines of the same relationship give true; a
     * line of a second relationship makes it false.
     */
    private boolean allSubtypeOfSameModel(List list) {
        boolean isAllSubtype = true;

        UModelElement model = null;
        
        for (int i = 0; i < list.size(); i++) {
            ExtensionPointFigure figure = (ExtensionPointFigure) list.get(i);
            PresentationRef holder = (PresentationRef) figure.getPresentationRef();
            if (holder == null) {
                return false;
            }
            IUPresentation presentation = holder.getPresentation();
            if (!(presentation instanceof IERSubtypeRelationshipPresentation)) {
                isAllSubtype = false;
                break;
            }
            UModelElement target = presentation.getModel();
            // The first model seen becomes the reference for the identity comparison below.
            if (model == null) {
                model = target;
            }
            if (!(target == model)) {
                isAllSubtype = false;
                break;
            }
        }

        return isAllSubtype;
    }

    /**
     * A popup-button press starts a drag: the anchor moves to the pointer and the current scale
     * and y are saved as zoom baselines. finishEditing runs for every button, after any drag state
     * is set.
     */
    public void mousePressed(MouseEvent event) {
        if (MouseButtonUtil.isPopupClick(event)) {
            // Reuses dragOrigin instead of allocating, so dragAnchor and dragOrigin are the same
            // Point until a release sets dragAnchor to null.
            this.dragAnchor = dragOrigin;
            this.dragAnchor.setLocation(event.getX(), event.getY());

            this.startScale = this.editor.getViewport().getScale();
            dragStartY = event.getY();

        }

        finishEditing(event,true);

    }
    
    /**
     * マウスボタンが放されたときにカーソルを元に戻す
     */
    public void mouseReleased(MouseEvent event) {
        // Restores the default cursor on any release when the cursor is neither default nor wait;
        // only a popup-button release clears dragAnchor and so ends the drag.
        if (MouseButtonUtil.isPopupClick(event)) {
            if (isSelectableType(this.editor)) {
                setDefaultCursor();
            }
            this.dragAnchor = null;
        } else {
            if (isSelectableType(this.editor)) {
                setDefaultCursor();
            }
        }
    }
    
    /**
     * マウスホイールを処理
     */
    public void mouseWheelMoved(MouseWheelEvent event) {
        // Without a modifier the wheel scrolls 20 pixels per unit of scrollAmount times rotation,
        // vertically or, with shift, horizontally; with a modifier it zooms. Example: scrollAmount
        // 3 and rotation 1 give ydiff 60, so scrollViewBy gets a point 60 pixels above the pointer
        // and, at scale 2.0, scrolls by -30 diagram units.
        Point p = event.getPoint();

        int screenx = p.x;
        int screeny = p.y;
        
        if (! MouseButtonUtil.isModifierHeld(event)) { // スクロール
            int ydiff = event.getScrollAmount() * event.getWheelRotation() * 20;

            // The shifted point is passed as the current point and the real pointer as the last
            // one, so scrollViewBy sees a delta of minus ydiff along the chosen axis.
            if (! event.isShiftDown()) {
                screeny -= ydiff;
                scrollViewBy(this.editor.getViewport(), screenx, screeny, p.x, p.y);
            } else {
                screenx -= ydiff;
                scrollViewBy(this.editor.getViewport(), screenx, screeny, p.x, p.y);
            }
    
            // The same activate, deactivate and repaint sequence follows the view changes in
            // mouseDragged and zoomViewBy.
            this.editor.getSelectionModel().activate();
            this.editor.getSelectionModel().deactivate();
            this.editor.getSelectionModel().repaintView();
        } else {
            // Any modifier reported by isModifierHeld routes to zooming, whatever the shift state.
            zoomByWheel(event);
        }

    }
    
    
    /**
     * Maps wheel direction to zoom in or out, swapped when isZoomOperationAsIe reports true, and
     * runs the command once per scroll unit. Example: rotation -1 with scrollAmount 3 and the
     * preference off executes three zoom-in commands; with it on, three zoom-out commands. One
     * command object serves every repetition.
     */
    private void zoomByWheel(MouseWheelEvent event) {
        setZoomCursor();
        ZoomViewCommand command = null;
        if (event.getWheelRotation() > 0) {
            if (isZoomOperationAsIe()) {
                command = new ZoomInViewCommand();
            } else {
                command = new ZoomOutViewCommand();
            }
        } else {
            if (isZoomOperationAsIe()) {
                command = new ZoomOutViewCommand();
            } else {
                command = new ZoomInViewCommand();
            }
        }
        // Math.abs keeps the repeat count non-negative for either direction; a zero product runs
        // no command, though the cursor was already switched above.
        for (int i = 0; i < Math.abs(event.getScrollAmount() * event.getWheelRotation()); i++) {
            executeCommand(new CommandEvent(this.editor.getSelectionModel(),
                            0, null, command, 0));
        }
        
    }
    
    /**
     * Read on every wheel zoom, so a preference change takes effect at the next scroll.
     */
    private boolean isZoomOperationAsIe() {
        return AppContext.viewPreferences.getBooleanWithDefault("basic.editor.zoom_operation_as_ie");
    }
    
    /**
     * Passes an on/off state for a named item to the editor; callers feed it values read from the
     * presentation, such as whether a name label is visible.
     */
    public void setMenuOption(PopupMenu popUpMenu, String tool, boolean enable) {
        this.editor.setToolProperty(popUpMenu, tool, enable);
    }

    /**
     * Passes a second kind of per-item flag to the editor; callers use it for whether a command
     * applies, for example whether any ports exist to show.
     */
    private void applyMenuOption(PopupMenu popUpMenu, String tool,
                                 boolean enable) {
        this.editor.setToolFlag(popUpMenu, tool, enable);
    }

    /**
     * Records the click point, then builds the menu for the given figure, or the diagram menu when
     * it is null, and shows it at the pointer. Nothing is shown when the chosen tool is null.
     */
    private void showPopupForPresentation(MouseEvent event,
                                          ExtensionPointFigure f) {
        
        //クリックした座標の保持
        CommandDispatcher ac = CommandDispatcher.getInstance();        
        // Stored on the shared dispatcher before any menu is built, so commands run from the menu
        // can read where the right-click happened.
        ac.setClickPoint(new Point(event.getX(), event.getY()));
        
        PopupMenu popUpMenu = null;

        // A null figure means the menu concerns the diagram itself; the diagram is also passed as
        // the observable to configure.
        if (f == null) {
            popUpMenu = createDiagramPopup(super.editor.getDiagram2());
            configureObservableMenu(super.editor.getDiagram2(), popUpMenu);
        } else {
            PresentationRef elementHolder = (PresentationRef) f.getPresentationRef();
            IJomtPresentation presentation = (IJomtPresentation) elementHolder
                    .getPresentation();

            // The instanceof chain is order-sensitive and the first matching interface wins, so
            // more specific tests, such as subsystem and model inside the package branch, must
            // stay ahead of broader ones.
            if (presentation instanceof IPackagePresentation) {
                if (presentation instanceof ISubsystemPresentation) {
                    popUpMenu = createSubsystemPopup(presentation);
                } else if (presentation instanceof IModelPresentation) {
                    popUpMenu = createModelPopup(presentation);
                } else {
                    popUpMenu = createPackagePopup(presentation);
                }
                configureObservableMenu((IExObservable) presentation, popUpMenu);
            } else if (presentation instanceof IClassifierPresentation) {
                // An association class whose model is an interface classifier and which has
                // partners gets the combined interface menu with no further configuration;
                // otherwise the association-class menu is configured like a classifier menu.
                if (presentation instanceof IAssociationClassPresentation) {
                    IAssociationClassPresentation classifierPres =
                            (IAssociationClassPresentation) presentation;
                    if (StereotypeUtils.isInterfaceClassifier(
                                classifierPres.getModel()) && (!classifierPres.getPartner().isEmpty())) {
                        popUpMenu = super.editor.getToolByName(
                                        "diagramview.popupmenu.combined_interface_popup");
                    } else {
                        popUpMenu = super.editor.getToolByName(
                                        "diagramview.popupmenu.ass_class_popup");
                        configureClassifierMenu((UClassifier) classifierPres.
                                                getModel(), popUpMenu);
                        configureObservableMenu((IExObservable) classifierPres, popUpMenu);
                        configureClassifier(popUpMenu, classifierPres);
                    }
                } else {
                    popUpMenu = createClassifierPopup(presentation);
                }
            } else if (presentation instanceof IPartPresentation) {
                popUpMenu = createPartPopup((IPartPresentation) presentation);
            } else if (presentation instanceof IImagePresentation) {
                popUpMenu = createImagePopup(presentation);
            } else if (presentation instanceof INotePresentation) {
                popUpMenu = createNotePopup(presentation);
            } else if (presentation instanceof IObjectClassPresentation) {
                popUpMenu = createObjectClassPopup(presentation);
            } else if (presentation instanceof IComponentInstancePresentation) {
                popUpMenu = createComponentInstancePopup(presentation);
            } else if (presentation instanceof INodeInstancePresentation) {
                popUpMenu = createNodeInstancePopup(presentation);
            } else if (presentation instanceof ISimpleStatePresentation) {
                popUpMenu = createStatePopup(presentation);
            } else if (presentation instanceof ICompositeStatePresentation) {
                popUpMenu = createCompositeStatePopup(presentation);
            } else if (presentation instanceof IInteractionUsePresentation) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.interaction_use_popup");
            } else if (presentation instanceof IInitialStatePresentation) {
                popUpMenu = createInitialStatePopup(presentation);
            } else if (presentation instanceof IPseudoStatePresentation) {
                // Fork, join, junction point and choice share the no_color pseudo-state menu;
                // other pseudo states use the normal one.
                if (presentation instanceof IForkPresentation ||
                        presentation instanceof IJoinPresentation ||
                        presentation instanceof IJunctionPointPresentation ||
                        presentation instanceof IChoicePresentation) {
                    popUpMenu = createPseudoStateNoColorPopup(presentation);
                } else {
                    popUpMenu = createPseudoStatePopup(presentation);
                }
            } else if (presentation instanceof IStubStatePresentation) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.sub_state_popup");
            } else if (presentation instanceof IFinalStatePresentation) {
                popUpMenu = createFinalStatePopup(presentation);
            } else if (presentation instanceof ISwimlanePresentation) {
                // A partition with a super partition gets the nested swim-lane menu; a top-level
                // or model-less lane gets the top menu.
                UPartition part = (UPartition) ((ISwimlanePresentation) presentation).
                                  getModel();
                if (part != null && part.getSuperPartition() != null) {
                    popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.swim_lane_popup");
                } else {
                    popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.swim_lane_top_popup");
                }
                // Swim lanes, like packages, also get observable items.
                configureObservableMenu((IExObservable) presentation, popUpMenu);
            } else if (presentation instanceof IClassifierRolePresentation) {
                popUpMenu = createClassifierRolePopup(presentation);
            } else if (presentation instanceof IObjectPresentation) {
                popUpMenu = createObjectPopup(presentation);
            } else if (presentation instanceof IMMTopicPresentation) {
                popUpMenu = createMMTopicPopup((IMMTopicPresentation)presentation);
            } else if (presentation instanceof IMMEdgePresentation) {
                popUpMenu = createMMEdgePopup((IMMEdgePresentation)presentation);
            } else if (presentation instanceof IMMLinkPresentation) {
                popUpMenu = createMMLinkPopup((IMMLinkPresentation)presentation);
            } else if (presentation instanceof ITextPresentation) {
                popUpMenu = createTextPopup(presentation);
            } else if (presentation instanceof ITerminationPresentation) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.termination_popup");
            } else if (presentation instanceof IActivationPresentation) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.activation_popup");
            } else if (presentation instanceof IRectPresentation) {
                // Rect presentations are split further by subtype, ending with the generic rect
                // menu and its line styles.
                if (presentation instanceof IMessageCLPresentation) {
                    popUpMenu = createMessageClPopup(presentation);
                } else if (presentation instanceof IQualifierBoxPresentation) {
                    popUpMenu = createQualifierPopup(elementHolder, presentation);
                } else if (presentation instanceof IMMBoundaryPresentation) {
                    popUpMenu = createMMBoundaryPopup((IMMBoundaryPresentation) presentation);
                } else if (presentation instanceof ICombinedFragmentPresentation) {
                    popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.combined_fragment_popup");
                } else if (presentation instanceof IStateInvariantPresentation || 
                        presentation instanceof IInteractionUsePresentation) {
                    popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.interaction_fragment_popup");
                } else if (presentation instanceof IPortPresentation) {
                    popUpMenu = createPortPopup((IPortPresentation) presentation);
                } else {
                    popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.rect_popup");
                    applyLineStyle((IUPresentation) presentation, popUpMenu);
                }
            } else if (presentation instanceof ILinePresentation) {
                // Plain line presentations get the line menu with dash, arrow and width states.
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.line_popup");
                applyLineStyle((IUPresentation) presentation, popUpMenu);
            } else if (presentation instanceof IBinaryRelationPresentation) {
                // Binary relations: note anchors, messages and object links first, then the rest
                // by their model element.
                if (presentation instanceof INoteAnchorPresentation) {
                    popUpMenu = createNoteAnchorPopup(presentation);
                } else if (presentation instanceof IMessagePresentation) {
                    popUpMenu = createMessagePopup(presentation);
                } else if (presentation instanceof IObjectLinkPresentation) {
                    popUpMenu = super.editor.getToolByName("diagramview.popupmenu.object_link_popup");
                } else {
                    PresentationRef holder = (PresentationRef) f.getPresentationRef();
                    IUPresentation sub = holder.getPresentation();
                    UElement model = holder.getElement();

                    // An association model uses the editor-made mouse tool, then sets name,
                    // multiplicity and direction states where the label or association
                    // presentation provides them.
                    if (model instanceof UAssociation &&
                            sub instanceof IBinaryRelationPresentation) {
                        popUpMenu = super.editor.createMouseTool(event, sub, model);                           
                        ILabelPresentation namePres = ((IBinaryRelationPresentation) sub).
                                getNamePresentation();

                        if (namePres != null) {
                            setMenuOption(popUpMenu, "SetNameVisible",
                                          namePres.getVisibility());
                        }

                        if (presentation instanceof IAssociationPresentation) {
                            IAssociationPresentation assPres =
                                    (IAssociationPresentation) presentation;
                            setMenuOption(popUpMenu, "SetMultiplicityVisibleForConnector",
                                          assPres.getMultiplicityVisibility());
                            setMenuOption(popUpMenu,
                                          "SetBinaryRelationNameDirectionVisible",
                                          assPres.getNameDirectionVisible());
                        }

                        // A connector model also drives the role-name item; the presentation is
                        // cast to IConnectorPresentation on that basis alone.
                        if (model instanceof UConnector) {
                            setMenuOption(popUpMenu,
                                          "SetRoleNameVisibleForConnector", ((IConnectorPresentation) presentation).getRoleNameVisibility());
                        }
                        // For an ER relationship the menu from createDefaultMouseTool is used
                        // instead.
                        if ( model instanceof ERRelationship ) {
                            popUpMenu = super.editor.createDefaultMouseTool(event, sub, model);
                        }
                    } else if (model instanceof UTransition &&
                               sub instanceof IBinaryRelationPresentation) {
                        popUpMenu = createTransitionPopup(sub);
                    } else if (model instanceof UInclude &&
                               sub instanceof IncludePresentation) {
                        popUpMenu = createIncludePopup(sub);
                    } else if (model instanceof UExtend &&
                               sub instanceof IExtendPresentation) {
                        popUpMenu = createExtendPopup(sub);
                    } else if (model instanceof UDependency || 
                            model instanceof UGeneralization) {
                        // ER subtype relationships are matched inside the dependency or
                        // generalization test, so they get their own menu ahead of the generic
                        // stereotype relation menu.
                        if (model instanceof ERSubtypeRelationship) {
                            popUpMenu = createERSubtypePopup(sub);
                        } else {
                            popUpMenu = createRelationWithStereotypePopup(sub);
                        }
                    } else {
                        // Any other binary relation falls back to the plain relation menu.
                        popUpMenu = createRelationPopup(sub);
                    }
                }
            }
            // Applied to whatever menu the figure produced; on a read-only diagram
            // configureReadOnlyItems then disables every item outside its allowed set.
            if (popUpMenu != null && presentation != null) {
                this.setMenuOption(popUpMenu, "SetStereotypeVisible",
                                   presentation.getStereotypeVisibility());
                this.setMenuOption(popUpMenu, "SetConstraintVisible",
                                   presentation.getConstraintVisibility());
                if (this.editor.getDiagram2().isReadOnly()) {
                    popUpMenu = configureReadOnlyItems(presentation, popUpMenu);
                }
            }
        }

        // Diagram menus and figure menus both end here; a null menu shows nothing.
        if (popUpMenu != null) {
            configureMouseMenu(popUpMenu, event);

            popUpMenu.showPopup(event.getComponent(), event.getX(), event.getY());
        }
    }
    /**
     * パートプレゼンテーションのポップアップを生成して返します。
     *
     * @param presentation パートプレゼンテーション。
     * @return パートプレゼンテーションに対するポップアップメニュー
     */
    private PopupMenu createPartPopup(IPartPresentation presentation) {
        PopupMenu popUpMenu = null;
        popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.part_popup");
        configureObservableMenu((IExObservable)presentation, popUpMenu);
        this.setMenuOption(popUpMenu,"SetNameVisibleForPart",presentation.getNameVisibility());
        this.setMenuOption(popUpMenu,"SetTypeVisibleForPart",presentation.getTypeVisibility());
        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",presentation.getAutoResize());
        
        //ポートの表示、非表示メニュー
         UProperty prop = (UProperty)presentation.getModel();
         // Port visibility can be toggled only when the part's type is defined and owns at least
         // one port.
         List ports = prop.getType().getOwnedPorts();
         SimpleProperty property = (SimpleProperty)SimpleUmlUtil.getSimpleUml(prop);
         boolean portEnabled = true;
         if(property.isTypeUndefined() || ports.size()==0){
             portEnabled = false;
         }
         this.applyMenuOption(popUpMenu,"ShowPortPresentations",portEnabled);
        return popUpMenu;
    }

    
    /**
     * ポートプレゼンテーションのポップアップを生成して返します。
     *
     * @param presentation ポートプレゼンテーション。
     * @return ポートプレゼンテーションに対するポップアップメニュー
     */
    private PopupMenu createPortPopup(IPortPresentation presentation) {
        PopupMenu popUpMenu = null;
        popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.port_popup");
        this.setMenuOption(popUpMenu,"SetNameVisibleForPort",presentation.getNameVisibility());
        this.setMenuOption(popUpMenu,"SetTypeVisibleForPort",presentation.getTypeVisibility());
        this.setMenuOption(popUpMenu,"SetMultiplicityVisibleForPort",presentation.getMultiplicityVisibility());
        return popUpMenu;
    }
    
    
    /**
     * Enables only items whose action command is in an allowed set (show tree, the copy variants,
     * copy style, open nested diagram, hyperlink, use-case description editor) and disables all
     * others. Every sub-element of the popup is cast to JMenuItem. A hyperlink item runs
     * configureObservableMenu again for the presentation.
     */
    public PopupMenu configureReadOnlyItems(IJomtPresentation jomtPres,
            PopupMenu popUpMenu) {

        JPopupMenu popup = (JPopupMenu) ((ColorMenuHost) popUpMenu).getPopupMenu();
        MenuElement[] elements = popup.getSubElements();
        boolean hasHyperlink = false;

        for (int i = 0; i < elements.length; i++) {
            JMenuItem item = (JMenuItem) elements[i];
            String action = item.getActionCommand();
            // Most allowed commands are compared against localised strings;
            // "diagramview.popupmenu.copys" is compared literally.
            if (action.equals(localize(
                                  "diagramview.popupmenu.show_instruct_tree.action"))) {
                item.setEnabled(true);
            } else if (action.equals(
                               localize("diagramview.popupmenu.copy.action"))) {
                item.setEnabled(true);
            } else if (action.equals("diagramview.popupmenu.copys")) {
                item.setEnabled(true);
            } else if (action.equals(localize(
                                         "diagramview.popupmenu.copy_bmp_png.action"))) {
                item.setEnabled(true);
            } else if (action.equals(
                               localize("diagramview.popupmenu.copy_emf.action"))) {
                item.setEnabled(true);
            } else if (action.equals(localize(
                                         "diagramview.popupmenu.copy_style.action"))) {
                item.setEnabled(true);
            } else if (action.equals(localize(
                                         "diagramview.popupmenu.open_nested_diagram.action"))) {
                item.setEnabled(true);
            } else if (action.equals(localize(
                                         "diagramview.popupmenu.hyperlink.action"))) {
                hasHyperlink = true;
                item.setEnabled(true);
            } else if (action.equals(localize(
                                         "diagramview.popupmenu.open_uc_descriptioneditor.action"))) {
                item.setEnabled(true);
            } else {
                item.setEnabled(false);
            }
        }

        if (hasHyperlink) {
            configureObservableMenu((IExObservable) jomtPres, popUpMenu);
        }

        return popUpMenu;
    }

    /**
     * This creator and the next three return the named tool as is; the presentation argument does
     * not affect the result.
     */
    public PopupMenu createFinalStatePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.final_state_popup");
        return popUpMenu;
    }

    public PopupMenu createInitialStatePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.initial_state_popup");
        return popUpMenu;
    }

    public PopupMenu createPseudoStatePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.pseudo_state_popup");
        return popUpMenu;
    }

    public PopupMenu createPseudoStateNoColorPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.pseudo_state_popup_no_color");
        return popUpMenu;
    }

    /**
     * Builds the text menu: border style, line type, line width and observable items. A border
     * shape other than the two known values leaves both border items untouched.
     */
    private PopupMenu createTextPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.text_popup");

        String text = ArrowStyleUtil.getShape(presentation);
        
        if (text.equals("border_none")) {
            setMenuOption(popUpMenu, "SetTextStyle%border_none", true);
            setMenuOption(popUpMenu, "SetTextStyle%border_rect", false);

        } else if (text.equals("border_rect")) {
            setMenuOption(popUpMenu, "SetTextStyle%border_none", false);
            setMenuOption(popUpMenu, "SetTextStyle%border_rect", true);           
        }
        String type = ArrowStyleUtil.getLineType(presentation);
        // A missing line type is treated as "line", so exactly one of the three type items is set.
        if (type == null) {
            type = "line";
        }
        setMenuOption(popUpMenu, "SetLineType%line",
                      type.equals("line"));
        setMenuOption(popUpMenu, "SetLineType%dash1",
                      type.equals("dash1"));
        setMenuOption(popUpMenu, "SetLineType%dash2",
                      type.equals("dash2"));
        
        applyMMLineWidth((IUPresentation) presentation, popUpMenu);
      
        configureObservableMenu((IExObservable) presentation, popUpMenu);

        return popUpMenu;
    }

    private PopupMenu createRelationWithStereotypePopup(IUPresentation pre) {
        PopupMenu popupMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.relation_with_stereotype_popup");
        // The right-angle state comes from the binary relation; the include, extend, transition,
        // relation and note-anchor menus follow the same pattern.
        setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)pre).isRightAngleConstraint());
        return popupMenu;

    }
    
    /**
     * Root and non-root topics get different menus, and only non-root topics have their
     * brother-topic, open/close, delete and boundary items set. The cloud item is set off for
     * every topic.
     */
    private PopupMenu createMMTopicPopup(IMMTopicPresentation presentation) {
        PopupMenu popUpMenu = null;
        if(presentation.isRoot()){
            popUpMenu = super.editor.getToolByName("diagramview.popupmenu.mm_root_topic_popup");
            
        }else{
            popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.mm_topic_popup");
        }
        String line = MMTopicUtil.getShapeStyle(presentation);
        if (line.equals("line")) {
            setMenuOption(popUpMenu, "SetMMTopicStyle%line", true);
            setMenuOption(popUpMenu, "SetMMTopicStyle%rounded_rectangle",
                          false);

        } else if (line.equals("rounded_rectangle")) {
            setMenuOption(popUpMenu, "SetMMTopicStyle%line", false);
            setMenuOption(popUpMenu, "SetMMTopicStyle%rounded_rectangle", true);

        } 

        setMenuOption(popUpMenu, "AddMMTopicCloud", false);
        setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                      presentation.getAutoResize());
        if (!presentation.isRoot()) {
            applyMenuOption(popUpMenu, "CreateMMBrotherTopic", true);
            // Open/close applies only when the topic has children.
            applyMenuOption(popUpMenu, "OpenCloseMMTopic",
                            (!presentation.getChildren().isEmpty()));
            applyMenuOption(popUpMenu, "DeleteFromDgm", true);
            setMenuOption(popUpMenu, "SetMMBoundaryVisible",
                          MMTopicUtil.isBoundaryVisible(presentation));
        }
        
        applyMMLineWidth((IUPresentation) presentation, popUpMenu);
        configureObservableMenu((IExObservable) presentation, popUpMenu);
        // The single topic is handed to the editor last, after the width and observable items are
        // set.
        applyMMTopic(presentation, popUpMenu);

        return popUpMenu;

    }

    /**
     * Marks exactly one of the five width items when the stored width is 1 to 5, so width 3 turns
     * on only "SetMMLineWidth%3"; any other width leaves all five off.
     */
    private void applyMMLineWidth(IUPresentation presentation,
            PopupMenu popUpMenu) {
        int lineLevel = ArrowStyleUtil.getLineWidth(presentation);
        setMenuOption(popUpMenu,"SetMMLineWidth%1", lineLevel==1);
        setMenuOption(popUpMenu,"SetMMLineWidth%2", lineLevel==2);
        setMenuOption(popUpMenu,"SetMMLineWidth%3", lineLevel==3);
        setMenuOption(popUpMenu,"SetMMLineWidth%4", lineLevel==4);
        setMenuOption(popUpMenu,"SetMMLineWidth%5", lineLevel==5);
    }
    
    /**
     * Sets line type, the arrow for line presentations only, and width in the same way as
     * applyMMLineWidth. Rects keep their arrow items unset.
     */
    private void applyLineStyle(IUPresentation presentation, PopupMenu popUpMenu) {
        String type = ArrowStyleUtil.getLineType(presentation);
        setMenuOption(popUpMenu,"SetLineType%line", type.equals("line"));
        setMenuOption(popUpMenu,"SetLineType%dash1", type.equals("dash1"));
        setMenuOption(popUpMenu,"SetLineType%dash2", type.equals("dash2"));
        
        if(presentation instanceof ILinePresentation){
            String arrow = ArrowStyleUtil.getArrowType(presentation);
            setMenuOption(popUpMenu,"SetLineArrow%noarrow", arrow.equals("noarrow"));
            setMenuOption(popUpMenu,"SetLineArrow%startarrow", arrow.equals("startarrow"));
            setMenuOption(popUpMenu,"SetLineArrow%endarrow", arrow.equals("endarrow"));
            setMenuOption(popUpMenu,"SetLineArrow%botharrow", arrow.equals("botharrow"));
        }
        int lineLevel = ArrowStyleUtil.getLineWidth(presentation);
        setMenuOption(popUpMenu,"SetMMLineWidth%1", lineLevel==1);
        setMenuOption(popUpMenu,"SetMMLineWidth%2", lineLevel==2);
        setMenuOption(popUpMenu,"SetMMLineWidth%3", lineLevel==3);
        setMenuOption(popUpMenu,"SetMMLineWidth%4", lineLevel==4);
        setMenuOption(popUpMenu,"SetMMLineWidth%5", lineLevel==5);
    }
    
    /**
     * Collects the topic presentations of a multi-selection and hands them to the editor with the
     * menu; every entry must be an ExtensionPointFigure with a holder.
     */
    private void applyMMTopics (List list, PopupMenu currentPopup) {
        List topics = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            ExtensionPointFigure figure = (ExtensionPointFigure)iter.next();
            PresentationRef holder = (PresentationRef)figure.getPresentationRef();
            if (holder.getPresentation() instanceof IMMTopicPresentation) {
                topics.add(holder.getPresentation());
            }
        }
        this.editor.placeList(topics,currentPopup);
    }
    
    /**
     * Single-topic counterpart of applyMMTopics.
     */
    private void applyMMTopic (IMMTopicPresentation presentation, PopupMenu currentPopup) {
        this.editor.placeTopic(presentation,currentPopup);
    }
    
    /**
     * Boundary menu: width items, then one of cloud, straight-line or rounded-line by the stored
     * shape style.
     */
    private PopupMenu createMMBoundaryPopup(IMMBoundaryPresentation presentation) {
        PopupMenu popUpMenu = super.editor.getToolByName(
                "diagramview.popupmenu_mm_boundary_popup");
        applyMMLineWidth((IUPresentation)presentation,popUpMenu);
        
        String line = MMTopicUtil.getShapeStyle(presentation);
        setMenuOption(popUpMenu, "SetMMBoundaryStyle%cloud",
                    line.equals("cloud"));
    setMenuOption(popUpMenu, "SetMMBoundaryStyle%straightLine",
                    line.equals("straightLine"));
    setMenuOption(popUpMenu, "SetMMBoundaryStyle%roundedLine",
                    line.equals("roundedLine"));
        
        return popUpMenu;
    }
    
    /**
     * Edge menu marks one of four edge styles by the stored shape style, then sets the width.
     */
    private PopupMenu createMMEdgePopup(IMMEdgePresentation presentation) {
        PopupMenu popUpMenu = super.editor.getToolByName(
                "diagramview.popupmenu_mm_edge_popup");
        
        String line = MMTopicUtil.getShapeStyle(presentation);
        setMenuOption(popUpMenu, "SetMMEdgeStyle%linear",
                      line.equals("linear"));
        setMenuOption(popUpMenu, "SetMMEdgeStyle%bezier",
                      line.equals("bezier"));
        setMenuOption(popUpMenu, "SetMMEdgeStyle%sharpLinear",
                      line.equals("sharpLinear"));
        setMenuOption(popUpMenu, "SetMMEdgeStyle%sharpBezier",
                      line.equals("sharpBezier"));
        applyMMLineWidth((IUPresentation)presentation,popUpMenu);
        
        
        return popUpMenu;
    }
    
    /**
     * Link menu: width, line type, arrow, and name visibility when a name label exists.
     */
    private PopupMenu createMMLinkPopup(IMMLinkPresentation presentation) {
       PopupMenu popUpMenu = super.editor.getToolByName("diagramview.popupmenu.mm_link_popup");
        
        applyMMLineWidth((IUPresentation)presentation,popUpMenu);
        
        String lineType = ArrowStyleUtil.getLineType(presentation);
        setMenuOption(popUpMenu, "SetLineType%dash1",lineType.equals("dash1"));
        setMenuOption(popUpMenu, "SetLineType%dash2",lineType.equals("dash2"));
        setMenuOption(popUpMenu, "SetLineType%line",lineType.equals("line"));
        
        String arrow = ArrowStyleUtil.getArrowType(presentation);
        setMenuOption(popUpMenu, "SetLineArrow%noarrow", arrow.equals("noarrow"));
        setMenuOption(popUpMenu, "SetLineArrow%startarrow", arrow.equals("startarrow"));
        setMenuOption(popUpMenu, "SetLineArrow%endarrow", arrow.equals("endarrow"));
        setMenuOption(popUpMenu, "SetLineArrow%botharrow", arrow.equals("botharrow"));
        
        
        
        ILabelPresentation namePres = presentation.getNamePresentation();
        if (namePres != null) {
            setMenuOption(popUpMenu, "SetNameVisible", namePres.getVisibility());
        }
        
        return popUpMenu; 
        
    }

    /**
     * Package and model menus differ only in tool name and cast; both carry auto-resize and
     * name-in-body states.
     */
    private PopupMenu createPackagePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.package_popup");
        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           ((IPackagePresentation) presentation).getAutoResize());
        this.setMenuOption(popUpMenu, "SetPackageNameInBody",
                           ((IPackagePresentation) presentation).isWithinBodyName());
        return popUpMenu;
    }

    private PopupMenu createModelPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.model_popup");
        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           ((IModelPresentation) presentation).getAutoResize());
        this.setMenuOption(popUpMenu, "SetPackageNameInBody",
                           ((IModelPresentation) presentation).isWithinBodyName());
        return popUpMenu;
    }

    /**
     * Subsystems with details shown get the detail menu with operation display states; without
     * details only auto-resize and the detail toggle are set.
     */
    private PopupMenu createSubsystemPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu;
        ISubsystemPresentation subsystem =
                (ISubsystemPresentation) presentation;

        if (subsystem.getDetailVisibility()) {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.subsystem_with_detail_popup");
            this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                               subsystem.getAutoResize());
            this.setMenuOption(popUpMenu, "SetMethodParameterVisible",
                               subsystem.getParameterVisibility());
            this.setMenuOption(popUpMenu, "SetMethodReturnTypeVisible",
                               subsystem.getReturnTypeVisibility());
            this.setMenuOption(popUpMenu, "SetMethodParameterTypeVisible",
                               subsystem.getParameterTypeVisibility());
            this.setMenuOption(popUpMenu, "SetOperationStereotypeVisibility",
                               subsystem.getOperationStereotypeVisibility());
            this.setMenuOption(popUpMenu, "SetOperationConstraintVisibility",
                               subsystem.getOperationConstraintVisibility());
            this.setMenuOption(popUpMenu, "SetDetailVisible",
                               subsystem.getDetailVisibility());
        } else {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.subsystem_without_detail_popup");
            this.setMenuOption(popUpMenu, "ChangeAutoResizeMode", subsystem.
                               getAutoResize());
            this.setMenuOption(popUpMenu, "SetDetailVisible",
                               subsystem.getDetailVisibility());
        }

        // Runs after either branch, with the subsystem's model passed as the classifier.
        editor.placeClassifierStyle(
                       (UClassifier) subsystem.getModel(), popUpMenu);
        
        return popUpMenu;
    }

    private PopupMenu createIncludePopup(IUPresentation pre) {
        PopupMenu popupMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.include_popup");

        setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)pre).isRightAngleConstraint());
        return popupMenu;
    }

    private PopupMenu createExtendPopup(IUPresentation pre) {
        PopupMenu popupMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.extend_popup");

         setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)pre).isRightAngleConstraint());
        return popupMenu;
    }

    /**
     * Activity diagram transitions split into flowchart and stereotype variants; transitions
     * elsewhere use the plain transition menu.
     */
    public PopupMenu createTransitionPopup(IUPresentation pre) {
        PopupMenu popupMenu = null;
        if (pre.getDiagram() instanceof UActivityDiagram) {
        	if (ActivityDiagramUtil.isFlowChart(pre.getDiagram())) {
        		popupMenu = super.editor.getToolByName(
            	"diagramview.popupmenu.flow_transition_popup");
        	} else {
            popupMenu = super.editor.getToolByName(
                    "diagramview.popupmenu.transition_with_stereotype_popup");
        	}
        } else {
            popupMenu = super.editor.getToolByName(
                    "diagramview.popupmenu.transition_popup");
        }
        // Set on whichever of the three transition menus was chosen.
        setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)pre).isRightAngleConstraint());
        return popupMenu;
    }

    private PopupMenu createRelationPopup(IUPresentation pre) {
        PopupMenu popupMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.relation_popup");
        setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)pre).isRightAngleConstraint());
        return popupMenu;

    }

    /**
     * Normal messages and lost or found messages use different menus; the branch-message item is
     * set false for return messages and true otherwise.
     */
    private PopupMenu createMessagePopup(IJomtPresentation presentation) {
        PopupMenu menu = null;
        if(((IMessagePresentation) presentation).getMessage().isNormalMessage()){
            menu= super.editor.getToolByName(
                                                      "diagramview.popupmenu.message_popup");
        }else{
            menu= super.editor.getToolByName(
                    "diagramview.popupmenu.lost_found_message_popup");
        }
        boolean parameterVisibility = ((IMessagePresentation) presentation).getParameterVisibility();
        boolean returnValueVariableVisibility = ((IMessagePresentation) presentation).getReturnValueVariableVisibility();
        boolean returnValueVisibility = ((IMessagePresentation) presentation).getReturnValueVisibility();
        boolean stereotypeVisibility = ((IMessagePresentation) presentation).getStereotypeVisibility();        
        
        this.setMenuOption(menu, "SetMethodParameterVisible",parameterVisibility);
        this.setMenuOption(menu, "SetMethodReturnValueVariableVisible",returnValueVariableVisibility);
        this.setMenuOption(menu, "SetMethodReturnValueVisible",returnValueVisibility);
        this.setMenuOption(menu, "SetStereotypeVisible",stereotypeVisibility);
        
        if(((IMessagePresentation) presentation).isReturnMsgPresentation()){
            this.applyMenuOption(menu,"CreateBranchMessageMode",false);        	
        }else{
            this.applyMenuOption(menu, "CreateBranchMessageMode",true);
        }

        return menu;
    }

    private PopupMenu createNoteAnchorPopup(IJomtPresentation oldValue) {
        PopupMenu popupMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.note_anchor_popup");

        setMenuOption(popupMenu, "SetRightAngleConstraint",((IBinaryRelationPresentation)oldValue).isRightAngleConstraint());
        return popupMenu;

    }

    /**
     * The holder's element is the association end and the composite parent is its association,
     * which reports qualifier visibility for that end.
     */
    private PopupMenu createQualifierPopup(PresentationRef elementHolder,
                                           IJomtPresentation presentation) {
        PopupMenu popUpMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.qualifier_popup");

        IAssociationPresentation association = (IAssociationPresentation)
                                               presentation.getCompositeParent();
        UAssociationEnd asscEnd = (UAssociationEnd) elementHolder.getElement();
        setMenuOption(popUpMenu, "SetQualifierVisible",
                      association.getQualifierTypeVisibility(asscEnd));

        this.editor.placeAssociationEnd(asscEnd, popUpMenu);

        applyMMLineWidth((IUPresentation)presentation,popUpMenu);

        return popUpMenu;
    }

    private PopupMenu createMessageClPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.message_cl_popup");
        setMenuOption(popUpMenu, "SetMethodParameterVisible",
                      ((IMessageCLPresentation) presentation).
                      getParameterVisibility());
        setMenuOption(popUpMenu, "SetMethodReturnValueVisible",
                      ((IMessageCLPresentation) presentation).
                      getReturnValueVisibility());
        setMenuOption(popUpMenu, "SetStereotypeVisible",
                      ((IMessageCLPresentation) presentation).
                      getStereotypeVisibility());
        
        applyMMLineWidth((IUPresentation)presentation,popUpMenu);

        return popUpMenu;
    }

    /**
     * Chooses the object menu from the role's base classifier and whether an icon applies. A use
     * case or subsystem base gets the icon menu outright when its preference allows that base;
     * otherwise, as for other bases, the icon menu is used only when hasObjectIcon is true.
     * Example: a subsystem base with that preference off and stereotype "entity" still gets the
     * icon menu.
     */
    private PopupMenu createObjectPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        // ベースのクラスの種類とアイコン表示の有無でメニューを決める
        IObjectPresentation obj = ((IObjectPresentation) presentation);
        UClassifierRole classifierRole = (UClassifierRole) obj.getModel();
        UClassifier classifier = classifierRole.getBase();
        String stereotype = presentation.getStereotype();
        boolean hasIcon = hasObjectIcon(obj.getModel(), obj.getDiagram(), stereotype);
        
        if (classifier instanceof UUseCase) {
			if (AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class")) {
	            popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.object_has_icon_popup");
			} else {
				if (hasIcon) {
		            popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.object_has_icon_popup");
	            } else {
	            	popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.object_popup");
	            }
			}
        } else if (classifier instanceof USubsystem) {
        	if (AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_subsystem_base_class")) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.object_has_icon_popup");
            } else {
                if (hasIcon) {
    	            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.object_has_icon_popup");
                } else {
                	popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.object_popup");
                }
            }
        } else {
            if (hasIcon) {
	            popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.object_has_icon_popup");
	        } else {
	        	popUpMenu = super.editor.getToolByName(
                    "diagramview.popupmenu.object_popup");
	        }
        }
        
        configureObservableMenu((IExObservable) presentation, popUpMenu);

        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           ((IObjectPresentation) presentation).getAutoResize());
        this.setMenuOption(popUpMenu, "SetBaseVisibleForObject",
                           ((IObjectPresentation) presentation).
                           getBaseVisibility());
        this.setMenuOption(popUpMenu, "SetNameVisibleForObject",
                           ((IObjectPresentation) presentation).
                           getNameVisibility());

        return popUpMenu;
    }

    /**
     * Same decision as createObjectPopup, using the classifier-role menu names.
     */
    private PopupMenu createClassifierRolePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        // ベースのクラスの種類とアイコン表示の有無でメニューを決める
        IClassifierRolePresentation classifierRolePres = ((IClassifierRolePresentation) presentation);
        UClassifierRole classifierRole = (UClassifierRole) classifierRolePres.getModel();
        UClassifier classifier = classifierRole.getBase();
        String stereotype = presentation.getStereotype();
        boolean hasIcon = hasObjectIcon(classifierRolePres.getModel(), classifierRolePres.getDiagram(), stereotype);
        
        if (classifier instanceof UUseCase) {
        	if (AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class")) {
	            popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.classifier_role_has_icon_popup");
			} else {
				if (hasIcon) {
		            popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.classifier_role_has_icon_popup");
	            } else {
	            	popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.classifier_role_popup");
	            }
			}
        } else if (classifier instanceof USubsystem) {
        	if (AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_subsystem_base_class")) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.classifier_role_has_icon_popup");
            } else {
                if (hasIcon) {
    	            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.classifier_role_has_icon_popup");
                } else {
                	popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.classifier_role_popup");
                }
            }
        } else {
            if (hasIcon) {
	            popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.classifier_role_has_icon_popup");
	        } else {
	        	popUpMenu = super.editor.getToolByName(
                    "diagramview.popupmenu.classifier_role_popup");
	        }
        }
        
       
        configureObservableMenu((IExObservable) classifierRolePres, popUpMenu);

        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           classifierRolePres.getAutoResize());
        this.setMenuOption(popUpMenu, "SetBaseVisibleForObject",
                           classifierRolePres.
                           getBaseVisibility());
        this.setMenuOption(popUpMenu, "SetNameVisibleForObject",
                           classifierRolePres.
                           getNameVisibility());

        return popUpMenu;
    }

 

    /**
     * Sub-activity, submachine and plain composite states each have their own menu; all then
     * receive observable, auto-resize and action-visibility states.
     */
    public PopupMenu createCompositeStatePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        ICompositeStatePresentation compositeState =
                (ICompositeStatePresentation) presentation;

        if (compositeState instanceof ISubactivityStatePresentation) {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.sub_activity_state_popup");
            configureSubActivityState(popUpMenu,
                                      (ISubactivityStatePresentation) compositeState);
        } else if (compositeState instanceof ISubmachineStatePresentation) {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.sub_machine_state_popup");
        } else {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.composite_state_popup");
        }

        configureObservableMenu((IExObservable) presentation, popUpMenu);
        configureCompositeState(popUpMenu, compositeState);

        return popUpMenu;
    }

    /**
     * Open nested diagram applies only when the submachine exists and has a diagram.
     */
    private void configureSubActivityState(PopupMenu menu,
                                           ISubactivityStatePresentation pres) {
        UStateMachine machine = ((USubactivityState) pres.getModel()).
                                getSubmachine();
        if (machine != null && machine.getDiagram() != null) {
            applyMenuOption(menu, "OpenNestedDiagram", true);
        } else {
            applyMenuOption(menu, "OpenNestedDiagram", false);
        }
    }

    public void configureCompositeState(PopupMenu menu,
                                        ICompositeStatePresentation presentation) {
        this.setMenuOption(menu, "ChangeAutoResizeMode",
                           presentation.getAutoResize());
        this.setMenuOption(menu, "SetActionVisible",
                           presentation.getAllActionVisibility());
    }

    
    /**
     * Action states split on flowchart, then on signal stereotypes, icon presence and tagged-value
     * display; object flow states split on icon and tagged values; other simple states use the
     * simple-state menu. Example: stereotype "process" with an icon and tagged values shown gives
     * the has-icon tagged-value menu, while another icon stereotype with tagged values gives the
     * plain tagged-value action-state menu.
     */
    public PopupMenu createStatePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;

        String stereotype = presentation.getStereotype();
        boolean hasIcon = false;

        if (presentation instanceof IActionStatePresentation) {
        	// Flowchart action states get only the flowchart menu and auto-resize; the stereotype,
        	// icon and tagged-value checks are skipped.
        	if (ActivityDiagramUtil.isFlowChart(presentation.getDiagram())) {
        		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.flow_action_state_popup");
        		this.setMenuOption(popUpMenu, "ChangeAutoResizeMode", ((IActionStatePresentation) presentation).getAutoResize());
        	} else {
	            hasIcon = hasIconStereotype(presentation.getModel(), presentation.getDiagram(),
	                                        presentation.getStereotype());
	            boolean isShowTaggedValue = PresentationUtils.showTaggedValueFunction();
	
	            // Signal sending and receipt stereotypes choose among the four signal menus by
	            // icon presence and tagged-value display.
	            if ("signal sending".equals(stereotype) || "signal receipt".equals(stereotype)) {
	            	if (hasIcon) {
		            	if (isShowTaggedValue) {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_signal_has_icon_show_taggedvalue_popup");
		            	} else {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_signal_has_icon_popup");
		            	}
	            	} else {
		            	if (isShowTaggedValue) {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_signal_show_taggedvalue_popup");
		            	} else {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_signal_popup");
		            	}
	            	}
	            } else {
	            	if (hasIcon) {
		            	if ("process".equals(stereotype) && isShowTaggedValue) {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_has_icon_show_taggedvalue_popup");
		            	} else if (isShowTaggedValue) {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_show_taggedvalue_popup");
		            	} else {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_has_icon_popup");
		            	}
	            	} else {
		            	if (isShowTaggedValue) {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_show_taggedvalue_popup");
		            	} else {
		            		popUpMenu = super.editor.getToolByName("diagramview.popupmenu.action_state_popup");
		            	}
	            	}
	            }
            // Still inside the non-flowchart branch: tagged-value items are configured only when
            // the tagged-value function is on.
            if (isShowTaggedValue) {
            	this.configureElementMenu(presentation, popUpMenu);
            	this.setMenuOption(popUpMenu, "ShowTaggedValue", ((ISimpleStatePresentation) presentation).isShowTaggedValues());
            }
            this.setMenuOption(popUpMenu, "ChangeAutoResizeMode", ((IActionStatePresentation) presentation).getAutoResize());
        	}
        } else if (presentation instanceof IObjectFlowStatePresentation) {
            // Icon detection for object flow states uses the stereotype of the classifier in
            // state, not the presentation's own stereotype.
            String objectFlowStereotype = getObjectFlowStereotype((UObjectFlowState) presentation
                                          .getModel());
            hasIcon = isStereotypeIconShown(presentation.getModel(), presentation.getDiagram(),
                    objectFlowStereotype);
            boolean isShowTaggedValue = PresentationUtils.showTaggedValueFunction();
            if (hasIcon) {
                 if (isShowTaggedValue) {
                    popUpMenu = super.editor.getToolByName("diagramview.popupmenu.object_flow_state_has_icon_show_taggedvalue_popup");
                    this.configureElementMenu(presentation, popUpMenu);
                    this.setMenuOption(popUpMenu, "ShowTaggedValue", ((ISimpleStatePresentation)presentation).isShowTaggedValues());
                 } else {
                    popUpMenu = super.editor.getToolByName("diagramview.popupmenu.object_flow_state_has_icon_popup");
                 }
            } else {
                 if (isShowTaggedValue) {
                    popUpMenu = super.editor.getToolByName("diagramview.popupmenu.object_flow_state_has_icon_show_taggedvalue_popup");
                    this.configureElementMenu(presentation, popUpMenu);
                    this.setMenuOption(popUpMenu, "ShowTaggedValue", ((ISimpleStatePresentation)presentation).isShowTaggedValues());
                 } else {
                    popUpMenu = super.editor.getToolByName("diagramview.popupmenu.object_flow_state_popup");
                 }
            }
            if (isShowTaggedValue) {
                this.configureElementMenu(presentation, popUpMenu);
                this.setMenuOption(popUpMenu, "ShowTaggedValue", ((ISimpleStatePresentation)presentation).isShowTaggedValues());
            }
            IObjectFlowStatePresentation state =
                    (IObjectFlowStatePresentation) presentation;
            this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                               state.getAutoResize());
            this.setMenuOption(popUpMenu, "SetNameVisibilityForObjectFlowState",
                               state.getNameVisibility());
            this.setMenuOption(popUpMenu, "SetBaseVisibilityForObjectFlowState",
                               state.getBaseVisibility());
        } else {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.simple_state_popup");
            this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                               ((ISimpleStatePresentation) presentation).getAutoResize());
        }
        // Every state menu ends with observable items.
        configureObservableMenu((IExObservable) presentation, popUpMenu);

        return popUpMenu;
    }

    /**
     * Returns the stereotype name of the state's classifier, or an empty string when the
     * classifier or its stereotype is missing; the state's type must be a UClassifierInState.
     */
    private String getObjectFlowStereotype(UObjectFlowState state) {
        String stereotype = "";
        UClassifierInState cis = (UClassifierInState) state.getType();
        UClassifier classifier = cis.getType();
        if (null != classifier) {
            UStereotype st = classifier.getStereotype();
            if (null != st) {
                stereotype = st.getNameString();
            }
        }
        return stereotype;
    }

    /**
     * True for a matching profile stereotype or a built-in action-state icon stereotype.
     */
    private boolean hasIconStereotype(UModelElement model, UDiagram diagram, String stereoName) {
        return hasProfileStereotype(model, diagram, stereoName) ||
            StereotypeUtils.isActionStateIconStereotype(stereoName);   
    }
    
    /**
     * Gate for every profile lookup in hasProfileStereotype.
     */
    private boolean isCostumizeIconSupported() {
        return AppContext.viewPreferences.getBooleanWithDefault("jude.costumize_icon.support");
    }

    /**
     * 以下のいずれかに該当した場合、ステレオタイプを持っている図形とみなします。
     * １．プロファイルにユーザ定義のアイコンステレオタイプ
     * ２．オブジェクトフロー状態のアイコンステレオタイプを持つ
     */
    private boolean isStereotypeIconShown(UModelElement model, UDiagram diagram, String stereoName) {
        return hasProfileStereotype(model, diagram, stereoName) ||
               StereotypeUtils.isObjectFlowStateIconStereotype(stereoName);
    }

    /**
     * Node and component instance menus carry auto-resize and name and type visibility, then
     * observable items.
     */
    private PopupMenu createNodeInstancePopup(IJomtPresentation presentation) {
        INodeInstancePresentation instance =
                (INodeInstancePresentation) presentation;
        PopupMenu popUpMenu = super.editor.getToolByName(
                                  "diagramview.popupmenu.node_instance_popup");

        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           instance.getAutoResize());
        this.setMenuOption(popUpMenu, "SetNodeInstanceNameVisibility",
                           instance.getInstanceNameVisibility());
        this.setMenuOption(popUpMenu, "SetNodeInstanceTypeVisibility",
                           instance.getInstanceTypeVisibility());

        configureObservableMenu((IExObservable) presentation, popUpMenu);

        return popUpMenu;
    }

    private PopupMenu createComponentInstancePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        IComponentInstancePresentation instance =
                (IComponentInstancePresentation) presentation;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.component_instance_popup");

        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           instance.getAutoResize());
        this.setMenuOption(popUpMenu, "SetComponentInstanceNameVisibility",
                           instance.getInstanceNameVisibility());
        this.setMenuOption(popUpMenu, "SetComponentInstanceTypeVisibility",
                           instance.getInstanceTypeVisibility());

        configureObservableMenu((IExObservable) presentation, popUpMenu);

        return popUpMenu;
    }

    /**
     * The object-class menu is swapped for the instance icon menu when a base class exists and its
     * stereotype string has a display icon.
     */
    private PopupMenu createObjectClassPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        IObjectClassPresentation oCls = (IObjectClassPresentation) presentation;
        popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.object_class_popup");

        if (oCls.getBaseClass() != null && 
        		hasDisplayIcon((UElement) oCls.getModel(), oCls.getDiagram(),
                             oCls.getBaseClass().getStereotypeString())) {
            popUpMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.instance_has_icon_popup");
        }

        configureObservableMenu((IExObservable) presentation, popUpMenu);

        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           oCls.getAutoResize());
        this.setMenuOption(popUpMenu, "SetObjectAttributeVisible",
                           oCls.getAllAttributeVisibility());
        this.setMenuOption(popUpMenu, "SetClassifierVisibleForObject",
                           oCls.getInstanceTypeVisibility());
        this.setMenuOption(popUpMenu, "SetObjectNameVisibilityForObject",
                           oCls.getInstanceNameVisibility());
        // 属性値の表示・非表示制御
        this.setMenuOption(popUpMenu, "SetObjectAttributeValueVisible",
                           oCls.getValueVisibility());
        this.setMenuOption(popUpMenu, "SetNoValueAttributeVisible",
                           oCls.getNoValueAttributeVisibility());
        return popUpMenu;
    }

    /**
     * Note menu: auto-resize state and observable items.
     */
    public PopupMenu createNotePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.note_popup");
        INotePresentation notePres = (INotePresentation) presentation;
        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           notePres.getAutoResize());

        configureObservableMenu((IExObservable) notePres, popUpMenu);

        return popUpMenu;
    }

    /**
     * The presentation is cast to the concrete ImagePresentation class, not an interface.
     */
    public PopupMenu createImagePopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;
        popUpMenu = super.editor.getToolByName(
                                       "diagramview.popupmenu.image_popup");
        setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                      ((ImagePresentation)presentation).getAutoResize());
        return popUpMenu;
    }

    /**
     * Chooses a classifier menu by kind: use cases, components or artifacts, and nodes depend only
     * on a profile icon; ER entities get entity items; other classifiers split on hasIcon, class
     * type, diagram type and notation type. Every branch ends with observable and classifier
     * display states.
     */
    public PopupMenu createClassifierPopup(IJomtPresentation presentation) {
        PopupMenu popUpMenu = null;

        IClassifierPresentation classPres = (IClassifierPresentation) presentation;

        // hasIcon also counts built-in icon stereotype names while hasProfileIcon counts profile
        // stereotypes only, so a class with stereotype "actor" and no matching profile stereotype
        // has hasIcon true and hasProfileIcon false.
        boolean hasIcon = hasDisplayIcon((UElement) presentation.getModel(), presentation.getDiagram(),
                                         classPres.getStereotype());
        boolean hasProfileIcon = hasProfileStereotype((UElement) presentation.getModel(), presentation.getDiagram(),
                                         classPres.getStereotype());

        if (presentation instanceof IUseCasePresentation) {
            
            if (hasProfileIcon) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.usecase_has_icon_popup");
            } else {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.usecase_popup");
            }
        } else if ((presentation instanceof IArtifactPresentation) ||
                   (presentation instanceof IComponentPresentation)) {
            
            if (hasProfileIcon) {
                popUpMenu = super.editor.getToolByName(
                                "diagramview.popupmenu.component_has_icon_popup");
            } else {
                popUpMenu = super.editor.getToolByName(
                        "diagramview.popupmenu.component_popup");
                configureStructureClass(popUpMenu, classPres);
            }
        } else if (presentation instanceof INodePresentation) {
             if(hasProfileIcon) {
                 popUpMenu = super.editor.getToolByName(
                                    "diagramview.popupmenu.node_has_icon_popup");
             } else {
                 popUpMenu = super.editor.getToolByName(
                                     "diagramview.popupmenu.component_node_popup");
             }
        } else if (presentation instanceof IEREntityPresentation) {
            IEREntityPresentation entityPresentation = (IEREntityPresentation)presentation;            
            popUpMenu = super.editor.getToolByName("diagramview.popupmenu.er_entity_popup");            
            configureEntityMenu((EREntity)entityPresentation.getModel(), popUpMenu);
            // The three display-level items mirror this entity's current level, whereas the plural
            // ER menu sets all three off.
            setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%entity", entityPresentation.isEntityLevel());
            setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%primarykey", entityPresentation.isPrimaryKeyLevel());
            setMenuOption(popUpMenu, "SetDisplayLevelForEREntity%attribute", entityPresentation.isAttributeLevel());
            configureEREntity(popUpMenu, entityPresentation);            
        } else if (hasIcon) {
            // Interface classifiers shown with partners get the combined interface menu and skip
            // the classifier item placement below.
            if (StereotypeUtils.isInterfaceClassifier(classPres.getModel()) && !classPres.getPartner().isEmpty()) {
                popUpMenu = super.editor.getToolByName("diagramview.popupmenu.combined_interface_popup");
            } else {
                // Class type 1 uses the structure-class menus; composite structure diagrams split
                // on notation type 1 or 3 and on whether the model is an interface.
                if (classPres.getClassType() == 1) {
                    if (!hasProfileIcon) {
                        popUpMenu = super.editor.getToolByName("diagramview.popupmenu.structure_class_popup");
                    } else {
                        popUpMenu = super.editor.getToolByName("diagramview.popupmenu.structure_class_has_icon_popup");
                    }
                    configureStructureClass(popUpMenu, classPres);
                } else if (super.editor.getDiagram2().
                        getDiagramType().equals(
                                "CompositeStructure Diagram")) {
                    if ((classPres.getNotationType() == 1) || 
                            (classPres.getNotationType() == 3)) {
                        if (!StereotypeUtils.isInterfaceClassifier(classPres.getModel())) {
                            popUpMenu = super.editor.getToolByName("diagramview.popupmenu.csdiagram_class_has_icon_popup");
                        } else {
                            popUpMenu = super.editor.getToolByName("diagramview.popupmenu.interface_popup");
                        }
                    } else {
                        popUpMenu = super.editor.getToolByName("diagramview.popupmenu.csdiagram_class_has_icon_popup");
                    }
                    configureAssociationConversion(popUpMenu, classPres);
                } else {
                    // Outside composite structure diagrams, an interface drawn in notation type 1
                    // or 3 gets the interface menu only when the edition is not "J".
                    if (!ResourceManager.getEdition().equals("J") &&
                            (classPres.getNotationType() == 1 || 
                                    (classPres.getNotationType() == 3)) && 
                                    StereotypeUtils.isInterfaceClassifier(classPres.getModel())) {
                        popUpMenu = super.editor.getToolByName("diagramview.popupmenu.interface_popup");
                    } else {
                        popUpMenu = super.editor.getToolByName("diagramview.popupmenu.class_has_icon_popup");
                    }
                }
                configureClassifierMenu((UClassifier) classPres.getModel(), popUpMenu);
            }
        } else {
        	// The diagram type here comes from the session's active editor, while the other
        	// branches ask this mode's editor.
        	if (AppContext.sessionManager.getActiveDiagramEditor().getDiagram2().
        			getDiagramType().equals(
        			"Component Diagram")) {
        		popUpMenu = super.editor.getToolByName(
        				"diagramview.popupmenu.component_popup");
        		
        		// Component図の場合、ポート/パートの表示/非表示メニューを非表示にします。
        		this.applyMenuOption(popUpMenu, "ShowPartPresentations", false);
                // On component diagrams the part and port display items are both set off.
                this.applyMenuOption(popUpMenu, "ShowPortPresentations", false);

        	} else {
        		if (classPres.getClassType() == 1) {
        			popUpMenu = super.editor.getToolByName("diagramview.popupmenu.structure_class_popup");
        			configureStructureClass(popUpMenu, classPres);
        		} else if (super.editor.getDiagram2().
        				getDiagramType().equals(
        				"CompositeStructure Diagram")) {
        			popUpMenu = super.editor.getToolByName("diagramview.popupmenu.csdiagram_class_popup");
        			configureAssociationConversion(popUpMenu, classPres);
        		} else {
        			popUpMenu = super.editor.getToolByName("diagramview.popupmenu.class_popup");
        		}
        		configureClassifierMenu((UClassifier) classPres.getModel(), popUpMenu);
        	}
        }

        // configureClassifier runs after any structure or conversion setup and sets auto-resize
        // among many display states.
        configureObservableMenu((IExObservable) presentation, popUpMenu);
        configureClassifier(popUpMenu, classPres);

        return popUpMenu;
    }

    /**
     * Attribute-to-association conversion applies only when the classifier has structural
     * features, association-to-attribute only when it has association ends.
     */
    private void configureAssociationConversion(PopupMenu popUpMenu,
            IClassifierPresentation classPres) {
        UClassifier classifier = (UClassifier) classPres.getModel();
        List attList = classifier.getStructuralFeatures();
        boolean uma = true;
        if (attList.size() == 0) {
            uma = false;
        }
        applyMenuOption(popUpMenu, "ConvertAttributeToAssociation", uma);

        List connList = classifier.getAssociationEnds();
        boolean cma = true;
        if (connList.size() == 0) {
            cma = false;
        }
        applyMenuOption(popUpMenu, "ConvertAssociationToAttribute", cma);
    }
    
    /**
     * Show parts applies when the classifier owns a non-primitive attribute or has part properties
     * from collectPartProperties; show ports applies when it owns ports. Both lists are local and
     * cleared after use.
     */
    private void configureStructureClass(PopupMenu popUpMenu,
                     IClassifierPresentation classPres) {
    	UClassifier classifier = (UClassifier) classPres.getModel();
        List attributes = classifier.getOwnedAttributes();
        List properties = new ArrayList();
        for (int i = 0; i < attributes.size(); i++) {
            UProperty property = (UProperty) attributes.get(i);
            if (! (property.getType() instanceof UPrimitive)) {
                properties.add(property);
            }
        }
        List propertiesPart = new ArrayList();
        propertiesPart.addAll(collectPartProperties(classifier,
                collectOwnedProperties(classifier)));
        boolean uma = true;
        if (properties.isEmpty() && propertiesPart.isEmpty()) {
            uma = false;
        }
            
        applyMenuOption(popUpMenu, "ShowPartPresentations", uma);
        

        properties.clear();
        propertiesPart.clear();
        
        //ポートが存在しない場合、メニュー自体を使用不可とする。
        boolean pma = true;
        List ports = classifier.getOwnedPorts();
        if(ports.isEmpty()){
            pma = false;
        }
        applyMenuOption(popUpMenu, "ShowPortPresentations", pma);
    }
    
    /**
     * Copies the presentation's display states onto the matching item names; each name is passed
     * to the editor whichever menu is given.
     */
    public void configureClassifier(PopupMenu popUpMenu,
                                    IClassifierPresentation presentation) {
        this.setMenuOption(popUpMenu, "ChangeAutoResizeMode",
                           presentation.getAutoResize());
        this.setMenuOption(popUpMenu, "SetVisibilityVisible",
                           presentation.getVisibilityKindVisibility());
        this.setMenuOption(popUpMenu, "SetAttributeVisible",
                           presentation.getAllAttributeVisibility());
        this.setMenuOption(popUpMenu, "SetMethodVisible",
                           presentation.getAllOperationVisibility());
        this.setMenuOption(popUpMenu, "SetMethodParameterVisible",
                           presentation.getParameterVisibility());
        this.setMenuOption(popUpMenu, "SetMethodParameterTypeVisible",
                           presentation.getParameterTypeVisibility());

        this.setMenuOption(popUpMenu, "SetAttributeTypeVisible",
                presentation.getAttributeTypeVisibility());
        this.setMenuOption(popUpMenu, "SetAttributeInitValueVisible",
                presentation.getAttributeInitValueVisibility());
        this.setMenuOption(popUpMenu, "SetAttributeStereotypeVisibility",
                presentation.getAttributeStereotypeVisibility());
        this.setMenuOption(popUpMenu, "SetAttributeConstraintVisibility",
                presentation.getAttributeConstraintVisibility());

        this.setMenuOption(popUpMenu, "SetMethodReturnTypeVisible",
                           presentation.getReturnTypeVisibility());
        this.setMenuOption(popUpMenu, "SetMethodParameterTypeVisibility",
                           presentation.getParameterTypeVisibility());
        this.setMenuOption(popUpMenu, "SetOperationStereotypeVisibility",
                           presentation.getOperationStereotypeVisibility());
        this.setMenuOption(popUpMenu, "SetOperationConstraintVisibility",
                           presentation.getOperationConstraintVisibility());

        this.setMenuOption(popUpMenu, "SetVisibilityKindAttributeVisible%public",
                           presentation.isPublicAttributeVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindAttributeVisible%protected",
                           presentation.isProtectedAttributeVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindAttributeVisible%package",
                           presentation.isPackageAttributeVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindAttributeVisible%private",
                           presentation.isPrivateAttributeVisibility());
		 
        this.setMenuOption(popUpMenu, "SetVisibilityKindOperationVisible%public",
                           presentation.isPublicOperationVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindOperationVisible%protected",
                presentation.isProtectedOperationVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindOperationVisible%package",
                presentation.isPackageOperationVisibility());
        this.setMenuOption(popUpMenu, "SetVisibilityKindOperationVisible%private",
                presentation.isPrivateOperationVisibility());

        // Only use-case presentations add the name-in-oval state.
        if (presentation instanceof IUseCasePresentation) {
            this.setMenuOption(popUpMenu, "SetUseCaseNameInOval",
                               ((IUseCasePresentation) presentation).isWithinOvalName());
        }
        
    }

    /**
     * ER entity display states for type and length, initial values, foreign key sign and null
     * option.
     */
    public void configureEREntity(
            PopupMenu popUpMenu, IEREntityPresentation presentation) {
        this.setMenuOption(popUpMenu, "SetTypeAndLengthVisibleForEREntity", presentation.getTypeAndLengthVisibility());
        this.setMenuOption(popUpMenu, "SetAttributeInitValueVisible", presentation.getAttributeInitValueVisibility());
        this.setMenuOption(popUpMenu, "SetForeignKeySignVisibleForEREntity", presentation.getForeignKeySignVisibility());
        this.setMenuOption(popUpMenu, "SetNullOptionVisibleForEREntity", presentation.getNullOptionVisibility());
    }

    /**
     * This helper and the next four forward the menu to the editor's matching place or handle
     * method.
     */
    private void configureClassifierMenu(UClassifier cls, PopupMenu rightMenu) {
        this.editor.placeClassifier(cls, rightMenu);
    }

    private void configureEntityMenu(EREntity entity, PopupMenu popUpMenu) {
        this.editor.placeEntity(entity, popUpMenu);
    }

    private void configureElementMenu(IJomtPresentation pre,
                                      PopupMenu rightMenu) {
        this.editor.placePresentation(pre, rightMenu);
    }

    public void configureObservableMenu(IExObservable observable,
                                        PopupMenu rightMenu) {
        this.editor.placeObservable(observable, rightMenu);
    }

    /**
     * Last step before showPopup on every display path in this mode.
     */
    private void configureMouseMenu(PopupMenu rightMenu, MouseEvent event) {
        this.editor.handleMouse(rightMenu, event);
    }

    /**
     * ドラッグ中の処理
     *
     * @param event イベント
     */
    public void mouseDragged(MouseEvent event) {
        if (!MouseButtonUtil.isPopupClick(event)) { //右ボタンでのドラッグ処理のみ対応
            return;
        }
        int x = event.getX();
        int y = event.getY();

        if (!event.isControlDown()) {
            setHandCursor();
            // A drag whose press was not a popup press has no anchor and returns before scrolling.
            if (dragAnchor == null) {
                return;
            }
            
            this.scrollViewBy(this.editor.getViewport(), x, y, dragAnchor.x, dragAnchor.y);
            // Resetting the baselines after every scroll step means a later control-drag zoom
            // starts from the current scale and pointer height.
            this.startScale = this.editor.getViewport().getScale();
            dragStartY = event.getY();
        } else {
            this.zoomViewBy(this.editor.getViewport(), x, y, dragAnchor.x, dragAnchor.y);
        }
        
        this.editor.getSelectionModel().activate();
        this.editor.getSelectionModel().deactivate();
        this.editor.getSelectionModel().repaintView();

        // Runs after both scroll and zoom, moving the anchor to this event.
        dragAnchor.setLocation(x, y);
        event.consume();
    }

    /**
     * Converts the pixel delta between the current and last points into diagram units by dividing
     * by the view scale, then scrolls. Equal points return without scrolling.
     */
    public void scrollViewBy(CoordinateMapper cm, int x, int y, int lx, int ly) {
        if (x == lx && y == ly) {
            return;
        }
        this.scrollOffset.x = (x - lx) / cm.getScale();
        this.scrollOffset.y = (y - ly) / cm.getScale();
        this.editor.scrollBy(this.scrollOffset);
    }

    /**
     * Sets the zoom cursor and zooms to startScale times 2 raised to the upward travel divided by
     * 200 pixels, measured from dragStartY to ly. Example: startScale 1.0, dragStartY 300 and ly
     * 100 give diff 200 and scale 2.0; ly 500 gives 0.5.
     */
    public void zoomViewBy(CoordinateMapper cm, int x, int y, int lx, int ly) {

        setZoomCursor();

        int yChange = ly;
        double diff = -(yChange - this.dragStartY);
        double sub = 200;

        double zoomPer = this.startScale * Math.pow(2.0, diff / sub);
        this.editor.zoomTo(zoomPer, true);

        CanvasView canvasView = this.editor.getSelectionModel();
        canvasView.activate();
        canvasView.deactivate();
        canvasView.repaintView();
    }

    /**
     * True for a built-in icon stereotype name or a matching profile stereotype.
     */
    private boolean hasDisplayIcon(UElement node, UDiagram diagram, String stereoName) {
        if (!isStereotypeIconName(stereoName) && !hasProfileStereotype(node, diagram, stereoName)) {
            return false;
        }
        return true;
    }

    /**
     * Like hasDisplayIcon but with the object stereotype names, which can include "domain".
     */
    private boolean hasObjectIcon(UElement node, UDiagram diagram, String stereoName) {
        if (!isDomainStereotypeName(stereoName) && !hasProfileStereotype(node, diagram, stereoName)) {
            return false;
        }
        return true;
    }

    /**
     * Built-in icon names are interface, actor, control, boundary and entity; null gives false.
     */
    private boolean isStereotypeIconName(String stereotype) {
        if (stereotype == null) {
            return false;
        }

        if (!stereotype.equals("interface") && !stereotype.equals("actor") &&
                !stereotype.equals("control") && !stereotype.equals("boundary") &&
                !stereotype.equals("entity")) {
            return false;
        }

        return true;
    }
    
    /**
     * False when customised icons are off; otherwise asks the named profile for valid stereotype
     * definitions matching the name for this element and diagram, and returns true when any exist.
     */
    private boolean hasProfileStereotype(UElement element, UDiagram diagram, String stereoName) {
        if(!isCostumizeIconSupported()) {
            return false;
        }
        
        List list = UMLProfileManager.instance().getProfile("jude.profiles")
                .getValidStereotypeDefinitionsByName(element, diagram, stereoName, true);
        
        return list.isEmpty() ? false : true;
    }
    
    /**
     * Same names as isStereotypeIconName, plus "domain" when the class-level preference was set;
     * null gives false.
     */
    private boolean isDomainStereotypeName(String stereotype) {
        if (stereotype == null) {
            return false;
        }

        if (!stereotype.equals("actor") && !stereotype.equals("control") &&
                !stereotype.equals("boundary") && !stereotype.equals("entity") &&
                ! (stereotype.equals("domain") && usePackageIconDomainBaseClass) &&
                !stereotype.equals("interface")) {
            return false;
        }

        return true;
    }    

    /**
     * Releasing control restores the default cursor when a non-default, non-wait cursor is in
     * place, such as the zoom cursor from a control-drag.
     */
    public void keyReleased(KeyEvent event) {        
        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
            if (isSelectableType(this.editor)) {
                setDefaultCursor();
            }            
        }        
    }
    
    /**
     * True when the editor's cursor is anything other than the default or wait cursor, such as the
     * move or zoom cursor this mode sets.
     */
    private boolean isSelectableType(DiagramEditorView ed) {
        CursorCommand cc = (CursorCommand) ed.getEditorModel().getCursor();
        int type = cc.getCursor().getType();
        return (type != Cursor.DEFAULT_CURSOR && type != Cursor.WAIT_CURSOR) ? true : false;
    }
    
    /**
     * Scroll drags show the move cursor.
     */
    private void setHandCursor() {
        ComponentWrapper componentWrapper = (ComponentWrapper)this.editor.getEditorModel();
        componentWrapper.setCursor(new CursorCommand(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)));
    }

    /**
     * Picks a zoom cursor image matching the toolkit's best cursor size of 32 or 64 pixels, with
     * the hotspot at the top-left; any other size falls back to the default cursor.
     */
    private void setZoomCursor() {
        ComponentWrapper componentWrapper =(ComponentWrapper)this.editor.getEditorModel();
        Cursor cursor = null;
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension d = kit.getBestCursorSize(0, 0);

        if (d.width == 32) {
            ImageIcon icon = (ImageIcon)ProjectViewIcons.loadProjectViewIcon("projectview.icon.cursor_zoom_icon_32");
            cursor = kit.createCustomCursor(icon.getImage(), new Point(0, 0), "zoom");
        } else if (d.width == 64) {
            ImageIcon icon = (ImageIcon)ProjectViewIcons.loadProjectViewIcon("projectview.icon.cursor_zoom_icon_64");
            cursor = kit.createCustomCursor(icon.getImage(), new Point(0, 0), "zoom");
        }
            
        
        if (cursor == null) {
            componentWrapper.setCursor(new CursorCommand(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)));
        } else {
            componentWrapper.setCursor(new CursorCommand(cursor));
        }
    }
    
    private void setDefaultCursor() {
        ComponentWrapper componentWrapper = (ComponentWrapper)this.editor.getEditorModel();
        componentWrapper.setCursor(new CursorCommand(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)));
    }
    
    /**
     * First opens the first hyperlink of any figure under a hyperlink icon, then opens the
     * property view for the model of the shallowest figure at the event. Both commands can run for
     * one double-click; the property view step is skipped when no figure is found.
     */
    public void openPropertyView(MouseEvent event) {
        openHyperlink(event);

        List selections = findElementsAt(event, 1,false);

        if (selections == null || selections.size() < 1) {
            return;
        }

        PresentationRef elementHolder = (PresentationRef) (findShallowest(
                                          selections)).getPresentationRef();
        IUPresentation presentation = elementHolder.getPresentation();
        UModelElement element = presentation.getModel();
        OpenPropertyViewCommand command = new OpenPropertyViewCommand();
        command.setElement(element);
        CommandEvent ce = new CommandEvent(event.getSource(), event.getID(),
                                           "OpenPropertyView", command,
                                           event.getModifiers());
        this.executeCommand(ce);
    }

    /**
     * Opens only the first hyperlink of the shallowest figure under a hyperlink icon; figures
     * without links do nothing.
     */
    private void openHyperlink(MouseEvent event) {
        // ハイパーリンクアイコン上の図形を取得します。
        List selection = findElementsAt(event, 512, false);

        if (selection == null || selection.size() < 1) {
            return;
        }

        PresentationRef elementholder = (PresentationRef) (
                                          findShallowest(selection))
                                          .getPresentationRef();
        IUPresentation presentation = elementholder.getPresentation();
        List list = HyperlinkUtil.getHyperlinks(presentation);

        if (list == null || list.size() < 1) {
            return;
        }

        Hyperlink link = (Hyperlink) list.get(0);
        OpenHyperlinkCommand command = new OpenHyperlinkCommand();
        command.setHyperlink(link);
        CommandEvent ce = new CommandEvent(event.getSource(), event.getID(),
                                           "OpenHyperlink", command,
                                           event.getModifiers());
        executeCommand(ce);
    }

    /**
     * Mind map and ER diagrams get their own menus, the ER one with diagram items placed by the
     * editor; the mind map menu is also set as the editor's current tool. Every other diagram type
     * uses the default menu.
     */
    public PopupMenu createDiagramPopup(UDiagram diagram) {
        PopupMenu popupMenu = null;
        if (diagram.getDiagramType().equals(
                    "MindMap")) {
            popupMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.mindmap.diagram_popup");
            this.editor.setTool(popupMenu);
        } else if (diagram.getDiagramType().equals("ER Diagram")) {
            popupMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.er.diagram_popup");
            this.editor.placeDiagram(diagram, popupMenu);
        } else {
            popupMenu = super.editor.getToolByName(
                            "diagramview.popupmenu.default_popup");
        }
        return popupMenu;
    }

    /**
     * Lists owned attributes that can appear as parts: non-properties and properties typed by
     * JUPrimitive are skipped, association ends count only when their opposite type is defined,
     * and other UAttribute properties are kept.
     */
    private List collectOwnedProperties(UClassifier cls) {
        List result = new ArrayList();
        List atts = cls.getOwnedAttributes();
        for (int i = 0; i < atts.size(); i++) {
            Object obj = atts.get(i);
            if (!(obj instanceof UProperty)) {
                continue;
            }
            UProperty property = (UProperty) obj;
            if (property.getType() instanceof JUPrimitive) {
                continue;
            }
            if (property instanceof UAssociationEnd) {
                UAssociationEnd assEnd = (UAssociationEnd) property;
                SimpleAssociationEnd simpleAssEnd = (SimpleAssociationEnd)
                                                    SimpleUmlUtil.
                                                    getSimpleUml(assEnd);
                boolean b = simpleAssEnd.isOppositeTypeUndefined();
                if (!b) {
                    result.add(assEnd);
                }
            } else if (property instanceof UAttribute) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * Gathers candidate part properties for owner: for each composite association end in
     * ownedList, the part type's own association ends that are not composite, do not point back to
     * owner and are not already in ownedList; then the model of every part presentation nested
     * under any of owner's presentations.
     */
    private List collectPartProperties(UClassifier owner, List ownedList) {
        List result = new ArrayList();
        for (int i = 0; i < ownedList.size(); i++) {
            UProperty property = (UProperty) ownedList.get(i);
            if (! (property instanceof UAssociationEnd) ||
                !property.isComposite()) {
                continue;
            }
            UAssociationEnd assEnd = (UAssociationEnd) property;
            UClassifier partType = assEnd.getType();
            List partAtts = new ArrayList();
            partAtts.addAll(collectOwnedProperties(partType));
            for (Iterator iter = partAtts.iterator(); iter.hasNext(); ) {
                Object obj = iter.next();
                if (! (obj instanceof UAssociationEnd)) {
                    continue;
                }
                UAssociationEnd partAss = (UAssociationEnd) obj;
                if (partAss.isComposite() ||
                    (partAss.getType() == owner) ||
                    ownedList.contains(partAss)) {
                    continue;
                }
                result.add(partAss);
            }
        }

        List presentations = owner.getPresentations();
        for (int i = 0; i < presentations.size(); i++) {
            // Each of owner's presentations is cast to IClassifierPresentation.
            List subEls = ((IClassifierPresentation)
                presentations.get(i)).getAllSubElements();
            for (Iterator iter = subEls.iterator(); iter.hasNext(); ) {
                Object obj = iter.next();
                if (obj instanceof IPartPresentation) {
                    IPartPresentation part = (IPartPresentation) obj;
                    result.add(part.getModel());
                }
            }
        }
        return result;
    }

    /**
     * The ER subtype menu lets the editor place items for the relationship model.
     */
    private PopupMenu createERSubtypePopup(IUPresentation pre) {
        PopupMenu popupMenu = super.editor.getToolByName(
                "diagramview.popupmenu.er_subtype_relaionship_popup");
        configureSubtypeRelationship((ERSubtypeRelationship) pre.getModel(), popupMenu);

        return popupMenu;
    }

    private void configureSubtypeRelationship(ERSubtypeRelationship relationship,
            PopupMenu relationshipPopup) {
        this.editor.placeSubtypeRelationship(relationship, relationshipPopup);
    }

    /**
     * True when all figures show the same model element and the first is an interface whose
     * partner list contains every other presentation. Each figure must have a holder and the list
     * must be non-empty.
     */
    private boolean isInterfaceSelection(List figures) {
        List elements = new ArrayList();
        List presentations = new ArrayList();
        for (Iterator iter = figures.iterator(); iter.hasNext(); ) {
            ExtensionPointFigure figure = (ExtensionPointFigure) iter.next();
            PresentationRef holder = (PresentationRef) figure.getPresentationRef();
            elements.add(holder.getElement());
            presentations.add(holder.getPresentation());
        }
        if (!allSameElement(elements)) return false;
        if (!isInterfacePartnerSelection(presentations)) return false;
        return true;
    }

    /**
     * The lead presentation must have a model carrying the "interface" stereotype and must be an
     * IClassifierPresentation.
     */
    private boolean isInterfacePartnerSelection(List presentations) {
        IUPresentation lead = (IUPresentation) presentations.get(0);
        if (lead.getModel() == null) return false;
        if (!SimpleModelElement.containsSpecifiedStereotype(lead.getModel(),"interface")) return false;
        IClassifierPresentation leadCls = (IClassifierPresentation) lead;
        List partnerList = leadCls.getPartner();
        for (int i = 1; i < presentations.size(); i++) {
            if (!partnerList.contains(presentations.get(i))) return false;
        }
        return true;
    }

    /**
     * Identity comparison against the first element; a single-element list yields true.
     */
    private boolean allSameElement(List elements) {
        UModelElement lead = (UModelElement) elements.get(0);
        for (int i = 1; i < elements.size(); i++) {
            if (lead != elements.get(i)) return false;
        }
        return true;
    }
    
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an Error that the lazy loads in
     * createMultiSelectPopup do not catch; since the cache field is never assigned in that case,
     * the next call tries again.
     */
    public static Class loadClass(String name) {
        Class type = null;

        try {
            type = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return type;
    }
}
